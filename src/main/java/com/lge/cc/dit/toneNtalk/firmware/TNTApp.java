/*
 * Application subclass that exposes itself through a static instance for code that has no Context,
 * tracks started activities and writes crash stack traces to external storage. onCreate first sets
 * the instance so that static callers such as NotificationUtil can use it. It then puts its crash
 * handler in front of the previous default handler and installs a main-looper Handler for
 * AppConfig. instance() returns null until onCreate has run.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.AppConfig;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Queue;

public class TNTApp extends Application {

    private static TNTApp instance;

    public static TNTApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // The previous default handler is kept so that crashes still reach it after the log file
        // is written.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

        Foreground.init(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initBesSdk();
    }

    @Override
    public void onTerminate() {

        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onTerminate();
    }

    public Context context() {
        return getApplicationContext();
    }

    /**
     * Returns the head of the queue, which is the earliest-started activity not yet stopped, or
     * null when no activity is started.
     */
    public Activity activity() {
        return this.activityQueue.peek();
    }

    /**
     * onActivityStarted adds to this queue and onActivityStopped removes from it, so the order of
     * entries is the order in which activities started.
     */
    private Queue<Activity> activityQueue = new LinkedList<>();

    private class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(final Thread t, final Throwable e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            writeLog(sw.toString());

            uncaughtExceptionHandler.uncaughtException(t, e);
        }
    }

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            activityQueue.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            activityQueue.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private File getDirPath(String path) {
        String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(absPath + File.separator + path);
    }

    private void mkdirs(String path) {

        File dir = getDirPath(path);
        // Tries at most twice and stops as soon as the directory exists or mkdirs succeeds; if
        // both attempts fail it returns silently, and writeLog then logs the file errors.
        for (int i=0; i<2; i++) {
            if (dir.exists()) {
                return;
            }
            if (dir.mkdirs()) {
                return;
            }
        }
    }

    private void writeLog(String exceptionLog) {

        mkdirs("ToneAndTalk/crash_logs");
        // The millisecond timestamp in the name gives each crash its own file; because the writer
        // below appends, a repeated name adds to that file instead of overwriting it.
        File file = new File(getDirPath("ToneAndTalk/crash_logs"), "crash_log_" + System.currentTimeMillis() + ".txt");

        String filePath = file.getAbsolutePath();
        Logging.e("writeLog - filePath : " + filePath);

        try {
            file.createNewFile();
        } catch (IOException e) {
            Logging.e("writeLog - IOException : " + e.getMessage());
        }

        try {
            BufferedWriter is = new BufferedWriter(new FileWriter(filePath, true));

            is.write(exceptionLog);
            is.write("\n");

            is.flush();
            is.close();

        } catch (FileNotFoundException e) {
            Logging.e("writeLog - FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            // I/O failures are only logged, so they do not stop the crash handler from reaching
            // the previous handler.
            Logging.e("writeLog - IOException : " + e.getMessage());
        }
    }

    private void initBesSdk() {
        // The Handler is bound to the main looper, so work posted through AppConfig.mHandler runs
        // on the UI thread.
        AppConfig.mHandler = new Handler(this.getApplicationContext().getMainLooper());
    }
}
