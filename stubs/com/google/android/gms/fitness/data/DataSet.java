// Stand-in for Google Fit's DataSet (not the vendor's code): the points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataSource mSource;
    private final List<DataPoint> mPoints = new ArrayList<>();

    private DataSet(DataSource source) {
        mSource = source;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(mSource);
    }

    public void add(DataPoint dataPoint) {
        // No source check, unlike Fit's add.
        mPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return mPoints;
    }
}
