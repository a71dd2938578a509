// Stand-in for the Lorvevel link SDK's CallerNameEventListener: incoming-call state and the
// headset's answers to caller-name audio packets (not the vendor's code).
package com.lorvevel.sdk.core.link.mmi;

public interface CallerNameEventListener {
    void OnReportEnterIncomingCall();

    void OnReportExitIncomingCall();

    /** The headset took the packet with this index. */
    void OnReportSuccessResp(byte max_len);

    /** The headset rejected the packet with this index. */
    void OnReportFailResp(byte reason);

    void OnReportStopResp();
}
