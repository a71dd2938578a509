/*
 * Checks how StateManager ranks the app's own feature state below system audio and telephony. It
 * also checks when recording is allowed. Music playing overrides a set speed-dial state, and an
 * off-hook call overrides music. Once both end, the speed-dial state reappears. Recording blocks a
 * new recording and survives setStateNormal until StopRecording.
 */
package com.lge.cc.dit.toneNtalk.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil.FEATURE_STATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

    @Test
    public void callAndMusicOutrankTheAppsOwnStateAndBlockRecording() {
        Application app = FeatureTestEnv.setUp();
        // Built directly on the application, with no service running.
        StateManager state = new StateManager(app);
        assertTrue(state.readyToRecording());

        state.onSetStatus(FEATURE_STATE.STATE_SPEED_DIAL);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Music outranks the speed-dial state just set, so the reported state is music and the
        // speed-dial check fails.
        assertEquals(FEATURE_STATE.STATE_MUSIC_PLAYING, state.onGetStatus());
        assertFalse(state.isCheckMode(FEATURE_STATE.STATE_SPEED_DIAL));
        assertFalse(state.readyToRecording());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A call outranks music while both are active.
        assertEquals(FEATURE_STATE.STATE_CALL, state.onGetStatus());
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With call and music cleared, the speed-dial state set earlier is reported again.
        assertEquals(FEATURE_STATE.STATE_SPEED_DIAL, state.onGetStatus());

        state.StartRecording();
        assertFalse(state.readyToRecording());
        // setStateNormal leaves the recording flag set; only StopRecording makes recording
        // possible again.
        state.setStateNormal();
        assertTrue(state.isRecording());
        state.StopRecording();
        assertTrue(state.readyToRecording());
    }
}
