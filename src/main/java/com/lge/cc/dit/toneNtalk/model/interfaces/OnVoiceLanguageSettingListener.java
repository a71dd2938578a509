/*
 * Callbacks delivering the language set and current voice language.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnVoiceLanguageSettingListener {

    void onGetLanguageSet(int languageSettingValue);

    void onGetCurrentLanguage(int currentLanguage);

}
