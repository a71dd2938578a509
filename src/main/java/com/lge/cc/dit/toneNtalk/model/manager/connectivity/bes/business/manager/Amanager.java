/*
 * Declares an empty manager class with no fields or methods.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.manager;

public class Amanager {
}
