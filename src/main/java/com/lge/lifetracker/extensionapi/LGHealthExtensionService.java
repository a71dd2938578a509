/*
 * Runs on the IntentService worker thread and dispatches four actions. A subscription from LG
 * Health stores the remote service and response-handler components in private preferences. A data
 * transfer queues Transferable items in a process-wide LruCache and flushes them over an
 * AgentConnector. Notifications call overridable hooks, and info requests are answered by starting
 * the stored response handler. onCreate reloads both components, so transfers and responses are
 * dropped with a warning until a subscription is stored, and a failed flush keeps unsent items and
 * arms an alarm that re-delivers one of them.
 */
package com.lge.lifetracker.extensionapi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.lge.lifetracker.extensionapi.data.ExtensionData;
import com.lge.lifetracker.extensionapi.data.GoalData;
import com.lge.lifetracker.extensionapi.data.Transferable;
import com.lge.lifetracker.extensionapi.internal.ProtocolConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * LGHealthExtensionService는 LG Health에서 전달되는 여러 정보를 확장 앱에서 받기 위한 서비스 클래스이다.
 * 이 클래스를 상속하는 서비스를 구현하고, AndroidManifest 에 등록해야 한다.
 * <p>
 * intent-filter 는 com.lge.lifetracker.api.LGHEALTH_EXTENSION_SERVICE 액션을 추가한다.
 */
public class LGHealthExtensionService extends IntentService {

    private static final String TAG = LGHealthExtensionService.class.getSimpleName();
    /**
     * Preference keys: the two component keys hold flattenToShortString forms read back by
     * getComponent, and the others record debug timestamps, the reporting period and the pending
     * retry time.
     */
    private static final String KEY_REMOTE_SERVICE = "key_remote_service";
    private static final String KEY_REMOTE_RESP_HANDLER = "key_remote_resp_handler";
    private static final String KEY_REPORTING_PERIOD = "key_reporting_period";
    private static final String KEY_LAST_PROFILE_CHANGED_TIME = "key_last_profile_changed_time";
    private static final String KEY_LAST_REPORTING_CHANGED_TIME = "key_last_reporting_changed_time";
    private static final String KEY_LAST_GOAL_ACHIEVED_TIME = "key_last_goal_achieved_time";
    private static final String KEY_LAST_APP_NOT_STANDBY_TIME = "key_last_app_not_standby_time";
    private static final String KEY_RETRY_TIME = "key_retry_time";
    private static final int RETRY_DELAY_MS = 5 * 1000; // retry after 5 seconds

    private SharedPreferences mSharedPrefs;
    /**
     * Both stay null until a subscription has been stored; they are loaded in onCreate and
     * replaced by handleSubscribe when a new value arrives.
     */
    private ComponentName remoteResponseHandler;
    private ComponentName remoteServiceComponent;
    /**
     * Static, so queued items outlive a single service instance within the process. With
     * LruCache's default size of one per entry, the limit is 1,048,576 items. Keys are the item's
     * hashCode as a string, so two items with equal hash codes share one slot and the later
     * replaces the earlier.
     */
    private static LruCache<String, Transferable> sLruCache;

    static {
        sLruCache = new LruCache<>(1024*1024);
    }

    /**
     * IntentService needs a worker-thread name, so a concrete subclass must call this; the
     * manifest-declared subclass still needs its own public no-argument constructor.
     */
    public LGHealthExtensionService(String name) {
        super(name);
    }

    /**
     * Called when an intent with the retry flag arrives; it removes only the stored time and does
     * not touch any alarm.
     */
    private void clearRetryAlarm() {
        mSharedPrefs.edit().remove(KEY_RETRY_TIME).apply();
    }

