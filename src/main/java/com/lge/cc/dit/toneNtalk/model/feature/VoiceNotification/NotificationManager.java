/*
 * Turns incoming notifications, SMS and MMS into spoken sentences on a connected Bluetooth
 * headset. There are two notification entry points: setNotificationMessageAfterJBMR2 takes a
 * StatusBarNotification and setNotificationMessageBeforeJBMR2 takes an AccessibilityEvent, while
 * ReadSMS and ReadMMS take messages. Each path filters by the per-app read list
 * (checkReadPackage), drops repeats using the last-notification record and the static sPrev*
 * fields, and may vibrate. It then builds a sentence with makeTTSMsg, which also stores it in the
 * preference TTS queue. readMessage applies screen, recording and headset checks and posts a
 * SpeakMessage after the vibration pause; that runnable either beeps or speaks.
 */
package com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.AppsBean;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.utils.tts.OnTTSCompleteListener;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 메시지를 확인해 tts로 읽어주는 클래스.
 */

public class NotificationManager {
    /**
     * Created lazily by the first getInstance call, so the context passed on every later call is
     * ignored.
     */
    private static NotificationManager sInstance = null;
    /**
     * Holds the application context of whichever context reached the constructor first, so the
     * singleton never keeps an Activity alive.
     */
    private Context mContext = null;
    /**
     * Bound to the looper of the thread that first calls getInstance; SpeakMessage runnables run
     * on that thread.
     */
    private Handler mHandler = null;
    /**
     * Last notification seen on the StatusBarNotification path, used for the 1-second duplicate
     * test; it is created on the first notification.
     */
    private NotificationInfo mLastNotificationInfo = null;
    /**
     * Gate for one package on the accessibility path: set false when a message is accepted and set
     * back to true by a runnable 500 ms later, so further events in that window are dropped.
     */
    private boolean canReceiveKKOTalk = true;

    /**
     * Extra text of the previous notification, for the 500 ms containment test; it can be assigned
     * null, which is why it is reset to "" before use.
     */
    private static String sPrevExtraText = "";
    private static String sPrevTickerText = "";
    private static String sPrevPackageName = "";
    /**
     * Text of the last accessibility event for the single-package check, with commas and colons
     * already removed.
     */
    private static String sPrevMsg = "";
    /**
     * Shared by both notification paths: the status-bar path compares against it with a 500 ms
     * window, the accessibility path with 1000 ms, and each overwrites it.
     */
    private static long sPrevMsgTime;

    /**
     * Only read in this class: notifications from the own app, the "android" package or the
     * default SMS app are skipped when they arrive within 2000 ms after this time.
     */
    public static long messageReceivedTime;


    /**
     * Posted to mHandler after the vibration pause; the beep-only preference is read when the
     * runnable runs, not when it is posted.
     */
    private class SpeakMessage implements Runnable {
        private String mMessage;
        SpeakMessage(String msg) {
            this.mMessage = msg;
        }
        @Override
        public void run() {
            if (PreferenceHelper.instance(mContext).isBeepOnly()) {
                beep();
            } else {
                speak(mMessage);
            }
        }
    }

    /**
     * Fingerprint of one notification (time, package and three texts), compared by
     * isSameNotification to drop quick repeats.
     */
    public class NotificationInfo {
        /**
         * Two notifications count as the same only if they arrive less than this many milliseconds
         * apart.
         */
        static final int SAME_NOTIFICATION_MIN_TIME_INTERVAL = 1000; // millisecond
        public long mTime = 0;
        public String mPackageName = null;
        public String mTickerText = null;
        public String mExtraText = null;
        public String mForceText = null;
        /**
         * Returns true only when less than 1000 ms have passed since mTime, the packages are
         * equal, and ticker, extra and force texts each match, where null matches only null.
         * Example: mTime 5000, time 5800, same package, both tickers null, both extras "hi", both
         * force texts null gives true; at time 6000 the gap of 1000 is not below the limit, so it
         * gives false.
         */
        public boolean isSameNotification(long time, String packageName, String tickerText, String extraText, String forceText) {
            if (time - mTime < SAME_NOTIFICATION_MIN_TIME_INTERVAL) {
                // A fresh record has no package yet, so it never matches.
                if (mPackageName == null)
                    return false;
                if (packageName == null)
                    return false;
                if (!mPackageName.equals(packageName))
                    return false;
                // Null-safe equality: a stored null accepts only a null argument, and a stored
                // value needs an equal argument.
                if (mTickerText != null) {
                    if (!mTickerText.equals(tickerText)) {
                        Logging.d("mTickerText:"+mTickerText+", tickerText:"+tickerText);
                        return false;
                    }
                }else {
                    if (tickerText != null)
                        return false;
                }
                if (mExtraText != null) {
                    if (!mExtraText.equals(extraText))
                        return false;
                }else {
                    if (extraText != null)
                        return false;
                }
                if (mForceText != null) {
                    if (!mForceText.equals(forceText))
                        return false;
                }else {
                    if (forceText != null)
                        return false;
                }
                return true;
            }
            return false;
        }
        /**
         * Overwrites all five fields; the caller also does this on a duplicate, so a chain of
         * repeats each under 1 s apart keeps extending the window.
         */
        public void setNotiInfo(long time, String packageName, String tickerText, String extraText, String forceText) {
            mTime = time;
            mPackageName = packageName;
            mTickerText = tickerText;
            mExtraText = extraText;
            mForceText = forceText;
        }

