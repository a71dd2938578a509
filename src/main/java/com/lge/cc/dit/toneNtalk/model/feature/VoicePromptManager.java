/*
 * Relays voice-prompt language settings between ConnectionManager and a list of registered
 * listeners. requestVoiceLanguage asks the connection for the language set and then for the
 * current language. getLanguageSet and getCurrentVoiceLanguage pass such values on to every
 * registered listener in registration order. getLanguageSetStatic turns a language-set index into
 * a list of language names read from string-array resources.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceLanguageSettingListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.util.ArrayList;
import java.util.Arrays;

public class VoicePromptManager
{
	/**
	 * Language-set indices matched by getLanguageSetStatic; 3 to 15, negatives and anything above
	 * 17 get no set of their own.
	 */
	private static final int VP_NORTH_AMERICA = 0;
	private static final int VP_NON_NORTH_AMERICA = 1;
	private static final int VP_KOR_ENG = 2;
	private static final int VP_COMMON = 16;
	private static final int VP_COMMON_SPANISH = 17;

	private Context mContext = null;
	private ConnectionManager mConnectionManager = null;

	/**
	 * Listeners are kept in registration order, without duplicates.
	 */
	private ArrayList<OnVoiceLanguageSettingListener> mOnVoiceLanguageSettingListenerArrayList = null;

	public VoicePromptManager(Context context)
	{
		mContext = context;

		mConnectionManager = ConnectionManager.getInstance(mContext);
		mOnVoiceLanguageSettingListenerArrayList = new ArrayList<>();
	}

	private void requestCurrentLanguage()
	{
		mConnectionManager.getVPLanguage();
	}

	private void requestCurrentLanguageSet()
	{
		mConnectionManager.getVoiceLanguageSet();
	}

	/**
	 * @param language Voice Language
	 */
	public void getCurrentVoiceLanguage(int language)
	{
		// Each listener is called in turn on the caller's thread.
		for(OnVoiceLanguageSettingListener listener : mOnVoiceLanguageSettingListenerArrayList)
		{
			listener.onGetCurrentLanguage(language);
		}
	}

	/**
	 * @param index Language Set Index
	 */
	public void getLanguageSet(int index)
	{
		for(OnVoiceLanguageSettingListener listener : mOnVoiceLanguageSettingListenerArrayList)
		{
			listener.onGetLanguageSet(index);
		}
	}

	/**
	 * @param index Language Set Index
	 * @return Language List Array by index
	 */
	public ArrayList<String> getLanguageSetStatic(int index)
	{
		Logging.d("index: " + index);

		if(index == VP_NORTH_AMERICA)
		{
			// Each call wraps the resource array in a fresh, resizable ArrayList, so callers may
			// change the result freely.
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.more_language_list_north_america)));
		}
		else if(index == VP_NON_NORTH_AMERICA)
		{
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.more_language_list_non_north_america)));
		}
		else if(index == VP_KOR_ENG)
		{
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.more_language_list_tws)));
		}
		else if(index == VP_COMMON)
		{
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.more_language_list_all_w120)));
		}
		else if(index == VP_COMMON_SPANISH)
		{
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.more_language_list_global)));
		}
		else
		{
			// Any other index yields the unknown list rather than null.
			return new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.unknown_language_list)));
		}
	}

	/**
	 * Register language setting
	 *
	 * @param listener On Voice Language Setting Listener
	 */
	public void registerOnVoiceLanguageSettingListener(OnVoiceLanguageSettingListener listener)
	{
		// indexOf compares with equals, so registering the same listener twice leaves a single
		// entry.
		int index = mOnVoiceLanguageSettingListenerArrayList.indexOf(listener);

		if(index < 0) mOnVoiceLanguageSettingListenerArrayList.add(listener);
	}

	/**
	 * @param language Language
	 */
	public void requestSetCurrentLanguage(int language)
	{
		mConnectionManager.setVPLanguage(language);
	}

	/**
	 * Voice Prompt request method
	 */
	public void requestVoiceLanguage()
	{
		// The language set is requested before the current language.
		requestCurrentLanguageSet();
		requestCurrentLanguage();
	}

	/**
	 * @param listener On Voice Language Setting Listener
	 */
	public void unRegisterOnVoiceLanguageSettingListener(OnVoiceLanguageSettingListener listener)
	{
		// Removes one equal entry; a listener that was never registered is ignored.
		mOnVoiceLanguageSettingListenerArrayList.remove(listener);
	}
}
