// Stand-in for Google Fit's DataDeleteRequest (not the vendor's code): which data types to delete
// over which time interval.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {
    private final long mStartMillis;
    private final long mEndMillis;
    private final List<DataType> mDataTypes;

    private DataDeleteRequest(Builder builder) {
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
        mDataTypes = builder.mDataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataType> getDataTypes() {
        return mDataTypes;
    }

    public static class Builder {
        private long mStartMillis;
        private long mEndMillis;
        private final List<DataType> mDataTypes = new ArrayList<>();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(startTime);
            mEndMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public DataDeleteRequest build() {
            // Nothing is checked before building. Google Fit's builder rejects a missing or
            // invalid time interval, and a request that names no data type or data source.
            return new DataDeleteRequest(this);
        }
    }
}
