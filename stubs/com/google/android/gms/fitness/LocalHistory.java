// Part of the Google Fit stand-in (not the vendor's code): the history that the Fit cloud would
// hold, kept in memory for this process and shared by every client. Reads sum the stored points
// into time buckets.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class LocalHistory implements HistoryApi {
    private static final List<DataPoint> sPoints = new ArrayList<>();

    /**
     * The client argument is ignored in all three methods, and each PendingResult is already
     * complete when it is returned. Google Fit instead sends the call through the client to the
     * Fit service and completes the result later.
     */
    @Override
    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        synchronized (sPoints) {
            sPoints.addAll(dataSet.getDataPoints());
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long size = request.getBucketDuration(TimeUnit.MILLISECONDS);
        DataSource source = new DataSource.Builder().setDataType(request.getAggregateType()).build();
        List<Bucket> buckets = new ArrayList<>();
        synchronized (sPoints) {
            for (long from = start; from < end; from += size) {
                long to = Math.min(from + size, end);
                DataSet sum = DataSet.create(source);
                DataPoint total = sum.createDataPoint().setTimeInterval(from, to, TimeUnit.MILLISECONDS);
                for (DataPoint point : sPoints) {
                    long t = point.getStartTime(TimeUnit.MILLISECONDS);
                    if (point.getDataType() == request.getInputType() && t >= from && t < to) {
                        for (Map.Entry<Field, com.google.android.gms.fitness.data.Value> e : point.getValues().entrySet()) {
                            total.getValue(e.getKey()).setInt(total.getValue(e.getKey()).asInt() + e.getValue().asInt());
                        }
                    }
                }
                if (!total.getValues().isEmpty()) {
                    sum.add(total);
                }
                buckets.add(new Bucket(Collections.singletonList(sum)));
            }
        }
        return PendingResults.immediatePendingResult(
                new DataReadResult(Status.RESULT_SUCCESS, buckets, Collections.<DataSet>emptyList()));
    }

    @Override
    public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        synchronized (sPoints) {
            for (Iterator<DataPoint> it = sPoints.iterator(); it.hasNext(); ) {
                DataPoint point = it.next();
                if (request.getDataTypes().contains(point.getDataType())
                        && point.getStartTime(TimeUnit.MILLISECONDS) >= start
                        && point.getEndTime(TimeUnit.MILLISECONDS) <= end) {
                    it.remove();
                }
            }
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
