/*
 * Runs the app's database singleton against a Robolectric application. One test feeds pedometer
 * packets into today's activity row and then clears it. The other builds a version-1 memo database
 * by hand and checks that opening it through the singleton keeps the old row while adding the
 * newer columns.
 */
package com.lge.cc.dit.toneNtalk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    @Test
    public void pedometerPacketsAddUpInTodaysRowUntilReset() {
        DataBaseManager db = DataBaseManager.getInstance(FeatureTestEnv.setUp());

        // Three packets, one with zero steps, must merge into a single row for today: steps are 50
        // + 0 + 30 = 80 and durations are 60000 + 30000 + 40000 = 100000.
        db.updateData(50, 60000);
        db.updateData(0, 30000);
        db.updateData(30, 40000);

        assertEquals(1, db.getActivityCount());
        assertEquals(80, db.getActivityStepToday());
        assertEquals(100000, db.getActivityDurationToday());
        assertEquals(80, db.getActivityStep(DateFormatter.getTodayInt()));
        db.resetPedoData();
        assertEquals(0, db.getActivityStepToday());
    }

    @Test
    public void memosRecordedBeforeTheDateAndDurationColumnsSurviveTheUpgrade() {
        Application app = FeatureTestEnv.setUp();
        // The old file is written and closed before getInstance is called, so the singleton meets
        // an existing version-1 database instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("voicememo.db"), null);
        old.execSQL("create table voicememo(_id integer primary key autoincrement, name text not null)");
        old.execSQL("insert into voicememo(name) values ('/sdcard/ToneAndTalk/VoiceMemo#01.3gp')");
        old.setVersion(1);
        old.close();

        Cursor memos = DataBaseManager.getInstance(app).getAllColumns();

        assertEquals(1, memos.getCount());
        memos.moveToFirst();
        assertEquals("/sdcard/ToneAndTalk/VoiceMemo#01.3gp", memos.getString(memos.getColumnIndex("name")));
        // A row from before the upgrade must read 0 for date and an empty string for duration.
        assertEquals(0, memos.getLong(memos.getColumnIndex("date")));
        assertEquals("", memos.getString(memos.getColumnIndex("duration")));
        memos.close();
    }
}
