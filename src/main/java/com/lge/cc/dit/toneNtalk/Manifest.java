/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lge.cc.dit.toneNtalk;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.btreader_hk.permission.C2D_MESSAGE";
  }
}
