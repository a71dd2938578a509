package com.lge.cc.dit.toneNtalk.rx;

import h.a.b_2;

/**
 * Implemented by objects whose subscriptions end when the returned observable emits.
 */
public interface AutoUnsubscribable {
    b_2 getTerminateObservable();
}