    @Nullable
    private ComponentName getComponent(SharedPreferences mSharedPrefs, String key) {
        // An empty string means the key was never written, and null is returned as the
        // not-subscribed marker.
        String flattenShortString = mSharedPrefs.getString(key, "");
        if ("".equals(flattenShortString)) {
            return null;
        } else {
            return ComponentName.unflattenFromString(flattenShortString);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a new
     * alarm replaces the previous one and its DATA extra is overwritten with the latest item.
     */
    private PendingIntent getHandleNextCommandPendingIntent(Context context, Transferable transferable) {
        PendingIntent pi = PendingIntent.getService(
                context,
                0,
                new Intent("com.lge.lifetracker.api.action.TRANSFER_DATA")
                        .setComponent(new ComponentName(context, getClass()))
                        .putExtra("com.lge.lifetracker.api.extra.RETRY", true)
                        .putExtra("com.lge.lifetracker.api.extra.DATA", transferable),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Resolves the concrete subclass in this app that handles the LGHEALTH_EXTENSION_SERVICE
     * action. The first match from this package is cached under concrete_component, so later calls
     * skip the package query. If no such service is declared, the call throws RuntimeException.
     */
    private static ComponentName getMyServiceComponent(Context context){
        String myServiceComponent =  getSharedPreferences(context).getString("concrete_component", "");
        if (!TextUtils.isEmpty(myServiceComponent)){
            return ComponentName.unflattenFromString(myServiceComponent);
        }

        Intent intent = new Intent("com.lge.lifetracker.api.LGHEALTH_EXTENSION_SERVICE");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, 0);

        for (ResolveInfo resolveInfo: resolveInfoList) {
            // queryIntentServices can also return other apps' services; only one from this package
            // is accepted.
            if (context.getPackageName().equals(resolveInfo.serviceInfo.packageName)){
                ComponentName componentName = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                getSharedPreferences(context).edit().putString("concrete_component", componentName.flattenToShortString()).apply();
                Log.d(TAG, "getMyServiceComponent: " + componentName);
                return componentName;
            }
        }
        throw new RuntimeException("no service which extends LGHealthExtensionService");
    }

    /**
     * Shared by static callers and instances, so the cached component and the subscription keys
     * live in one file.
     */
    protected static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("lghealthservice", Context.MODE_PRIVATE);
    }

    private void handleNotification(@NonNull Intent intent) {
        String stringExtra = intent.getStringExtra("com.lge.lifetracker.api.extra.TYPE");
        // valueOf throws on a name outside the enum, so an unknown notification type fails here
        // before the switch.
        ProtocolConstants.NotificationType type = ProtocolConstants.NotificationType.valueOf(stringExtra);

        switch (type) {
            case PROFILE_CHANGED:
                onUserProfileChanged();
                break;
            case REPORTING_PERIOD_CHANGED:
                // Defaults to 600000 ms (10 × 60 × 1000, ten minutes) when the sender omits the
                // period.
                long period = intent.getLongExtra("com.lge.lifetracker.api.extra.REPORTING_PERIOD", 10 * 60 * 1000);
                onReportingPeriodChanged(period);
                break;
            case GOAL_ACHIEVED:
                // Goal fields arrive as strings inside a nested Bundle, and the type string is
                // converted through GoalData.getGoalTypeConverter.
                Bundle bundle = intent.getBundleExtra("com.lge.lifetracker.api.extra.DATA");
                GoalData goalData = new GoalData.Builder()
                        .calories(bundle.getString("com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_CALORIGAE"))
                        .steps(bundle.getString("com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_STEP"))
                        .distances(bundle.getString("com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_DISTANCE"))
                        .type(GoalData.getGoalTypeConverter(bundle.getString("com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_TYPE")))
                        .build();
                onActivityGoalAchieved(goalData);
                break;
            case APP_NOT_STANDBY:
                onAppNotStandBy();
                break;
            default:
                throw new IllegalArgumentException("type error " + stringExtra);
        }
    }

    /**
     * Each branch builds a reply carrying the request type name and hands it to sendResponse,
     * which drops the reply if no response handler is stored.
     */
    private void handleRequireInfo(@NonNull Intent intent) {
        ProtocolConstants.RequireInfoType type = ProtocolConstants.RequireInfoType.valueOf(intent.getStringExtra("com.lge.lifetracker.api.extra.TYPE"));
        Intent sendIntent;
        switch (type) {
            case DEBUG_INFO:
                String debugMsg = onDebugInfoRequired();
                sendIntent = new Intent();
                sendIntent.putExtra("com.lge.lifetracker.api.extra.TYPE", ProtocolConstants.RequireInfoType.DEBUG_INFO.name());
                sendIntent.putExtra("com.lge.lifetracker.api.extra.EXTRA_DEBUG_MSG", debugMsg);
                sendResponse(sendIntent);
                break;
            // DURATION_INFO carries no payload; the reply holding only its type is the answer.
            case DURATION_INFO:
                sendIntent = new Intent();
                sendIntent.putExtra("com.lge.lifetracker.api.extra.TYPE", ProtocolConstants.RequireInfoType.DURATION_INFO.name());
                sendResponse(sendIntent);
                break;
            case EXTENSION_INFO:
                List<ExtensionData> extensionDataList = onDeviceInfoRequired();
                sendIntent = new Intent();
                sendIntent.putExtra("com.lge.lifetracker.api.extra.TYPE", ProtocolConstants.RequireInfoType.EXTENSION_INFO.name());
                // copy into an ArrayList, the returned list may be of another List type
                sendIntent.putParcelableArrayListExtra("com.lge.lifetracker.api.extra.ACCESSORIES",
                        extensionDataList == null ? null : new ArrayList<>(extensionDataList));
                sendResponse(sendIntent);
                break;
            default:
                throw new IllegalArgumentException("type error " + intent.getStringExtra("com.lge.lifetracker.api.extra.TYPE"));
        }
    }

    /**
     * A component is accepted only when its package is LGHealthApi.PACKAGE_NAME and it differs
     * from the stored value; otherwise the field keeps its value from onCreate. An absent extra
     * leaves its stored value untouched, so one subscribe may update just one of the two
     * components.
     */
    private void handleSubscribe(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }

        ComponentName newResponseHandler = intent.getParcelableExtra("com.lge.lifetracker.api.extra.EXTRA_RESP_HANDLER_COMPONENT");
        if (newResponseHandler != null && LGHealthApi.PACKAGE_NAME.equals(newResponseHandler.getPackageName())
                && !newResponseHandler.equals(getComponent(mSharedPrefs, KEY_REMOTE_RESP_HANDLER))) {
            mSharedPrefs.edit().putString(KEY_REMOTE_RESP_HANDLER, newResponseHandler.flattenToShortString()).apply();
            remoteResponseHandler = newResponseHandler;
        }

        ComponentName newRemoteService = intent.getParcelableExtra("com.lge.lifetracker.api.extra.EXTRA_REMOTE_SERVICE_COMPONENT");
        if (newRemoteService != null && LGHealthApi.PACKAGE_NAME.equals(newRemoteService.getPackageName())
                && !newRemoteService.equals(getComponent(mSharedPrefs, KEY_REMOTE_SERVICE))) {
            mSharedPrefs.edit().putString(KEY_REMOTE_SERVICE, newRemoteService.flattenToShortString()).apply();
            remoteServiceComponent = newRemoteService;
        }
    }

    /**
     * Queues first so the item survives a failed or skipped flush, then tries to send everything
     * queued, not only this item.
     */
    private void handleTransferData(@NonNull Transferable transferable) {
        Log.i(TAG, "handleTransferData: start");
        sLruCache.put(String.valueOf(transferable.hashCode()), transferable);
        transferData();
    }

    private void saveLastChangedTimeForDebug(String key) {
        // Stores Date.toString text rather than a millisecond value.
        mSharedPrefs.edit().putString(key, new Date(System.currentTimeMillis()).toString()).apply();
    }

    private void sendResponse(Intent response) {
        // Responses are not queued; without a handler stored by a subscribe, the reply is lost.
        if (remoteResponseHandler == null) {
            Log.w(TAG, "sendResponse: remoteResponseHandler is null. need to subscribe");
            return;
        }
        Intent serviceIntent = new Intent("com.lge.lifetracker.api.action.RESPONSE_INFO");
        serviceIntent.putExtra("com.lge.lifetracker.api.extra.PACKAGE", getPackageName());
        serviceIntent.setComponent(remoteResponseHandler);
        // Merges the caller-built extras (TYPE and any payload) with the PACKAGE extra, so the
        // handler learns which app replied.
        serviceIntent.putExtras(response);
        startService(serviceIntent);
    }

    /**
     * Arms one RTC alarm carrying the first cached item; snapshot lists entries least recently
     * used first, so this is the oldest-touched item. When the alarm fires, onHandleIntent
     * re-queues the item under the same key and flushes the whole cache again.
     */
    private void setRetryAlarm(long retryDelay) {
        if (sLruCache.size()<=0) {
            return;
        }
        Transferable transferable = sLruCache.snapshot().values().iterator().next();
        // With the 5000 ms delay and the clock at 1,000,000 ms, the alarm is set for 1,005,000 ms,
        // and that value is saved under KEY_RETRY_TIME.
        long inTime = System.currentTimeMillis() + retryDelay;
        mSharedPrefs.edit().putLong(KEY_RETRY_TIME, inTime).apply();
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, inTime, getHandleNextCommandPendingIntent(this, transferable));

        Log.i(TAG, "Scheduling next retry at " +  new Date(inTime));
    }

