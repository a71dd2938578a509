/*
 * Event kinds carried by RxMessage. asFilter yields a predicate that passes only messages whose
 * what is this constant, for filtering RxBus.asObservable().
 */
package com.lge.cc.dit.toneNtalk.rx;

import io.reactivex.functions.Predicate;

public enum RxEvent {
    RECENT_RX_BUS_CLEAR,
    NETWORK_PROBLEM,
    EXIT_APP,
    REQUEST_ENABLE_VOICE_NOTIFICATION,
    REQUEST_DISABLE_VOICE_NOTIFICATION,
    RESPONSE_STOP_VOICE_NOTIFICATION,
            ;

    public Predicate<RxMessage> asFilter() {
        return o -> o.what == RxEvent.this;
    }
}
