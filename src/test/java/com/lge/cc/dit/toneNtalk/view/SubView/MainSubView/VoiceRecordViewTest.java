/*
 * Tests when the voice record entry can be used. With no headset and no stored memos it is
 * disabled. After a memo file is created and its path recorded in the database, a new home screen
 * shows the entry enabled, and clicking it starts VoiceRecordActivity. A stored latest model class
 * of EARBUD_TONE hides the entry.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.view.View;

import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VoiceRecordViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void storedMemosKeepTheEntryUsableWithoutAHeadset() {
        // Only isEnabled is checked here; visibility is asserted later, once a memo exists.
        assertFalse(subView(mEnv.openMain(), VoiceRecordView.class).isEnabled());

        // createNextFile makes a file in the memo folder, which ViewTestEnv's after step deletes,
        // and insertColumn records its path in the database.
        DataBaseManager.getInstance(mEnv.app).insertColumn(FileManager.getInstance(mEnv.app).createNextFile().filePath);
        // A fresh home screen is opened so the view is built after the new database row exists.
        MainActivity main = mEnv.openMain();
        VoiceRecordView view = subView(main, VoiceRecordView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isEnabled());
        view.findViewById(R.id.item_voice_record).performClick();
        assertEquals(VoiceRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenWhenTheLastHeadsetHadNoRecorder() {
        // This is written before openMain, so the home screen is built with EARBUD_TONE as the
        // latest model class.
        PreferenceHelper.instance(mEnv.app).putLatestTone(FeatureListUtil.eModelClassification.EARBUD_TONE);
        assertEquals(View.GONE, subView(mEnv.openMain(), VoiceRecordView.class).getVisibility());
    }
}
