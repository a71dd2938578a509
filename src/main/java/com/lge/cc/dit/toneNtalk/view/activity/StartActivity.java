/*
 * Runs a fixed sequence of startup stages before opening MainActivity: an SDK check, removal of
 * other listed packages, copying, removing and installing a TTS package from a Downloads APK,
 * opening the store page for the Google TTS package, and setting up system TTS. runStage handles
 * the current Stage. A handler either advances through runNextStage or returns and waits for a
 * callback to call runStage again on the same stage: onActivityResult, mPackageReceiver,
 * mInstallTask or mInitListener. The sequence starts one second after onCreate. finish() does
 * nothing, so only immediateFinish closes the screen.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"javadocmethod", "javadoctype", "ConditionalExpressionNumericPromotion", "ClassFanOutComplexity", "ClassDataAbstractionCoupling"})
public class StartActivity extends BaseActivity {

    // stage of procedure
    public enum Stage {
        /**
         * Declaration order is the run order, because runNextStage moves to the constant one
         * ordinal higher, so inserting or reordering constants changes the sequence. STAGE_NONE is
         * the idle state before startRunStage, and runStage ignores it.
         */
        STAGE_NONE,
        STAGE_CHECK_SDK_VERSION,
        STAGE_CHECK_SDCARD,
        STATE_NOTICE_UNINSTALLING,
        STAGE_UNINSTALL_TONE_AND_TALK,
        STAGE_COPY_MTALK_TTS_FILE,
        STAGE_UNINSTALL_MTALK_TTS,
        STAGE_INSTALL_MTALK_TTS,
        STAGE_INSTALL_GOOGLE_TTS,
        STAGE_SET_DEFAULT_TTS,
        STAGE_START_MAIN_ACTIVITY
    }

    // if you want to change apk(other package), you should change APK_PATH and APK_FILENAME
    private static final String APK_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
    // The copy task and the version, install and delete steps all build the archive path as
    // APK_PATH + "/" + APK_FILENAME in the public Downloads directory.
    private static final String APK_FILENAME = "LGmTalkBTreader_CN.apk";

    // Static, so every instance of this activity shares it. Set true in onPause and onDestroy and
    // false in onCreate, onResume and onActivityResult; startMainActivity opens MainActivity only
    // while it is false.
    private static boolean sIsDestroyed = false;
    // True once setDefaultTts has created the TextToSpeech object, so the next setDefaultTts call
    // returns true and the stage advances. Cleared in onCreate and onResume.
    private static boolean sIsInitTTS = false;
    // request codes
    private static final int REQ_TONE_AND_TALK_UNINSTALL = 100;
    // A result for any of these three codes makes onActivityResult rerun the current stage
    // whatever the result code, so each stage method checks the package state again itself.
    private static final int REQ_MTALK_TTS_UNINSTALL = 101;

    private static final int REQ_MTALK_TTS_APK_INSTALL = 102;

    private Stage mCurrentStage = Stage.STAGE_NONE;

    // Created by setDefaultTts and queried in mInitListener for its engines and language support.
    private TextToSpeech mSystemTts;
    // Set after a successful copy so that rerunning STAGE_COPY_MTALK_TTS_FILE advances instead of
    // executing mInstallTask again; an AsyncTask instance can be executed only once.
    private boolean mMTalkTtsFileCopied = false;
    // While false, the SD card, copy, install and Google TTS stages advance without doing any
    // work, and onCreate skips its permission check. Set to false in onCreate.
    private boolean mIsChinesePackage = false;
    // Runs SystemUtil.copyFile with the Downloads path and APK name off the main thread; the
    // string parameter is ignored. On success the copy stage is rerun and now advances; on failure
    // the activity closes.
    private AsyncTask<String, Void, Boolean> mInstallTask = new AsyncTask<String, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(String... params) {
            return SystemUtil.copyFile(getApplicationContext(), APK_PATH, APK_FILENAME);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                mMTalkTtsFileCopied = true;
                runStage();
            } else {
                immediateFinish();
            }
        }
    };
    // Completes STAGE_SET_DEFAULT_TTS. On an init failure or an empty engine list, voice
    // notification is turned off and the flow moves straight to STAGE_START_MAIN_ACTIVITY.
    // Otherwise runStage reruns the stage, and setDefaultTts returns true because sIsInitTTS is
    // already set.
    private TextToSpeech.OnInitListener mInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            Logging.d("TextToSpeech-OnInitListener");
            if (status != TextToSpeech.SUCCESS) {
                Logging.w("TTS init failure");
                DisableVoiceNotification();
                runNextStage();
            } else {
                if (mSystemTts.getEngines().size() == 0) {
                    Logging.w("No available TTS engine");
                    DisableVoiceNotification();
                    runNextStage();
                } else {
                    // Only the first listed engine is checked; a non-null entry turns on both the
                    // system TTS and TTS status preferences.
                    TextToSpeech.EngineInfo ttsInstalled = mSystemTts.getEngines().get(0);

                    if (ttsInstalled != null){
                        PreferenceHelper.instance(getApplicationContext()).putIsUseSystemTTS(true);
                        PreferenceHelper.instance(getApplicationContext()).putTTSStatus(true);
                    }

                    Locale defaultLocale = Locale.getDefault();
                    if (PreferenceHelper.instance(getApplicationContext()).isUseSystemTTS()) {
                        try {

                            // An unsupported default locale only shows a toast and skips
                            // mPresenter.initTTS(); the stage stays STAGE_SET_DEFAULT_TTS and
                            // still advances through runStage below.
                            if (mSystemTts.isLanguageAvailable(defaultLocale) == mSystemTts.LANG_NOT_SUPPORTED ) {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
                                mCurrentStage = Stage.STAGE_SET_DEFAULT_TTS;
                            }else
                                mPresenter.initTTS();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runStage();
                }
            }
        }
    };

    // Stores false for both the TTS status and the read-service preference; used when no TTS
    // engine can be used.
    private void DisableVoiceNotification() {
        PreferenceHelper.instance(getApplicationContext()).putTTSStatus(false);
        PreferenceHelper.instance(getApplicationContext()).putIsReadServiceOn(false);
    }

    @Override
    protected void recordingStatusChanged(boolean recording) {
    }

    @Override
    protected void headsetConnectionChanged() {
    }

    // Resumes the flow after the store install. An added package matching google_tts_package_name
    // reruns runStage, but only while the flow waits at STAGE_INSTALL_GOOGLE_TTS, so other
    // installs cannot advance other stages.
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a data URI such as package:com.example.app, the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logging.d("Package ADDED : " + packageName);
                if (getString(R.string.google_tts_package_name).equals(packageName)) {
                    if (mCurrentStage == Stage.STAGE_INSTALL_GOOGLE_TTS) {
                        runStage();
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Logging.d("Package REMOVED : " + packageName);
            }
        }
    };

    // Prepares preferences and the headset service, then schedules the stages. In the
    // Chinese-package mode they start here only when all core permissions are already granted.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceHelper.instance(getApplicationContext()).resetActivityStatus();

        // The service is started only when it is not found among running services; from Android O
        // it is started as a foreground service.
        if (!isMyServiceRunning(HeadsetEventHandler.class)) { // check running status.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                startForegroundService(new Intent(this, HeadsetEventHandler.class));
                Logging.d("kris_test_log - StartServiceActivity - startForegroundService");
            }else{
                startService(new Intent(this, HeadsetEventHandler.class));
            }
        }

        // A stored mode past the end of ff_button_setting is clamped to the last index and written
        // back; with three entries, a stored 5 becomes 2.
        int ffButtonMode = PreferenceHelper.instance(getApplicationContext()).getFFButtonMode();
        if (ffButtonMode > getResources().getStringArray(R.array.ff_button_setting).length-1) {
            ffButtonMode = getResources().getStringArray(R.array.ff_button_setting).length - 1;
            PreferenceHelper.instance(getApplicationContext()).putFFButtonMode(ffButtonMode);
        }

        // An out-of-range rewind mode is replaced by the FF mode computed above, not clamped on
        // its own; with FF mode 1 and a stored rewind mode of 7 in a three-entry array, rewind
        // becomes 1.
        if (PreferenceHelper.instance(getApplicationContext()).getRewindButtonMode() > getResources().getStringArray(R.array.ff_button_setting).length-1) {
            PreferenceHelper.instance(getApplicationContext()).putRewindButtonMode(ffButtonMode);
        }

        // Static flags keep their values from earlier instances, so they are cleared for this run.
        sIsDestroyed = false;
        sIsInitTTS = false;

        setContentView(R.layout.activity_start);
        setCheckPermission(false);
        getWindow().setWindowAnimations(0);

        mIsChinesePackage = false;

        // Registered before the stages start so a Google TTS install during
        // STAGE_INSTALL_GOOGLE_TTS is seen; it is unregistered in onDestroy.
        registerPackageReceiver();

        boolean hasAllCorePermissions = true;
        if (mIsChinesePackage) {
            hasAllCorePermissions = RuntimePermissionUtil.hasAllCorePermissions(this);
            Logging.d("Ch version. hasAllCorePermissions=" + hasAllCorePermissions);
        }

        if (hasAllCorePermissions) {
            checkEnvironments();
        }
    }

    // Package broadcasts carry a package: data URI, so the filter must name that scheme to match;
    // only ACTION_PACKAGE_ADDED is registered.
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPackageReceiver);

        sIsDestroyed = true;
    }

    // A paused screen, for example one covered by an install or uninstall dialog, counts as
    // destroyed for startMainActivity until onResume or onActivityResult clears the flag.
    @Override
    public void onPause() {
        super.onPause();
        sIsDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        sIsDestroyed = false;
        sIsInitTTS = false;
        if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
            RuntimePermissionUtil.requestCorePermissions(StartActivity.this);
        }
    }

    // Posts startRunStage with a one-second delay on the calling thread's looper; each call
    // restarts the sequence from STAGE_CHECK_SDK_VERSION.
    private void checkEnvironments() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startRunStage();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    // Reached at the last stage. If core permissions are missing, it only requests them and
    // returns. Otherwise it queues recent SMS, opens MainActivity and closes this screen.
    private void checkPermissionAndStartActivity() {
        boolean hasAllCorePermissions = RuntimePermissionUtil.hasAllCorePermissions(this);
        Logging.d("hasAllCorePermissions=" + hasAllCorePermissions);
        if (!hasAllCorePermissions) {

            RuntimePermissionUtil.requestCorePermissions(this);
        } else {
            getLatestMessages();
            startMainActivity();
            immediateFinish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Logging.d("reqCode=" + reqCode);
        // With RESULT_OK, code 7 restarts the stages in the Chinese-package mode and otherwise
        // opens MainActivity directly. Any other result closes the screen only when core
        // permissions are still missing.
        if (reqCode == 7) {
            sIsDestroyed = false;
            if (resultCode == RESULT_OK) {
                if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
                    checkEnvironments();
                } else {
                    getLatestMessages();
                    startMainActivity();
                }
            } else { // checking permission
                boolean hasAllCorePermissions = RuntimePermissionUtil.hasAllCorePermissions(this);
                Logging.d("hasAllCorePermissions=" + hasAllCorePermissions);
                if (!hasAllCorePermissions) {
                    immediateFinish();
                }
            }
        }

        // The dialogs paused this activity and set sIsDestroyed, so it is cleared before the rerun
        // to let the final stage still open MainActivity.
        sIsDestroyed = false;
        if (reqCode == REQ_TONE_AND_TALK_UNINSTALL || reqCode == REQ_MTALK_TTS_UNINSTALL || reqCode == REQ_MTALK_TTS_APK_INSTALL) {
            runStage();
        }
    }

    // Every finish() call, including one from base classes, is ignored; the screen closes only
    // through immediateFinish.
    @Override
    public void finish() {
        // overrode to invoke an immediate finish.
        // if you want to call immediate finish, call immediateFinish().
    }

    @Override
    public void onBackPressed() {
        Logging.d("Prevent Back Press");
    }

    // The only path that really closes this activity, by calling the superclass finish().
    private void immediateFinish() {
        super.finish();
    }

    // Below API 16 a toast is shown and false is returned, which makes runStage close the
    // activity.
    private boolean checkSdkVersion() {
        if (Build.VERSION.SDK_INT < 16) {
            Toast.makeText(this, "error_unspported_sdk_version", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean checkSdCardInserted() {
        return true;
    }

    // If any listed package other than this app is installed, it advances by itself through
    // runNextStage and returns true, so runStage does not advance a second time. Otherwise it
    // returns false and runStage advances. Either way the flow moves exactly one stage.
    private boolean noticeUninstalling() {
        String[] pkgNames = getResources().getStringArray(R.array.package_names);
        for (String pkg : pkgNames) {
            if (!getPackageName().equals(pkg) && SystemUtil.isInstalled(getApplicationContext(), pkg)) {
                runNextStage();
                return true;
            }
        }
        return false;
    }

    // Opens the uninstall dialog for the first installed listed package other than this app and
    // returns false. Each rerun from onActivityResult handles the next remaining package, and the
    // method returns true when none is left. A package the user keeps brings its dialog back on
    // every rerun.
    private boolean uninstallToneAndTalk() {
        String[] pkgNames = getResources().getStringArray(R.array.package_names);
        for (String pkg : pkgNames) {
            if (!getPackageName().equals(pkg) && SystemUtil.isInstalled(getApplicationContext(), pkg)) {
                uninstallPackage(pkg, REQ_TONE_AND_TALK_UNINSTALL);
                return false;
            }
        }
        return true;
    }

    // The first call starts the copy and returns false; onPostExecute sets the flag and reruns the
    // stage, and that call returns true.
    private boolean copyMTalkTtsFile() {
        if (mMTalkTtsFileCopied) return true;
        mInstallTask.execute("");
        return false;
    }

    // Acts only on the first run. It removes the first installed of the old and new TTS packages,
    // waiting for onActivityResult each time, and returns true once neither is installed.
    private boolean uninstallMTalkTts() {
        // if app isn't new installed, dont need to remove old package.
        if (!PreferenceHelper.instance(getApplicationContext()).isFirstRun()) {
            return true;
        }

        String[] pkgNames = {getString(R.string.mtalk_tts_package_name_old), getString(R.string.mtalk_tts_package_name_new)};
        for (String pkg : pkgNames) {
            if (SystemUtil.isInstalled(getApplicationContext(), pkg)) {
                uninstallPackage(pkg, REQ_MTALK_TTS_UNINSTALL);
                return false;
            }
        }
        return true;
    }

    // The uninstall dialog's outcome comes back in onActivityResult under reqCode.
    private void uninstallPackage(String pkgName, int reqCode) {
        Logging.d("packageName=" + pkgName, ", reqCode=" + reqCode);
        Uri packageUri = Uri.parse("package:" + pkgName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivityForResult(intent, reqCode);
    }

    // Returns true when the new TTS package is missing or the APK's version code is higher. For
    // example, installed 5 with APK 6 gives true, and 6 with 6 gives false. An unreadable APK
    // gives -1, so an installed package is kept.
    private boolean isMTalkReinstallNeeded() {
        if (SystemUtil.isInstalled(getApplicationContext(), getString(R.string.mtalk_tts_package_name_new))) {
            int installedVersion = getMTalkTTSInstalledVersionCode(getApplicationContext(), getString(R.string.mtalk_tts_package_name_new));
            int updateVersion = getMTalkTTSUpdateVersionCode(getApplicationContext());
            if (updateVersion <= installedVersion) {
                return false;
            }
        }
        return true;
    }

    // If the package is not installed, starts the installer and returns false to wait for
    // REQ_MTALK_TTS_APK_INSTALL. If it is installed, deletes the copied APK and returns true only
    // when the file existed and was deleted.
    private boolean installMTalkTts() {
        String pkgName = getString(R.string.mtalk_tts_package_name_new);
        if (!SystemUtil.isInstalled(getApplicationContext(), pkgName)) {
            installAPK();
            return false;
        } else {
            // already installed: remove the copied apk file
            String rootDir = APK_PATH;
            File oleFile = new File(rootDir + "/" + APK_FILENAME);
            if (oleFile.exists()) {
                return oleFile.delete();
            }
            return false;

        }
    }

    // Returns 0 when the package is not found.
    private static int getMTalkTTSInstalledVersionCode(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // Reads the version code from the APK file without installing it; returns -1 when the file is
    // missing or cannot be parsed.
    private static int getMTalkTTSUpdateVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String updateFilePath = APK_PATH + "/" + APK_FILENAME;
        PackageInfo info = pm.getPackageArchiveInfo(updateFilePath, 0);

        if (info == null) return -1;
        return info.versionCode;
    }

    // If the Google TTS package is missing, opens its store page and returns false;
    // mPackageReceiver resumes the flow once that package is added. A failure to open the store is
    // only logged, and the stage keeps waiting.
    private boolean installGoogleTTs() {
        if (!SystemUtil.isInstalled(getApplicationContext(), getString(R.string.google_tts_package_name))) {
            try {
                String url = "market://details?id=" + getString(R.string.google_tts_package_name);
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    private void installAPK() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {

                Intent uninstallIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                File file = new File(APK_PATH + "/" + APK_FILENAME);

                Uri apk_uri = FileProvider.getUriForFile(this, getPackageName()+".provider", file);

                uninstallIntent.setDataAndType(apk_uri,"application/vnd.android.package-archive");
                uninstallIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(uninstallIntent, REQ_MTALK_TTS_APK_INSTALL);
            } catch (Exception e) {
                e.printStackTrace();
                finishAffinity();
            }
        } else {
            File file = new File(APK_PATH + "/" + APK_FILENAME);
            final Intent uninstallIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            uninstallIntent.setData(Uri.fromFile(file));

            startActivityForResult(uninstallIntent,REQ_MTALK_TTS_APK_INSTALL);
        }
    }

    // The first call creates the engine and returns false so the stage waits for mInitListener;
    // the next call returns true.
    private boolean setDefaultTts() {
        if (!sIsInitTTS) {
            mSystemTts = new TextToSpeech(getApplicationContext(), mInitListener);
            sIsInitTTS = true;
            return false;
        }
        return true;
    }

    // Pushes each recent SMS text into the TTS queue preference under the sms key, in list order.
    private void getLatestMessages() {
        // put latest SMS to the TTS queue
        ArrayList<String> recentMessages = AddressUtil.latestSMSMessages(getApplicationContext());
        if (recentMessages.size() == 0) return;
        for (String msg : recentMessages) {
            PreferenceHelper.instance(getApplicationContext()).pushTTSQueue("sms", msg);
        }
    }

    // MainActivity is not opened while the screen is paused or destroyed, but this screen closes
    // either way.
    private void startMainActivity() {
        if (!sIsDestroyed) {
            ActivityStarter starter = new ActivityStarter(this, MainActivity.class);
            starter.start();
        } else {
            Logging.d("Start Activity is Destroyed. Main Activity will not show.");
        }
        immediateFinish();
    }

    // Compares the class name against every running service's class name; returns false if the
    // list is null.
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

    // A case that breaks falls through to runNextStage, while a case that returns waits for a
    // callback to call runStage on the same stage. Stages that pass at once chain recursively
    // within one call.
    public void runStage() {
        Logging.d("currentStage=[" + mCurrentStage.ordinal() + "] " + mCurrentStage);
        switch (mCurrentStage) {
            case STATE_NOTICE_UNINSTALLING:
                if (noticeUninstalling()) return;
                break;
            case STAGE_CHECK_SDK_VERSION:
                if (!checkSdkVersion()) {
                    immediateFinish();
                    return;
                }
                break;
            case STAGE_CHECK_SDCARD:
                if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
                    if (!checkSdCardInserted()) {
                        immediateFinish();
                        return;
                    }
                }
                break;
            case STAGE_UNINSTALL_TONE_AND_TALK:
                if (!uninstallToneAndTalk()) return;
                break;
            case STAGE_COPY_MTALK_TTS_FILE:
                if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
                    if (!copyMTalkTtsFile()) return;
                }
                break;
            case STAGE_UNINSTALL_MTALK_TTS:
                if (mIsChinesePackage && !isMTalkReinstallNeeded())
                    break;
                if (!uninstallMTalkTts()) return;
                break;
            case STAGE_INSTALL_MTALK_TTS:
                if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
                    if (!isMTalkReinstallNeeded())
                        break;
                    if (!installMTalkTts()) return;
                }
                break;
            case STAGE_INSTALL_GOOGLE_TTS:
                if (mIsChinesePackage) {    // mTalk Reader apk is a Chinese version.
                    if (!installGoogleTTs()) return;
                }
                break;
            case STAGE_SET_DEFAULT_TTS:
                if (!setDefaultTts()) return;
                break;
            case STAGE_START_MAIN_ACTIVITY:
                checkPermissionAndStartActivity();
                return;
            default:
                return;
        }

        runNextStage();
    }

    // Steps to the constant one ordinal higher and runs it; for example, STAGE_CHECK_SDCARD (2)
    // becomes STATE_NOTICE_UNINSTALLING (3). The last constant's case returns without calling
    // this.
    private void runNextStage() {

        mCurrentStage = Stage.values()[mCurrentStage.ordinal() + 1];
        runStage();
    }

    // Called from checkEnvironments; it always restarts at STAGE_CHECK_SDK_VERSION, skipping
    // STAGE_NONE.
    public void startRunStage() {
        mCurrentStage = Stage.STAGE_CHECK_SDK_VERSION;
        runStage();
    }
}
