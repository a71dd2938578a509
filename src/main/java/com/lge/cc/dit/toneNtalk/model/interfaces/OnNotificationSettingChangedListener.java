/*
 * Callback signalling that notification settings have changed.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnNotificationSettingChangedListener {

    void onNotificationSettingChanged();
}
