/*
 * Checks that the voice-record screen lists a recorded memo with its name, its length in minutes
 * and seconds, and a date, and that the same length is stored in the memo's database row. The
 * memo() helper prepares the file, a row and a media-player length before the screen is built, and
 * the test then reads the first list row once setup() has run.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The memo list of VoiceRecordActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VoiceMemoListAdapterTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    /** A recorded memo of this length, as the recorder leaves it: a file and a row without duration. */
    private String memo(int millis) {
        String path = FileManager.getInstance(mEnv.app).createNextFile().filePath;
        DataBaseManager.getInstance(mEnv.app).insertColumn(path);
        // The shadow media player reports this length for the file's data source. The second
        // MediaInfo argument is a preparation delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mEnv.app, Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return path;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNameAndMeasuredLengthWhichIsStored() {
        // 65000 ms is 65 seconds, which the row shows as 1:05: minutes, then seconds padded to two
        // digits.
        String path = memo(65000);
        VoiceRecordActivity screen = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        // Child 0 is the first visible row, and it holds the only memo this test created.
        View row = ((ListView) screen.findViewById(R.id.voice_memo_list)).getChildAt(0);
        assertEquals(new File(path).getName().replace(".3gp", ""), text(row, R.id.text_voice_memo_name));
        assertEquals("1:05", text(row, R.id.text_voice_memo_duration));
        // The date format isn't pinned down here, only that some date text is shown.
        assertFalse(text(row, R.id.text_voice_memo_date).isEmpty());
        // try-with-resources closes the cursor even when an assertion inside the block fails.
        try (Cursor rows = DataBaseManager.getInstance(mEnv.app).getAllColumns()) {
            rows.moveToFirst();
            // The row was inserted without a duration, so this shows that the measured length was
            // written back to it.
            assertEquals("1:05", rows.getString(rows.getColumnIndex(DataBaseManager.getInstance(mEnv.app).getDBColumnDuration())));
        }
    }
}
