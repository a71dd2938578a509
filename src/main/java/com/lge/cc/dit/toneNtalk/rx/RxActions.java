/*
 * Shared error consumers for Rx subscriptions. Both log the throwable, and a
 * SocketTimeoutException also publishes NETWORK_PROBLEM on RxBus, so any subscriber filtering for
 * that event can react.
 */
package com.lge.cc.dit.toneNtalk.rx;

import com.lge.cc.dit.toneNtalk.utils.Logging;

import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;

public class RxActions {
    public static final Consumer<? super Throwable> ON_ERROR = (throwable) -> {
        notifyNetworkProblem(throwable);
        Logging.e(throwable);
    };

    /**
     * Same as ON_ERROR, but logs at debug level with the given tag.
     */
    public static Consumer<Throwable> error(final String tag) {
        return (throwable) -> {
            notifyNetworkProblem(throwable);
            Logging.d(throwable, tag);
        };
    }

    private static void notifyNetworkProblem(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            RxBus.getInstance().sendEmptyMessage(RxEvent.NETWORK_PROBLEM);
        }
    }
}
