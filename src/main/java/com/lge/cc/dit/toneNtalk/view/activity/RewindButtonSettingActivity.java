/*
 * Reuses the fast-forward button setting screen for the rewind button. The chosen mode is saved
 * under the rewind preference key, and the notice text shows an inline icon. Selections go through
 * changeCheck, the stored value is loaded through setMode, and onCreate only adjusts the notice.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

public class RewindButtonSettingActivity extends FFButtonSettingActivity {

    @Override
    protected boolean changeCheck(final int id) {
        // A new selection is saved, and the screen closed, only once the base screen is
        // initialized and no recording is running. During a recording mMode changes, but nothing
        // is stored and the screen stays open.
        boolean result = super.changeCheck(id);
        if (result && mIsInitialized) {
            mMode = id;
            if (!mPresenter.isRecording()) {
                PreferenceHelper.instance(getApplicationContext()).putRewindButtonMode(mMode);
                this.finish();
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView t = (TextView) findViewById(R.id.tv_ff_button_setting_info);
        String info = getResources().getString(R.string.tone_n_talk_ios_notice_previous_hotkey_record);
        if (t != null) {
            t.setText(info);
        }

        // Looks for the placeholder symbol in the notice and replaces that one character with the
        // ic_previous drawable. A match at position 0 or no match leaves the text unchanged.
        int idx = info.indexOf("\u23ee");

        if (idx > 0) {
            Spannable sText = (Spannable) t.getText();
            Drawable d = getResources().getDrawable(R.drawable.ic_previous);
            // An ImageSpan needs bounds set on the drawable. Without them it draws at zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            sText.setSpan(new ImageSpan(d), idx, idx+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void setMode() {
        // Loads the stored mode and clamps it to the last index of the option array, then saves
        // the clamped value back. Example: with 3 options and a stored 5, mMode becomes 2 and 2 is
        // stored, while mSelectedValue keeps the value that was read.
        mMode = mSelectedValue = PreferenceHelper.instance(getApplicationContext()).getRewindButtonMode();
        if (mMode > getResources().getStringArray(R.array.ff_button_setting).length - 1) {
            mMode = getResources().getStringArray(R.array.ff_button_setting).length - 1;
            PreferenceHelper.instance(getApplicationContext()).putRewindButtonMode(mMode);
        }
    }
}
