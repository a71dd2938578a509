/*
 * Checks the shared behaviour of the dialog screens. The title and summary come from intent
 * extras, and the OK and cancel buttons set the result and close the screen. Some subclasses hide
 * the title, the summary or the cancel button, and an open dialog closes when the presenter
 * reports that recording started. open() builds each dialog with the extras set, and the tests
 * then read its views and the shadow's result code.
 */
package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.view.Dialog.CancelNotificationAppSelectedDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.FavoriteCallDeleteDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.NotSupportedHeadsetDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialog screens on BaseDialogActivity, started with the extras ActivityStarter writes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class BaseDialogActivityTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Extra keys are string resources, so they are looked up through the application. A null title
    // or summary leaves that extra out, which is how a dialog without that text is opened.
    private <T extends Activity> T open(Class<T> dialog, String title, String summary) {
        Application app = mEnv.app;
        Intent intent = new Intent(app, dialog);
        if (title != null) {
            intent.putExtra(app.getString(R.string.dialog_title), title);
        }
        if (summary != null) {
            intent.putExtra(app.getString(R.string.dialog_summary), summary);
        }
        // setup() runs create, start and resume, so the views are filled before the test reads
        // them.
        return Robolectric.buildActivity(dialog, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleAndSummaryAndAnswersOkOrCancel() {
        // as FavoriteCallActivity asks before deleting
        FavoriteCallDeleteDialog dialog = open(FavoriteCallDeleteDialog.class, "Delete", "Delete the selected contacts?");
        assertEquals("Delete", text(dialog, R.id.tv_dialog_title));
        assertEquals("Delete the selected contacts?", text(dialog, R.id.tv_dialog_summary));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // performClick runs the button's click listener directly, without a touch event.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        // A fresh dialog is needed because the first one has already finished.
        dialog = open(FavoriteCallDeleteDialog.class, "Delete", "Delete the selected contacts?");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void subclassesHideTitleOrCancelAndARecordingClosesThem() {
        // A title is passed here, so GONE shows that this subclass hides the title whatever the
        // extras say.
        Activity noTitle = open(CancelNotificationAppSelectedDialog.class, "Title", "Stop reading this app?");
        assertEquals(View.GONE, noTitle.findViewById(R.id.tv_dialog_title).getVisibility());
        assertEquals(View.VISIBLE, noTitle.findViewById(R.id.tv_dialog_summary).getVisibility());

        // No summary is passed, and this subclass is also expected to show no cancel button.
        Activity okOnly = open(NotSupportedHeadsetDialog.class, "Unsupported model", null);
        assertEquals(View.VISIBLE, okOnly.findViewById(R.id.tv_dialog_title).getVisibility());
        assertEquals(View.GONE, okOnly.findViewById(R.id.tv_dialog_summary).getVisibility());
        assertEquals(View.GONE, okOnly.findViewById(R.id.btn_cancel).getVisibility());

        // the service reports that a recording started
        assertFalse(okOnly.isFinishing());
        // The dialog is checked right after this call with no looper idling, so it must close
        // within the call.
        Presenter.getInstance(mEnv.app).recordingStatusChanged(true);
        assertTrue(okOnly.isFinishing());
    }
}
