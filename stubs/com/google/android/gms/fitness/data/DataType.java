// Stand-in for Google Fit's DataType (not the vendor's code): the kind of data a point holds.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
    /** What daily step totals are reported as when step deltas are aggregated. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String mName;

    private DataType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
