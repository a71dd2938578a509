/*
 * Connects to Google Fit's History API and uploads step counts. It keeps two clients. One is bound
 * to an activity through enableAutoManage for the permission and sign-in flow. The other is built
 * on the stored context for uploads, and its callbacks are this object. Both clients' callbacks
 * set or clear mIsReadyToUploadData. insertPedoData turns a step interval into a DataSet and hands
 * it to an AsyncTask; the task starts the background client if needed, inserts only when that
 * client is already connected, then reads back a week of daily step totals and logs how many came
 * back.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "GoogleFitManager";

    private static GoogleFitManager sInstance = null;
    /**
     * Client created by connectGoogleFitWithActivity; deleteData uses it.
     */
    private GoogleApiClient mClient = null;
    /**
     * Upload client, which InsertAndVerifyDataTask uses only when it is connected. It is set to
     * null once the activity client connects, so the next readyToUpload or upload task builds a
     * new one.
     */
    private GoogleApiClient mClientBackground = null;
    private Context mContext = null;
    /**
     * Set once a resolution has been attempted or found impossible, so a further failure closes
     * the activity instead of starting another resolution.
     */
    private boolean mResolvingError = false;

    /**
     * True after either client's onConnected. False after a suspension, after any activity-client
     * failure, or after a background failure with SIGN_IN_REQUIRED.
     */
    private boolean mIsReadyToUploadData = false;

    private GoogleFitManager(Context context) {
        mContext = context;
    }

    /**
     * Deletes step deltas from the 24 hours before now through the activity client, and logs
     * whether the request succeeded.
     */
    private void deleteData() {
        Logging.i(TAG, "Deleting today's step count data.");

        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();
        final DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .build();

        Fitness.HistoryApi.deleteData(mClient, request)
                .setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(com.google.android.gms.common.api.Status dataDeleteResult) {
                        if (dataDeleteResult.isSuccess()) {
                            Logging.i(TAG, "Successfully deleted today's step count data.");
                        } else {
                            Logging.i(TAG, "Failed to delete today's step count data.");
                        }
                    }
                });
    }

    public static GoogleFitManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleFitManager(context);
        }
        return sInstance;
    }

    /**
     * Logs how many buckets the result has or, when there are none, how many data sets.
     */
    public static void printData(DataReadResult dataReadResult) {
        if (dataReadResult.getBuckets().size() > 0) {
            Logging.i(TAG, "Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                }
            }
        } else if (dataReadResult.getDataSets().size() > 0) {
            Logging.i(TAG, "Number of returned DataSets is: "
                    + dataReadResult.getDataSets().size());
            for (DataSet dataSet : dataReadResult.getDataSets()) {
            }
        }
    }

    /**
     * Builds a read for the week ending now that aggregates step deltas into one-day buckets,
     * giving one daily total per day in that range.
     */
    public static DataReadRequest queryFitnessData() {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();

        java.text.DateFormat dateFormat = DateFormat.getDateInstance();
        Logging.i(TAG, "Range Start: " + dateFormat.format(startTime));
        Logging.i(TAG, "Range End: " + dateFormat.format(endTime));

        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    public void connectGoogleFitBackground() {
        // Background Connection
        // Data를 추가하기 위해서 백그라운드에서 Google Fit 서버와 연결해야 하기 때문에,
        // 앱 실행 후 자동 혹은 수동으로 1회 연결 프로세스 후 백그라운드에 딱 하나의 연결을 유지하도록 한다.
        if (mClientBackground != null && (mClientBackground.isConnecting() || mClientBackground.isConnected())) {
            // A client that is connecting or already connected is left in place, so repeated calls
            // never start a second background connection.
            return;
        }

        mClientBackground = new GoogleApiClient.Builder(mContext)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        // Connecting is asynchronous; this object's onConnected, onConnectionSuspended or
        // onConnectionFailed reports the outcome.
        mClientBackground.connect();
    }

    public void connectGoogleFitWithActivity(AppCompatActivity activity) {
        // The old client is released from the activity first, because enableAutoManage refuses a
        // second client with the same id on one activity.
        if (mClient != null) {
            mClient.stopAutoManage(activity);
            mClient = null;
            mResolvingError = false;
        }
        mClient = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write")) // activity request scope
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        PreferenceHelper.instance(mContext).setGoogleFitRequestDisable(true);
                        Logging.i(TAG, "Connected!!!");
                        // Marks uploads ready even though the upload client is dropped next.
                        // InsertAndVerifyDataTask still needs a connected background client before
                        // it inserts anything.
                        mIsReadyToUploadData = true;
                        mClientBackground = null; // 별도 인증 객체를 사용할 필요 X
                        activity.finish(); // 권한 체크 혹은 권한 요청 후 Activity 종료.
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            Logging.i(TAG, "Connection lost.  Cause: Network Lost.");
                        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            Logging.i(TAG, "Connection lost.  Reason: Service Disconnected");
                        }
                        mIsReadyToUploadData = false;
                    }
                }).enableAutoManage(activity, 0, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        mIsReadyToUploadData = false;
                        Logging.i(TAG, "Google Play services connection failed. Cause: " +
                                result.toString());

                        // A failure after a resolution was already tried ends the flow by
                        // finishing the activity.
                        if (mResolvingError) {
                            activity.finish();
                            return;
                        }

                        if (result.hasResolution()) {
                            try {
                                mResolvingError = true;
                                // Starts the system resolution screen; its outcome is delivered to
                                // the activity's result handling, not to this listener.
                                result.startResolutionForResult(activity, 19);
                            } catch (IntentSender.SendIntentException ex) {
                                // If the resolution intent cannot be sent, the connection is
                                // retried directly, with mResolvingError already true.
                                mClient.connect();
                            }
                        } else {
                            Logging.d(result.getErrorCode());
                            // Without a resolution there is nothing to retry, so the flag is set
                            // and the activity closes.
                            mResolvingError = true;
                            activity.finish();
                        }
                    }
                }).build();
    }

    /**
     * Nothing is queued when makeStepData rejects the input.
     */
    public void insertPedoData(long startTime, long endTime, int steps) {
        DataSet pedoData = makeStepData(startTime, endTime, steps);
        if (pedoData == null)
            return;

        new InsertAndVerifyDataTask().execute(pedoData);
    }

    /**
     * Returns null for a non-positive step count, for an empty or reversed interval (startTime >=
     * endTime), or when building the point throws. For example, 120 steps from 10:00 to 10:05
     * gives one data point with FIELD_STEPS 120 over that interval.
     */
    public DataSet makeStepData(long startTime, long endTime, int steps) {
        if (steps <= 0) {
            return null;
        }

        if (startTime >= endTime) {
            return null;
        }

        Logging.i(TAG, "Creating a new data insert request.");

        DataSet dataSet = null;

        // The data source is identified by this app's package and a fixed stream name, so inserted
        // points are attributed to this app.
        DataSource dsStepCount = new DataSource.Builder()
                .setAppPackageName(mContext.getPackageName())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setStreamName("GoogleFitManager - step count")
                .setType(0)
                .build();

        try {
            dataSet = DataSet.create(dsStepCount);
            DataPoint stepCountDp = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
            stepCountDp.getValue(Field.FIELD_STEPS).setInt(steps);
            dataSet.add(stepCountDp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return dataSet;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        PreferenceHelper.instance(mContext).setGoogleFitRequestDisable(true);
        mIsReadyToUploadData = true;
        Logging.d("Google fit onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        mIsReadyToUploadData = false;
        Logging.d("onConnectionSuspended:" + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logging.d(connectionResult.toString());
        // SIGN_IN_REQUIRED is the only code that clears the upload flag; every other code is just
        // logged.
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.SIGN_IN_REQUIRED:
                mIsReadyToUploadData = false;
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                break;
        }
    }

    private class InsertAndVerifyDataTask extends AsyncTask<DataSet, Void, Void> {
        @Override
        protected Void doInBackground(DataSet... dataSets) {
            // Runs off the main thread, so the blocking await calls below are allowed; each one
            // waits at most one minute.
            if (dataSets == null || dataSets.length == 0)
                return null;

            // No connection is awaited here. If the client started in onPreExecute has not
            // connected yet, the data set is not inserted.
            if (mClientBackground == null)
                return null;

            if (!mClientBackground.isConnected())
                return null;

            final DataSet dataSet = dataSets[0];

            Logging.i(TAG, "Inserting the dataset in the History API.");
            com.google.android.gms.common.api.Status insertStatus =
                    Fitness.HistoryApi.insertData(mClientBackground, dataSet)
                            .await(1, TimeUnit.MINUTES);

            if (!insertStatus.isSuccess()) {
                Logging.i(TAG, "There was a problem inserting the dataset.");
                return null;
            }

            Logging.i(TAG, "Data insert was successful!");

            // After a successful insert, reads back the past week of daily step totals.
            DataReadRequest readRequest = queryFitnessData();

            DataReadResult dataReadResult =
                    Fitness.HistoryApi.readData(mClientBackground, readRequest)
                            .await(1, TimeUnit.MINUTES);

            printData(dataReadResult);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, and starts a connection only when the
            // background client is missing or not connected.
            if (mClientBackground != null && mClientBackground.isConnected()) {
                // Nothing
            } else {
                connectGoogleFitBackground();
            }
        }
    }

    /**
     * Starts a background connection when no client exists. Connecting is asynchronous, so it
     * returns the flag as it stands before that connection completes.
     */
    public boolean readyToUpload() {
        if (mClientBackground == null)
            connectGoogleFitBackground();
        return mIsReadyToUploadData;
    }
}
