/*
 * Checks voice-prompt language handling between Presenter and a Lorvevel-linked headset.
 * Requesting the language sends a fixed query frame. The headset's reply, carrying the enabled
 * flag, the current language and the available ones, reaches the listener as a language set and a
 * current language. The set must map to the full list of language names. Setting a language then
 * writes a frame carrying the chosen value.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceLanguageSettingListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class VoicePromptManagerTest {

    @Test
    public void languageSettingAsksTheHeadsetForItsPromptsAndSetsTheChosenOne() {
        Application app = FeatureTestEnv.setUp();
        LinkTestEnv.Link headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS1110", "00:11:22:33:44:55"));
        FeatureTestEnv.startService(app);
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
        // Both callbacks append to one list, so the final check also fixes their order: set before
        // current.
        List<String> replies = new ArrayList<>();
        Presenter presenter = Presenter.getInstance(app);
        presenter.registerOnVoiceLanguageSettingListener(new OnVoiceLanguageSettingListener() {
            @Override
            public void onGetLanguageSet(int set) {
                replies.add("set " + set);
            }

            @Override
            public void onGetCurrentLanguage(int language) {
                replies.add("current " + language);
            }
        });

        presenter.requestVoiceLanguage();
        // The query frame has an empty payload, with length byte 0.
        assertArrayEquals(new byte[]{1, 0x0E, 0, 0, 0}, headset.read(5));
        // enabled, current language 2, three languages
        headset.write(0x83, 0x0E, 0, 6, 0, 1, 2, 3, 0, 1, 2);
        FeatureTestEnv.await("the headset's prompts", () -> replies.size() == 2);
        // The set value 16 is what the app derives from this reply, and the current language is
        // passed through as 2.
        assertEquals("[set 16, current 2]", replies.toString());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.more_language_list_all_w120)),
                presenter.getLanguageSet(16));

        presenter.setVoiceLanguage(4);
        // The set frame carries a one-byte payload holding the chosen value 4.
        assertArrayEquals(new byte[]{1, 0x0F, 0, 1, 0, 4}, headset.read(6));
    }
}
