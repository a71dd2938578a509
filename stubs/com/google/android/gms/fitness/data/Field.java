// Stand-in for Google Fit's Field (not the vendor's code): a named value in a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");

    private final String mName;

    private Field(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
