/*
 * Stand-in for the Realtek DFU SDK's DFU adapter base (shrunk name utils.b_2, with its callback
 * b_2.a_2 as the app uses it): the adapter's state, target information and listeners
 * (not the vendor's code). Listeners are called on the main thread.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.c.d_2;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c.h_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class b_2 {
    public static final int STATE_INITIALIZED = 2;

    public abstract static class a_2 {
        public void onTargetInfoChanged(f_2 otaDeviceInfo) {
        }

        public void onStateChanged(int state) {
        }

        public void onProcessStateChanged(int state, h_2 processInfo) {
        }

        public void onProgressChanged(d_2 progressInfo) {
        }

        /**
         * type 0 is a connection error (code is the GATT status), 1 any other DFU error.
         */
        public void onError(int type, int code) {
        }
    }

    protected final Context mContext;
    protected volatile f_2 mOtaDeviceInfo;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<a_2> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile int mState;

    protected b_2(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Initialises the adapter with a listener; the adapter then reports state 2.
     */
    public boolean a(a_2 callback) {
        b(callback);
        if (mState < STATE_INITIALIZED) {
            setState(STATE_INITIALIZED);
        }
        return true;
    }

    /**
     * Adds a listener.
     */
    public void b(a_2 callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * The adapter state; 2 and above once it can be used.
     */
    public int e() {
        return mState;
    }

    /**
     * The target information last read, or null.
     */
    public f_2 h() {
        return mOtaDeviceInfo;
    }

    protected void setState(final int state) {
        mState = state;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (a_2 callback : mCallbacks) {
                    callback.onStateChanged(state);
                }
            }
        });
    }

    protected void notifyTargetInfo(final f_2 otaDeviceInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (a_2 callback : mCallbacks) {
                    callback.onTargetInfoChanged(otaDeviceInfo);
                }
            }
        });
    }

    protected void notifyProcessState(final int state, final h_2 processInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (a_2 callback : mCallbacks) {
                    callback.onProcessStateChanged(state, processInfo);
                }
            }
        });
    }

    protected void notifyProgress(final d_2 progressInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (a_2 callback : mCallbacks) {
                    callback.onProgressChanged(progressInfo);
                }
            }
        });
    }

    protected void notifyError(final int type, final int code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (a_2 callback : mCallbacks) {
                    callback.onError(type, code);
                }
            }
        });
    }
}