    /**
     * Re-targets the caller's extras at the resolved subclass under the given action; it throws
     * from getMyServiceComponent if no subclass is declared.
     */
    private static void startAction(Context context, String action, Intent intent){
        Intent serviceIntent = new Intent(action);
        serviceIntent.setComponent(getMyServiceComponent(context));
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }

    public static void startRequireInfo(Context context, Intent intent){
        startAction(context, "com.lge.lifetracker.api.action.REQUIRE_INFO", intent);
    }

    public static void startTransfer(Context context, Intent intent){
        startAction(context, "com.lge.lifetracker.api.action.TRANSFER_DATA", intent);
    }

    /**
     * Flushes all queued items over one binding. An item is removed only after its transfer
     * returns, so anything not sent stays queued for the next flush.
     */
    private void transferData() {

        if (sLruCache.size() <= 0) {
            Log.w(TAG, "transferData: sLruCache is empty, do nothing...");
            return;
        }
        if (remoteServiceComponent == null) {
            Log.w(TAG, "transferData: remoteServiceComponent is null. need to subscribe");
            return;
        }

        AgentConnector connector;
        try {
            // If binding is interrupted, nothing is sent and a retry is scheduled.
            connector = AgentConnector.connectAndBind(getApplicationContext(), remoteServiceComponent);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setRetryAlarm(RETRY_DELAY_MS);
            return;
        }

        Log.i(TAG, "handleTransferData: start transfer");
        Transferable value;
        // Iterating a snapshot copy lets entries be removed from the live cache inside the loop.
        Map<String, Transferable> valueMap = sLruCache.snapshot();
        for (String key : valueMap.keySet()) {
            value = valueMap.get(key);

            try {
                value.transfer(connector);
                sLruCache.remove(key);
            } catch (RemoteException e) {
                e.printStackTrace();
                setRetryAlarm(RETRY_DELAY_MS);
                // Stops at the first failure: the failed item and any not yet reached stay cached,
                // and the connection is still released below.
                break;
            }
        }

        connector.unBind();
        Log.i(TAG, "handleTransferData: end transfer");
    }

