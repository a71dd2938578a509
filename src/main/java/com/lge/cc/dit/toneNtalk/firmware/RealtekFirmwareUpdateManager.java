/*
 * Runs a firmware update for the connected Bluetooth device. A version string is sent to a server
 * as a query, and an answer that offers an update leads the user through a storage check and a
 * battery check. The image files are then downloaded and sent to the device one at a time through
 * the helper returned by getDfuHelper. One shared instance holds the flow flags (downloading,
 * isStartOTA, isContinueOTA, imageIndex), the image list, and the single progress dialog, alert
 * dialog and timer, and clear resets most of this state. The steps are chained through callbacks:
 * Retrofit responses, the download listener, and mDfuHelperCallback, whose events are passed to
 * mHandler on the main looper. Results and failures appear as an alert dialog when the app is in
 * the foreground and as a notification otherwise.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.c.c_2;
import com.realsil.sdk.dfu.c.d_2;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.c.g_2;
import com.realsil.sdk.dfu.c.h_2;
import com.realsil.sdk.dfu.errors.ErrorMessages;
import com.realsil.sdk.dfu.utils.b_2;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RealtekFirmwareUpdateManager {

    /**
     * Message codes for mHandler. The helper callback posts MSG_TARGET_INFO_CHANGED and
     * MSG_OTA_START, and firmwareUpdate uses the bare code 0 to start a version check.
     */
    protected static final int MSG_OTA_START_FAILED = 1;
    protected static final int MSG_OTA_START = 2;
    protected static final int MSG_TARGET_INFO_CHANGED = 6;
    protected static final int MSG_CONNECTING_DEVICE = 7;

    private static RealtekFirmwareUpdateManager sInstance;
    /**
     * Starts as the application context. setContext and removeContext swap it, and dialogs built
     * from it are shown only when it is a MainActivity.
     */
    private Context mContext = TNTApp.instance().context();
    private com.realsil.sdk.dfu.utils.d_2 mDfuHelper;
    private DownloadManager mDownloadManager;
    private c_2 mDfuConfig;
    private ProgressDialog progressDialog = null;
    private AlertDialog mAlertDialog = null;
    /**
     * True from the moment a download is handed to mDownloadManager until a listener callback ends
     * it. updateFailed and disconnected read it to choose a download-stopped message.
     */
    private boolean downloading = false;
    /**
     * Set when a download completes and reset by clear. isUpdating returns it, so while it is
     * true, new checks and the battery path return early.
     */
    private boolean isStartOTA = false;
    /**
     * Blocks repeated continueOTA runs and tells callback state 2 to start sending. It is reset
     * when an image finishes with state 258. clear leaves it untouched.
     */
    private boolean isContinueOTA = false;
    /**
     * Set only by checkStorage and consumed once by checkBattery, so a battery report that arrives
     * without a preceding storage check is ignored.
     */
    private boolean isBatteryCheck = false;
    /**
     * Stops setDevice from starting a second connection. It is cleared when the callback reports
     * state 512, or state 1025 while no update runs.
     */
    private boolean mIsConnecting = false;
    /**
     * Marks a user-started check. A manual check bypasses the preference gate in checkVersion and
     * is the only kind that reports "latest version".
     */
    private boolean mIsManualCheck = false;
    /**
     * Server result for an available update. It is non-null only between a "900" response with a
     * URL and the next clear or disconnected.
     */
    private FirmwareInfoBean firmwareInfo;
    /**
     * Index into mImagePath of the image being sent, and also the number of images already
     * finished. For example, after two of three images it is 2.
     */
    private int imageIndex = 0;

    /**
     * Copied from the server response in checkVersion and sent back unchanged with the download
     * start and end logs.
     */
    private String reqId;
    private String imageDir;
    private String imageName;
    private String imageVer;
    private String otaModelName;
    private String otaFwVersion;

    /**
     * Shared by three watchdogs (the check timeout, the notification timeout and the per-image OTA
     * timeout). Arming one always cancels the one before it.
     */
    private Timer mTimer;

    private BluetoothDevice mDevice;

    /**
     * Base text of the sending dialog. startOTADialog and state 258 append the "(done / total)"
     * counter to it.
     */
    private String mProgressContent;
    /**
     * Set from the Bluetooth name in handler case 0 and used in most messages. It stays null until
     * a version check has run.
     */
    private String deviceName;

    /**
     * Image file names relative to getFilesDir(), in sending order, built by the list form of
     * onCompleted.
     */
    private ArrayList<String> mImagePath;

    private com.realsil.sdk.support.ui.TimeoutDialog mTimeoutDialog;

    private RealtekFirmwareUpdateManager() {}

    /**
     * Lazy singleton. synchronized keeps two threads from creating separate instances on first
     * use.
     */
    public static synchronized RealtekFirmwareUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new RealtekFirmwareUpdateManager();
        }
        return sInstance;
    }

    /**
     * Creates the config and the helper ahead of time. Both getters are lazy, so calling this
     * again has no further effect while they exist.
     */
    public void init() {
        getDfuConfig();
        getDfuHelper();
    }

    /**
     * Returns true only when a BTCustomManager exists, its name is non-empty, and isSupportRtk
     * accepts that name.
     */
    public boolean canUseFirmwareUpdate() {
        BTCustomManager manager = BTCustomManager.getInstance(TNTApp.instance().context());
        if (manager == null) {
            return false;
        }
        String name = manager.getName();
        Logging.d("canUseFirmwareUpdate - name : " + name);
        if (TextUtils.isEmpty(name)) {
            Logging.d("BTManager is null");
            return false;
        }
        return BTCustomManager.isSupportRtk(name);
    }

    /**
     * Prepares the UI for a user-started check: sets the manual flag, shows an indeterminate
     * progress dialog and arms a 10-second timeout. The server query itself is sent from handler
     * case 0 through checkVersion.
     */
    public void checkFirmware(Context context) {
        Logging.d();
        mIsManualCheck = true;

        // If an earlier result is still held or core permissions are missing, clear drops
        // everything and the call ends. Because clear nulls firmwareInfo, a repeat call will
        // proceed.
        if (firmwareInfo != null || !RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
            clear();
            Logging.d("return null..");
            return;
        }
        if (!NetworkManager.isNetworkConnected(context)) {
            Logging.d("not connected");
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog));
            return;
        }
        // clear Alert Dialog
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Horizontal style with null number and percent formats, so only the message and the
        // indeterminate bar show.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.tone_n_talk_firmware_update_check_update));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);

        imageIndex = 0;

        // The dialog is already built at this point, but a non-MainActivity context clears state
        // and never shows it.
        if (!(context instanceof MainActivity)) {
            clear();
            return;
        }
        MainActivity activity = ((MainActivity) context);
        if (Foreground.get(TNTApp.instance().context()).isForeground() && !activity.isFinishing()) {
            progressDialog.show();
        }
        // If checkVersion gets no response within 10 seconds, this task closes the dialog and,
        // when in the foreground, shows the failure dialog. checkVersion's onResponse cancels
        // mTimer to stop it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_failed));
                }
            }
        }, 10 * 1000);

    }

    /**
     * Resets the flow to idle. It stops the timer, drops flags, the download listener, dialogs,
     * firmwareInfo and the config, then undoes the UI changes made when the user accepted the
     * update.
     */
    public void clear() {
        Logging.d();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        downloading = false;
        isStartOTA = false;
        imageIndex = 0;
        if (mDownloadManager != null) {
            mDownloadManager.removeListener();
        }
        mDownloadManager = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        firmwareInfo = null;
        // Dropping the config makes the next getDfuConfig rebuild it with the defaults, so the
        // address and image path must be set again before sending.
        if (mDfuConfig != null) {
            mDfuConfig = null;
        }

        //  remove notification
        NotificationUtil.cancelAll();
        // Restores caller ID and the notification view, which the positive button in
        // showUpdateInfo turned off.
        ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(true);
        Presenter.getInstance(TNTApp.instance().context()).setNotificationView();
        // change the screen off/on
        if (TNTApp.instance().activity() != null && TNTApp.instance().activity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) TNTApp.instance().activity());
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            }
        }


    }

    /**
     * Background counterpart of checkFirmware. It posts a checking notification with progress at 0
     * and removes all notifications after 10 seconds. It does nothing while an OTA is running.
     */
    public void sendAvailableFirmwareUpdate() {
        Logging.d();
        if (isUpdating()) {
            return;
        }
        String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
        boolean isConnected = NetworkManager.isNetworkConnected(TNTApp.instance().context());
        Logging.d("name: " + name + ", isConnected: " + isConnected);
        // Without a network, a failure notification is posted instead; sendFirmwareUpdateFailed
        // also calls clear.
        if (!isConnected) {
            sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), name));
            return;
        }
        String message = String.format(getString(R.string.tone_n_talk_firmware_update_check_update_notification), name);

        NotificationUtil.cancelAll();
        NotificationUtil.send(null, message, true);

        NotificationUtil.progress(message, 0, true);

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NotificationUtil.cancelAll();
            }
        }, 10 * 1000);

    }

    /**
     * Stores the device and starts a connection unless one is already pending. The flag is set
     * after the call and cleared by the helper callback states 512 and 1025.
     */
    public void setDevice(BluetoothDevice device) {
        Logging.d("device: " + device.getName());
        if (mIsConnecting) {
            return;
        }
        Logging.d("device address: " + device.getAddress());
        mDevice = device;
        connectDevice(mDevice);
        Logging.d("try connect");
        mIsConnecting = true;
    }

    /**
     * Passes the device to the helper with false as the second argument. It does not touch mDevice
     * or mIsConnecting.
     */
    public void connectDevice(BluetoothDevice device) {
        Logging.d("device: " + device.getName());
        getDfuHelper().a(device, false);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public f_2 getOtaDeviceInfo() {
        return getDfuHelper().h();
    }

    /**
     * Replaces the context used for dialogs and battery reads, then makes sure the config and
     * helper exist.
     */
    public void setContext(Context context) {
        Logging.d();
        this.mContext = context;

        init();
    }

    /**
     * Clears the context only when the caller passes the one currently held, so a context set
     * later by another screen is kept.
     */
    public void removeContext(Context context) {
        Logging.d();
        if (mContext == context) {
            mContext = null;
        }
    }

    /**
     * Replaces any progress dialog with the sending dialog, titled with the device name. For
     * example, with imageIndex 0 and three images the message ends in "(0 / 3)".
     */
    private void startOTADialog(Context context) {
        String name = BTCustomManager.getInstance(context).getName();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(name + " " + getString(R.string.tone_n_talk_software_update));
        mProgressContent = String.format(getString(R.string.tone_n_talk_firmware_update_sending), name);
        progressDialog.setMessage(mProgressContent + "(" + imageIndex + " / " + getImageSize() + ")");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Removes the progress notification because the dialog now shows progress.
        NotificationUtil.cancelProgressNotification();

    }

    /**
     * Single-file send path used by the two-path onCompleted. The image path is used as given, not
     * under getFilesDir().
     */
    private void startOTA(Context context, String bootcodepath, String imagepath) {
        Logging.d("addeess: " + bootcodepath + ", filePath: " + imagepath);
        // A non-null bootcode path ends the call before any dialog or send.
        if (bootcodepath != null) {
            return;
        }
        String name = BTCustomManager.getInstance(context).getName();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(name + " " + getString(R.string.tone_n_talk_software_update));
        progressDialog.setMessage(String.format(getString(R.string.tone_n_talk_firmware_update_sending), name));
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        NotificationUtil.cancelProgressNotification();

        // mDevice must already be set by setDevice, because its address is read here.
        getDfuConfig().a(mDevice.getAddress());
        getDfuConfig().b(imagepath);
        Logging.d("file path: " + imagepath);
        // A false return from the helper is treated as a failed start and goes through
        // updateFailed.
        if (getDfuHelper().a(getDfuConfig()) == false) {
            Logging.w("startOtaProcess failed");
            updateFailed();
        }

    }


    /**
     * Resolves strings through the application context, so it works even when mContext is null.
     */
    private String getString(int id) {
        return TNTApp.instance().context().getString(id);
    }

    public String convertFwVersion(int version) {
        Logging.d("version first: " + version);
        String ver = com.realsil.sdk.dfu.utils.c_2.a(1, version, 2);
        String[] versionData = ver.split("\\.");
        StringBuilder fwVersion = new StringBuilder();
        for (int i = (versionData.length - 1); i >= 0; i--) {
            if (i == 2) {
                continue;
            }
            Logging.d("versionData: " + versionData[i]);
            fwVersion.append(versionData[i]);
            if (i > 0) {
                fwVersion.append(".");
            }
        }

        return fwVersion.toString();
    }

    public void updateFailed() {
        updateFailed(true);
    }

    /**
     * Posts a notification that matches the phase that was running, then resets state. When in the
     * foreground it also shows a dialog: the generic failure text if the flag is true, or the
     * disconnected text with deviceName filled in twice.
     */
    public void updateFailed(boolean isSetFailedMessage) {
        Logging.d();
        // The flags are read before clear resets them; the order matters.
        if (downloading) {
            if (deviceName != null) {
                sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification));
            }
        } else if (isStartOTA) {
            if (deviceName != null) {
                sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_failed_notification));
            }
        }

        imageIndex = 0;

        clear();
        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
            String message = isSetFailedMessage ? getString(R.string.tone_n_talk_firmware_update_failed) : String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
        }
    }

    /**
     * Shared dialog helper that also shows non-failure results, such as success and "latest
     * version". It always calls clear first, so any message ends the current flow.
     */
    private void firmwareUpdateFailed(String title, String message) {
        Logging.d();

        clear();

        Activity activity = TNTApp.instance().activity();
        // Without a current activity or a context, nothing is shown, but the state has already
        // been cleared.
        if (activity == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        // The dialog is built on the UI thread because callers include Timer and network callback
        // threads.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tone_n_talk_ios_ok), (dialog, id) -> {
                        dialog.dismiss();
                    });
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            // Only a MainActivity context can host the dialog; any other context clears state
            // again and shows nothing.
            if (!(mContext instanceof MainActivity)) {
                clear();
                return;
            }
            MainActivity activity1 = ((MainActivity) mContext);
            mAlertDialog = builder.create();
            if (!activity1.isFinishing()) {
                mAlertDialog.show();
            }
        });
    }

    /**
     * Background failure path: it resets state, then posts a plain notification with no intent.
     */
    private void sendFirmwareUpdateFailed(String message) {
        Logging.d();
        clear();
        Intent intent = null;
        NotificationUtil.send(intent, message);
    }

    /**
     * Called with the cradle battery level after checkStorage asked ConnectionManager for it.
     * Either the flow stops with a low-battery message, or the firmware download starts.
     */
    public void checkBattery(int cradleBatteryPercentage) {
        Logging.d();
        Log.e("checkBattery", String.valueOf(cradleBatteryPercentage));
        if (!isBatteryCheck) {
            Log.e("checkBattery", "non check battery");
            //return if user not check battery
            return;
        }

        int deviceBattery = getBatteryPercentage();
        Log.e("Device Battery", String.valueOf(deviceBattery));

        //Set battery check false
        isBatteryCheck = false;
        // 100 acts as a value that always passes; it is lowered only when one of the two batteries
        // is low.
        int battery = 100;
        String name = deviceName;
        String message = getString(R.string.tone_n_talk_firmware_update_low_battery_message);
        // The phone battery is checked first. For example, phone 15 fails with the phone name
        // whatever the cradle reads, phone 50 with cradle 35 fails on the cradle, and phone 50
        // with cradle 80 passes. An unknown phone level is -1 and also fails.
        if (deviceBattery < 20) {
            message = getString(R.string.tone_n_talk_firmware_update_low_device_battery_message);
            name = BluetoothAdapter.getDefaultAdapter().getName();
            battery = deviceBattery;
        } else if (cradleBatteryPercentage < 40) {
            battery = cradleBatteryPercentage;
        }

        if (battery < 40) {
            message = String.format(message, name);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_low_battery_title), message);
            if (Foreground.get(mContext).isBackground()) {
                String notificationMessage = name + getString(R.string.tone_n_talk_firmware_update_low_battery_notification);
                sendFirmwareUpdateFailed(notificationMessage);
            }
        } else {
            // A running OTA stops a second download from starting.
            if (isUpdating()) {
                return;
            }

            //firmware 다운로드 해야함.
            if (mDownloadManager != null) {
                mDownloadManager.removeListener();
                mDownloadManager = null;
            }

            // The listener turns each download result into either the OTA start or a failure
            // message chosen by foreground state.
            mDownloadManager = new DownloadManager(mContext, new FirmwareDownloadEventListener() {
                @Override
                public void onCompleted(String bootcodepath, String imagepath) {
                    Logging.d("downloaded");
                    // Results that arrive after the Bluetooth link dropped are ignored;
                    // disconnected has already reported the failure.
                    if (!BTCustomManager.getInstance(TNTApp.instance().context()).isConnected()) {
                        return;
                    }
                    // Both paths null means the download produced nothing usable.
                    if ((bootcodepath == null) && (imagepath == null)) {
                        Logging.d("firmware download listener_path is null");
                        downloading = false;
                        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
                        } else {
                            String message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                            sendFirmwareUpdateFailed(message);
                        }
                        return;
                    }

                    Log.d("bootcode path", String.valueOf(bootcodepath));
                    Log.d("image path", String.valueOf(imagepath));


                    // Switches the phase from downloading to OTA before sending, so a later
                    // failure reports an OTA failure, not a download failure.
                    downloading = false;
                    isStartOTA = true;
                    startOTA(mContext, bootcodepath, imagepath);

                    // The end log echoes the server fields stored by checkVersion. Its result is
                    // only logged and does not affect the flow.
                    FirmwareService.downloadEndLog(otaModelName, otaFwVersion, reqId, imageDir, imageName).enqueue(new Callback<String>() {

                        @Override
                        public void onFailure(Call<String> call, Throwable error) {
                            Logging.e("downloadEndLog - onFailure - error : " + error.getMessage());
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() == null) {
                                Logging.e("downloadEndLog - onResponse - empty body, code : " + response.code());
                                return;
                            }
                            // Response bodies are Base64 text; they are decoded with NO_WRAP and
                            // used only for logging.
                            String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
                            Logging.d("downloadEndLog - onResponse - decodedResponseData : " + decodedResponseData);
                        }
                    });
                }

                @Override
                public void onCompleted(ArrayList<String> path_list) {
                    if (path_list == null) {
                        Logging.d("firmware download listener_path is null");
                        downloading = false;
                        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
                        } else {
                            String message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                            sendFirmwareUpdateFailed(message);
                        }
                        return;
                    }

                    // Rebuilds the list in sending order. Any path containing "APP_log_off" is
                    // moved to the end; if several match, only the last one is kept.
                    mImagePath = new ArrayList<>();
                    String imagePath = "";
                    for (String path : path_list) {
                        if (path.contains("APP_log_off")) {
                            imagePath = path;
                            continue;
                        }
                        Logging.d("path: " + path);
                        mImagePath.add(path);
                    }

                    if(!"".equals(imagePath)) {
                        mImagePath.add(imagePath);
                    }
                    Logging.d("imagepath size: " + mImagePath.size());
                    Logging.d("imagepath" + String.valueOf(mImagePath));
                    // Shows "(0 / n)" before sending starts.
                    startOTADialog(mContext);

                    downloading = false;
                    isStartOTA = true;
                    // isContinueOTA is cleared so that startOTA or a later continueOTA can mark
                    // the first image as pending.
                    isContinueOTA = false;

                    Logging.d(mContext.getFilesDir());

                    imageIndex = 0;
                    startOTA();

                    FirmwareService.downloadEndLog(otaModelName, otaFwVersion, reqId, imageDir, imageName).enqueue(new Callback<String>() {

                        @Override
                        public void onFailure(Call<String> call, Throwable error) {
                            Logging.e("downloadEndLog - onFailure - error : " + error.getMessage());
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() == null) {
                                Logging.e("downloadEndLog - onResponse - empty body, code : " + response.code());
                                return;
                            }
                            String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
                            Logging.d("downloadEndLog - onResponse - decodedResponseData : " + decodedResponseData);
                        }
                    });
                }

                @Override
                public void onProgress(int count, int max) {
                    Logging.d("progress: " + String.valueOf(count) + ", total: " + String.valueOf(max));
                    if (progressDialog != null) {
                        progressDialog.incrementProgressBy(1);
                        String filesize = Formatter.formatFileSize(TNTApp.instance().context(), count);
                        String filetotal = Formatter.formatFileSize(TNTApp.instance().context(), max);
                        progressDialog.setProgressNumberFormat(filesize + " / " + filetotal);

                        NotificationUtil.progress(count * 100 / max, false);
                    }
                }

                @Override
                public void onFailed() {
                    Logging.d();
                    if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
                    } else {
                        String message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                        sendFirmwareUpdateFailed(message);
                    }
                }
            });

            // The device name with spaces changed to underscores, for example "A B" becomes "A_B",
            // is passed to the download call. deviceName must have been set by handler case 0.
            String replaceDevice = deviceName.replace(" ", "_");
            Logging.d("deviceName: " + deviceName);

            String url = firmwareInfo.url;
            try {
                // A malformed URL throws here and goes to the catch below before any dialog or
                // download starts.
                URL url_ = new URL(url);
                Logging.d("url: " + url);
                message = String.format(getString(R.string.tone_n_talk_firmware_update_downloading), deviceName);
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(deviceName + " " + getString(R.string.tone_n_talk_software_update));
                progressDialog.setMessage(message);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.show();

                message = String.format(getString(R.string.tone_n_talk_firmware_update_downloading_notification), deviceName);
                NotificationUtil.cancelProgressNotification();
                NotificationUtil.send(null, message, true);

                // Set before Download so that a failure during the call is reported as a stopped
                // download.
                downloading = true;
                mDownloadManager.Download(replaceDevice, imageVer, url_);
                FirmwareService.downloadStartLog(otaModelName, otaFwVersion, reqId, imageDir, imageName).enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        Logging.e("downloadStartLog - onFailure - error : " + error.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.body() == null) {
                            Logging.e("downloadStartLog - onResponse - empty body, code : " + response.code());
                            return;
                        }
                        String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
                        Logging.d("downloadStartLog - onResponse - decodedResponseData : " + decodedResponseData);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
                } else {
                    message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                    sendFirmwareUpdateFailed(message);
                }
            }

        }
    }

    /**
     * Asks the server whether a newer firmware exists for the hyphenated model name and version.
     * Automatic checks return early when the isRealtekCheckUpdate preference is true; manual
     * checks always proceed.
     */
    private void checkVersion(String model, String fw_version) {
        Logging.d();
        if (!mIsManualCheck && PreferenceHelper.instance(mContext).isRealtekCheckUpdate()) {
            return;
        }

        FirmwareService.checkFirmwareVersion(model, fw_version).enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                Logging.e("onFailure - error : " + error.getMessage());

                if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog));
                } else {
                    String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
                    String message = String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), name);
                    sendFirmwareUpdateFailed(message);
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The last check time is stored for any HTTP response, even an empty one.
                PreferenceHelper.instance(mContext).setRealtekLastUpdateTime();

                // Stops the 10-second timeout armed by checkFirmware.
                if (mTimer != null) {
                    mTimer.cancel();
                }

                // An empty body is passed to onFailure, so the user sees the network-unavailable
                // message.
                if (response.body() == null) {
                    onFailure(call, new Throwable("checkFirmwareVersion - empty response, code : " + response.code()));
                    return;
                }
                String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
                Logging.d("checkFirmwareVersion - onResponse - decodedResponseData : " + decodedResponseData);
                // The decoded body is parsed as markup, and each field is the text of the element
                // with that tag name.
                Document doc = Jsoup.parse(decodedResponseData);
                String resultCode = doc.select("RESULT_CD").text();
                String message = doc.select("MSG").text();
                String url = doc.select("CDN_URL").text();
                String file_size = doc.select("IMAGE_SIZE").text();
                reqId = doc.select("REQ_ID").text();
                imageDir = doc.select("IMAGE_DIR").text();
                imageName = doc.select("IMAGE_NAME").text();
                imageVer = doc.select("IMAGE_VER").text();

                otaModelName = model;
                otaFwVersion = fw_version;
                Logging.d("checkFirmwareVersion - onResponse - resultCd : " + resultCode);
                Logging.d("checkFirmwareVersion - onResponse - cdnUrl : " + url);
                Logging.d("checkFirmwareVersion - onResponse - reqId : " + reqId);
                Logging.d("checkFirmwareVersion - onResponse - imageDir : " + imageDir);
                Logging.d("checkFirmwareVersion - onResponse - imageName : " + imageName);
                Logging.d("checkFirmwareVersion - onResponse - imageVer : " + imageVer);
                // "900" with a CDN URL means an update is available; "900" with no URL means the
                // firmware is already current. Any other code shows the server's MSG text.
                if (resultCode.equals("900")) {
                    if (!TextUtils.isEmpty(url)) {
                        // The manual flag is cleared once a result is known, so later automatic
                        // checks are gated by the preference again.
                        mIsManualCheck = false;
                        firmwareInfo = new FirmwareInfoBean(resultCode, imageVer, url, Long.parseLong(file_size));
                        Logging.d("checkFirmwareVersion - onResponse - firmwareInfo.toString() : " + firmwareInfo.toString());
                        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                            showUpdateInfo(mContext);
                        } else {
                            // In the background, dialogs are closed and a notification is posted.
                            // The intent carries the "update available notification" action and
                            // extra, which MainActivity can read.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                                mAlertDialog = null;
                            }
                            String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
                            Intent intent = new Intent(TNTApp.instance().context(), MainActivity.class);
                            intent.setAction("update available notification");
                            intent.putExtra("update available notification", true);
                            NotificationUtil.cancelAll();
                            NotificationUtil.send(intent, name + getString(R.string.tone_n_talk_firmware_update_available_notification));
                        }
                    } else {
                        // "Already latest" is reported only for user-started checks; automatic
                        // checks stay silent.
                        if (!mIsManualCheck) {
                            return;
                        }
                        mIsManualCheck = false;
                        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_latest_version));
                        } else {
                            sendFirmwareUpdateFailed(mContext.getString(R.string.tone_n_talk_firmware_update_latest_version));
                        }
                    }
                } else {
                    // The server's MSG text is shown as given in the dialog and is prefixed with
                    // the device name in the notification.
                    if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
                    } else {
                        String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
                        String finalMessage = name + " " + message;
                        sendFirmwareUpdateFailed(finalMessage);
                    }
                }
            }
        });
    }

    /**
     * Lazily creates one TimeoutDialog, non-cancelable, and shows it if it is not already showing.
     */
    protected void showUploadSuccessDialog() {
        Logging.d("showUploadSuccessDialog");
        if (mTimeoutDialog == null) {
            mTimeoutDialog = new com.realsil.sdk.support.ui.TimeoutDialog(mContext);
            mTimeoutDialog.setCancelable(false);
        }
        mTimeoutDialog.setOnCancelListener(dialog -> mTimeoutDialog.dismiss());
        if (!mTimeoutDialog.isShowing()) {
            mTimeoutDialog.show();
        }
    }

    /**
     * Link-loss handler. It closes dialogs and notifications, reports a failure only if a download
     * or OTA was running, then resets the flow fields.
     */
    public void disconnected() {
        Logging.d();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        NotificationUtil.cancelAll();

        // The foreground and background texts both name the device; the notification format takes
        // deviceName twice.
        if (downloading || isStartOTA) {
            if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected), deviceName);
                firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
            } else {
                String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName);
                sendFirmwareUpdateFailed(message);
            }
        }
        // Unlike clear, this does not restore caller ID or the screen flag itself, but the failure
        // branch above reaches clear through the report methods.
        downloading = false;
        isStartOTA = false;
        imageIndex = 0;
        firmwareInfo = null;

        if (mDownloadManager != null) {
            mDownloadManager.removeListener();
        }
        mDownloadManager = null;

        if (mDfuConfig != null) {
            mDfuConfig = null;
        }
    }

    /**
     * Entry point for the automatic check. It posts message 0 with the version string, so the
     * check runs on the main looper and after the support check.
     */
    public void firmwareUpdate(String version) {
        Logging.d();
        if (!canUseFirmwareUpdate()) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(0, version));
    }

    /**
     * Called when every image is sent. It shows the success text through the dialog helper, which
     * also clears state and ends isStartOTA, adds a notification in the background, and asks the
     * helper to reconnect.
     */
    public void firmwareUpdated() {
        Logging.d();
        imageIndex = 0;
        String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), name + getString(R.string.tone_n_talk_firmware_update_successfully));
        if (Foreground.get(TNTApp.instance().context()).isBackground()) {
            String message = name + getString(R.string.tone_n_talk_firmware_update_successfully_notification);
            sendFirmwareUpdateFailed(message);
        }
        reConnectDevice();
    }

    /**
     * Resends the current image, for example after a reconnect. The flag lets only one run through
     * until state 258 clears it. Each call arms a 100-second watchdog that fails the update.
     */
    public void continueOTA(Context context) {
        if (isContinueOTA) {
            return;
        }

        isContinueOTA = true;

        // The sending dialog is rebuilt only if none exists and the app is in the foreground.
        if (progressDialog == null && Foreground.get(context).isForeground()) {
            startOTADialog(mContext);
        }

        // When all images are already sent, no send starts, but the watchdog is still armed.
        if (imageIndex < getImageSize()) {
            String localPath = TNTApp.instance().context().getFilesDir().toString();
            getDfuConfig().a(mDevice.getAddress());
            Logging.d("continueOTA getAddress: " + mDevice.getAddress());
            getDfuConfig().b(localPath + "/" + mImagePath.get(imageIndex));
            Logging.d("continueOTA 22222");
            if (getDfuHelper().a(getDfuConfig()) == false) {
                Logging.e("Fail to start ota process");
                updateFailed();
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // If no image finishes within 100 seconds, state 258 never cancels this task and the
        // update fails.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logging.d("update failed timer");
                updateFailed();
            }
        }, 100 * 1000);

    }

    /**
     * "Updating" means isStartOTA, so it becomes true only after the download completes, not while
     * downloading.
     */
    public boolean isUpdating() {
        Logging.d("isStartOTA: " + isStartOTA);
        return isStartOTA;
    }

    /**
     * Passes the stored address to the helper; with no device set it does nothing.
     */
    public void reConnectDevice() {
        Logging.d();
        if (mDevice != null) {
            getDfuHelper().a(mDevice.getAddress());
        }
    }

    /**
     * Closes the progress dialog; the progress notification is cancelled only when a dialog
     * existed.
     */
    public void stopProgress() {
        Logging.d();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            NotificationUtil.cancelProgressNotification();
        }
    }

    /**
     * Shows the available-update dialog with version and size. It requires firmwareInfo from a
     * "900" response and core permissions, otherwise it returns without showing anything.
     */
    public void showUpdateInfo(Context context) {
        Logging.d();
        if (firmwareInfo == null || !RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
            Logging.d("return null..");
            return;
        }
        String title1 = getString(R.string.tone_n_talk_firmware_update_available_message_1);
        String title2 = String.format(getString(R.string.tone_n_talk_firmware_update_available_message_2), deviceName, deviceName);
        String version = getString(R.string.tone_n_talk_firmware_update_available_message_version) + firmwareInfo.version + "\n";
        String fileSize = getString(R.string.tone_n_talk_firmware_update_available_message_size) + Formatter.formatFileSize(context, firmwareInfo.fileSize);

        // Concatenated without separators, so the resource strings must carry their own spacing or
        // line breaks.
        String dialogMessage = title1 + title2 + version + fileSize;
        String dialogTitle = deviceName + " " + getString(R.string.tone_n_talk_software_update);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.tone_n_talk_firmware_update_later), (dialog, which) -> {
                    // Declining resets the flow, including firmwareInfo, so a new check is needed
                    // before another offer.
                    dialog.cancel();
                    // clear data
                    clear();
                })
                .setPositiveButton(getString(R.string.tone_n_talk_firmware_update_update), (dialog, which) -> {
                    // An update is refused during a call; the dialog helper then clears state.
                    if (DeviceStatusCheckUtil.getInstance(TNTApp.instance().context()).isCall()) {
                        dialog.cancel();
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note),
                                getString(R.string.tone_n_talk_firmware_update_not_start_during_call));
                        return;
                    }
                    dialog.dismiss();

                    // Caller ID and the notification view are turned off for the update; clear
                    // turns them back on.
                    Presenter.getInstance(TNTApp.instance().context()).hideNotificationView();
                    ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(false);
                    checkStorage(context);
                });

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        // A non-MainActivity context cannot host the dialog, so state is cleared instead.
        if (!(context instanceof MainActivity)) {
            clear();
            return;
        }
        MainActivity activity = ((MainActivity) context);
        mAlertDialog = builder.create();
        if (!activity.isFinishing()) {
            // The screen is kept on from acceptance through sending; clear removes the flag.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mAlertDialog.show();
        }
    }

    /**
     * Lazily builds the config with fixed settings. Because clear and disconnected null it, every
     * new flow starts from these values, and the address and image path are set again later.
     */
    private c_2 getDfuConfig() {
        if (mDfuConfig == null) {
            Logging.d("create DfuConfig");
            mDfuConfig = new c_2();
            mDfuConfig.c(true);
            mDfuConfig.b(true);
            mDfuConfig.b(-1);

            mDfuConfig.a(false);
            mDfuConfig.a(16);
            mDfuConfig.d(1);
            mDfuConfig.c(256);
        }
        return mDfuConfig;
    }

    /**
     * Lazily obtains the helper from the application context. Unlike the config, it is never
     * reset.
     */
    private com.realsil.sdk.dfu.utils.d_2 getDfuHelper() {
        if (mDfuHelper == null) {
            Logging.d("create mDfuhelper");
            mDfuHelper = com.realsil.sdk.dfu.utils.d_2.a(TNTApp.instance().context());
        }
        return mDfuHelper;
    }

    /**
     * Returns 0 before any image list exists, so the "(i / n)" counters read "/ 0" until download
     * completion.
     */
    public int getImageSize() {
        if (mImagePath != null) {
            return mImagePath.size();
        }
        return 0;
    }

    /**
     * Begins sending the first image. If the value the log calls the helper state is 2 or higher,
     * the callback is registered and sending starts when l() returns true. Otherwise the helper is
     * set up with the callback and the start waits for callback state 2.
     */
    public void startOTA() {
        Logging.d("getDfuHelper().getState() = " + getDfuHelper().e());
        if (getDfuHelper().e() >= 2) {
            getDfuHelper().b(mDfuHelperCallback);
            if (getDfuHelper().l()) {
                startOtaProcess();
            } else {
                Logging.e("current ota state is busy");
            }
        } else {
            // Marks a send as pending so that callback state 2 calls startOtaProcess.
            isContinueOTA = true;
            Logging.d("init DfuHelper object: " + getDfuHelper().a(mDfuHelperCallback));
        }
    }

    /**
     * Points the config at the device and at getFilesDir()/mImagePath[imageIndex], then starts the
     * helper. Used for the first image and, through MSG_OTA_START, for each later image.
     */
    private void startOtaProcess() {
        Logging.d();
        String localPath = TNTApp.instance().context().getFilesDir().toString();
        getDfuConfig().a(mDevice.getAddress());
        // With no list, the image path already in the config is kept.
        if (getImageSize() > 0) {
            getDfuConfig().b(localPath + "/" + mImagePath.get(imageIndex));
        }
        if (getDfuHelper().a(getDfuConfig()) == false) {
            Logging.e("Fail to start ota process");
            updateFailed();
        }
    }

    /**
     * Gate after the user accepts. It fails only when reported free space is zero or less;
     * otherwise it arms isBatteryCheck and requests the battery level, which leads on to
     * checkBattery.
     */
    private void checkStorage(Context context) {
        Logging.d();
        File internalStorage = new File(context.getFilesDir().getAbsoluteFile().toString());
        long availableSpace = internalStorage.getFreeSpace();
        Log.d("checkStorage", String.valueOf(availableSpace));
        if (availableSpace <= 0) {
            String sAvailableSpace = Formatter.formatFileSize(context, 0);
            String message = String.format(getString(R.string.tone_n_talk_firmware_update_storage_full_message), sAvailableSpace);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_storage_full_title), message);
            if (Foreground.get(context).isBackground()) {
                sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_storage_full_notification));
            }
        } else {
            // The flag must be set before the request so that checkBattery accepts the reply.
            isBatteryCheck = true;
            ConnectionManager.getInstance(context).getBatteryLevel();
        }
    }

    /**
     * Returns the phone battery as a percentage, or -1 when there is no context or the level or
     * scale is missing.
     */
    private int getBatteryPercentage() {
        Logging.d();
        if (mContext == null) {
            return -1;
        }

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky battery intent without registering
        // anything.
        Intent batteryStatus = mContext.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        if (level == -1 || scale == -1) {
            return -1;
        }

        // Float division before scaling: level 9 with scale 10 gives 90, and level 45 with scale
        // 100 gives 45.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logging.d("msg: " + msg.what);
            switch (msg.what) {
                // Version check request. It is skipped while updating, without a context, or with
                // a null version.
                case 0:
                    if (isUpdating()) {
                        return;
                    }
                    if (mContext == null) {
                        return;
                    }
                    if (msg.obj == null) {
                        Logging.d("msg.obj is null");
                        return;
                    }

                    Logging.d(msg.obj.toString());
                    String result_model = msg.obj.toString();
                    String result_firmwareVersion = "";
                    String[] firmwareVersionPart = result_model.split("\\.");
                    if (firmwareVersionPart.length >= 3) {
                        result_model = firmwareVersionPart[0] + "." + firmwareVersionPart[1];
                        result_firmwareVersion = "." + firmwareVersionPart[2];
                    }
                    String name = BTCustomManager.getInstance(mContext).getName();
                    // deviceName is set here, before the hyphenated form is built for the server
                    // query.
                    deviceName = name;
                    name = StringUtil.addHyphen(name);
                    checkVersion(name, result_model + result_firmwareVersion);
                    break;

                // Clears only isStartOTA before reporting; the dialog helper then clears the rest.
                case MSG_OTA_START_FAILED: {
                    isStartOTA = false;
                    if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note),
                                getString(R.string.tone_n_talk_firmware_update_failed));
                    }
                }
                break;
                // Copies the value from the first entry of the helper's list into the config. An
                // empty or null list falls back to 16, the same value getDfuConfig sets at
                // creation.
                case MSG_TARGET_INFO_CHANGED:
                    Logging.d("MSG_TARGET_INFO_CHANGED");
                    List<g_2> temps = getDfuHelper().i();
                    if (temps != null && temps.size() > 0) {
                        g_2 item = temps.get(0);
                        Logging.d("set worker mode: " + item.a());
                        getDfuConfig().a(item.a());
                    } else {
                        Logging.d("set worker mode");
                        getDfuConfig().a(16);
                        return;
                    }

                    break;
                case MSG_OTA_START:
                    startOtaProcess();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives helper events and passes most of them to mHandler, so config and UI work runs on
     * the main thread.
     */
    private b_2.a_2 mDfuHelperCallback = new b_2.a_2() {

        @Override
        public void onTargetInfoChanged(f_2 targetInfo) {
            super.onTargetInfoChanged(targetInfo);
            Logging.d();
            getDfuConfig();
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TARGET_INFO_CHANGED));
            }
        }

        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            Logging.d("state: " + state);
            switch (state) {
                // Clears the connecting flag and refreshes the config. During an update it also
                // posts MSG_OTA_START, which is how each next image starts after reConnectDevice.
                case 512:
                    mIsConnecting = false;
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TARGET_INFO_CHANGED));
                    }
                    if (isUpdating() && mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_OTA_START));
                    }
                    break;
                // Handled only outside an update: it clears the connecting flag and refreshes the
                // config.
                case 1025:
                    if (isUpdating()) {
                        break;
                    }

                    mIsConnecting = false;
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TARGET_INFO_CHANGED));
                    }
                    break;
                // Starts the pending send set up by startOTA when the helper was not yet ready.
                case 2:
                    if (isContinueOTA) {
                        startOtaProcess();
                    }
                    break;
            }
        }

        @Override
        public void onProcessStateChanged(int state, h_2 processState) {
            super.onProcessStateChanged(state, processState);
            Logging.d("state: " + state);
            switch (state) {
                case 260:
                    Logging.d("PROGRESS_PROCESSING_ERROR");
                    break;
                case 524:
                    Logging.d("PROGRESS_ACTIVE_IMAGE_AND_RESET");
                    break;
                // One image is done, as the log text states. The counter moves on, continueOTA is
                // allowed again and the watchdog is cancelled. After 15 seconds, either the flow
                // finishes or the device is reconnected for the next image. For example, with
                // three images, the third completion gives 3 == 3 and calls firmwareUpdated.
                case 258:
                    imageIndex++;

                    isContinueOTA = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }

                    if (progressDialog != null) {
                        progressDialog.setMessage(mProgressContent + "(" + imageIndex + " / " + getImageSize() + ")");
                    }

                    Logging.d("PROGRESS_IMAGE_ACTIVE_SUCCESS imageIndex: " + imageIndex);
                    // This Handler uses the looper of the thread the callback runs on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (imageIndex == getImageSize()) {
                                firmwareUpdated();
                            } else {
                                reConnectDevice();
                            }
                        }
                    }, 15000);

                    break;
            }
        }

        @Override
        public void onProgressChanged(d_2 progressInfo) {
            super.onProgressChanged(progressInfo);
            Logging.d("progress: " + progressInfo.d());
            if (progressInfo != null) {
                if (progressDialog != null) {
                    progressDialog.setProgress(progressInfo.d());
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.setProgress(-1);
                }
            }
        }

        @Override
        public void onError(int type, int code) {
            Logging.v("fail type: " + type);
            ZLogger.d("ON_ERROR, process error here");
            String msg = null;
            if (type == 0) {
                // Connection error
                msg = String.format(mContext.getResources().getString(R.string.rtk_dfu_toast_connection_error_message), ErrorMessages.getConnectionErrorMessage(mContext, code));
                Logging.v(msg);
                ZLogger.v(msg);
                updateFailed(false);
            } else {
                msg = ErrorMessages.getErrorMessage(mContext, code);
                Logging.v(msg);
                ZLogger.v(msg);
                updateFailed();
            }
        }

    };
}
