// Stand-in for Google Fit's Value (not the vendor's code): one integer field value of a point.
package com.google.android.gms.fitness.data;

/**
 * Holds ints only, unlike Fit.
 */
public final class Value {
    private int mValue;

    Value() {
    }

    public void setInt(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue;
    }
}
