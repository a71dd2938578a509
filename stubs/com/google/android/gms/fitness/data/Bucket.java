// Stand-in for Google Fit's Bucket (not the vendor's code): the aggregated data sets of one time
// slice of a read.
package com.google.android.gms.fitness.data;

import java.util.List;

/**
 * Keeps no time interval, unlike Fit's Bucket.
 */
public final class Bucket {
    private final List<DataSet> mDataSets;

    public Bucket(List<DataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