    /**
     * Final, so subclasses read the same preference file the base class writes to.
     */
    protected final SharedPreferences getSharedPreferences() {
        return getSharedPreferences(this);
    }

    /**
     * The default hooks only log and record a timestamp; a subclass override that skips super
     * loses those debug records.
     */
    protected void onActivityGoalAchieved(GoalData goalData) {
        Log.d(TAG, "onActivityGoalAchieved : " + goalData.toString());
        saveLastChangedTimeForDebug(KEY_LAST_GOAL_ACHIEVED_TIME);
    }

    protected void onAppNotStandBy() {
        Log.d(TAG, "appNotStandby ");
        saveLastChangedTimeForDebug(KEY_LAST_APP_NOT_STANDBY_TIME);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPrefs = getSharedPreferences();
        remoteResponseHandler = getComponent(mSharedPrefs, KEY_REMOTE_RESP_HANDLER);
        remoteServiceComponent = getComponent(mSharedPrefs, KEY_REMOTE_SERVICE);
    }

    /**
     * If the package lookup fails, the blank PackageInfo leaves versionName null and versionCode 0
     * in the report.
     */
    protected String onDebugInfoRequired() {
        StringBuilder stringBuilder = new StringBuilder();
        PackageInfo pInfo = new PackageInfo();

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        stringBuilder.append("LGHealthApi Version: ")
                .append(LGHealthApi.VERSION).append('\n');
        stringBuilder.append("App Version: ").append(pInfo.versionName).append('\n');
        stringBuilder.append("App Version code: ").append(pInfo.versionCode).append('\n');
        stringBuilder.append("Make: ").append(Build.MANUFACTURER).append('\n');
        stringBuilder.append("Model: ").append(Build.MODEL).append('\n');
        stringBuilder.append("Release: ").append(Build.VERSION.RELEASE).append('\n');
        stringBuilder.append("API: ").append(Build.VERSION.SDK_INT).append('\n');

        // Components print as null when no subscription is stored; MyService reads the cache
        // written by getMyServiceComponent, or shows unknown if it is absent.
        stringBuilder.append("Subscriber Service : ").append(remoteResponseHandler).append('\n');
        stringBuilder.append("RemoteService : ").append(remoteServiceComponent).append('\n');
        stringBuilder.append("MyService : ").
                append(
                mSharedPrefs
                        .getString("concrete_component", "unknown")
                ).append('\n');

        Log.i(TAG, stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Intents are handled one at a time on the worker thread. A null intent or action only flushes
     * the cache. A set retry flag clears the stored retry time before the action is dispatched.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent: " + intent);
        if (intent == null || intent.getAction() == null) {
            Log.i(TAG, "onHandleIntent: intent or getAction is null");
            transferData();
            return;
        }

        boolean isRetry = intent.getBooleanExtra("com.lge.lifetracker.api.extra.RETRY", false);
        if (isRetry) {
            clearRetryAlarm();
        }

        switch (intent.getAction()) {
            case "com.lge.lifetracker.api.action.SUBSCRIBE":
                handleSubscribe(intent);
                break;
            case "com.lge.lifetracker.api.action.TRANSFER_DATA":
                Parcelable parcelableExtra = intent.getParcelableExtra("com.lge.lifetracker.api.extra.DATA");
                // The cast requires the DATA extra to implement Transferable.
                handleTransferData((Transferable) parcelableExtra);
                break;
            case "com.lge.lifetracker.api.action.NOTIFY":
                handleNotification(intent);
                break;
            case "com.lge.lifetracker.api.action.REQUIRE_INFO":
                handleRequireInfo(intent);
                break;
            default:
                // An unknown action throws rather than being ignored.
                throw new IllegalArgumentException("no handler for " + intent.getAction());
        }
    }

    /**
     * Base behavior stores the period under KEY_REPORTING_PERIOD; an override that skips super
     * loses that value.
     */
    protected void onReportingPeriodChanged(long period) {
        saveLastChangedTimeForDebug(KEY_LAST_REPORTING_CHANGED_TIME);
        mSharedPrefs.edit().putLong(KEY_REPORTING_PERIOD, period).apply();
    }

    protected void onUserProfileChanged() {
        saveLastChangedTimeForDebug(KEY_LAST_PROFILE_CHANGED_TIME);
    }

    /**
     * The default reports no devices. handleRequireInfo copies whatever list is returned into an
     * ArrayList, and a null return sends a null extra.
     */
    protected List<ExtensionData> onDeviceInfoRequired() {
        return Collections.emptyList();
    }
}
