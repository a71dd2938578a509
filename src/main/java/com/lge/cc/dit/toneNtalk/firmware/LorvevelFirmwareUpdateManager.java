/*
 * Runs a firmware update for a supported Bluetooth headset, from version check through download,
 * transfer and apply, as a single shared instance whose fields hold the whole flow's state. A
 * check starts in checkFirmware, which shows a dialog, or in sendAvailableFirmwareUpdate, which
 * posts a notification; each installs a main-looper handler, and firmwareUpdate later posts the
 * headset's reported version into it, which trims the version and calls checkVersion to query the
 * server. A "900" result with a CDN URL fills firmwareInfo and leads to showUpdateInfo, whose
 * Update button runs checkStorage and asks the headset for its battery level; checkBattery then
 * downloads the image and calls startOTA. The OTA listener moves the phase flags from isStartOTA
 * to isApplyOTA and arms a 60-second timer. Every terminal path funnels through clear, which
 * resets dialogs, the timer, the flags and firmwareInfo.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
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
 * The fields below are shared by Retrofit callbacks, Timer threads and dialog button handlers, so
 * the phase flags, handler and firmwareInfo carry the flow's progress between calls rather than
 * being passed along.
 */
public class LorvevelFirmwareUpdateManager {

  /**
   * Created eagerly at class load; with the private constructor, getInstance is the only way to
   * reach it.
   */
  private static final LorvevelFirmwareUpdateManager ourInstance = new LorvevelFirmwareUpdateManager();

  private static final String AES128_ENCRYPT_KEY = "<AES128_ENCRYPT_KEY>";
  /**
   * Only the decrypt key is used in the shown calls, passed by parseXML to decryptString; either
   * key's UTF-8 bytes are cut or zero-filled to 16 bytes to form the AES-128 key.
   */
  private static final String AES128_DECRYPT_KEY = "<AES128_DECRYPT_KEY>";

  /**
   * Replaced for each download in checkBattery; the old instance is detached with removeListener
   * first so its callbacks stop reaching this manager.
   */
  private DownloadManager downloadManager;
  /**
   * Set by checkFirmware, checkUpdate, showUpdateInfo and setContext, and nulled by removeContext;
   * dialogs are only shown when it is a MainActivity.
   */
  private Context context;
  /**
   * One Timer is reused for three different timeouts (check dialog, check notification, apply
   * watchdog); each re-arm cancels the previous one first.
   */
  private Timer timer;
  private ProgressDialog progressDialog = null;
  private AlertDialog alertDialog = null;
  /**
   * Non-null only while a check waits for the headset's version; showUpdateInfo, startOTA, clear
   * and disconnected null it so later version reports are dropped by firmwareUpdate.
   */
  private Handler handler;
  /**
   * Set when the server reports an available update; checkFirmware returns early while it is
   * non-null, and clear and disconnected null it.
   */
  private FirmwareInfoBean firmwareInfo;
  /**
   * Captured from the Bluetooth name when the version arrives and used in dialog and notification
   * text; clear and disconnected reset it to "".
   */
  private String deviceName;
  /**
   * downloading, isStartOTA and isApplyOTA mark the download, transfer and apply phases in that
   * order; isUpdating reports true if any is set.
   */
  private boolean downloading = false;
  private boolean isStartOTA = false;
  public boolean isApplyOTA = false;
  /**
   * Armed by checkStorage just before requesting the headset battery level, so checkBattery acts
   * only on a report it asked for.
   */
  private boolean isBatteryCheck = false;
  /**
   * Lets the next checkVersion call bypass the stored-preference skip once; it is reset as soon as
   * checkVersion reads it.
   */
  private boolean mIsManualCheck = false;

  /**
   * Matched in canUseFirmwareUpdate against the connected device name after its spaces are
   * removed.
   */
  private static final String[] SUPPORT_FIRMWARE_UPDATE_LORVEVEL_HEADSET = { "LGHBS830", "LGHBS835", "LGHBS835S",
      "LGHBS930", "LGHBS1010", "LGHBS1500","LGHBS1700" };

  /**
   * The fields through imageVer come from the last version-check response and are echoed back in
   * the download start and end log requests.
   */
  private String reqId;
  private String imageDir;
  private String imageName;
  private String imageVer;
  private String otaModelName;
  private String otaFwVersion;

  private LorvevelFirmwareUpdateManager() {
  }

