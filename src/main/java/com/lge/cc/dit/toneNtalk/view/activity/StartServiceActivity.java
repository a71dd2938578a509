/*
 * Makes sure the HeadsetEventHandler service is running, then opens StartActivity and closes
 * itself at once, so the setup stages run in StartActivity and back presses here are ignored.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.utils.Logging;

public class StartServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started only when it is not found among running services; from Android O it is started
        // as a foreground service.
        if (!isMyServiceRunning(HeadsetEventHandler.class)) { // check running status.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                startForegroundService(new Intent(this, HeadsetEventHandler.class));
                Logging.d("kris_test_log - StartServiceActivity - startForegroundService");
            }else{
                startService(new Intent(this, HeadsetEventHandler.class));
            }
        }

        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * Compares the class name against every running service's class name; returns false if the
     * list is null.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if(manager.getRunningServices(Integer.MAX_VALUE) == null){
            Logging.d("kris_test_log - isMyServiceRunning - manager.getRunningServices(Integer.MAX_VALUE) is null - return false");
            return false;
        }else{
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                Logging.d("kris_test_log - isMyServiceRunning - service.service.getClassName() : " + service.service.getClassName());
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    Logging.d("kris_test_log - isMyServiceRunning - return true");
                    return true;
                }

            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        Logging.d("Prevent Back Press");
    }

}
