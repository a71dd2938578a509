/*
 * Holds the shared Handler that PropertyObservable posts listener callbacks through.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import android.os.Handler;

/**
 * Class about appconfig
 */
public class AppConfig {
    public static Handler mHandler;
}
