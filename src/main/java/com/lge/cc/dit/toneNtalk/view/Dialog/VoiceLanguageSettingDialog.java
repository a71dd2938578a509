/*
 * Radio-button dialog for the voice prompt language, filled from asynchronous presenter callbacks.
 * On creation it resets its state, registers as listener, and presets RESULT_CANCELED.
 * setVoicePromptView then requests language data until a language set, its list and the current
 * language are all known. onGetLanguageSet builds the option list with nothing selected and the
 * list toggled off. onGetCurrentLanguage stores the current index and retries setVoicePromptView,
 * which selects it and toggles the list on. Only a selection made after that point sends
 * setVoiceLanguage on a background thread, returns RESULT_OK and closes.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceLanguageSettingListener;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

import java.util.ArrayList;

public class VoiceLanguageSettingDialog extends BaseRadioButtonActivity implements View.OnClickListener,
		OnVoiceLanguageSettingListener {

	private int mLanguageSet = -1;
	private int mCurrentLanguage = -1;
	private ArrayList<String> mVoiceLanguageArrayList = new ArrayList<>();

	/**
	 * Becomes true only after the current language is shown. It blocks the setup selection from
	 * changing the language and stops any later rebuild.
	 */
	private boolean mIsSetLanguage = false;

	private void setVoicePromptView() {

		if (mIsSetLanguage) return;

		// All three must be known, and -1 or an empty list means not yet received. Until then,
		// each call asks the presenter again.
		if (mCurrentLanguage >= 0 && mLanguageSet >= 0 && !mVoiceLanguageArrayList.isEmpty()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSelectedValue = mCurrentLanguage;
					// This runs while mIsSetLanguage is still false, so it only checks the current
					// language and does not send it back to the headset.
					changeCheck(mSelectedValue);

					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);
					ViewControlUtil.toggleView(linearLayout, true);
					mIsSetLanguage = true;
				}
			});
		} else {
			mPresenter.requestVoiceLanguage();
		}
	}

	@Override
	protected void recordingStatusChanged(boolean isRecording) {
		if (isRecording) {
			finish();
		}
	}

	@Override
	protected void headsetConnectionChanged() {

	}

	@Override
	protected boolean changeCheck(final int index) {
		boolean isChanged = super.changeCheck(index);
		if (isChanged && mIsInitialized && mIsSetLanguage) {
			// The language is sent on a new thread and the dialog finishes at once, without
			// waiting for the send to complete.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mPresenter.setVoiceLanguage(index);
				}
			}).start();

			setResult(Activity.RESULT_OK);
			finish();
		}
		return isChanged;
	}

	@Override
	protected void initView() {
		setDefaultToolbar(getString(R.string.tone_n_talk_ios_vp_language));
		if (Build.VERSION.SDK_INT >= 21) {
			mToolbar.setElevation(0);
		}

		setVoicePromptView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_default);

		setCheckPermission(false);
		// Presets the result, so leaving without a real pick reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		mPresenter.registerOnVoiceLanguageSettingListener(this);

		mLanguageSet = -1;
		mCurrentLanguage = -1;
		mVoiceLanguageArrayList.clear();

		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPresenter.unRegisterOnVoiceLanguageSettingListener(this);
	}

	@Override
	public void onGetLanguageSet(final int index) {
		// The list is fetched on the callback's thread and used inside the posted runnable.
		mVoiceLanguageArrayList = mPresenter.getLanguageSet(index);
        
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds the options only while no set has been recorded and no radio buttons
				// exist, so a repeated callback does not add duplicate rows.
				if (mLanguageSet <= 0 && countRadioButton() <= 0) {
					mLanguageSet = index;

					clearItem();
					String[] arr = new String[mVoiceLanguageArrayList.size()];
					arr = mVoiceLanguageArrayList.toArray(arr);

					setItemWithStringArray(arr);

					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);
					// Passing -1 leaves every option unchecked until the current language arrives.
					createItemList(linearLayout, -1);
					ViewControlUtil.toggleView(linearLayout, false);
				}
			}
		});
	}

	@Override
	public void onGetCurrentLanguage(int index) {
		mCurrentLanguage = index;
		// Triggers the selection step once the language set is also known; otherwise it sends
		// another request.
		setVoicePromptView();
	}
}
