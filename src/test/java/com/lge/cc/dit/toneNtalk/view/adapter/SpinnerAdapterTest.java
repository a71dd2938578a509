/*
 * Tests the filter spinner of AppsNotificationActivity: it offers one entry per app_noti_select
 * string and draws the chosen entry in the accent colour and the others in the default text
 * colour.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.AppsNotificationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;

/** The app filter of AppsNotificationActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class SpinnerAdapterTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // A null convertView makes the adapter build a new drop-down view on each call, so every read
    // shows the current selection.
    private static TextView row(Spinner spinner, int position) {
        return (TextView) spinner.getAdapter().getDropDownView(position, null, spinner).findViewById(R.id.tv_item);
    }

    @Test
    public void chosenFilterIsHighlightedInTheList() {
        // The intent carries no is_read_service_settings extra, so the screen uses its default for
        // that flag.
        AppsNotificationActivity screen = Robolectric.buildActivity(AppsNotificationActivity.class,
                new Intent(mEnv.app, AppsNotificationActivity.class)).setup().get();
        Spinner spinner = screen.findViewById(R.id.sp_select_app_status);
        String[] filters = mEnv.app.getResources().getStringArray(R.array.app_noti_select);
        assertEquals(filters.length, spinner.getAdapter().getCount());

        spinner.setSelection(1);
        int accent = mEnv.app.getColor(R.color.color_accent_ui);
        // The highlight is applied after the selection is handled, so the test polls for the
        // accent colour instead of asserting at once.
        await("filter chosen", () -> row(spinner, 1).getCurrentTextColor() == accent);
        assertEquals(filters[1], row(spinner, 1).getText().toString());
        // Entry 0, no longer chosen, uses the default light text colour.
        assertEquals(mEnv.app.getColor(R.color.primary_text_default_material_light), row(spinner, 0).getCurrentTextColor());
    }
}
