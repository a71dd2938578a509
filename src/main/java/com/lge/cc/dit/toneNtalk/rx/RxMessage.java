/*
 * Bus message pairing an RxEvent with up to two untyped payloads; absent payloads stay null.
 */
package com.lge.cc.dit.toneNtalk.rx;

public class RxMessage {

    public RxEvent what;
    public Object obj;
    public Object obj2;

    /**
     * Package-private; used by RxBus.sendEmptyMessage.
     */
    RxMessage(RxEvent what) {
        this(what, null);
    }

    public RxMessage(RxEvent what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public RxMessage(RxEvent what, Object obj, Object obj2) {
        this.what = what;
        this.obj = obj;
        this.obj2 = obj2;
    }
}
