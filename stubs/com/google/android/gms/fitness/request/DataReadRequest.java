// Stand-in for Google Fit's DataReadRequest (not the vendor's code): one data type read over a
// time range, aggregated into buckets of a fixed length.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final DataType mInputType;
    private final DataType mAggregateType;
    private final long mBucketMillis;
    private final long mStartMillis;
    private final long mEndMillis;

    private DataReadRequest(Builder builder) {
        mInputType = builder.mInputType;
        mAggregateType = builder.mAggregateType;
        mBucketMillis = builder.mBucketMillis;
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
    }

    public DataType getInputType() {
        return mInputType;
    }

    public DataType getAggregateType() {
        return mAggregateType;
    }

    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(mBucketMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private DataType mInputType;
        private DataType mAggregateType;
        private long mBucketMillis;
        private long mStartMillis;
        private long mEndMillis;

        public Builder aggregate(DataType inputType, DataType outputType) {
            mInputType = inputType;
            mAggregateType = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            // Any duration is kept here, zero or negative included. Google Fit's bucketByTime
            // rejects a duration that is not positive.
            mBucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(start);
            mEndMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            // No time range or aggregate is checked when building, unlike Google Fit's builder,
            // which rejects a request without a valid time range.
            return new DataReadRequest(this);
        }
    }
}