  /**
   * Compares free space in the app's files directory with the announced image size; equal counts
   * as full, so 10 MB free for a 10 MB image fails. Needs firmwareInfo set. On success the flow
   * continues asynchronously in checkBattery once the headset reports its level.
   */
  private void checkStorage(Context context) {
    Logging.d();
    File path = new File(context.getFilesDir().getAbsoluteFile().toString());
    long availableMemory = path.getFreeSpace();
    long fileSize = firmwareInfo.fileSize;
    Log.d("checkStorage", String.valueOf(availableMemory));
    if (availableMemory <= fileSize) {
      String fileSizeStr = Formatter.formatFileSize(context, fileSize);
      String message = String.format(getString(R.string.tone_n_talk_firmware_update_storage_full_message), fileSizeStr);
      firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_storage_full_title), message);
      // firmwareUpdateFailed only reaches a user who is looking at the app, so the background case
      // also posts a notification.
      if (Foreground.get(context).isBackground()) {
        sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_storage_full_notification));
      }
    } else {
      this.isBatteryCheck = true;
      ConnectionManager.getInstance(context).getBatteryLevel();
    }
  }

  /**
   * Automatic checks are skipped when the stored preference says so; a manual check from
   * checkFirmware bypasses that once.
   */
  private void checkVersion(String otaModelName, String otaFwVersion) {
    Logging.d();

    if (!mIsManualCheck) {
      if(PreferenceHelper.instance(TNTApp.instance().context()).isLorvevelCheckUpdate()) {
        return;
      }
    }
    // Reset before the request, so any later automatic check obeys the preference again.
    mIsManualCheck = false;

    Call<String> call = FirmwareService.checkFirmwareVersion(otaModelName, otaFwVersion);

    // Asynchronous; all result handling happens in the callbacks below, which write the shared
    // fields.
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // A null body, as for an error response, is routed into onFailure so the user sees the
        // same network-unavailable message.
        if (response.body() == null) {
          onFailure(call, new IllegalStateException("HTTP " + response.code()));
          return;
        }
        // The body is Base64 text wrapping tagged markup; Jsoup selects each tag by name, and a
        // missing tag yields "" rather than null.
        String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
        Logging.d("checkFirmwareVersion - onResponse - decodedResponseData : " + decodedResponseData);

        Document doc = Jsoup.parse(decodedResponseData);
        String resultCd = doc.select("RESULT_CD").text();
        String msg = doc.select("MSG").text();
        String cdnUrl = doc.select("CDN_URL").text();
        String imageSize = doc.select("IMAGE_SIZE").text();
        reqId = doc.select("REQ_ID").text();
        imageDir = doc.select("IMAGE_DIR").text();
        imageName = doc.select("IMAGE_NAME").text();
        imageVer = doc.select("IMAGE_VER").text();

        // Stored so the download start and end logs report the same model and version that were
        // checked.
        LorvevelFirmwareUpdateManager.this.otaModelName = otaModelName;
        LorvevelFirmwareUpdateManager.this.otaFwVersion = otaFwVersion;

        Logging.d("checkFirmwareVersion - onResponse - resultCd : " + resultCd);
        Logging.d("checkFirmwareVersion - onResponse - cdnUrl : " + cdnUrl);
        Logging.d("checkFirmwareVersion - onResponse - reqId : " + reqId);
        Logging.d("checkFirmwareVersion - onResponse - imageDir : " + imageDir);
        Logging.d("checkFirmwareVersion - onResponse - imageName : " + imageName);
        Logging.d("checkFirmwareVersion - onResponse - imageVer : " + imageVer);

        // "900" is the only code treated as a successful answer; within it, an empty CDN URL means
        // the headset is already up to date.
        if (resultCd.equals("900")) {
          if (!TextUtils.isEmpty(cdnUrl)) {
            // IMAGE_SIZE is read as a byte count and later drives the storage check and the size
            // shown in the update dialog.
            firmwareInfo = new FirmwareInfoBean(resultCd, imageVer, cdnUrl, Long.parseLong(imageSize));
            Logging.d("checkFirmwareVersion - onResponse - firmwareInfo.toString() : " + firmwareInfo.toString());
            // In the foreground the update dialog opens at once; in the background the check UI is
            // torn down and a notification is posted whose intent opens MainActivity flagged as an
            // update-available launch.
            if (Foreground.get(TNTApp.instance().context()).isForeground()) {
              showUpdateInfo(context);
            } else {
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
              String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
              Intent intent = new Intent(TNTApp.instance().context(), MainActivity.class);
              intent.setAction("update available notification");
              intent.putExtra("update available notification", true);
              NotificationUtil.cancelAll();
              NotificationUtil.send(intent, name + getString(R.string.tone_n_talk_firmware_update_available_notification));
            }
          } else {
            // Recording the time here means an up-to-date answer counts as a completed check for
            // the stored schedule.
            PreferenceHelper.instance(TNTApp.instance().context()).setLorvevelLastUpdateTime();
            // Last update version
            if (Foreground.get(TNTApp.instance().context()).isForeground()) {
              firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_latest_version));
            } else {
              sendFirmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_latest_version));
            }
          }
        } else {
          // Server error
          if (Foreground.get(TNTApp.instance().context()).isForeground()) {
            // The server's own MSG text is shown unchanged to the user.
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), msg);
          } else {
            String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
            sendFirmwareUpdateFailed(name + " " + msg);
          }
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        Logging.e("onFailure - error : " + t.getMessage());

        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
          firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog));
        } else {
          String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
          sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), name));
        }
      }
    });
  }

  /**
   * Key bytes are the UTF-8 encoding of encryptKey, cut to 16 or zero-filled; a 10-byte key leaves
   * bytes 10 to 15 zero. AES/ECB with PKCS5 padding; doFinal throws when the input length is not a
   * multiple of 16 or the padding is invalid.
   */
  private byte[] decrypt(String encryptKey, byte[] encryptData) throws Exception {
    Logging.d();
    byte[] rawKey = encryptKey.getBytes("UTF-8");
    byte[] keyBytes = new byte[16];
    System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, 16));

    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, key);
    return cipher.doFinal(encryptData);
  }

  /**
   * Base64-decodes with default flags, decrypts, then reads UTF-8; any failure is printed and
   * turned into "", which parseXML uses to detect plaintext input.
   */
  private String decryptString(String encryptString, String decryptKey) {
    Logging.d();
    String result = "";
    try {
      byte[] encryptData = Base64.decode(encryptString, 0);
      byte[] decryptData = decrypt(decryptKey, encryptData);
      result = new String(decryptData, "UTF8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Same key derivation as decrypt; PKCS5 padding always adds at least one byte, so 5 bytes of
   * input give 16 bytes of output and 16 give 32.
   */
  private byte[] encrypt(String encryptKey, byte[] data) throws Exception {
    Logging.d();
    byte[] rawKey = encryptKey.getBytes("UTF-8");
    byte[] keyBytes = new byte[16];
    System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, 16));

    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(data);
  }

  /**
   * Base64 DEFAULT flags insert line breaks every 76 characters and a trailing newline; returns ""
   * if encryption throws.
   */
  private String encryptString(String targetString, String encryptKey) {
    Logging.d();
    String result = "";
    try {
      byte[] targetData = targetString.getBytes("UTF8");
      byte[] encryptData = encrypt(encryptKey, targetData);
      result = Base64.encodeToString(encryptData, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Used for every end-of-flow dialog, including the success message from firmwareUpdated. It
   * calls clear first, so the whole flow state is reset before the one-button dialog is posted to
   * the UI thread; with no current activity or stored context it only clears.
   */
  private void firmwareUpdateFailed(String title, String message) {
    Logging.d();
    clear();
    Activity activity = TNTApp.instance().activity();
    if (activity == null || context == null) {
      return;
    }
    activity.runOnUiThread(() -> {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(title)
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton(getString(R.string.tone_n_talk_ios_ok), (dialog, id) -> dialog.dismiss());

      if (alertDialog != null) {
        alertDialog.dismiss();
        alertDialog = null;
      }
      // Only a MainActivity context can host the dialog; any other context ends with a second
      // clear and nothing shown.
      if (!(context instanceof MainActivity)) {
        clear();
        return;
      }
      MainActivity mainActivity = (MainActivity) context;
      alertDialog = builder.create();
      // Showing a dialog on a finishing activity would fail with a bad window token, so it is
      // created but not shown then.
      if (!mainActivity.isFinishing()) {
        alertDialog.show();
      }
    });
  }

  /**
   * registerReceiver with a null receiver returns the last sticky battery broadcast without
   * registering anything. Returns -1 when the context is null or either extra is missing.
   */
  private int getBatteryPercentage() {
    Logging.d();
    if (context == null) {
      return -1;
    }
    IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent intent = context.registerReceiver(null, iFilter);

    int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
    int scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

    if (level == -1 || scale == -1) {
      return -1;
    }

    // Float division then truncation: level 45 of scale 100 gives 45, level 3 of scale 5 gives 60,
    // and level 199 of scale 200 gives 99.
    return (int) (((float) level / (float) scale) * 100.0f);
  }

  public static LorvevelFirmwareUpdateManager getInstance() {
    return ourInstance;
  }

  /**
   * Reads strings through the application context, so it keeps working after removeContext nulls
   * the screen context.
   */
  private String getString(int id) {
    return TNTApp.instance().context().getString(id);
  }

  /**
   * Each tag's text is Base64 AES-decrypted. The result tag falls back to its raw text when
   * decryption yields "", so a plain "FAIL" is still recognised; on FAIL the version and URL stay
   * "" and the size stays 0.
   */
  private FirmwareInfoBean parseXML(String body) {
    Logging.d();
    if (body == null) {
      return new FirmwareInfoBean();
    }

    Log.d("xml body", body);

    Document doc = Jsoup.parse(body);
    Elements result = doc.select("result");
    Elements version = doc.select("version");
    Elements url = doc.select("url");
    Elements fileSize = doc.select("file_size");

    Log.d("xml result", result.text());
    Log.d("xml version", version.text());
    Log.d("xml url", url.text());
    Log.d("xml fileSize", fileSize.text());

    String r = "";
    String v = "";
    String u = "";
    long f = 0;

    r = decryptString(result.text(), AES128_DECRYPT_KEY);
    r = r.isEmpty() ? result.text() : r;
    if (r.equals("FAIL")) {
      return new FirmwareInfoBean(r, v, u, f);
    }

    v = decryptString(version.text(), AES128_DECRYPT_KEY);
    u = decryptString(url.text(), AES128_DECRYPT_KEY);
    try {
      // An unparsable or empty decrypted size is logged and leaves the size at 0.
      f = Long.parseLong(decryptString(fileSize.text(), AES128_DECRYPT_KEY));
    } catch (NumberFormatException e) {
      Log.e("error", e.toString());
    }

    return new FirmwareInfoBean(r, v, u, f);
  }

  /**
   * Also carries non-failure terminal messages such as the success text. clear cancels all
   * notifications first, so the notification sent afterwards is the one left standing.
   */
  private void sendFirmwareUpdateFailed(String message) {
    Logging.d();
    clear();
    NotificationUtil.send(null, message);
  }

  /**
   * Nulls the handler so a late version report cannot restart a check, swaps in a 0–100 transfer
   * dialog and an ongoing notification, then hands a configured OtaController to LorvevelModule.
   */
  private void startOTA(Context context, String bootcodePath, String imagePath) {
    Logging.d();
    handler = null;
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
    // A null number format hides the "current/max" text, leaving only the percentage.
    progressDialog.setProgressNumberFormat(null);
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }

    String message = String.format(getString(R.string.tone_n_talk_firmware_update_sending_notification), name);
    NotificationUtil.cancelProgressNotification();
    NotificationUtil.send(null, message, true);

    OtaController otaController = new OtaController(context, mOtaEventListener);
    otaController.setBootcodeFileName(bootcodePath);
    otaController.setUpdateFileName(imagePath);

    // versionMatched is static on OtaController, so it is reset before each run rather than per
    // instance.
    OtaController.versionMatched = false;
    LorvevelModule.getInstance(context).startOTA(otaController);
  }

  private final OtaResultListener mOtaEventListener = new OtaResultListener() {
    @Override
    public void OnOtaResult(boolean result, String message) {
      Logging.d();
      Log.e("OnOtaResult", message);
      // Only a foreground failure produces a dialog, which also clears the state; nothing in this
      // callback handles a background failure.
      if (!result) {
        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
          firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_failed));
        }
      }
    }

    @Override
    public void OnUpdateProgressbar(int progress) {
      Logging.d();
      if (progressDialog != null) {
        // The progress argument is ignored; each callback advances the dialog one step, and
        // ProgressBar clamps the total at the maximum of 100, while the notification mirrors the
        // dialog's value.
        progressDialog.incrementProgressBy(1);
        NotificationUtil.progress(progressDialog.getProgress(), false);
      }
    }

    @Override
    public void OnOtaStartApplyUI() {
      Logging.d();
      Log.e("OnOtaStartApplyUI", "OnOtaStartApplyUI");
      String message = getString(R.string.tone_n_talk_firmware_update_apply);
      // Needs the dialog created in startOTA to still be set, since it is used here without a null
      // check.
      progressDialog.setMessage(message);
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressNumberFormat(null);
      progressDialog.setProgressPercentFormat(null);

      String note = getString(R.string.tone_n_talk_firmware_update_apply_notification);
      NotificationUtil.cancelProgressNotification();
      NotificationUtil.send(null, note, true);
      NotificationUtil.progress(note, 0, true);

      // Switching to the apply phase makes disconnected return early and lets firmwareUpdated
      // report success.
      isStartOTA = false;
      isApplyOTA = true;
      if (timer != null) {
        timer.cancel();
      }
      // Watchdog: success in firmwareUpdated goes through clear, which cancels this timer. If 60
      // seconds pass without that, the update is reported as failed by disconnection; run executes
      // on the Timer thread, and firmwareUpdateFailed posts its dialog to the UI thread.
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          /*
           * Case of the headset data linkback failed
           */
          if (Foreground.get(TNTApp.instance().context()).isForeground()) {
            String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected), deviceName);
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
          } else {
            String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName);
            sendFirmwareUpdateFailed(message);
          }
        }
      }, 60 * 1000);

      // Apply is requested only after the watchdog is armed, so even an immediate outcome is
      // covered.
      LorvevelModule.getInstance(TNTApp.instance().context()).applyOTA();
    }
  };

  /**
   * Spaces are removed before matching, so a name with spaces inside a listed model string still
   * counts; an empty or null name is never supported.
   */
  public boolean canUseFirmwareUpdate() {
    Logging.d();
    String deviceName = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
    if (TextUtils.isEmpty(deviceName)) {
      return false;
    }

    String deviceNameNoSeparator = deviceName.replace(" ", "");
    boolean containLorvevelName = StringUtil.indexOfAny(deviceNameNoSeparator, SUPPORT_FIRMWARE_UPDATE_LORVEVEL_HEADSET);
    return containLorvevelName;
  }

  /**
   * Handles the headset battery report requested by checkStorage and disarms the flag, so each
   * request is acted on once. Phone battery below 20 wins and names the phone's Bluetooth adapter;
   * otherwise a headset below 40 fails. For example phone 15 and headset 80 fails on the phone,
   * phone 50 and headset 30 fails on the headset, and an unreadable phone level of -1 counts as
   * low.
   */
  public void checkBattery(int level) {
    Logging.d();
    Log.e("checkBattery", String.valueOf(level));
    if (!this.isBatteryCheck) {
      Log.e("checkBattery", "non check battery");
      return;
    }

    int deviceBatteryLevel = getBatteryPercentage();
    Log.e("Device Battery", String.valueOf(deviceBatteryLevel));
    this.isBatteryCheck = false;

    String message = deviceName;
    String fullMessage = getString(R.string.tone_n_talk_firmware_update_low_battery_message);
    int batteryLevel = level;

    if (deviceBatteryLevel < 20) {
      message = BluetoothAdapter.getDefaultAdapter().getName();
      batteryLevel = deviceBatteryLevel;
      fullMessage = getString(R.string.tone_n_talk_firmware_update_low_device_battery_message);
    } else if (level < 40) {
      message = deviceName;
      fullMessage = getString(R.string.tone_n_talk_firmware_update_low_battery_message);
    } else {
      // Forcing 100 lets the shared threshold test below pass when both batteries are fine.
      batteryLevel = 100;
    }

    if (batteryLevel < 40) {
      String errorMessage = String.format(fullMessage, message);
      firmwareUpdateFailed(getString(R.string.tone_n_talk_firmware_update_low_battery_title), errorMessage);
      if (Foreground.get(context).isBackground()) {
        sendFirmwareUpdateFailed(message + getString(R.string.tone_n_talk_firmware_update_low_battery_notification));
      }
      return;
    }

    // The previous manager is detached before replacement so its late callbacks cannot act on this
    // download.
    if (downloadManager != null) {
      downloadManager.removeListener();
      downloadManager = null;
    }
    downloadManager = new DownloadManager(context, new FirmwareDownloadEventListener() {
      @Override
      public void onCompleted(String bootcodePath, String imagePath) {
        Log.d("onCompleted", "downloaded");
        if (!BTCustomManager.getInstance(TNTApp.instance().context()).isConnected()) {
          return;
        }
        // Both paths null is the download manager's signal that the download stopped.
        if (bootcodePath == null && imagePath == null) {
          Logging.d("firmware download listener", "path is null");
          downloading = false;
          if (Foreground.get(TNTApp.instance().context()).isForeground()) {
            firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
          } else {
            String message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
            sendFirmwareUpdateFailed(message);
          }
          return;
        }
        Log.d("bootcode path", bootcodePath);
        Log.d("image path", imagePath);

        // The phase moves from download to transfer before startOTA, so a disconnect from here on
        // is still reported as a failed update.
        downloading = false;
        isStartOTA = true;
        startOTA(context, bootcodePath, imagePath);
        // Fire-and-forget log of the finished download; the reply is only decoded and logged.
        Call<String> call = FirmwareService.downloadEndLog(otaModelName, otaFwVersion, reqId, imageDir, imageName);

        call.enqueue(new Callback<String>() {
          @Override
          public void onResponse(Call<String> call, Response<String> response) {
            if (response.body() == null) {
              Logging.e("downloadEndLog - onResponse - empty body, code : " + response.code());
              return;
            }
            String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
            Logging.d("downloadEndLog - onResponse - decodedResponseData : " + decodedResponseData);
          }

          @Override
          public void onFailure(Call<String> call, Throwable t) {
            Logging.e("downloadEndLog - onFailure - error : " + t.getMessage());
          }
        });
      }

      @Override
      public void onCompleted(ArrayList<String> imagePath) {
      }

      @Override
      public void onProgress(int progress, int total) {
        Logging.d("firmware download listener", "progress: " + progress + ", total: " + total);
        if (progressDialog != null) {
          // The dialog bar advances one step per callback, while its text and the notification use
          // the real byte counts: 512 of 2048 bytes gives a notification value of 25.
          progressDialog.incrementProgressBy(1);
          String progressFormat = Formatter.formatFileSize(TNTApp.instance().context(), progress);
          String totalFormat = Formatter.formatFileSize(TNTApp.instance().context(), total);
          progressDialog.setProgressNumberFormat(progressFormat + " / " + totalFormat);
          NotificationUtil.progress(progress * 100 / total, false);
        }
      }

      @Override
      public void onFailed() {
        Logging.e("firmware download listener", "onFailed");
        if (Foreground.get(TNTApp.instance().context()).isForeground()) {
          firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
        } else {
          String message = deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification);
          sendFirmwareUpdateFailed(message);
        }
      }
    });

    // Spaces become underscores for the download directory, so "My Set" is stored under "My_Set".
    String dirName = deviceName.replace(" ", "_");
    String url = firmwareInfo.url;
    URL downloadURL = null;
    try {
      // A malformed URL throws here and is reported by the catch below as a stopped download.
      downloadURL = new URL(url);

      Logging.d("url: " + url);

      String message2 = String.format(getString(R.string.tone_n_talk_firmware_update_downloading), deviceName);

      progressDialog = new ProgressDialog(context);
      progressDialog.setTitle(deviceName + " " + getString(R.string.tone_n_talk_software_update));
      progressDialog.setMessage(message2);
      progressDialog.setMax(100);
      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setProgress(0);
      progressDialog.show();

      String message3 = String.format(getString(R.string.tone_n_talk_firmware_update_downloading_notification), deviceName);
      NotificationUtil.cancelProgressNotification();
      NotificationUtil.send(null, message3, true);

      // Set before the download starts so a disconnect during it is reported as a failure.
      downloading = true;

      downloadManager.Download(dirName, imageVer, downloadURL);

      // Fire-and-forget log of the download start; the reply is only decoded and logged.
      Call<String> call = FirmwareService.downloadStartLog(otaModelName, otaFwVersion, reqId, imageDir, imageName);

      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          if (response.body() == null) {
            Logging.e("downloadStartLog - onResponse - empty body, code : " + response.code());
            return;
          }
          String decodedResponseData = new String(Base64.decode(response.body(), Base64.NO_WRAP));
          Logging.d("downloadStartLog - onResponse - decodedResponseData : " + decodedResponseData);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Logging.e("downloadStartLog - onFailure - error : " + t.getMessage());
        }
      });

    } catch (Exception e) {
      e.printStackTrace();

      if (Foreground.get(TNTApp.instance().context()).isForeground()) {
        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_download_stopped));
      } else {
        sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification));
      }
    }
  }

  /**
   * Manual check entry: unsupported device, a result already held in firmwareInfo, or missing
   * permissions each end in clear. With a network it shows an indeterminate checking dialog, arms
   * a 10-second timer, and installs the handler that firmwareUpdate feeds.
   */
  public void checkFirmware(Context context) {
    Logging.d();
    if (!canUseFirmwareUpdate()) {
      clear();
      return;
    }
    // Because clear nulls firmwareInfo, a repeated call here resets and returns, and the call
    // after that starts a fresh check.
    if (firmwareInfo != null) {
      clear();
      return;
    }
    if (!RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
      clear();
      return;
    }
    this.context = context;
    // Internet connect check
    if (!NetworkManager.isNetworkConnected(context)) {
      firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_network_unavailable_dialog));
      return;
    }
    mIsManualCheck = true;
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(getString(R.string.tone_n_talk_firmware_update_check_update));
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMax(100);
    progressDialog.setProgress(0);
    progressDialog.setIndeterminate(true);
    progressDialog.setProgressNumberFormat(null);
    progressDialog.setProgressPercentFormat(null);
    // Without a MainActivity context no handler is installed, so a later firmwareUpdate finds it
    // null and drops the version.
    if (!(context instanceof MainActivity)) {
      clear();
      return;
    }
    MainActivity mainActivity = (MainActivity) context;
    if (Foreground.get(TNTApp.instance().context()).isForeground()) {
      if (!mainActivity.isFinishing()) {
        progressDialog.show();
      }
    }
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    // After 10 seconds only the dialog is dismissed; the handler stays, so a version arriving
    // later still triggers the server check.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }
    }, 10000);

    // Bound to the main looper, so version messages from firmwareUpdate are handled on the UI
    // thread whichever thread posts them.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.obj == null) {
          Logging.d("checkFirmware - msg.obj is null");
          return;
        }
        String version = msg.obj.toString();
        String v1 = "";
        Logging.d("checkFirmware - version : " + version);

        String[] vv = version.split("\\.");
        if (vv.length >= 3) {
          v1 = vv[0] + "." + vv[1];
          version = v1 + "." + vv[2];
        }
        String name = BTCustomManager.getInstance(context).getName();
        deviceName = name;
        // The model name sent to the server is the current Bluetooth name after
        // StringUtil.addHyphen.
        checkVersion(StringUtil.addHyphen(name), version);
      }
    };
  }

  /**
   * Foreground-only entry; it does nothing while an update dialog for a successful result is still
   * showing, and otherwise delegates to checkFirmware.
   */
  public void checkUpdate(Context context) {
    Logging.d();
    if (!canUseFirmwareUpdate()) {
      return;
    }
    if (!RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
      return;
    }
    this.context = context;
    if (Foreground.get(context).isForeground()) {
      if (alertDialog != null && firmwareInfo != null) {
        if (alertDialog.isShowing() && firmwareInfo.isSuccess()) {
          return;
        }
      }
      checkFirmware(context);
    }
  }

  /**
   * Resets every flag, the timer, handler, download listener, dialogs and firmwareInfo, then
   * clears the OTA module, cancels notifications, restores the caller ID and notification view
   * that the Update button turned off, and drops the keep-screen-on flag set by showUpdateInfo.
   */
  public void clear() {
    Logging.d();
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    downloading = false;
    isStartOTA = false;
    isApplyOTA = false;
    handler = null;
    deviceName = "";
    if (downloadManager != null) {
      downloadManager.removeListener();
    }
    downloadManager = null;
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    firmwareInfo = null;
    LorvevelModule.getInstance(TNTApp.instance().context()).clearOTA();
    NotificationUtil.cancelAll();
    ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(true);
    Presenter.getInstance(TNTApp.instance().context()).setNotificationView();
    if (TNTApp.instance().activity() != null && TNTApp.instance().activity() instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) TNTApp.instance().activity();
      if (!mainActivity.isFinishing()) {
        mainActivity.runOnUiThread(() -> mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
      }
    }
  }

  /**
   * Ignored during the apply phase. Otherwise it closes dialogs and notifications, reports a
   * failure only if a download or transfer was running, and resets the download state; unlike
   * clear, it leaves the timer and isApplyOTA untouched.
   */
  public void disconnected() {
    Logging.d();
    if (isApplyOTA) {
      return;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    NotificationUtil.cancelAll();
    if (downloading || isStartOTA) {
      if (Foreground.get(TNTApp.instance().context()).isForeground()) {
        String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected), deviceName);
        firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), message);
      } else {
        String message = String.format(getString(R.string.tone_n_talk_firmware_update_failed_disconnected_notification), deviceName, deviceName);
        sendFirmwareUpdateFailed(message);
      }
    }
    downloading = false;
    isStartOTA = false;
    deviceName = "";
    firmwareInfo = null;
    handler = null;
    if (downloadManager != null) {
      downloadManager.removeListener();
    }
    downloadManager = null;
  }

  /**
   * Delivers the headset's reported version to the waiting check; with no check pending it cancels
   * the timer and drops the version.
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
   * Acts only in the apply phase. The dialog helper's clear cancels the watchdog and resets
   * isApplyOTA, so a second call does nothing; in the background a notification is posted as well.
   */
  public void firmwareUpdated() {
    Logging.d();
    if (!isApplyOTA) {
      return;
    }
    String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
    firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), name + getString(R.string.tone_n_talk_firmware_update_successfully));
    if (Foreground.get(TNTApp.instance().context()).isBackground()) {
      String message = name + getString(R.string.tone_n_talk_firmware_update_successfully_notification);
      sendFirmwareUpdateFailed(message);
    }
  }

  public boolean isUpdating() {
    Logging.d();
    return (downloading || isStartOTA || isApplyOTA);
  }

  /**
   * Clears only when the same instance is passed, so a context set later by another screen stays.
   */
  public void removeContext(Context context) {
    Logging.d();
    if (this.context == context) {
      this.context = null;
    }
  }

  /**
   * Notification-only variant of checkFirmware: no dialog, and mIsManualCheck stays unset, so
   * checkVersion honours the stored preference skip. It is skipped during the apply phase, and the
   * 10-second timer removes the checking notification if no answer arrives.
   */
  public void sendAvailableFirmwareUpdate() {
    Logging.d();
    if (!canUseFirmwareUpdate()) {
      return;
    }
    if (!RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context())) {
      return;
    }
    if (isApplyOTA) {
      return;
    }
    String name = BTCustomManager.getInstance(TNTApp.instance().context()).getName();
    if (!NetworkManager.isNetworkConnected(TNTApp.instance().context())) {
      sendFirmwareUpdateFailed(String.format(getString(R.string.tone_n_talk_firmware_update_network_unavailable_notification), name));
      return;
    }

    String message = String.format(getString(R.string.tone_n_talk_firmware_update_check_update_notification), name);
    NotificationUtil.cancelAll();
    NotificationUtil.send(null, message, true);
    NotificationUtil.progress(message, 0, true);
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        NotificationUtil.cancelAll();
      }
    }, 10000);

    // Same version handling as in checkFirmware: trim to three parts, take the device name, then
    // query the server.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.obj == null) {
          Logging.d("sendAvailableFirmwareUpdate - msg.obj is null");
          return;
        }
        String version = msg.obj.toString();
        String v1 = "";
        Logging.d("sendAvailableFirmwareUpdate - version : " + version);

        String[] vv = version.split("\\.");
        if (vv.length >= 3) {
          v1 = vv[0] + "." + vv[1];
          version = v1 + "." + vv[2];
        }
        String name = BTCustomManager.getInstance(context).getName();
        deviceName = name;
        checkVersion(StringUtil.addHyphen(name), version);
      }
    };
  }

  public void setContext(Context context) {
    Logging.d();
    this.context = context;
  }

  /**
   * Nulls the handler so no second check starts. "Later" records the check time and clears
   * everything. "Update" also records it, refuses during a call, hides the notification view,
   * disables the caller ID, and continues with checkStorage. The screen is kept on while the
   * dialog is up.
   */
  public void showUpdateInfo(Context context) {
    Logging.d();
    handler = null;
    this.context = context;

    String message = getString(R.string.tone_n_talk_firmware_update_available_message_1) +
        String.format(getString(R.string.tone_n_talk_firmware_update_available_message_2), deviceName, deviceName) +
        getString(R.string.tone_n_talk_firmware_update_available_message_version) + firmwareInfo.version + "\n" +
        getString(R.string.tone_n_talk_firmware_update_available_message_size) + Formatter.formatFileSize(context, firmwareInfo.fileSize);
    String title = deviceName + " " + getString(R.string.tone_n_talk_software_update);

    // Dismissed but the reference is kept; checkBattery later replaces it with the download
    // dialog.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(getString(R.string.tone_n_talk_firmware_update_later), (dialog, id) -> {
            PreferenceHelper.instance(context).setLorvevelLastUpdateTime();
            dialog.cancel();
            clear();
            })
        .setPositiveButton(getString(R.string.tone_n_talk_firmware_update_update), (dialog, id) -> {
            PreferenceHelper.instance(context).setLorvevelLastUpdateTime();
            // The refusal goes through firmwareUpdateFailed, so state is cleared and caller ID is
            // not changed.
            if (DeviceStatusCheckUtil.getInstance(TNTApp.instance().context()).isCall()) {
              dialog.cancel();
              firmwareUpdateFailed(getString(R.string.tone_n_talk_dialog_title_note), getString(R.string.tone_n_talk_firmware_update_not_start_during_call));
              return;
            }
            dialog.dismiss();

            Presenter.getInstance(TNTApp.instance().context()).hideNotificationView();

            ConnectionManager.getInstance(TNTApp.instance().context()).setCallerID(false);
            checkStorage(context);
        });

    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    // Any other context clears the flow instead of showing the dialog.
    if (!(context instanceof MainActivity)) {
      clear();
      return;
    }
    MainActivity mainActivity = (MainActivity) context;
    alertDialog = builder.create();
    if (!mainActivity.isFinishing()) {
      mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      alertDialog.show();
    }
  }

  /**
   * The progress notification is cancelled only when a dialog was present.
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
   * The message is chosen by phase, with download taking precedence; the null check covers the
   * time before deviceName is first assigned, since clear resets it to "" rather than null. clear
   * runs in every case.
   */
  public void updateFailed() {
    Logging.d();
    if (downloading) {
      if (deviceName != null) {
        sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_download_stopped_notification));
      }
    } else if (isStartOTA || isApplyOTA) {
      if (deviceName != null) {
        sendFirmwareUpdateFailed(deviceName + getString(R.string.tone_n_talk_firmware_update_failed_notification));
      }
    }
    clear();
  }
}
