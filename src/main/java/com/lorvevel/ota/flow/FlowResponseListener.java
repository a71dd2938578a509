/*
 * Callback for one response string; OtaController uses it to recheck the update file and begin the
 * inquiry step.
 */
package com.lorvevel.ota.flow;

public interface FlowResponseListener {
    void onResponse(String response);
}
