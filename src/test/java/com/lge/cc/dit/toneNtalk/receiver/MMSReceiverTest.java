/*
 * Feeds an MMS through a content provider registered under the mms authority, and checks that on a
 * WAP push broadcast the app reads it from there, speaks it with the system TTS and keeps the
 * spoken text for replay. The provider answers only by URI path, ignoring projection contents,
 * selection and sort order.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class MMSReceiverTest {

    /** The phone's message store holding one MMS (id 7) from +82 10 555 0100 with a text part. */
    public static class MessageStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns and each row fills them by
            // position, so a projection whose length differs from a row's makes addRow fail.
            MatrixCursor cursor = new MatrixCursor(projection);
            switch (uri.getPath()) {
                case "":
                    cursor.addRow(new Object[]{"7"});
                    break;
                // Parts of message 7: a SMIL layout part and a text/plain part; only the text
                // part's last value shows up in the read-out.
                case "/part":
                    cursor.addRow(new Object[]{"7", "70", "application/smil", null, "<smil/>"});
                    cursor.addRow(new Object[]{"7", "71", "text/plain", null, "Photos from the trip"});
                    break;
                // The sender address; the read-out spells it out digit by digit after the plus
                // sign, as readOut shows.
                case "/7/addr":
                    cursor.addRow(new Object[]{"+821055501000"});
                    break;
            }
            // Any other path gets an empty cursor rather than null.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void mmsIsReadFromTheMessageStoreOnceItArrivesAndReadOut() {
        Application app = FeatureTestEnv.setUp();
        Robolectric.setupContentProvider(MessageStore.class, "mms");
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.android.messaging");
        FeatureTestEnv.useSystemTts(app);
        LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
        String readOut = "Message from + 8 2 1 0 5 5 5 0 1 0 0 0 . Photos from the trip";

        // the MMS push; sent without its MIME type, which Robolectric leaves out of the receiver's
        // manifest filter
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION));

        FeatureTestEnv.await("the read-out", () -> FeatureTestEnv.spoken().contains(readOut));
        // popLastTTSMsg returns the same text that was spoken, kept for replay.
        assertEquals(readOut, PreferenceHelper.instance(app).popLastTTSMsg());
    }
}
