// Stand-in for the Lorvevel link SDK's MmiEventListener: the headset's settings responses
// (status byte), value indications and key events, as OtaTransport decodes them (not the vendor's
// code).
package com.lorvevel.sdk.core.link.mmi;

public interface MmiEventListener {
    void OnGetBatteryInd(byte batt_level);

    void OnGetTwsSlaveBatteryInd(byte batt_level);

    void OnTimeAlertEvent(byte alert_type);

    void OnReadingMessageEvent(byte read_type);

    void OnGetFwVersionInd(String strFwVer);

    void OnFavoriteCallEvent();

    void OnGetTwsSlaveFwVersionInd(String strTwsFwVer);

    void OnFfKeyEvent();

    void OnRewKeyEvent();

    void OnComboRewVolUpKeyEvent();

    void OnComboFfVolDownKeyEvent();

    void OnFavoriteCallRegisterNumEvent();

    void OnFavoriteCallRecentlyNumEvent();

    void OnReportAuxEqChanged(byte eq_index);

    void OnReportA2dpEqChanged(byte eq_index);

    void OnReportVoicePromptLangChanged(byte lang_id);

    void OnReportVoicePromptStatus(byte enable);

    void OnReportVoiceMemoEvent();

    void OnPlayFindToneResp(byte status);

    void OnGetBatteryVoltageInd(float voltage);

    void OnGetTwsSlaveFwVersionResp(byte status);

    void OnGetChargeBatteryStatusInd(byte charger_type);

    void OnGetChargeBatteryStatusFollowerInd(byte charger_type);

    void OnSetAuxEqResp(byte status);

    void OnSetA2dpEqResp(byte status);

    void OnGetFwVersionResp(byte status);

    void OnGetBatteryResp(byte status);

    void OnGetBatteryVoltageResp(byte status);

    void OnGetChargeBatteryStatusResp(byte status);

    void OnGetChargeBatteryStatusFollowerResp(byte status);

    void OnGetTwsSlaveBatteryResp(byte status);

    void OnSendVibrationNotificationResp(byte status);

    void OnSetCallerNameResp(byte status);

    void OnSetVolumeResp(byte status);

    void OnGetVolumeResp(byte status);

    void OnGetVolumeInd(byte vol_level);

    void OnNextVoicePromptLangResp(byte status);

    void OnSetVoicePromptLangResp(byte status);

    void OnCheckEqInd(byte a2dp_eq_curr_idx, byte aux_eq_curr_idx, byte a2dp_eq_support, byte aux_eq_support, byte default_a2dp_eq);

    void OnEnableVoicePromptResp(byte status);

    void OnDisableVoicePromptResp(byte status);

    void OnCheckVoicePromptResp(byte status);

    void OnCheckVoicePromptInd(byte enable, byte curr_idx, byte size, byte[] lang_enum);

    void OnCheckEqResp(byte status);

    void OnChangeEqModeResp(byte status);

    void OnEnableVoiceCommandResp(byte status);

    void OnDisableVoiceCommandResp(byte status);

    void OnGetVoiceCommandStatusInd(byte state);

    void OnSetVibrationNotifCounterResp(byte status);

    void OnGetVibrationNotifCounterInd(byte counter);

    void OnGetVibrationNotifCounterResp(byte counter);

    void OnGetCallerNameStatusInd(byte state);
}
