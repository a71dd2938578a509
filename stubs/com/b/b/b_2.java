// Stand-in for the BES SPP library's SharedPreferences helper under its shrunk name (not the
// vendor's code).
package com.b.b;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("spp_settings", Context.MODE_PRIVATE);
    }

    /** Stores a string value. */
    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored value, or def when none is stored. */
    public static Object b(Context context, String key, Object def) {
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : def;
    }
}
