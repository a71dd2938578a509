/*
 * Checks the beep-sound picker. It lists five sounds with the stored one checked and plays a sound
 * when its row is picked. It stores the pick only on OK, and cancel leaves the stored tag as it
 * was. Playback is seen by reading the shared sound pool out of its utility class by reflection
 * and wrapping it in Robolectric's SoundPool shadow.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.BeepSoundUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class AlarmSoundSettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // The radio rows are children of this layout in list order, so child index i is the i-th
    // sound, counted from zero.
    private static ViewGroup rows(Activity dialog) {
        return dialog.findViewById(R.id.ll_radio_button_list);
    }

    // Checked state is read from each row's radio button, not from the row view that takes the
    // click.
    private static boolean checked(Activity dialog, int row) {
        return ((RadioButton) rows(dialog).getChildAt(row).findViewById(R.id.rb_radio_button_item)).isChecked();
    }

    /** The app's one shared sound pool; null until something played. */
    private static SoundPool pool() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver; renaming it breaks this lookup at run time.
        Field f = BeepSoundUtil.class.getDeclaredField("sSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(null);
    }

    /** Whether the raw sound was played, once the pool finished loading it. */
    private boolean played(int raw) throws Exception {
        ShadowSoundPool shadow = shadowOf(pool());
        // A successful load is signalled for this resource id first; the shadow then answers
        // whether play was requested for it.
        shadow.notifyResourceLoaded(raw, true);
        return shadow.wasResourcePlayed(raw);
    }

    @Test
    public void pickPlaysTheSoundAndOkStoresIt() throws Exception {
        // With the second sound's tag stored, row 1 must be checked on open, since rows count from
        // zero.
        PreferenceHelper.instance(mEnv.app).putBeepSound(mEnv.app.getString(R.string.sound_2_tag));
        AlarmSoundSettingDialog dialog = Robolectric.buildActivity(AlarmSoundSettingDialog.class).setup().get();
        assertEquals(5, rows(dialog).getChildCount());
        assertTrue(checked(dialog, 1));
        // opening the list plays nothing
        assertNull(pool());

        // Row 3 is the fourth sound, so beep_sound_4 must play and the previously checked row must
        // clear.
        rows(dialog).getChildAt(3).performClick();
        assertTrue(checked(dialog, 3));
        assertFalse(checked(dialog, 1));
        assertTrue(played(R.raw.beep_sound_4));

        dialog.findViewById(R.id.btn_ok).performClick();
        // OK stores the picked row's tag and returns RESULT_OK.
        assertEquals(mEnv.app.getString(R.string.sound_4_tag), PreferenceHelper.instance(mEnv.app).beepSound());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cancelKeepsTheStoredSound() {
        AlarmSoundSettingDialog dialog = Robolectric.buildActivity(AlarmSoundSettingDialog.class).setup().get();
        rows(dialog).getChildAt(2).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // No tag was stored beforehand, and the stored value must still read sound_1_tag after row
        // 2 is picked and cancel pressed.
        assertEquals(mEnv.app.getString(R.string.sound_1_tag), PreferenceHelper.instance(mEnv.app).beepSound());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
