// Stand-in for Google Fit's DataReadResult (not the vendor's code): the buckets (or plain data
// sets) a history read returned, with its status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public final class DataReadResult implements Result {
    private final Status mStatus;
    private final List<Bucket> mBuckets;
    private final List<DataSet> mDataSets;

    public DataReadResult(Status status, List<Bucket> buckets, List<DataSet> dataSets) {
        mStatus = status;
        mBuckets = buckets;
        mDataSets = dataSets;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public List<Bucket> getBuckets() {
        return mBuckets;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
