// Stand-in for Google Fit's HistoryApi (not the vendor's code): insert, read and delete fitness
// history.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

/**
 * Only these three calls are declared. Google Fit's HistoryApi also has others, such as
 * readDailyTotal and updateData.
 */
public interface HistoryApi {
    PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet);

    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);

    PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request);
}
