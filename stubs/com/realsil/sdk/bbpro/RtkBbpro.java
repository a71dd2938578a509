/*
 * Stand-in for the Realtek SDK's RtkBbpro: sets up the BBPro module's stored settings (not the
 * vendor's code).
 */
package com.realsil.sdk.bbpro;

import android.content.Context;

import com.realsil.sdk.bbpro.utilities.SettingsPref;

public final class RtkBbpro {
    private RtkBbpro() {
    }

    public static void initialize(Context context) {
        SettingsPref.initialize(context);
    }
}