        @Override
        public String toString() {
            return "NotificationInfo{" +
                    "mTime=" + mTime +
                    ", mPackageName='" + mPackageName + '\'' +
                    ", mTickerText='" + mTickerText + '\'' +
                    ", mExtraText='" + mExtraText + '\'' +
                    ", mForceText='" + mForceText + '\'' +
                    '}';
        }
    }

    /**
     * Returns the single shared instance and creates it on the first call.
     */
    public static NotificationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationManager(context);
        }
        return sInstance;
    }

    /**
     * The Handler created here uses the calling thread's looper, so the first caller must be a
     * thread that has one.
     */
    private NotificationManager(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler();
    }

    /**
     * Parses the MMS 6000 ms after the call on a new Handler tied to the calling thread's looper,
     * then hands the text to readMMS.
     */
    public void ReadMMS(final Context context) {
        Runnable r = new Runnable() {
            public void run() {
                String msg = MMSMessageManager.parseMMS(context);
                readMMS(context, msg);
            }
        };
        Handler h = new Handler();
        h.postDelayed(r, 6000L);
    }
    /**
     * Reads an SMS for the default SMS app, taken from the secure setting
     * "sms_default_application" and falling back to "com.android.mms" when that is empty. It
     * vibrates only when the vibrate service is on, and reads only when that package is enabled in
     * the read list.
     */
    public void ReadSMS(Context context, Intent intent) {
        String msg = SMSMessageManager.getMessage(context, intent);
        if (msg.isEmpty())
            return;
        String smsApp = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");

        if (TextUtils.isEmpty(smsApp)) {
            smsApp = "com.android.mms";
        }

        if (PreferenceHelper.instance(context).isVibrateServiceOn()) {
            vibrateMessage(smsApp);
        }
        if (checkReadPackage(context, smsApp))
            readMessage(context, msg);
    }

    // Vibrate
    private void vibrateMessage(String packageName) {

        // Vibrates only when the package is enabled in the vibrate list and the vibrate service is
        // on; the count comes from preferences, and a stored 0 is turned into 1.
        if (getIsVibrateChecked(packageName)) {
            int vibrateMsg = PreferenceHelper.instance(mContext).vibrateMessenger();
            // 설정값이 0 이면 1 로 진동
            vibrateMsg = (vibrateMsg == 0 ? 1 : vibrateMsg);
            boolean isReadServiceOn = PreferenceHelper.instance(mContext).isVibrateServiceOn();
            if (isReadServiceOn) {
                ConnectionManager.getInstance(mContext).vibrate(vibrateMsg);
            }
        }
    }

    /**
     * Scans the vibrate list for the first entry with an equal package name; Boolean.parseBoolean
     * makes the result true only for "true" in any letter case, and a package missing from the
     * list gives false.
     */
    private boolean getIsVibrateChecked(String packageName) {
        boolean isChecked = false;

        ArrayList<AppsBean> apps = PreferenceHelper.instance(mContext).getVibrateApps();
        for(int i=0; i<apps.size(); i++){
            if(apps.get(i).getPackageName().equals(packageName)){
                isChecked = Boolean.parseBoolean(apps.get(i).getIsCheck());
                break;
            }
        }
        return isChecked;
    }

    /**
     * Pushes the raw MMS text to the TTS queue under the label "SMS/MMS" before any filtering, so
     * it is stored even when it is not spoken. vibrateMessage checks the vibrate-service
     * preference itself.
     */
    private void readMMS(Context context, String msg) {
        PreferenceHelper.instance(mContext).pushTTSQueue("SMS/MMS", msg);
        String smsApp = Settings.Secure.getString(mContext.getContentResolver(), "sms_default_application");

        if (TextUtils.isEmpty(smsApp)) {
            smsApp = "com.android.mms";
        }

        vibrateMessage(smsApp);

        if (checkReadPackage(context, smsApp))
            readMessage(context, msg);
    }

    /**
     * Returns quietly when the screen rule, an empty message or an active recording forbids
     * reading. Otherwise it asks whether the headset is connected and, on state 1, posts
     * SpeakMessage after the pause_term_after_vibrate delay so that speech comes after any
     * vibration. speak() checks the headset a second time when it runs.
     */
    private void readMessage(Context context, final String ttsMsg) {
        if (checkReadMessage() == false) return;
        if (StringUtil.checkString(ttsMsg) == false) return;
        if (Presenter.getInstance(context).isRecording()) return;

        Presenter.getInstance(context).isHeadsetConnected(context
                , new OnCheckBluetoothHeadsetConnectionStatusListener() {
                    @Override
                    public void onCheckHeadsetConnectionState(int profile, int connectState, boolean devicePairedBefore
                            , String devicePairedName, String deviceMacAddress) {
                        if (connectState == 1) {
                            SpeakMessage speakMessage = new SpeakMessage(ttsMsg);
                            mHandler.postDelayed(speakMessage
                                    , mContext.getResources().getInteger(R.integer.pause_term_after_vibrate));

                        }
                    }
                });
    }

    /**
     * Returns false only when the read-when-display-off preference is on and the screen is on;
     * every other combination allows reading.
     */
    private boolean checkReadMessage() {
        boolean isReadWhenDisplayOff = PreferenceHelper.instance(mContext).isReadWhenDisplayOff();
        Logging.d("isReadWhenDisplayOff():" + isReadWhenDisplayOff);
        boolean isScreenOn = SystemUtil.isScreenOn(mContext);
        Logging.d("isScreenOn():" + isScreenOn);

        if (!isReadWhenDisplayOff) return true;// 스크린이 켜짐 상태에서도 읽기 설정일경우 true
        if (!isScreenOn) return true; // 스크린이 꺼져 있을경우 true
        return false;
    }

    /**
     * Skips during a call or when the read service is off. It checks the headset again at speaking
     * time, because the connection may have changed during the posted delay.
     */
    private void speak(final String msg) {
        if (DeviceStatusCheckUtil.getInstance(mContext).isCall())
            return ;
        if(!PreferenceHelper.instance(mContext).isReadServiceOn())
            return ;
        ConnectionManager.getInstance(mContext).isHeadsetConnected(mContext
                , new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int profile, int connectState, boolean devicePairedBefore
                    , String devicePairedName, String deviceMacAddress) {
                if (connectState == 1) {
                    TTS.getInstance(mContext).speak(msg);
                }
            }
        });
    }

    // SNS 앱 package 인지 확인하는 부분.
    public static boolean isFromSNS(String packageName) {

        // Uses contains rather than equals, so any package whose name includes one of the nine
        // listed ids also counts as a match.
        boolean bIsFromSNS = false;

        if (packageName.contains("com.facebook.katana"))
            bIsFromSNS = true;
        else if (packageName.contains("com.twitter.android"))
            bIsFromSNS = true;
        else if (packageName.contains("com.path"))
            bIsFromSNS = true;
        else if (packageName.contains("com.snapchat.android"))
            bIsFromSNS = true;
        else if (packageName.contains("kr.co.vcnc.android.couple"))
            bIsFromSNS = true;
        else if(packageName.contains("com.kakao.story"))
            bIsFromSNS = true;
        else if(packageName.contains("com.instagram.android"))
            bIsFromSNS = true;
        else if(packageName.contains("com.nhn.android.band"))
            bIsFromSNS = true;
        else if(packageName.contains("com.sina.weibo"))
            bIsFromSNS = true;

        return bIsFromSNS;
    }


    /**
     * Runs a status-bar notification through several gates in turn: a pause after SMS, the read
     * list, the 1 s fingerprint test, per-package silence rules, the vibrate setting, the 500 ms
     * containment test and the empty-text checks. It then picks the text to read, formats it with
     * makeTTSMsg and passes it to readMessage. Each early return leaves the state updated up to
     * that point.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setNotificationMessageAfterJBMR2(Context context, StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

        // 기본 패키지의 알림이고 메시지 수신 직후라면 무시
        if ((!checkDefaultPackageAfterJBMR2(context, packageName))) {
            // Packages failing the default check (own app, "android", default SMS app) are dropped
            // only within 2000 ms of messageReceivedTime; later they continue to the read-list
            // check.
            long now = System.currentTimeMillis();
            if (now - messageReceivedTime <= 2000) {
                Logging.d("robin_test_log - setNotificationMessageAfterJBMR2 - return");
                return ;
            }
        }

        if (!checkReadPackage(context, packageName)) {
            return;
        }

        // The ticker stays null, never "", when the notification has no ticker text.
        CharSequence tickerTextChar = sbn.getNotification().tickerText;
        String tickerText = null;
        if (!TextUtils.isEmpty(tickerTextChar)) {
            tickerText = tickerTextChar.toString();
        }

        // Text pulled out of the content view by reflection; any failure leaves it null.
        String forceText = null;
        try {
            forceText = getText(sbn);
        }catch (Exception e) {
            e.printStackTrace();
        }

        String extraText = null;

        // The extras bundle is only read on API 19 and later; on older versions extraText stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CharSequence extraCS = sbn.getNotification().extras.getCharSequence("android.text");
            if (!TextUtils.isEmpty(extraCS)) {
                extraText = extraCS.toString();
            }
        }

        if(sbn.getNotification().sound!=null){
            Uri URISound = sbn.getNotification().sound;

        }

        long now = System.currentTimeMillis();

        // On the very first notification the record is only created and filled, with no
        // comparison.
        if (mLastNotificationInfo == null) {
            mLastNotificationInfo = new NotificationInfo();
        }else {
            // A duplicate still refreshes the stored time before returning, which moves the
            // 1-second window forward.
            if (mLastNotificationInfo.isSameNotification(now, packageName, tickerText, extraText, forceText)) {
                mLastNotificationInfo.setNotiInfo(now, packageName, tickerText, extraText, forceText);
                Logging.d("    >>>>>>>>>> Recv Same Notification.");
                return;
            }
        }
        mLastNotificationInfo.setNotiInfo(now, packageName, tickerText, extraText, forceText);


        // for kakaotalk, don't read silence msg
        if (packageName.equals("com.kakao.talk")) {
            // For this package an empty ticker counts as a silent message and is not read.
            if (TextUtils.isEmpty(tickerText)) {
                Logging.d("[kakao.talk] ignore silence msg");
                return;
            }
            // On API 26 and later, notifications on the channel id compared here are also treated
            // as silent.
            if(android.os.Build.VERSION.SDK_INT >= 26){
                if(sbn.getNotification().getChannelId().equals("quiet_new_message")){
                    Logging.d("[kakao.talk] ignore silence msg");
                    return ;
                }

            }
        }

        // For these four packages the ticker is rebuilt from ticker plus extra by makeFullTextMsg,
        // so the later choice of text reads the merged form.
        if (packageName.equals("com.facebook.orca")
                || packageName.equals("com.kakao.talk")
                || packageName.equals("jp.naver.line.android")
                || packageName.equals("com.skype.raider")
                ) {
            tickerText = makeFullTextMsg(tickerText, extraText, packageName);
        }

        if (TextUtils.isEmpty(packageName)) {
            return ;
        }

        // Vibration happens here, before the duplicate and empty-text checks below, so a
        // notification can vibrate and still not be spoken.
        if (PreferenceHelper.instance(context).isVibrateServiceOn()) {
            vibrateMessage(packageName);
        }

        if(packageName.equals("com.kakao.talk")){
            // Nothing to read for this package when both texts are missing.
            if(tickerText == null && extraText == null){
                Logging.d("[kakao.talk]ticker && extra null");
                return ;
            }
        }
        /**
         * Telegram 에서 tickerText 가 null 로 오면 읽을 것이 없으므로 별도 처리함.
         */
        if(packageName.equals("org.telegram.messenger")){
            // For this package a missing ticker means there is nothing to read; otherwise the
            // ticker replaces extraText for the later tests.
            if(tickerText == null){
                Logging.d("[kakao.talk]ticker && extra null");
                return ;
            }else{
                extraText = tickerText;
            }
        }

        // The previous texts may have been stored as null, and the replace calls below need
        // non-null strings.
        if(sPrevExtraText == null) sPrevExtraText = "";
        if(sPrevTickerText == null) sPrevTickerText = "";
        boolean isSameMsg = false;
        boolean isSameTickerText = false;
        // Within 500 ms of a notification from the same package, the shorter text (colons removed)
        // counts as the same message if it occurs inside the longer one. Example: previous extra
        // "Sam: hello" and new extra "Sam: hello again" give big "Sam hello again" and small "Sam
        // hello", so isSameMsg is true. An empty previous text is contained in any string and also
        // counts as the same.
        if (sPrevPackageName.equals(packageName) && System.currentTimeMillis() - sPrevMsgTime < 500) {
            if (!TextUtils.isEmpty(extraText)) {
                String bigStr = null;
                String smallStr = null;
                if (extraText.length() > sPrevExtraText.length()) {
                    bigStr = extraText.replace(":", "");
                    smallStr = sPrevExtraText.replace(":", "");
                } else {
                    bigStr = sPrevExtraText.replace(":", "");
                    smallStr = extraText.replace(":", "");
                }
                isSameMsg = bigStr.contains(smallStr);
                Logging.d("prevTicker: " + sPrevTickerText);
                // The ticker comparison only runs in the extra-text branch and is only used for
                // the one package that needs both texts to match.
                if (tickerText != null)
                    isSameTickerText = sPrevTickerText.contains(tickerText);
            } else if (!TextUtils.isEmpty(tickerText)) {
                String bigStr = null;
                String smallStr = null;
                if (tickerText.length() > sPrevTickerText.length()) {
                    bigStr = tickerText.replace(":", "");
                    smallStr = sPrevTickerText.replace(":", "");
                } else {
                    bigStr = sPrevTickerText.replace(":", "");
                    smallStr = tickerText.replace(":", "");
                }
                isSameMsg = bigStr.contains(smallStr);
            }
        }

        // The previous state is updated before the repeat decision, so a dropped repeat also
        // refreshes the time and texts used for the next comparison.
        sPrevPackageName = packageName;
        sPrevExtraText = extraText;
        sPrevTickerText = tickerText;
        sPrevMsgTime = System.currentTimeMillis();

        // For one package a repeat is dropped only when the ticker also matches; for every other
        // package a matching text alone is enough to drop it.
        if (isSameMsg) {
            if (packageName.equals("Uxpp.UC") && isSameTickerText) {
                Logging.d("Same Nateon Msg Came, extra=" + extraText + ", tickerText=" + tickerText);
                return;
            } else if (!packageName.equals("Uxpp.UC")) {
                Logging.d("Same Msg Came, extra=" + extraText + ", tickertext=" + tickerText);
                return;
            }
        }

        // With no extra text the ticker is used instead; with neither text the notification is
        // skipped.
        if (TextUtils.isEmpty(extraText)) {
            if (!TextUtils.isEmpty(tickerText)) {
                extraText = tickerText;
            } else {
                return;
            }
        }

        // Three packages read the extra text; every other package, including those in the two
        // middle branches, reads the ticker.
        String maybeFWT =null;
        if (packageName.equals("com.nhn.android.band")
                || packageName.equals("com.kakao.story")
                || packageName.equals("kr.co.vcnc.android.couple")) {
            maybeFWT = extraText;
        } else if (packageName.equals("com.bbm")
                || packageName.equals("com.kakao.talk")
                ) {
            maybeFWT = tickerText;
        }else if(packageName.equals("org.telegram.messenger")){
            maybeFWT = tickerText;
        }else {
            maybeFWT = tickerText;
        }

        // If the chosen text is empty, fall back to the extra text and then to the ticker;
        // extraText is non-empty at this point, so the first fallback always applies.
        if (TextUtils.isEmpty(maybeFWT)) {
            if (!TextUtils.isEmpty(extraText)) {
                maybeFWT = extraText;
            }else if(!TextUtils.isEmpty(tickerText)){
                maybeFWT = tickerText;
            }
        }

        // makeTTSMsg checks the read list again and stores the sentence in the TTS queue before
        // readMessage applies the speaking checks.
        String ttsMsg = makeTTSMsg(context, packageName, maybeFWT);

        readMessage(context, ttsMsg);
    }

    /**
     * Merges ticker and extra text. An empty ticker returns "" and an empty extra returns the
     * ticker unchanged; one package keeps the first ticker line and appends the message body, and
     * all others keep the ticker up to its first colon and append the extra text.
     */
    private static String makeFullTextMsg(String tickerText, String extraText, String packageName) {
        if (TextUtils.isEmpty(tickerText)) return "";
        if (!TextUtils.isEmpty(extraText)) {
            /**
             * 스카이프는 ticker 의 첫 줄 뒤에 extra 의 메시지 본문만 붙인다.
             */
            if("com.skype.raider".equals(packageName) && !TextUtils.isEmpty(extraText)){
                try{
                    if(tickerText.contains("\n")){
                        int lineBreakIndex = tickerText.indexOf("\n");
                        if(lineBreakIndex>=0){
                            String real_msg = "";
                            // extra 앞에 ticker 에 있는 이름이 붙어 있으면 제거
                            if(extraText.contains(":") && tickerText.contains(extraText.substring(0,extraText.indexOf(":")))){
                                real_msg = extraText.substring(extraText.indexOf(":")+1);
                            }else{
                                real_msg = extraText;
                            }
                            ;
                            tickerText = tickerText.substring(0,lineBreakIndex+1) + real_msg;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                // Example: ticker "Sender: hi" and extra "hi there" give "Sender:hi there"; a
                // ticker without a colon is returned unchanged.
                int indexKakaoMsg = tickerText.indexOf(":");
                if (indexKakaoMsg >= 0) {
                    tickerText = tickerText.substring(0, indexKakaoMsg + 1);
                    tickerText += extraText;
                }
            }

        }
        return tickerText;
    }

    /**
     * Reads the content view's private action list by reflection and returns the value of the last
     * action whose type field is 10, with "" for an empty value. It returns null with no content
     * view or when nothing matches. getDeclaredFields sees only fields declared on the action's
     * own class, not inherited ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String getText(StatusBarNotification notification) {
        try {
            RemoteViews views = notification.getNotification().contentView;
            if (views == null)
                return null;
            Class secretClass = views.getClass();
            String text = null;
            try {
                Field[] outerFields = secretClass.getDeclaredFields();
                for (int i = 0; i < outerFields.length; i++) {
                    if (!outerFields[i].getName().equals("mActions"))
                        continue;

                    outerFields[i].setAccessible(true);

                    ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                            .get(views);
                    for (Object action : actions) {
                        Field innerFields[] = action.getClass()
                                .getDeclaredFields();
                        Object value = null;
                        Integer type = null;

                        for (Field field : innerFields) {
                            field.setAccessible(true);
                            if (field.getName().equals("value")) {
                                value = field.get(action);
                            } else if (field.getName().equals("type")) {
                                type = field.getInt(action);
                            }
                        }
                        if (type != null && type == 10) {
                            if (value != null && !value.toString().isEmpty())
                                text = value.toString();
                            else
                                text = "";
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the read list by exact package name; the first match decides, and an empty or
     * missing package gives false.
     */
    public boolean checkReadPackage(Context context, String packageName) {
        boolean retVal = false;
        if(TextUtils.isEmpty(packageName))
            return false;

        ArrayList<AppsBean> apps = PreferenceHelper.instance(context).getReadApps();
        for(int i=0; i<apps.size(); i++){
            if(apps.get(i).getPackageName().equals(packageName)){
                retVal = Boolean.parseBoolean(apps.get(i).getIsCheck());
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the value of the second action whose type is 9 or 10; with fewer than two such
     * actions, a parcel that is not a Notification, or any exception, it returns null. A null
     * content view throws inside the outer try and also ends in null.
     */
    private String getText(AccessibilityEvent event) {
        try {
            Parcelable localParcelable = event.getParcelableData();
            int secondStringCount = 0;
            if((localParcelable instanceof  Notification)){

                Notification localNotification = (Notification)localParcelable;
                RemoteViews contentView = localNotification.contentView;
                Class secretClass = contentView.getClass();

                try {
                    Field[] outerFields = secretClass.getDeclaredFields();
                    for (int i = 0; i < outerFields.length; i++) {
                        if (!outerFields[i].getName().equals("mActions"))
                            continue;

                        outerFields[i].setAccessible(true);

                        ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                                .get(contentView);
                        for (Object action : actions) {
                            Field innerFields[] = action.getClass()
                                    .getDeclaredFields();
                            Object value = null;
                            Integer type = null;

                            for (Field field : innerFields) {
                                field.setAccessible(true);

                                if (field.getName().equals("value")) {
                                    value = field.get(action);
                                } else if (field.getName().equals("type")) {
                                    type = field.getInt(action);
                                }
                            }

                            // 두 번째 텍스트 action 의 값을 사용
                            if (type != null
                                    && (type == 9 || type == 10)) {
                                secondStringCount++;
                                if(secondStringCount == 2){
                                    return value.toString();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles an accessibility event from the given package. It skips empty packages, the own app
     * and the default SMS app, and applies a repeat filter for one package. It vibrates if
     * enabled, extracts text, formats it and reads it only if that package is enabled.
     */
    public void setNotificationMessageBeforeJBMR2(Context context, AccessibilityEvent event) {
        if(TextUtils.isEmpty(event.getPackageName())) {
            Logging.d("event.getPackageName() is null");
            return;
        }
        String packageName = event.getPackageName().toString();


        if (!checkDefaultPackageBeforeJBMR2(context, packageName))
            return;

        if(packageName.equals("com.kakao.talk")){
            if(event.getText() == null){
                Logging.d("event.getText() is null");
                return ;
            }
            // getText() is a List of CharSequence, so toString gives a bracketed list such as "[a,
            // b]"; commas and colons are removed before comparing.
            String msg = event.getText().toString();
            msg = msg.replace(",", "");
            msg = msg.replace(":", "");
            boolean isSameMsg = false;
            // An equal normalized text within 1000 ms of the previous one counts as a repeat;
            // sPrevMsg and the time are updated even when the event is dropped.
            if (System.currentTimeMillis() - sPrevMsgTime < 1000) {
                if (msg.equals(sPrevMsg)) {
                    isSameMsg = true;
                }
            }
            sPrevMsg = msg;
            sPrevMsgTime = System.currentTimeMillis();
            if (canReceiveKKOTalk && !isSameMsg) {
                // A text that holds only list brackets or spaces has nothing to read.
                if(event.getText() == null||TextUtils.isEmpty(event.getText().toString().replace("[", "").replace("]", "").trim())){
                    return ;
                }
                canReceiveKKOTalk = false;
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        canReceiveKKOTalk = true;
                    }
                }, 500L);
            }else{
                return ;
            }
        }


        // Vibration comes before text extraction, so an event with no readable text can still
        // vibrate.
        if (PreferenceHelper.instance(context).isVibrateServiceOn()) {
            vibrateMessage(packageName);
        }


        String msg;
        // Three packages always take the text from the notification's content view; others use the
        // event text and fall back to the content view when only brackets remain.
        if (packageName.equals("com.nhn.android.band")
                || packageName.equals("com.kakao.story")
                || packageName.equals("kr.co.vcnc.android.couple")) {
            msg = getText(event);
        }
        else {
            msg = event.getText().toString();
            if(TextUtils.isEmpty(msg.replace("[", "").replace("]", "").trim())){
                msg = getText(event);
            }

        }

        // makeTTSMsg already returns null for packages not in the read list, so the read-list
        // check here only repeats that rule.
        if (StringUtil.checkString(msg)) {
            String ttsMsg = makeTTSMsg(context, packageName, msg);

            if (StringUtil.checkString(ttsMsg) && checkReadPackage(context, packageName)) {
                readMessage(context, ttsMsg);
            } else
                return;
        } else
            return;
    }

    /**
     * False for the own app, the platform "android" package and the default SMS app; those are the
     * packages that messageReceivedTime can silence.
     */
    private boolean checkDefaultPackageAfterJBMR2(Context context, String packageName) {
        boolean retVal = true;
        if (context.getPackageName().equals(packageName) || "android".equals(packageName)) { // "android" package's notification.
            retVal = false;
        } else {
            Logging.d(">>>>>>>>>> packageName=" + packageName);
            if (SystemUtil.isDefaultSmsApp(mContext, packageName)) {
                Logging.d("  Ignore default SMS app: " + packageName);
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Same rule as the post-JBMR2 check except that "android" is not excluded and an empty package
     * gives false.
     */
    private boolean checkDefaultPackageBeforeJBMR2(Context context, String packageName) {
        boolean retVal = true;
        if (TextUtils.isEmpty(packageName)) {
            retVal = false;
        } else {
            if (context.getPackageName().equals(packageName)) {
                retVal = false;
            } else {
                if (SystemUtil.isDefaultSmsApp(context, packageName)) {
                    Logging.d("  Ignore default SMS app: " + packageName);
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    // 문자열을 받아서 어떤앱에서 보낸 msg인지에 대한 문장을 만들어 주는 부분
    public String makeTTSMsg(Context context, String packageName, String msg) {

        // Returns null when the package is not enabled or the message fails
        // StringUtil.checkString.
        if(!checkReadPackage(context, packageName))
            return null;
        if (!StringUtil.checkString(msg))
            return null;

        String appName = null;
        String ttsMsg = null;

        // The visible app label; any lookup failure leaves appName empty, so templates get "".
        try {
            appName = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        try {
            // On a Chinese system language every package uses the generic template, before any
            // per-package branch.
            if (SystemUtil.isChineseSystemLanguage(context)) {
                ttsMsg = context.getString(R.string.tts_read_message).replace("$app", appName).replace("$msg", msg);
            } else if (packageName.equals("com.facebook.katana")) {
                try {
                    if (SystemUtil.isContainedInAccessibility(context)) {
                        if (msg.contains(":")) {
                            ttsMsg = getReadMsg(context, msg, appName);
                        }
                    } else if (SystemUtil.isContainedInNotificationListeners(context)) {
                        ttsMsg = context.getString(R.string.msg_read_facebook2).replace("$msg", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.twitter.android")) {
                try {
                    if (msg.contains(":")) {
                        ttsMsg = getReadMsg(context, msg, appName);
                    } else if (msg.contains("@")) {
                        ttsMsg = context.getString(R.string.msg_read_twitter).replace("$msg", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.path")) {
                try {
                    // Splits at the first colon; a name containing a space picks the comment
                    // template. Without a colon ttsMsg stays null and the fallback applies.
                    if (msg.contains(":")) {
                        int index = msg.indexOf(":");
                        if (index >= 0 && index <= msg.length() - 1) {
                            String name = msg.substring(0, index);
                            String remainValue = msg.substring(index + 1);
                            String template;
                            if (name.contains(" ")) {
                                template = context.getString(R.string.msg_read_path_comment);
                                template = template.replace("$name", name);
                            } else {
                                template = context.getString(R.string.msg_read_path);
                                template = template.replace("$name", name);
                            }
                            ttsMsg = template.replace("$msg", remainValue);
                        } else {
                            ttsMsg = msg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.snapchat.android")) {
                ttsMsg = context.getString(R.string.msg_read_snapchat).replace("$msg", msg);
            } else if (packageName.equals("kr.co.vcnc.android.couple")) {
                try {
                    if (msg.contains(":")) {
                        ttsMsg = getReadMsg(context, msg, appName);
                    } else {
                        ttsMsg = context.getString(R.string.msg_read_between).replace("$msg", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.kakao.story")){
                ttsMsg = msg;
            } else if (packageName.equals("com.instagram.android")) {
                ttsMsg = context.getString(R.string.msg_read_instagram).replace("$msg", msg);
            } else if (packageName.equals("com.nhn.android.band")) {
                try {
                    if (msg.contains(":")) {
                        ttsMsg = getReadMsg(context, msg, appName);
                    } else {
                        ttsMsg = context.getString(R.string.msg_read_band_without_name).replace("$msg", msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.kakao.talk")) {
                try {
                    // A colon splits sender and body through getReadMsg; otherwise the first comma
                    // splits them. With neither, ttsMsg stays null and the fallback applies.
                    if (msg.contains(":")) {
                        ttsMsg = getReadMsg(context, msg, appName);
                    } else if (msg.contains(",")) {
                        int index = msg.indexOf(",");
                        if (index >= 0 && index <= msg.length() - 1) {
                            String name = msg.substring(0, index);
                            String remainValue = msg.substring(index + 1);
                            String messageTemplate = context.getString(R.string.msg_read_kakaotalk);
                            String message = messageTemplate.replace("$name", name);
                            ttsMsg = message.replace("$msg", remainValue);
                        } else {
                            ttsMsg = msg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (packageName.equals("com.whatsapp")) {
                // This template fills "$name" with the whole message text.
                ttsMsg = context.getString(R.string.msg_read_whatsapp).replace("$name", msg);
            } else if (packageName.equals("com.tencent.mm")) {
                ttsMsg = context.getString(R.string.msg_read_wechat).replace("$msg", msg);
            } else if (packageName.equals("kik.android")) {
                ttsMsg = context.getString(R.string.msg_read_kik).replace("$msg", msg);
            } else if (packageName.equals("org.telegram.messenger")) {
                // No colon uses the plain template; a colon without "@" goes through getReadMsg.
                // Otherwise the part before the first colon is split at "@" into sender and group.
                // Example: "Sam@Team:hi" gives name1 "Sam", name2 "Team" and body "hi"; "Sam: mail
                // a@b" has no "@" before the colon, so only " mail a@b" is read.
                if (!msg.contains(":")) {
                    ttsMsg = context.getString(R.string.msg_read_telegram).replace("$msg", msg);
                } else if (!msg.contains("@")) {
                    ttsMsg = getReadMsg(context, msg, appName);
                } else {

                    int index = msg.indexOf(":");
                    if (index >= 0 && index <= msg.length() - 1) {
                        String name = msg.substring(0, index);
                        String remainValue = msg.substring(index + 1);
                        int index1 = name.indexOf("@");
                        if (index1 >= 0) {
                            String name1 = name.substring(0, index1);
                            String name2 = name.substring(index1 + 1);
                            ttsMsg = context.getString(R.string.msg_read_telegram_with_name_in_group_chat).replace("$name", name1).replace("$group", name2).replace("$msg", remainValue);
                        } else {
                            ttsMsg = remainValue;
                        }
                    } else {
                        ttsMsg = msg;
                    }

                }
            } else if(packageName.equals("com.skype.raider")){

                try{
                    String readMsg = null;
                    String real_msg = "";
                    // A newline after position 0 marks the first line as the sender's name; a
                    // message starting with a newline or without one uses the generic template.
                    int lineBreakIndex = msg.indexOf("\n");
                    if(lineBreakIndex > 0){
                        String name = msg.substring(0,lineBreakIndex);
                        real_msg = msg.substring(lineBreakIndex+1);
                        readMsg = context.getString(R.string.tts_read_message_with_name).replace("$name",name).replace("$app",appName).replace("$msg",real_msg);

                    }else{
                        real_msg = msg;
                        readMsg = context.getString(R.string.tts_read_message).replace("$app",appName).replace("$msg",real_msg);
                    }
                    ttsMsg = readMsg;
                }catch (Exception e){
                    e.printStackTrace();
                }


            } else if (packageName.equals("jp.naver.line.android")
                    || packageName.equals("com.groupme.android")
                    || packageName.equals("com.bbm")
                    || packageName.equals("com.google.android.talk")
                    || packageName.contains("com.tencent.mobileqq")
                    || packageName.equals("net.daum.android.air")
                    || packageName.equals("com.facebook.orca")
                    || packageName.equals("com.sina.weibo")) {
                // Colon messages go through getReadMsg; otherwise the spoken app name is followed
                // by ". " and the message.
                try {
                    if (msg.contains(":")) {
                        ttsMsg = getReadMsg(context, msg, appName);
                    } else {
                        String templateValue = context.getString(R.string.tone_n_talk_tts_app_name);
                        String template = templateValue.replace("$name", appName);
                        ttsMsg = template + ". " + msg;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SystemUtil.isDefaultSmsApp(context, packageName)) {
                String[] strings = msg.split(" : ");
                StringBuilder msgStr = new StringBuilder();
                for(int i = 1; i < strings.length; i++){
                    msgStr.append(strings[i]);
                }
                String messageTemplate = context.getString(R.string.msg_read_sms_with_name);
                ttsMsg = messageTemplate.replace("$name", strings[0]).replace("$msg", msgStr);
            } else {
                // Packages with no branch of their own use the generic app-and-message template.
                ttsMsg = context.getString(R.string.tts_read_message).replace("$app", appName).replace("$msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(!TextUtils.isEmpty(ttsMsg)){
                // Removes all square brackets. replaceAll replaces double spaces in a single
                // non-overlapping pass, so four spaces become two and three become two.
                ttsMsg = ttsMsg.replaceAll("\\[","");
                ttsMsg = ttsMsg.replaceAll("\\]","");
                ttsMsg = ttsMsg.replaceAll("  "," ");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a sentence built by a template is queued, and only when the app label is known; the
        // fallback text below is never stored.
        if(!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(ttsMsg))
            PreferenceHelper.instance(context).pushTTSQueue(appName, ttsMsg);
        // If no template produced text, the spoken app name plus ". " and the raw message is used,
        // or just the message when the label is empty.
        if(!StringUtil.checkString(ttsMsg)){
            if(StringUtil.checkString(appName))  {
                String tmpVal = context.getString(R.string.tone_n_talk_tts_app_name).replace("$name",appName);
                ttsMsg = tmpVal + ". " + msg;
            }else{
                ttsMsg = msg;
            }
        }
        return ttsMsg;
    }


    /**
     * Splits at the first colon when it is past position 0. Example: "Sam:hi" gives name "Sam" and
     * body "hi" in the with-name template; a message starting with a colon or with none uses the
     * generic template.
     */
    private String getReadMsg(Context context, String msg, String appName) {
        String readMsg = null;
        int index = msg.indexOf(":");
        if (index > 0) {
            String name = msg.substring(0, index);
            String msgValue = msg.substring(index + 1);
            String messageTemplate = context.getString(R.string.tts_read_message_with_name);
            String message = messageTemplate.replace("$name", name);
            readMsg = message.replace("$app", appName).replace("$msg", msgValue);
        } else {
            String messageTemplate = context.getString(R.string.tts_read_message);
            readMsg = messageTemplate.replace("$app", appName).replace("$msg", msg);
        }
        return readMsg;
    }


    /**
     * Plays a stored message without a headset check and advances the TTS queue index by one when
     * playback completes; it skips during a call or when the read service is off.
     */
    public void speakLastMessage(String readString) {

        if (DeviceStatusCheckUtil.getInstance(mContext).isCall())
            return ;
        if(!PreferenceHelper.instance(mContext).isReadServiceOn())
            return ;
        TTS.getInstance(mContext).speakStoredMessage(readString, new OnTTSCompleteListener() {
            @Override
            public void onCompleted() {
                PreferenceHelper.instance(mContext).increaseTTSQueueIndex(1);
            }
        });
    }

    /**
     * Same checks and queue-index step as speakLastMessage.
     */
    public void speakStoredMessage(String readString) {
        if (DeviceStatusCheckUtil.getInstance(mContext).isCall())
            return ;
        if(!PreferenceHelper.instance(mContext).isReadServiceOn())
            return ;
        TTS.getInstance(mContext).speakStoredMessage(readString, new OnTTSCompleteListener() {
            @Override
            public void onCompleted() {
                PreferenceHelper.instance(mContext).increaseTTSQueueIndex(1);
            }
        });
    }


    /**
     * Plays the beep-only signal, but only when the headset reports state 1.
     */
    private void beep() {
        ConnectionManager.getInstance(mContext).isHeadsetConnected(mContext, new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int state, int connectState, boolean isPairedBefore, String pairedDeviceName, String macAddress) {
                if (connectState == 1) {
                    TTS.getInstance(mContext).justBeep();
                }
            }
        });
    }
}
