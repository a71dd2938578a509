/*
 * Runs the firmware update for a connected headset as a single shared instance, from the server
 * query through download and OTA transfer to the final result. A check starts in checkFirmware
 * (manual) or sendAvailableFirmwareUpdate (background); each installs a main-looper handler that
 * firmwareUpdate(version) feeds, and the handler encrypts the device name and version for
 * checkVersion's server call. parseXML turns the reply into firmwareInfo, and showUpdateInfo asks
 * the user. Accepting runs checkStorage, then a battery request, then checkBattery, which starts
 * the download; startOTA then hands the files to an OtaController whose listener drives the apply
 * phase. The flags downloading, isStartOTA and isApplyOTA mark the phase, clear() resets all of
 * it, and results go to a dialog in the foreground or to a notification in the background.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.lorvevel.ota.flow.OtaController;
import com.lorvevel.ota.flow.OtaResultListener;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LorvevelModule;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Firmware update가 가능한 Bes headset을 연결하면 firmware update를 시작하는데 사용하는 singleton instance
 */
public class BesFirmwareUpdateManager {
    /**
     * Set only when the apply phase starts in OnOtaStartApplyUI and reset by clear(); while it is
     * true, disconnected() and sendAvailableFirmwareUpdate return without doing anything.
     */
    public boolean isApplyOTA = false;
    private static final String SUPPORT_FIRMWARE_UPDATE_BES_HEADSET[] = {
            "LGHBS-AL4"
    };
    /**
     * Key for encryptString, which encodes the device name and version sent to the server.
     */
    static final private String AES128_ENCRYPT_KEY = "qmfTmvntxndlszl!";
    /**
     * Key for decryptString, which parseXML uses on each field of the server reply.
     */
    static final private String AES128_DECRYPT_KEY = "fntmdntzlqmfxndk";

    // firmware update를 할 때 progressBar를 띄우기하 notification을 처리함
    private ProgressDialog progressDialog = null;
    // firmware update가 가능한지 여부의 메시지를 출력함
    private AlertDialog alertDialog = null;

    // 다운로드중인 경우 true로 처리한다.
    private boolean downloading = false;
    // firmware update가 시작된 경우
    private boolean isStartOTA = false;
    // 용량 확인 후 battery가 적절한지 확인이 필요한 경우
    private boolean isBatteryCheck = false;
    // Foreground, Background 구별 없이 firmware update 기능이 사용될 때 해당 변수를 사용한다.
    private Context context;

    // 연결되어 있는 BES Headset의 이름
    private String deviceName;
    // 연결되어 있는 BES Headset의 version 정보
    private String deviceVersion;

    // firmware 파일을 다운로드하기 위한 instance
    private DownloadManager downloadManager;
    // version 정보를 받아 서버 조회를 시작하는 handler
    private Handler handler;
    // 사용되는 Timer
    private Timer timer;

    // 현재 클라이언트가 manual로 firmware update를 체크하는지 flag
    private boolean mIsManualCheck = false;

