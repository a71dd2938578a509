/*
 * Declares one method through which an implementer hands out a raw Observable.
 */
package com.lge.cc.dit.toneNtalk.rx;

import io.reactivex.Observable;

public interface AutoUnsubscribable {
    Observable getTerminateObservable();
}
