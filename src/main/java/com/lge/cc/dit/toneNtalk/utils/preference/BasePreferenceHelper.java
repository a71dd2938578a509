/*
 * Wraps one private SharedPreferences file, named after the app's package, with typed get and put
 * overloads for subclasses. Every write opens a fresh editor and commits it at once, so each put
 * is written synchronously before it returns. Doubles and string lists have no native preference
 * type and are encoded here: doubles as decimal strings, lists as a count key plus one key per
 * element.
 */
package com.lge.cc.dit.toneNtalk.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Set;

public class BasePreferenceHelper {

    private SharedPreferences mSharedPreferences;

    protected BasePreferenceHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        return mSharedPreferences.edit();
    }

    protected int get(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    protected long get(String key, long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

    /**
     * The value was stored as text by put(String, double); a stored string that does not parse as
     * a number throws NumberFormatException.
     */
    protected Double get(String key, double defValue) {
        return Double.valueOf(mSharedPreferences.getString(key, Double.toString(defValue)));
    }

    /**
     * Returns null when the key is absent, which callers use as the "not set" signal.
     */
    protected String get(String key) {
        return mSharedPreferences.getString(key, null);
    }

    protected boolean get(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    protected ArrayList<String> getStringArray(String key, String size) {
        ArrayList<String> list = new ArrayList<String>();
        // The element count lives under the separate key named by size, and element i is read from
        // key + i; any missing element comes back as "false". Example: key "k" with count 2 reads
        // "k0" and "k1".
        int _size = mSharedPreferences.getInt(size, 0);

        for (int i = 0; i < _size; i++) {
            list.add(mSharedPreferences.getString(key + i, "false"));
        }

        return list;
    }

    protected Set<String> getStringSet(String key) {
        return mSharedPreferences.getStringSet(key, null);
    }

    protected void put(String key, double value) {
        editor().putString(key, Double.toString(value)).commit();
    }

    protected void put(String key, int value) {
        editor().putInt(key, value).commit();
    }

    protected void put(String key, long value) {
        editor().putLong(key, value).commit();
    }

    protected void put(String key, String value) {
        editor().putString(key, value).commit();
    }

    /**
     * The count is committed first, then each element in its own commit, under the same key + i
     * names that getStringArray reads.
     */
    protected void put(String key, String size, ArrayList<String> array) {
        editor().putInt(size, array.size()).commit();

        for (int i = 0; i < array.size(); i++) {
            editor().putString(key + i, array.get(i)).commit();
        }
    }

    protected void put(String key, Set<String> value) {
        editor().putStringSet(key, value).commit();
    }

    protected void put(String key, boolean value) {
        editor().putBoolean(key, value).commit();
    }

    protected void remove(String key) {
        editor().remove(key).commit();
    }
}
