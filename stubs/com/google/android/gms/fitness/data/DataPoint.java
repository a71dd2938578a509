// Stand-in for Google Fit's DataPoint (not the vendor's code): field values over a time interval.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource mSource;
    private final Map<Field, Value> mValues = new LinkedHashMap<>();
    private long mStartMillis;
    private long mEndMillis;

    DataPoint(DataSource source) {
        mSource = source;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mStartMillis = timeUnit.toMillis(startTime);
        mEndMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public DataType getDataType() {
        return mSource.getDataType();
    }

    /** The value of the field, created unset (0) on first use. */
    public Value getValue(Field field) {
        // Any field is accepted and stored here. Google Fit's DataPoint holds only the fields of
        // its data type and throws IllegalArgumentException for any other field.
        Value value = mValues.get(field);
        if (value == null) {
            value = new Value();
            mValues.put(field, value);
        }
        return value;
    }

    public Map<Field, Value> getValues() {
        return mValues;
    }
}
