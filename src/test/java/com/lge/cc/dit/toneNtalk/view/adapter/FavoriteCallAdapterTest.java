/*
 * Tests the rows of the favourite contacts list in FavoriteCallActivity. Two contacts are stored
 * as a JSON array string in preferences before the screen is built. Each row first shows the name,
 * the number and a drag handle. After the trash button puts the list in delete mode, each row
 * shows a checkbox in place of the handle, and checking one row leaves the other unchecked.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.FavoriteCallActivity;

import org.json.JSONArray;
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

/** The favourite contacts list of FavoriteCallActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FavoriteCallAdapterTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheContactWithADragHandleOrADeleteCheckbox() {
        // Contacts are serialised with ContactBeanUtil.toJsonObject, so the test relies on the
        // same format the screen reads back.
        JSONArray stored = new JSONArray();
        stored.put(new ContactBeanUtil(mEnv.app, "1", "Anna", "010-1111-1111").toJsonObject());
        stored.put(new ContactBeanUtil(mEnv.app, "2", "Ben", "010-2222-2222").toJsonObject());
        PreferenceHelper.instance(mEnv.app).putSpeedDialSelectedContacts(stored.toString());

        FavoriteCallActivity screen = Robolectric.buildActivity(FavoriteCallActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Index 1 is Ben, the second stored contact, showing that rows keep the stored order.
        View row = list.getChildAt(1);
        assertEquals("Ben", text(row, R.id.favorite_item_name));
        assertEquals("010-2222-2222", text(row, R.id.favorite_itme_number));
        assertEquals(View.VISIBLE, row.findViewById(R.id.drag_handle).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.favorite_item_check).getVisibility());

        // delete mode
        screen.findViewById(R.id.iv_actionbar_trash).performClick();
        // Delete mode redraws the list through queued work, so the looper is idled and the row
        // fetched again instead of reusing the old view.
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.drag_handle).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite_item_check).getVisibility());
        row.findViewById(R.id.favorite_item_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Children are read again after idling; only Ben's checkbox is set, so checking works per
        // row.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.favorite_item_check)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.favorite_item_check)).isChecked());
    }
}
