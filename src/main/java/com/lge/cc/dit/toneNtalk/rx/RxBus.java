/*
 * Process-wide event bus. One eagerly created instance wraps a serialized PublishRelay, and send
 * delivers each message on the main thread, so subscribers receive events there. Anyone who
 * subscribes later receives nothing sent earlier.
 */
package com.lge.cc.dit.toneNtalk.rx;

import android.os.Handler;
import android.os.Looper;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

public class RxBus {
    private static RxBus instance = new RxBus();

    public static synchronized RxBus getInstance() {
        return instance;
    }

    private RxBus() {
    }

    private final Relay<RxMessage> bus = PublishRelay.<RxMessage>create().toSerialized();
    private Handler handler = new Handler(Looper.getMainLooper());

    public Observable<RxMessage> asObservable() {
        return bus;
    }

    public void send(RxMessage o) {
        Runnable r = () -> bus.accept(o);
        // When already on the main thread, the message is delivered synchronously before send
        // returns; otherwise it is queued behind pending main-looper work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void sendEmptyMessage(RxEvent event) {
        send(new RxMessage(event));
    }
}
