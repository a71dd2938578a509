/*
 * Checks the health screen. The test writes an activity record through DataBaseManager and a goal
 * of 4000, builds HealthActivity, and compares the steps, minutes, distance, date and goal texts.
 * It then follows the trash icon to ResetPedometerDialog, confirms it, and hands the result back
 * so the screen shows its no-record state with zero steps. tearDown destroys the controller after
 * each test, so every test must assign controller.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.ResetPedometerDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class HealthActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    // Assigned by the test; both text and tearDown read it.
    private ActivityController<HealthActivity> controller;

    @After
    public void tearDown() {
        // ends the screen's polling thread
        controller.pause().stop().destroy();
    }

    // Reads a view of the controller's current activity as a plain String.
    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNewestDayAndTheResetDialogClearsTheRecords() {
        DataBaseManager db = DataBaseManager.getInstance(env.app);
        // Inserts a row for the day before today, keyed as a yyyyMMdd integer.
        db.insertActivityColumn(Integer.parseInt(DateTime.now().minusDays(1).toString("yyyyMMdd")));
        // today's walk as the headset reports it: 5000 steps in 30 minutes
        db.updateData(5000, 30 * 60 * 1000L);
        PreferenceHelper.instance(env.app).putPedoGoal(4000);
        controller = Robolectric.buildActivity(HealthActivity.class).setup();
        HealthActivity activity = controller.get();

        assertEquals("5000", text(R.id.tv_steps));
        assertEquals("30", text(R.id.tv_minute));
        assertEquals("3.5", text(R.id.tv_distance));
        assertEquals(DateFormatter.getFullDay(DateFormatter.getTodayInt()), text(R.id.tv_todays_activity));
        // The goal label is the format string filled with the saved 4000.
        assertEquals(String.format(activity.getString(R.string.tone_n_talk_ios_pedometer_goal), 4000), text(R.id.tv_goal));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_record).getVisibility());

        activity.findViewById(R.id.iv_actionbar_trash).performClick();
        ShadowActivity.IntentForResult reset = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResetPedometerDialog.class.getName(), reset.intent.getComponent().getClassName());
        // Request code 15 is how the screen recognises the reset dialog's result.
        assertEquals(15, reset.requestCode);
        // The dialog is built from the intent the screen started, so it reads the same extras,
        // including its summary.
        ResetPedometerDialog dialog = Robolectric.buildActivity(ResetPedometerDialog.class, reset.intent).setup().get();
        assertEquals(activity.getString(R.string.tone_n_talk_ios_reset_noti_activity_records),
                ((TextView) dialog.findViewById(R.id.tv_dialog_summary)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The dialog only sets its result. Nothing is cleared until that result reaches the
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Delivered with the request's intent, so the screen sees request code 15 with RESULT_OK.
        shadowOf(activity).receiveResult(reset.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_record).getVisibility());
        assertEquals("0", text(R.id.tv_steps));
    }
}