    // Firmware가 업데이트 되었을 때 사용하는 ProgressDialog를 업데이트 해줄 listener, lorvevel OTA가 담당함
    private final OtaResultListener mOtaEventListener = new OtaResultListener() {
        // A success result is not handled here, because completion is reported through
        // firmwareUpdated(); a failure is shown only in the foreground, and in the background it
        // is dropped.
        @Override
        public void OnOtaResult(boolean isSuccess, String message) { // airoha에서 OTA 성공/실패 시 success, message 넘겨줌
            Logging.d();
            Log.e("OnOtaResult", message);
            if(!isSuccess) {
                if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_failed));
                }
            }

        }

        // Called when the transfer has finished and the headset begins applying the image. It
        // turns the progress dialog into an indeterminate spinner, swaps the progress
        // notification, and moves the phase flags from sending to applying.
        @Override
        public void OnOtaStartApplyUI() {
            Logging.d();
            Log.e("OnOtaStartApplyUI", "OnOtaStartApplyUI");
            String title = getString(R.string.tone_n_talk_firmware_update_apply);
            progressDialog.setMessage(title);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            String message = getString(R.string.tone_n_talk_firmware_update_apply_notification);
            NotificationUtil.cancelProgressNotification();
            NotificationUtil.send(null, message, true);
            NotificationUtil.progress(message, 0, true);
            // Changing the phase flags here makes disconnected() return early while the image is
            // applied, so the 60-second timer below and firmwareUpdated() decide the outcome for
            // this phase.
            isStartOTA = false;
            isApplyOTA = true;

            // firmware 적용을 시작하고 60초 안에 완료되지 않으면 연결 해제로 인한 실패로 처리한다.
            if(timer != null) {
                timer.cancel();
            }

            // On success, firmwareUpdated() goes through firmwareUpdateFailed() and then clear(),
            // which cancels this timer before the 60 seconds pass. The task runs on the Timer's
            // own thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                        String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected), deviceName);
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
                    } else {
                        sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName));
                    }
                }
            }, 60000);

            // The timer is armed before applyOTA is called, so the timeout also covers the case
            // where the headset never answers.
            LorvevelModule.getInstance(TNTApp.instance().context()).applyOTA();

        }

        // progressValue is not read. Each callback moves the bar by one step toward the maximum of
        // 100 that startOTA sets, and the notification copies the dialog's current value.
        @Override
        public void OnUpdateProgressbar(int progressValue) {
            Logging.d();
            if(progressDialog != null){
                progressDialog.incrementProgressBy(1);
                NotificationUtil.progress(progressDialog.getProgress(), false);
            }
        }
    };

    /**
     * Created eagerly when the class loads; getInstance() always returns this same object, so all
     * state below is shared by every caller.
     */
    private final static BesFirmwareUpdateManager ourInstance = new BesFirmwareUpdateManager();

    public static BesFirmwareUpdateManager getInstance() {
        return ourInstance;
    }

    private BesFirmwareUpdateManager() { }

    /**
     * 현재 firmware update 기능은 비활성화되어 있으므로 항상 false를 리턴한다.
     */
    public boolean canUseFirmwareUpdate() {
        Logging.d();
        return false;
    }

    /**
     * Firmware update가 필요한지 여부를 서버에서 확인 후 필요한 경우만 업데이트 여부를 출력한다.
     */
    public void checkFirmware(Context context) {
        // Also stops when firmwareInfo already holds a server result or the core runtime
        // permissions are missing; clear() removes any leftover dialogs, flags and notifications
        // in that case.
        Logging.d();
        if (!canUseFirmwareUpdate() || firmwareInfo != null
                || !RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
            clear();
            return;
        }

        this.context = context;
        // The context is stored before the network check so that firmwareUpdateFailed has a
        // context on which to build its dialog.
        if (!NetworkManager.isNetworkConnected(context)) {
            // alert dialog를 띄워 준다.
            String message = getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
            return;
        }
        // The manual flag makes checkVersion query the server even when the automatic-check
        // preference would skip it; checkVersion resets the flag afterwards.
        mIsManualCheck = true;
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An indeterminate, non-cancelable dialog with no number or percent text, shown while the
        // server is queried; later steps reuse or replace this same progressDialog field.
        progressDialog = new ProgressDialog(context);
        String message = getString(R.string.tone_n_talk_firmware_update_check_update);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);

        // Only MainActivity can host the dialogs, so any other context ends the check and resets
        // state.
        if (!(context instanceof MainActivity)) {
            clear();
            return;
        }
        MainActivity activity = (MainActivity) context;
        if (Foreground.get(TNTApp.instance().context()).isForeground() && !activity.isFinishing()) {
            progressDialog.show();
        }

        // Replaces any earlier timer. If nothing has dismissed the checking dialog within 10
        // seconds, this task closes it from the Timer thread.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, 10000);

        // firmwareUpdate()로 전달된 version 정보를 기반으로 서버 업데이트 정보를 받아오기 위한 handler
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logging.d("msg: " + msg.obj.toString());
                String tempVersion = msg.obj.toString();
                String[] versions = tempVersion.split("\\.");

                String version = tempVersion;
                String buildNumber = "";
                // 값이 4개 이상으로 설정되는 경우에만 major.minor와 build 번호로 나눈다.
                if (versions.length > 3) {
                    version = versions[0]+"." +versions[1];
                    buildNumber = versions[2];
                }
                String deviceName = BTCustomManager.getInstance(context).getName();
                BesFirmwareUpdateManager.this.deviceName = deviceName;
                BesFirmwareUpdateManager.this.deviceVersion = version;
                // Example: name "My Headset" with build "345" becomes "My_Headset_345". An empty
                // build gives "My_Headset_" with a trailing underscore.
                String connectedDevice = deviceName.replace(" ", "_") + "_" + buildNumber;
                String encryptDeviceName = encryptString(connectedDevice, AES128_ENCRYPT_KEY);
                String encryptVersion = encryptString(version, AES128_ENCRYPT_KEY);
                Log.e("encrypt name ", encryptDeviceName);
                Log.e("encrypt version ", encryptVersion);
                checkVersion(encryptDeviceName, encryptVersion);

            }
        };
    }

    /**
     * 암호화된 device 이름과 version으로 서버에 firmware 정보를 조회한다.
     * Manual Check를 했을 경우(checkFirmware() 메소드가 호출되었을 경우) 자동 확인 설정과 상관없이 조회하고 결과를 팝업으로 알려준다.
     */
    private void checkVersion(String encryptDeviceName, String encryptVersion) {
        // A non-manual check stops here when the preference reports true. Reaching the server is
        // what sets firmwareInfo, and that in turn blocks later checkFirmware calls until clear()
        // runs.
        Logging.d();
        if (!mIsManualCheck && PreferenceHelper.instance(TNTApp.instance().context()).isBesCheckUpdate()) {
            return;
        }
        // Reset before the request so that the next automatic check follows the preference again.
        mIsManualCheck = false;

        // The request is asynchronous, and Retrofit on Android delivers these callbacks on the
        // main thread. A network failure goes to a dialog in the foreground or a notification in
        // the background, and both paths reset state.
        FirmwareService.checkFirmwareVersion(encryptDeviceName, encryptVersion).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                    firmwareUpdateFailed(
                            getString(R.string.tone_n_talk_dialog_title_note),
                            getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog));
                } else {
                    String deviceName = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
                    sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), deviceName));
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Logging.d("onResponse");
                // A null body becomes an empty FirmwareInfoBean in parseXML, so info is never null
                // here.
                FirmwareInfoBean info = parseXML(response.body());
                Log.i("checkVersion ", info.toString());

                // A reply that is not a success records the time of the last check and is reported
                // as "already the latest version".
                if (!info.isSuccess()) {
                    PreferenceHelper.instance(context).setBesLastUpdateTime();
                    if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                        String message = BesFirmwareUpdateManager.this.getString(R.string.tone_n_talk_firmware_update_latest_version);
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
                    } else {
                        sendFirmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_latest_version));
                    }
                } else {
                    // Storing the result here is what showUpdateInfo and checkStorage read from,
                    // and it makes checkFirmware return early until clear() or disconnected() sets
                    // it back to null.
                    firmwareInfo = info;
                    if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                        showUpdateInfo(context);
                    } else {
                        // In the background, all dialogs and the timeout are torn down, and a
                        // notification offers the update instead; its intent opens MainActivity
                        // with a marker action and a boolean extra under the same key.
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        String deviceName = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
                        Intent intent = new Intent(TNTApp.instance().context(), MainActivity.class);
                        intent.setAction("update available notification");
                        intent.putExtra("update available notification", true);
                        NotificationUtil.cancelAll();
                        NotificationUtil.send(intent, deviceName + getString(R.string.tone_n_talk_firmware_update_available_notification));
                    }
                }
            }
        });
    }

    // ---- encode firmware request parameter
    private String encryptString(String payload, String key) {
        Logging.d();
        String base64Str = "";
        try {
            byte[] encrypt = encrypt(key, payload.getBytes("UTF8"));
            base64Str = Base64.encodeToString(encrypt, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Str;

    }

    /**
     * The key bytes are fitted into exactly 16 bytes for AES-128: a shorter key is padded with
     * zero bytes and a longer one is cut to its first 16. With ECB and PKCS5 padding, a 5-byte
     * payload encrypts to 16 bytes and a 16-byte payload to 32.
     */
    private byte[] encrypt(String key, byte[] clear) throws Exception {
        Logging.d();
        byte[] keyByte = key.getBytes("UTF-8");
        byte[] skey = new byte[16];
        int length = keyByte.length < skey.length ? keyByte.length : skey.length;
        System.arraycopy(keyByte, 0, skey, 0, length);

        SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }


    // ---- response parsing
    private byte[] decrypt(String key, byte[] encrypted) throws Exception {
        Logging.d();
        byte[] keyByte = key.getBytes("UTF-8");
        byte[] skey = new byte[16];
        int length = keyByte.length < skey.length ? keyByte.length : skey.length;
        System.arraycopy(keyByte, 0, skey, 0, length);

        SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Returns an empty string on any failure, including input that is not Base64 or was not
     * encrypted; parseXML uses that empty result to fall back to the raw text.
     */
    private String decryptString(String base64Str, String key) {
        Logging.d();
        String str = "";
        try {
            byte[] decrypt = decrypt(key, Base64.decode(base64Str, 0));
            str = new String(decrypt, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 배터리 레벨을 받은 후 호출됨. phone과 headset의 배터리가 충분하면 firmware 파일을 다운로드한다.
     */
    public void checkBattery(int level) {
        // Expects the headset battery percentage in level. checkStorage sets isBatteryCheck before
        // it requests the battery, so a report that arrives at any other time is ignored.
        Logging.d();
        Log.e("checkBattery", String.valueOf(level));
        if(!isBatteryCheck) {
            Log.e("checkBattery", "non check battery");
            return;
        }

        // phone의 배터리가 20% 미만이거나 headset의 배터리가 40% 미만이면 update를 진행하지 않는다.
        int besBatteryLevel = getBatteryPercentage();
        Log.e("Device Battery", String.valueOf(besBatteryLevel));

        // Cleared at once so that a second battery report cannot start a second download.
        isBatteryCheck = false;

        String name = deviceName;
        int batteryLevel = 40;
        String batteryMessage = getString(R.string.tone_n_talk_firmware_update_low_battery_message);
        // getBatteryPercentage returns the phone level, or -1 when unknown, and -1 counts as low.
        // Example: phone 15 means threshold 20 and level 15, failing under the phone's Bluetooth
        // name. Phone 50 with headset 35 keeps threshold 40 and fails under deviceName. Phone 50
        // with headset 60 passes.
        if(besBatteryLevel < 20) {
            name = BluetoothAdapter.getDefaultAdapter().getName();
            batteryLevel = 20;
            batteryMessage = getString(R.string.tone_n_talk_firmware_update_low_device_battery_message);
            level = besBatteryLevel;
        } else if(level < batteryLevel) {
            name = deviceName;
            batteryMessage = getString(R.string.tone_n_talk_firmware_update_low_battery_message);
        }

        if(level < batteryLevel) {
            batteryMessage = String.format(batteryMessage, name);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_low_battery_title), batteryMessage);

            // firmwareUpdateFailed has already reset state and queued a dialog; in the background
            // a notification is sent as well.
            if (Foreground.get(context).isBackground()) {
                sendFirmwareUpdateFailed(name+getString(R.string.tone_n_talk_firmware_update_low_battery_notification));
            }

            return;
        }

        // Any earlier manager is detached first, so its callbacks can no longer change this
        // update's state.
        if(downloadManager != null) {
            downloadManager.removeListener();
            downloadManager = null;
        }
        downloadManager = new DownloadManager(context, new FirmwareDownloadEventListener() {
            @Override
            public void onCompleted(String bootcodePath, String imagePath) {
                Log.d("onCompleted", "downloaded");
                // A completion that arrives after the headset has disconnected is dropped;
                // disconnected() has already reported that case.
                if (!BTCustomManager.getInstance(TNTApp.instance().context()).isConnected()) {
                    return;
                }
                // Both paths being null is treated as a stopped download, reported the same way as
                // onFailed.
                if(bootcodePath == null && imagePath == null) {
                    Log.d("onCompleted", "path is null");
                    downloading = false;
                    if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                        String message = getString(R.string.tone_n_talk_firmware_update_download_stopped);
                        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
                    } else {
                        // background인 경우 다운로드 중단을 notification으로 알려준다.
                        String message = deviceName+getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                        sendFirmwareUpdateFailed(message);
                    }
                    return;
                }
                Log.d("bootcode path", bootcodePath);
                Log.d("image path", imagePath);

                // Hands over from the download phase to the sending phase before startOTA builds
                // the transfer dialog.
                downloading = false;
                isStartOTA = true;
                startOTA(context, bootcodePath, imagePath);
            }

            // The list form is not used for this headset type; only the two-path callback starts
            // the OTA.
            @Override
            public void onCompleted(ArrayList<String> filePaths) {
                // 사용하지 않음
            }

            @Override
            public void onFailed() {
                Log.e("onFailed", "onFailed");
                if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                    String message = getString(R.string.tone_n_talk_firmware_update_download_stopped);
                    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
                } else {
                    // background인 경우 다운로드 중단을 notification으로 알려준다.
                    String message = deviceName+getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                    sendFirmwareUpdateFailed(message);
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                Log.d("onProgress", "progress: " + String.valueOf(progress) + ", total: " + String.valueOf(total));

                if(progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                    String errorMsg = Formatter.formatFileSize(TNTApp.instance().context(), progress);
                    String totalSize = Formatter.formatFileSize(TNTApp.instance().context(), total);
                    progressDialog.setProgressNumberFormat(errorMsg+ " / " + totalSize);
                    NotificationUtil.progress((progress*100)/total, false);
                }
            }
        });

        // The download is keyed by the name with underscores for spaces plus the server version;
        // the dialog and notification text still use the original name.
        String deviceName = this.deviceName;
        deviceName = deviceName.replace(" ", "_");
        String url = firmwareInfo.url;

        try {
            // A malformed server URL throws here before any dialog is shown, and it is reported
            // through the catch below like a stopped download.
            URL downloadUrl = new URL(url);
            String message = String.format(getString(R.string.tone_n_talk_firmware_update_downloading), this.deviceName);
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(this.deviceName+" "+getString(R.string.tone_n_talk_software_update));
            progressDialog.setMessage(message);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
            message = String.format(getString(R.string.tone_n_talk_firmware_update_downloading_notification), this.deviceName);
            NotificationUtil.cancelProgressNotification();
            NotificationUtil.send(null, message, true);
            // Set just before the download starts, so isUpdating() and disconnected() see the
            // download phase.
            downloading = true;

            downloadManager.Download(deviceName, firmwareInfo.version, downloadUrl);
        } catch(Exception e) {
            e.printStackTrace();
            if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                String message = getString(R.string.tone_n_talk_firmware_update_download_stopped);
                firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
            } else {
                // background인 경우 다운로드 중단을 notification으로 알려준다.
                String message = this.deviceName+getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                sendFirmwareUpdateFailed(message);
            }
        }
    }


    /**
     * 서버에서 받아온 firmware 정보
     */
    private FirmwareInfoBean firmwareInfo;


    /**
     * Resolves strings through the application context, so it still works after the stored context
     * has been removed.
     */
    private String getString(int resId) {
        return TNTApp.instance().context().getString(resId);
    }

    /**
     * 서버에서 받은 firmware 정보 XML을 파싱하고 복호화한다.
     */
    private FirmwareInfoBean parseXML(String xml) {
        Logging.d();

        if (xml == null) { // 응답이 없는 경우 빈 정보를 반환한다.
            return new FirmwareInfoBean();
        }
        Log.d("xml body", xml);
        // Jsoup parses the reply leniently and each select matches elements by tag name; a missing
        // tag yields empty text, which then decrypts to an empty string.
        Document doc = Jsoup.parse(xml);
        Elements result = doc.select("result");
        Elements version = doc.select("version");
        Elements url = doc.select("url");
        Elements fileSize = doc.select("file_size");
        Log.d("xml result", result.text());
        Log.d("xml version", version.text());
        Log.d("xml url", url.text());
        Log.d("xml fileSize", fileSize.text());
        // The result field may arrive encrypted or plain. When decryption gives an empty string,
        // the raw text is compared instead.
        String tempResult = decryptString(result.text(), AES128_DECRYPT_KEY);
        if(tempResult.isEmpty()) {
            tempResult = result.text();
        }
        // A "FAIL" result returns at once with empty version and URL and a size of 0, and the
        // other fields are not decrypted.
        if (tempResult.equals("FAIL")) {
            return new FirmwareInfoBean(tempResult, "", "", 0);
        }
        String versionText = decryptString(version.text(), AES128_DECRYPT_KEY);
        String urlText = decryptString(url.text(), AES128_DECRYPT_KEY);
        long size = 0;
        try {
            // A size that does not decrypt to a number, including an empty string, leaves size at
            // 0.
            size = Long.parseLong(decryptString(fileSize.text(), AES128_DECRYPT_KEY));
        } catch(NumberFormatException e) {
            Log.e("error", e.toString());
        }
        return new FirmwareInfoBean(tempResult, versionText, urlText, size);
    }

    /**
     * firmware가 업데이트 될 수 있는 상태인지에 대한 것을 보여주는 부분
     */
    public void showUpdateInfo(Context context) {
        Logging.d();
        // With the handler gone, any version that arrives later through firmwareUpdate is dropped
        // instead of starting another server query.
        handler = null;
        this.context = context;

        final String mainMessage = getString(R.string.tone_n_talk_firmware_update_available_message_1);
        final String syncMessage = getString(R.string.tone_n_talk_firmware_update_available_message_2);
        final String versionMessage = getString(R.string.tone_n_talk_firmware_update_available_message_version) + firmwareInfo.version + "\n";
        final String sizeMessage = getString(R.string.tone_n_talk_firmware_update_available_message_size) + Formatter.formatFileSize(context, firmwareInfo.fileSize);
        // The sync message is formatted with the device name twice. The size line uses Formatter,
        // so 5242880 bytes appear as about "5.24 MB" or "5.00 MB" depending on the platform's
        // units.
        String msg = mainMessage + String.format(syncMessage, deviceName, deviceName) + versionMessage + sizeMessage;

        String titleString = deviceName + " " + getString(R.string.tone_n_talk_software_update);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleString).setMessage(msg).setCancelable(false)
                .setNegativeButton(getString(R.string.tone_n_talk_firmware_update_later),
                        new DialogInterface.OnClickListener() {
                            // Postponing still records the time of the last check and then resets
                            // all update state.
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceHelper.instance(context).setBesLastUpdateTime();
                                dialog.cancel();
                                BesFirmwareUpdateManager.this.clear();
                            }
                        })
                .setPositiveButton(getString(R.string.tone_n_talk_firmware_update_update),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                PreferenceHelper.instance(context).setBesLastUpdateTime();

                                // During a call the update does not start; a note dialog is shown
                                // and state is reset.
                                if (DeviceStatusCheckUtil.getInstance(TNTApp.instance().context()).isCall()) {
                                    dialog.cancel();
                                    BesFirmwareUpdateManager.this.firmwareUpdateFailed(BesFirmwareUpdateManager.this.getString(R.string.tone_n_talk_dialog_title_note), BesFirmwareUpdateManager.this.getString(R.string.tone_n_talk_firmware_update_not_start_during_call));
                                    return;
                                }

                                dialog.dismiss();

                                // notification view를 숨긴다.
                                Presenter.getInstance(TNTApp.instance().context()).hideNotificationView();

                                // Caller-ID handling is turned off for the whole update; clear()
                                // turns it back on.
                                ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(false);

                                // 우선 용량을 체크하고, 배터리가 충전된 상태인지 여부를 확인한다.
                                checkStorage(context);

                            }
                        });
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // 사용자가 직접 update를 할 수 있도록 팝업을 처리해 준다.
        if (!(context instanceof MainActivity)) {
            clear();
            return;
        }
        final MainActivity activity = (MainActivity) context;
        alertDialog = builder.create();
        if (!activity.isFinishing()) {
            // The screen stays on from the prompt through the update; clear() removes this flag on
            // the UI thread.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            alertDialog.show();
        }
    }

    private void checkStorage(Context context) {
        Logging.d();

        // checkStorage를 했을 때 다운로드를 받기 위한 용량을 가지고 있는지 체크하도록 한다.
        long freeSize = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        long needSize = firmwareInfo.fileSize;

        Log.d("checkStorage", String.valueOf(freeSize));
        // Equal sizes also fail. Example: a need of 5000000 bytes with 5000000 free is rejected,
        // and 5000001 free passes.
        if(freeSize <= needSize) {
            // 용량이 부족한 경우 실패 처리한다.
            String fileSize = Formatter.formatFileSize(context, needSize);
            String message = getString(R.string.tone_n_talk_firmware_update_storage_full_message);
            message = String.format(message, fileSize);

            firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_storage_full_title), message);

            if( Foreground.get(context).isBackground() ) {
                // 만약 background에서 용량 부족 알림을 사용자에게 보여줄 경우
                String msg = deviceName+getString(R.string.tone_n_talk_firmware_update_storage_full_notification);
                sendFirmwareUpdateFailed(msg);
            }

            return;
        }

        // 용량이 충분한 상태인 경우 firmware update flow를 시작하도록 한다.
        isBatteryCheck = true;
        ConnectionManager.getInstance(context).getBatteryLevel();

    }

    /**
     * firmware update 관련 상태와 dialog, notification을 초기화한다.
     */
    public void clear() {
        Logging.d();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        downloading = false;
        isStartOTA = false;
        isApplyOTA = false;
        handler = null;
        deviceName = "";
        deviceVersion = "";
        if(downloadManager != null) {
            downloadManager.removeListener();
        }
        downloadManager = null;
        if (progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        firmwareInfo = null;
        // Also resets the OTA module, so a half-finished transfer state does not carry over into
        // the next attempt.
        LorvevelModule.getInstance(TNTApp.instance().context()).clearOTA();

        NotificationUtil.cancelAll();
        ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(true);

        Presenter.getInstance(TNTApp.instance().context()).setNotificationView();

        if (TNTApp.instance().activity() != null && TNTApp.instance().activity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) TNTApp.instance().activity();
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            }
        }

    }

    public void removeContext(Context context) {
        Logging.d();
        // The reference is cleared only when it is the same object, so a newer context set by
        // another screen stays in place.
        if (this.context == context) {
            this.context = null;
        }
    }

    /* 상태를 초기화하고 전달받은 제목과 메시지로 dialog를 보여준다.
    */
    private void firmwareUpdateFailed(final String header, final String message) {
        Logging.d();

        clear();
        final Activity activity = TNTApp.instance().activity();
        if (activity == null || this.context == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(BesFirmwareUpdateManager.this.context);
            builder.setTitle(header)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tone_n_talk_ios_ok), (dialog, id) -> dialog.dismiss());
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            // context is read again inside the runnable, so a context changed or removed before it
            // runs leads to clear() instead of a dialog.
            if (!(context instanceof MainActivity)) {
                clear();
                return;
            }
            MainActivity activity1 = (MainActivity) context;
            BesFirmwareUpdateManager.this.alertDialog = builder.create();
            if (!activity1.isFinishing()) {
                alertDialog.show();
            }
        });

    }

    /**
     * progress dialog와 progress notification을 닫는다.
     */
    public void stopProgress() {
        // The progress notification is cancelled only when a dialog existed; with no dialog,
        // nothing is touched.
        Logging.d();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            NotificationUtil.cancelProgressNotification();
        }
    }

    /**
     * phone의 배터리 잔량(%)을 반환한다. 확인할 수 없으면 -1을 반환한다.
     */
    private int getBatteryPercentage() {
        Logging.d();
        int batteryPct = -1;
        if(context == null) {
            return batteryPct;
        }
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to anything.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        if (level != -1 && scale != -1) {
            // Example: level 45 on a scale of 100 gives 45, and level 90 on a scale of 200 also
            // gives 45.
            batteryPct = (int) (((float) level / (float) scale) * 100.0f);
        }
        return batteryPct;
    }


    /**
     * 다운로드 또는 OTA가 진행 중인지 여부
     */
    public boolean isUpdating() {
        // True from the start of the download until clear() runs, including the apply phase, which
        // disconnected() does not reset.
        Logging.d();
        return (downloading || isStartOTA || isApplyOTA);
    }


    /**
     * headset 연결이 해제되었을 때 진행 중인 update를 정리한다.
     */
    public void disconnected() {
        Logging.d();
        // During the apply phase a disconnect is left to the 60-second timer and
        // firmwareUpdated(), so nothing is reset here.
        if(isApplyOTA) {
            return;
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        NotificationUtil.cancelAll();

        // 만약 firmware update를 시작했으나, update 가 되기 전에 연결해제가 된 경우
        if(downloading || isStartOTA) {
            if(Foreground.get(TNTApp.instance().context()).isForeground()) {
                String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected), deviceName);
                firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
            } else {
                sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName));
            }
        }

        // These resets leave isApplyOTA, the timer and context untouched; firmwareUpdateFailed
        // above may already have cleared them.
        downloading = false;
        isStartOTA = false;
        deviceName = "";
        deviceVersion = "";
        firmwareInfo = null;
        handler = null;
        if(downloadManager != null) {
            downloadManager.removeListener();
        }
        downloadManager = null;
    }

    public void checkUpdate(Context context) {
        Logging.d();
        // Stops at once when the feature check fails or the core permissions are missing, without
        // storing the context.
        if (!canUseFirmwareUpdate()
                || !RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
            return;
        }

        this.context = context;

        // Only a foreground screen starts a manual check. A success prompt that is already showing
        // is left alone instead of starting a second check.
        if (Foreground.get(context).isForeground()) {
            if (alertDialog != null && firmwareInfo != null && alertDialog.isShowing() && firmwareInfo.isSuccess()) {
                return;
            }

            checkFirmware(context);
        }
    }

    public void setContext(Context context) {
        Logging.d();
        this.context = context;
    }

    /**
     * background에서 서버에 firmware 정보를 조회하고 결과를 notification으로 알려준다.
     */
    public void sendAvailableFirmwareUpdate() {
        // Background form of checkFirmware: it shows progress as a notification instead of a
        // dialog and does not set the manual flag, so checkVersion follows the automatic-check
        // preference.
        Logging.d();
        if (!canUseFirmwareUpdate()
                || !RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
            return;
        }

        if (isApplyOTA) {
            return;
        }

        String deviceName = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
        // Reads the stored context, which checkUpdate, checkFirmware, setContext or showUpdateInfo
        // must have set earlier.
        if (!NetworkManager.isNetworkConnected(context)) {
            // 만약 background에서 네트워크를 조회할 수 없음을 화면에 보여줄 경우
            String message = String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), deviceName);
            sendFirmwareUpdateFailed(message);
            return;
        }
        String message = String.format(getString(R.string.tone_n_talk_firmware_update_check_update_notification), deviceName);
        NotificationUtil.cancelAll();
        NotificationUtil.send(null, message, true);
        NotificationUtil.progress(message, 0, true);

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Removes the checking notification after 10 seconds if no result has replaced it; the
        // task runs on the Timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                NotificationUtil.cancelAll();
            }
        }, 10000);

        // firmwareUpdate()로 전달된 version 정보를 기반으로 서버 업데이트 정보를 받아오기 위한 handler
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logging.d(msg.obj.toString());
                String tempVersion = msg.obj.toString();
                String[] versions = tempVersion.split("\\.");

                String version = tempVersion;
                String buildNumber = "";
                // 값이 4개 이상으로 설정되는 경우에만 major.minor와 build 번호로 나눈다.
                if (versions.length > 3) {
                    version = versions[0]+"." +versions[1];
                    buildNumber = versions[2];
                }
                String deviceName = BTCustomManager.getInstance(context).getName();
                BesFirmwareUpdateManager.this.deviceName = deviceName;
                BesFirmwareUpdateManager.this.deviceVersion = version;
                String connectedDevice = deviceName.replace(" ", "_") + "_" + buildNumber;
                String encryptDeviceName = encryptString(connectedDevice, AES128_ENCRYPT_KEY);
                String encryptVersion = encryptString(version, AES128_ENCRYPT_KEY);
                Log.e("encrypt name ", encryptDeviceName);
                Log.e("encrypt version ", encryptVersion);
                checkVersion(encryptDeviceName, encryptVersion);
            }
        };
    }

    public void showUpdate() {
        // Sends the version stored by the last handled message back through the handler, which
        // queries the server again.
        if (this.deviceVersion != null) {
            handler.sendMessage(handler.obtainMessage(0, this.deviceVersion));
        }
    }

    /**
     * Entry point for the headset's reported version. It works only after checkFirmware or
     * sendAvailableFirmwareUpdate has installed a handler; otherwise the check's timeout timer is
     * cancelled and the version is dropped.
     */
    public void firmwareUpdate(String version) {
        Logging.d();
        if (!canUseFirmwareUpdate()) {
            return;
        }

        if (handler == null) {
            if (timer != null) {
                timer.cancel();
            }
            return;
        }
        handler.sendMessage(handler.obtainMessage(0, version));
    }

    /**
     * firmware 적용이 완료되었을 때 성공 메시지를 보여준다.
     */
    public void firmwareUpdated() {
        Logging.d();
        // Success is reported only when the apply phase was reached, and firmwareUpdateFailed then
        // resets all state. The name is read from the Bluetooth manager, not from the field,
        // because clear() empties the field.
        if(isApplyOTA) {
            String deviceName = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), deviceName+getString(R.string.tone_n_talk_firmware_update_successfully));

            if( Foreground.get(TNTApp.instance().context()).isBackground() ) {
                // background인 경우 업데이트 성공을 notification으로 알려준다.
                String message  = deviceName+getString(R.string.tone_n_talk_firmware_update_successfully_notification);
                sendFirmwareUpdateFailed(message);
            }
        }
    }

    /**
     * clear() runs before the notification is sent because clear() cancels every notification;
     * sending first would remove this message at once. Also used for success and "latest version"
     * messages.
     */
    private void sendFirmwareUpdateFailed(String message) {
        Logging.d();
        clear();
        NotificationUtil.send(null, message);
    }

    /**
     * Chooses the message from the current phase: a stopped download, or a failure during sending
     * or applying. When no phase is active, it only resets state.
     */
    public void updateFailed() {
        Logging.d();
        if(downloading) {
            if(deviceName != null) {
                String message = deviceName+getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
                sendFirmwareUpdateFailed(message);
            }
        } else if(isStartOTA || isApplyOTA) {
            if(deviceName != null) {
                String message = deviceName+getString(R.string.tone_n_talk_firmware_update_failed_notification);
                sendFirmwareUpdateFailed(message);
            }
        }

        clear();
    }

    /**
     * 다운로드된 bootcode와 image 파일로 OTA를 시작한다.
     */
    private void startOTA(final Context context, String bootcodePath, String imagePath) {
        // Removing the handler stops late version messages from starting another server query
        // while the transfer runs.
        Logging.d();
        handler = null;
        String deviceName = BTCustomManager.getInstance(context).getName();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        String message = deviceName + " " + getString(R.string.tone_n_talk_software_update);
        progressDialog.setTitle(message);
        message = String.format(getString(R.string.tone_n_talk_firmware_update_sending), deviceName);
        progressDialog.setMessage(message);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // No number text is shown; the bar is moved only by OnUpdateProgressbar from the OTA
        // listener, one step at a time out of 100.
        progressDialog.setProgressNumberFormat(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        message = String.format(getString(R.string.tone_n_talk_firmware_update_sending_notification), deviceName);
        NotificationUtil.cancelProgressNotification();
        NotificationUtil.send(null, message, true);
        // The controller gets both file paths and the shared listener, which later reports
        // progress, the apply step and the result.
        OtaController controller = new OtaController(context, mOtaEventListener);
        controller.setBootcodeFileName(bootcodePath);
        controller.setUpdateFileName(imagePath);
        // The static match flag is reset before each start, so a value left from an earlier
        // transfer does not carry over.
        OtaController.versionMatched = false;
        LorvevelModule.getInstance(context).startOTA(controller);

    }

}
