/*
 * Holds one compile-time switch, ENABLE_UNCAUGHT_EXCEPTION, which is set to false.
 */
package com.lge.cc.dit.toneNtalk.utils;

public class Constants {
    public static final boolean ENABLE_UNCAUGHT_EXCEPTION = false;
}
