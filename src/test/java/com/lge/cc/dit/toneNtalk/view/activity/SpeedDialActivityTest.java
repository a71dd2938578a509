/*
 * Checks the speed-dial settings screen. Tapping a row stores its mode in preferences, moves the
 * radio check, and shows that mode's hint. The two gear buttons open the favourite-call list and
 * the direct-call screen. The direct-call screen picks a contact through PhoneContacts, stores it,
 * and deletes it after a confirm dialog. When the settings screen returns to the foreground, it
 * shows the cleared contact.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.Dialog.FavoriteCallDeleteDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class SpeedDialActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private Application app;
    private PreferenceHelper prefs;
    private ActivityController<SpeedDialActivity> controller;
    private SpeedDialActivity activity;

    @Before
    public void setUp() {
        app = env.app;
        prefs = PreferenceHelper.instance(app);
        // The mode is set to call history before the screen is built, so the favourite and direct
        // taps below are real changes from the starting state.
        prefs.putSpeedDialMode(app.getResources().getInteger(R.integer.speed_dial_call_history));
        controller = Robolectric.buildActivity(SpeedDialActivity.class).setup();
        activity = controller.get();
    }

    // Both helpers read views by resource id from the screen built in setUp.
    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAnActionSavesItAndShowsItsHint() {
        assertTrue(checked(R.id.rb_history));

        activity.findViewById(R.id.rl_favorite_call).performClick();
        // Favourite call is stored as mode 1 and direct call as mode 0.
        assertEquals(1, prefs.speedDialMode());
        assertTrue(checked(R.id.rb_favorite));
        assertFalse(checked(R.id.rb_history));
        assertEquals(app.getString(R.string.tone_n_talk_ios_notice_favorite_call), text(R.id.tv_info));

        activity.findViewById(R.id.rl_direct_call).performClick();
        assertEquals(0, prefs.speedDialMode());
        assertTrue(checked(R.id.rb_direct));
        assertFalse(checked(R.id.rb_favorite));
        // The direct-call hint is the twice-call text after a fixed prefix of a dash and spaces.
        assertEquals(" -   " + app.getString(R.string.tone_n_talk_ios_twice_call_btn), text(R.id.tv_info));
        // A plain row tap opens nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gearButtonsOpenTheFavoritesAndTheDirectDialContact() {
        activity.findViewById(R.id.btn_favorite_setting).performClick();
        assertEquals(FavoriteCallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A gear tap also selects its row's mode, as the stored value shows.
        assertEquals(1, prefs.speedDialMode());

        activity.findViewById(R.id.btn_direct_setting).performClick();
        assertEquals(0, prefs.speedDialMode());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The settings screen is paused and stopped, as it would be behind the new screen, so that
        // it can be restarted at the end.
        controller.pause().stop();
        ActivityController<DirectCallActivity> direct = Robolectric.buildActivity(DirectCallActivity.class, opened).setup();

        // No contact yet: the empty screen's "+" opens the contact picker; the user picks a phone.
        TextView empty = direct.get().findViewById(R.id.tv_no_files_summary);
        ((Spanned) empty.getText()).getSpans(0, empty.length(), ClickableSpan.class)[0].onClick(empty);
        // Clicking the span starts the picker for a result, filtered to the phone content type.
        ShadowActivity.IntentForResult pick = shadowOf(direct.get()).getNextStartedActivityForResult();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        // install registers the provider, and add returns the Data Uri for data id 1; the screen
        // queries that Uri for contact id, name and number.
        shadowOf(direct.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(PhoneContacts.install().add("7", "Kim", "010-1234-5678")));
        // The stored name is the display name and the number joined by one space.
        assertEquals("Kim 010-1234-5678", AddressUtil.directDialContactName(app));

        // The trash asks first, then removes the stored contact.
        direct.get().findViewById(R.id.iv_actionbar_trash).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(direct.get()).getNextStartedActivityForResult();
        assertEquals(FavoriteCallDeleteDialog.class.getName(), confirm.intent.getComponent().getClassName());
        // RESULT_OK from the delete dialog clears the stored contact, so reading it gives null.
        shadowOf(direct.get()).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals(null, AddressUtil.directDialContact(app));

        direct.pause().stop().destroy();
        // Restarting, starting and resuming brings the settings screen back so that it reloads the
        // direct-call row, which now shows no contact.
        controller.restart().start().resume();
        assertEquals(app.getString(R.string.tone_n_talk_ios_no_contacts), text(R.id.tv_designated_call_setting));
    }
}
