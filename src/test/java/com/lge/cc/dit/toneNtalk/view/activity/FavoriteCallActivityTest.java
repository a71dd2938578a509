/*
 * Exercises the favorite call screen against contacts that PhoneContacts provides. Favorites are
 * added through the contact picker that the add icon starts, and they are read back through
 * AddressUtil.favoriteCallContacts rather than from the list. The first test fills the list to
 * five entries. It checks that a second number of an already saved contact is refused with a toast
 * and that the add icon hides once the list is full. The second test seeds three contacts as JSON
 * in the speed dial preference. It checks that the selected one is removed only when the delete
 * dialog returns RESULT_OK.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.Dialog.FavoriteCallDeleteDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FavoriteCallActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private Application app;
    private PhoneContacts contacts;

    @Before
    public void setUp() {
        app = env.app;
        // Contacts added through this object give the URIs that are handed back as picker results.
        contacts = PhoneContacts.install();
    }

    /** Taps add and picks the given phone in the contact picker. */
    private static void addFavorite(FavoriteCallActivity activity, android.net.Uri phone) {
        activity.findViewById(R.id.iv_actionbar_add).performClick();
        // The add tap must have started an activity for result. Reading it here also takes it off
        // the shadow's queue, so the next call sees only its own request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result is delivered with the request's own intent, so the activity's result handler
        // gets the matching request code and the picked phone URI as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(phone));
    }

    private ArrayList<String> savedNames() {
        ArrayList<String> names = new ArrayList<>();
        // Reads the stored favorites, so the assertions check what was saved, not only what is on
        // screen.
        for (ContactBeanUtil contact : AddressUtil.favoriteCallContacts(app)) {
            names.add(contact.getName());
        }
        return names;
    }

    @Test
    public void upToFiveDifferentContactsAreSavedInOrder() {
        FavoriteCallActivity activity = Robolectric.buildActivity(FavoriteCallActivity.class).setup().get();
        View add = activity.findViewById(R.id.iv_actionbar_add);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_actionbar_trash).getVisibility());

        android.net.Uri first = contacts.add("1", "Ann", "0101");
        addFavorite(activity, first);
        // Another number of the same contact is refused.
        addFavorite(activity, contacts.add("1", "Ann", "0102"));
        assertEquals(app.getString(R.string.tone_n_talk_ios_notice_already_saved_number), ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the count at one.
        assertEquals(1, savedNames().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_actionbar_trash).getVisibility());

        // Ids 2 to 5 are new contacts, so all four are accepted. The add icon is still visible
        // before each of these picks while fewer than five are saved.
        for (int i = 2; i <= 5; i++) {
            assertEquals(View.VISIBLE, add.getVisibility());
            addFavorite(activity, contacts.add(String.valueOf(i), "Name" + i, "010" + i));
        }
        assertEquals(5, savedNames().size());
        assertEquals("Ann", savedNames().get(0));
        // Order follows the picks: the first added is at index 0 and the fifth at index 4.
        assertEquals("Name5", savedNames().get(4));
        assertEquals(5, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        // With five saved the add icon is GONE, which is the cap this test pins down.
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void selectedContactsAreRemovedOnlyAfterConfirmation() throws Exception {
        // Built in the format ContactBeanUtil.toJsonObject produces and stored before the activity
        // is built, so the screen starts with three rows.
        JSONArray saved = new JSONArray();
        saved.put(new ContactBeanUtil(app, "1", "Ann", "0101").toJsonObject());
        saved.put(new ContactBeanUtil(app, "2", "Bob", "0102").toJsonObject());
        saved.put(new ContactBeanUtil(app, "3", "Cho", "0103").toJsonObject());
        PreferenceHelper.instance(app).putSpeedDialSelectedContacts(saved.toString());
        FavoriteCallActivity activity = Robolectric.buildActivity(FavoriteCallActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        activity.findViewById(R.id.iv_actionbar_trash).performClick();
        // Idling lets the list lay out its rows in select mode before a child row is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is Bob, the middle of the three.
        list.getChildAt(1).findViewById(R.id.favorite_item_check).performClick();
        activity.findViewById(R.id.btn_ok).performClick();

        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FavoriteCallDeleteDialog.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(app.getString(R.string.more_remove_contact),
                confirm.intent.getStringExtra(app.getString(R.string.dialog_summary)));
        // A cancelled confirmation leaves all three contacts saved.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, savedNames().size());

        // Bob's check survives the cancel, so pressing OK again opens a new confirmation without
        // selecting anything again.
        activity.findViewById(R.id.btn_ok).performClick();
        confirm = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);

        assertEquals("[Ann, Cho]", savedNames().toString());
        assertEquals(2, list.getAdapter().getCount());
        // After deleting, the normal toolbar is back and the selection toolbar is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar_select).getVisibility());
    }
}
