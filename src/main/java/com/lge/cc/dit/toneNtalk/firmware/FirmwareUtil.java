/*
 * Declares a public class with no fields or methods.
 */
package com.lge.cc.dit.toneNtalk.firmware;

public class FirmwareUtil {
}
