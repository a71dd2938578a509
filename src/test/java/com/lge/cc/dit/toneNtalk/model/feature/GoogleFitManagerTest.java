/*
 * Checks that pedometer samples given to GoogleFitManager reach Google Fit once the manager
 * reports it is ready to upload. weeksSteps reads the data back through the manager's own query
 * and sums every step value, so the assertions compare totals rather than single points. The test
 * takes a baseline first, waits for the connection, then inserts three samples and waits for the
 * total to grow. Only the last sample may count: the final total must be exactly the baseline plus
 * 250.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitManagerTest {

    /** Steps in Google Fit over the past week, as the app reads them back. */
    private static int weeksSteps() {
        // The query comes from GoogleFitManager itself, so the read covers the same range the
        // manager uses. The client argument is null and the wait is zero seconds.
        DataReadResult week = Fitness.HistoryApi.readData(null, GoogleFitManager.queryFitnessData())
                .await(0, TimeUnit.SECONDS);
        int steps = 0;
        // The three loops sum across days, data sets and points; with no buckets the sum stays 0.
        for (Bucket day : week.getBuckets()) {
            for (DataSet set : day.getDataSets()) {
                for (DataPoint point : set.getDataPoints()) {
                    steps += point.getValue(Field.FIELD_STEPS).asInt();
                }
            }
        }
        return steps;
    }

    @Test
    public void pedometerStepsAreUploadedOnceGoogleFitIsConnected() {
        Application app = FeatureTestEnv.setUp();
        GoogleFitManager fit = GoogleFitManager.getInstance(app);
        // The baseline is read before connecting, so steps already in the account do not skew the
        // final check.
        int before = weeksSteps();
        long now = System.currentTimeMillis();

        // Right after getInstance the manager is not yet ready, because readiness arrives later;
        // the await below polls for it.
        assertFalse(fit.readyToUpload());
        FeatureTestEnv.await("Google Fit connected", fit::readyToUpload);
        assertTrue(PreferenceHelper.instance(app).getGoogleFitRequestDisable());

        // Only the third call has both a positive count and an end after its start; the first has
        // 0 steps and the second ends before it begins.
        fit.insertPedoData(now - 120000, now - 60000, 0);
        fit.insertPedoData(now - 60000, now - 120000, 40);
        fit.insertPedoData(now - 120000, now - 60000, 250);
        FeatureTestEnv.await("the steps in Google Fit", () -> weeksSteps() > before);
        // Awaiting growth and then testing equality also proves the zero-count and reversed
        // samples added nothing.
        assertEquals(before + 250, weeksSteps());
    }
}
