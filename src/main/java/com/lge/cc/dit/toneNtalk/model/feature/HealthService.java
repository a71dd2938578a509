/*
 * Android service built on the health extension API's base service; it reports this app as an
 * activity device and reacts to the API's callbacks. onDeviceInfoRequired returns a single enabled
 * ExtensionData entry. onReportingPeriodChanged forwards the new interval to the Presenter only
 * when the HeadsetEventHandler service is running and the launch-activity preference is false.
 * onAppNotStandBy launches the health app when it is supported. The remaining callbacks only call
 * the base class and log.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.app.ActivityManager;
import android.content.Context;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.HealthUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.lifetracker.extensionapi.LGHealthApi;
import com.lge.lifetracker.extensionapi.LGHealthExtensionService;
import com.lge.lifetracker.extensionapi.data.ExtensionData;
import com.lge.lifetracker.extensionapi.data.GoalData;

import java.util.ArrayList;
import java.util.List;

public class HealthService extends LGHealthExtensionService {

    public HealthService() {
        // Passes the simple class name to the base service constructor.
        super(HealthService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Function to check service is running or not
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the fully qualified class name against every running service the
        // ActivityManager lists; a null list counts as not running.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningServices(Integer.MAX_VALUE) == null)
            return false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAppNotStandBy() {
        super.onAppNotStandBy();
        // The launch happens only when HealthUtil reports that the health app is supported on this
        // device.
        if (HealthUtil.isSupportLGHealth(getApplicationContext()))
            LGHealthApi.launchLGHealth(this);
    }

    @Override
    protected void onActivityGoalAchieved(GoalData goalData) {
        super.onActivityGoalAchieved(goalData);
        Logging.d("onActivityGoalAchieved: ");
        // Builds and logs a fixed tag string; goalData is not read.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[Health] ");
        stringBuilder.append("SET_GOAL_VIB_REQ");

        Logging.w(stringBuilder.toString());
    }

    @Override
    protected List<ExtensionData> onDeviceInfoRequired() {
        super.onDeviceInfoRequired();
        Logging.d("onDeviceInfoRequired: ");

        // A single entry with feature "activity" and the launcher icon, marked enabled and tied to
        // this app's package name.
        ExtensionData healthExtensionData = new ExtensionData.Builder()
                .device("LG HBSA100")
                .description("this is tone+")
                .feature("activity")
                .image(R.mipmap.ic_launcher)
                .packageName(getApplicationContext().getPackageName())
                .enabled(true)
                .build();

        List<ExtensionData> list = new ArrayList<>();
        list.add(healthExtensionData);
        Logging.d("onDeviceInfoRequired: " + list.size() + ", " + list.get(0));
        return list;
    }

    @Override
    protected void onReportingPeriodChanged(long interval) {
        super.onReportingPeriodChanged(interval);
        Logging.d("onReportingPeriodChanged: " + interval + " milliseconds.");
        if (getApplicationContext() != null) {
            Logging.d("getApplicationContext() != null");
            // The interval reaches the Presenter only when HeadsetEventHandler is running and
            // getLaunchActivity is false; otherwise the change is only logged.
            if (isMyServiceRunning(HeadsetEventHandler.class)) {
                Logging.d("Tone&Talk Service is Running");
                if (!PreferenceHelper.instance(getApplicationContext()).getLaunchActivity())
                    Presenter.getInstance(getApplicationContext()).setPedoDuration(interval);
            } else
                Logging.d("Tone&Talk Service is not running");
        } else
            Logging.d("getApplicationContext() == null");
    }

    @Override
    protected void onUserProfileChanged() {
        super.onUserProfileChanged();
        Logging.d("onUserProfileChanged: ");
    }
}
