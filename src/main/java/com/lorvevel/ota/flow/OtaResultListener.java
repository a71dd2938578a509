package com.lorvevel.ota.flow;

/**
 * Callbacks the controller uses for each step's pass or fail, for progress, and for starting the
 * apply UI.
 */
public interface OtaResultListener {
    void OnOtaResult(boolean result, String message);
    void OnUpdateProgressbar(int progress);

    void OnOtaStartApplyUI();
}
