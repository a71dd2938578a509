/*
 * Exposes the app's settings as named getters and setters over the inherited preference store,
 * each pairing one key constant with a default. instance(Context) hands out one shared object.
 * Several reads combine keys: the read and vibrate switches also need the notification switch, the
 * first-run flags clear themselves when read, and the app lists and spoken-message history are
 * stored as JSON array text built from AppsBean and MessageBean. The message history works with a
 * stored index: pushing rewrites the array and resets the index, increasing moves the index within
 * bounds, and the pop methods read the entry at that index.
 */
package com.lge.cc.dit.toneNtalk.utils.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceHelper extends BasePreferenceHelper {

	/**
	 * Created on the first instance call and reused afterwards, so the Context from that first
	 * caller is kept for resource and settings lookups for the life of the process.
	 */
	private static PreferenceHelper sInstance;

	/**
	 * These strings are the stored key names; renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String BEEP_ONLY = "bt_read_condition";
	private static final String IS_READ_SERVICE_ON = "bt_read_on_off";
	private static final String IS_VIBRATE_SERVICE_ON = "bt_vibrate_on_off";
	private static final String IS_NOTIFICATION_SERVICE_ON = "bt_notification_on_off";
	private static final String IS_FIRST_APP_SETTING = "is_first_app_setting";
	private static final String IS_FIRST_RUN = "is_first_run";
	private static final String GOAL_PEDO = "goal_pedl";
	private static final String SHOW_APP_ICON = "show_app_icon";
	private static final String BEEP_SOUND = "bt_beep_sound_v1";
	private static final String VOICE_SPEED = "voice_speed";
	private static final String VIBRATE_SMS = "vibrate_sms";
	private static final String VIBRATE_MESSENGER = "vibrate_messenger";
	private static final String ENABLE_ALL_HEADSET = "enable_all_headset_v1";
	private static final String VIBRATE_SNS = "vibrate_sns";
	private static final String SPEED_DIAL_MODE = "speed_dial_mode";
	private static final String SPEED_DIAL_SELECTED_CONTACT = "speed_dial_selected_contact_v1";
	private static final String SPEED_DIAL_SELECTED_CONTACTS = "speed_dial_selected_contacts_v2";

	private static final String READ_APPS = "bt_read_apps";
	private static final String VIBRATE_APPS = "bt_vibrate_apps";

	private static final String LONGITUDE = "location_longitude";
	private static final String LATITUDE = "location_latitude";
	private static final String GPS_TIME = "gps_time";

	private static final String IS_USE_SYSTEM_TTS = "key_is_system_tts";
    private static final String SYSTEM_TTS_NAME = "key_is_system_name";
    private static final String SYSTEM_TTS_PACAKAGE_NAME = "key_is_system_pacakge";
	private static final String SAVE_INTERNAL_STORAGE = "save_internal_storage";
	private static final String TTS_STATUS = "tts_status";
	private static final String TTS_ENGINE_CHECK_DIALOG = "tts_engine_check_dialog";
	private static final String REQUEST_GOOGLE_FIT = "request_google_fit";
	/**
	 * Also used as the Settings.Secure name from which setDefaultApp reads the default SMS
	 * package.
	 */
	public static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
	private static final String TTS_WORDS_QUEUE = "tts_words_queue_v3";
	private static final String TTS_QUEUE_INDEX = "tts_queue_index";

	private static final String REALEK_LAST_UPDATE_DATE = "realtek_last_update_date";
	private static final String LORVEVEL_LAST_UPDATE_DATE = "lorvevel_last_update_date";
	private static final String BES_LAST_UPDATE_DATE = "bes_last_update_date";
	private static final String DISPLAY_WIDGHET_PANNEL = "display_widget_pannel";
	private static final String TOGGLE_APP_STOP = "toggle_app_stop";

	private static final String REDUCE_VOLUME_WHEN_MUSIC_PLAYING = "reduce_volume_when_music_playing";

    private static final String FF_BUTTON_MODE = "ff_button_mode";
    private static final String REWIND_BUTTON_MODE = "rewind_button_mode";

	private static final String READ_WHEN_DISPLAY_OFF = "key_notification";

	private static final String LATEST_TONE = "latest_tone";

	private static final String ACTIVITY_RESUME = "activity_resume";
	private static final String ACTIVITY_RUNNING = "activity_running";
	private static final String LAST_FILE_NUM = "last_file_num";

	private Context mContext;

	private PreferenceHelper(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Synchronized so two concurrent first calls cannot build two instances; later calls ignore
	 * their context argument.
	 */
	public synchronized static PreferenceHelper instance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceHelper(context);
		}
		return sInstance;
	}

	public void setDefaultApp() {
		// isFirstAppSetting clears its flag as it reads it, so the default lists are written at
		// most once per preference store and later calls do nothing.
		if (isFirstAppSetting()) {
			String packageName = "";
			ArrayList<AppsBean> pinnedApps = new ArrayList<AppsBean>();

			// Every package in the resource array is marked checked, plus the default SMS package;
			// if the secure setting returns null, AppsBean keeps an empty package name.
			String[] defaultPackage = mContext.getResources()
					.getStringArray(R.array.apps_notifications_package_array);
			for (String s : defaultPackage) {
				packageName = s;
				pinnedApps.add(new AppsBean(String.valueOf(true), packageName));
			}
			pinnedApps.add(new AppsBean(String.valueOf(true),
					Settings.Secure.getString(mContext.getContentResolver(),
							SMS_DEFAULT_APPLICATION)));

			// Both calls return the same singleton, so the same list is saved as both the vibrate
			// list and the read list.
			instance(mContext.getApplicationContext()).putVibrateApps(
					pinnedApps);
			instance(mContext).putReadApps(pinnedApps);
		}
	}

	public boolean getShowTTSCheckDialog() {
		return get(TTS_ENGINE_CHECK_DIALOG, true);
	}

	public void putShowTTSCheckDialog(boolean show) {
		put(TTS_ENGINE_CHECK_DIALOG, show);
	}

	public boolean getTTSStatus() {
		return get(TTS_STATUS, true);
	}

	public void putTTSStatus(boolean status) {
		put(TTS_STATUS, status);
	}

	public boolean getSaveInternalStorage() {
		return get(SAVE_INTERNAL_STORAGE, true);
	}

	public void putSaveInternalStorage(boolean value) {
		put(SAVE_INTERNAL_STORAGE, value);
	}

	public boolean isBesCheckUpdate() {
		final long currentTime = System.currentTimeMillis();
		final long lastUpdateTime = getBesLastUpdateTime();
		// 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before widening to long.
		final long sevenDay = 1000 * 60 * 60 * 24 * 7;
		// True while less than seven days have passed since the stored update time. With the
		// default 0 the limit is 604,800,000 ms after the epoch, so a never-set time gives false.
		if (currentTime < lastUpdateTime + sevenDay) {
			return true;
		} else {
			return false;
		}
	}

	public long getBesLastUpdateTime() {
		return get(BES_LAST_UPDATE_DATE, 0L);
	}

	public void setBesLastUpdateTime() {
		put(BES_LAST_UPDATE_DATE, System.currentTimeMillis());
	}

	public boolean isLorvevelCheckUpdate() {
		final long currentTime = System.currentTimeMillis();
		final long lastUpdateTime = getLorvevelLastUpdateTime();
		// Same seven-day window as isBesCheckUpdate, against its own key.
		final long sevenDay = 1000 * 60 * 60 * 24 * 7;
		if (currentTime < lastUpdateTime + sevenDay) {
			return true;
		} else {
			return false;
		}
	}

	public long getLorvevelLastUpdateTime() {
		return get(LORVEVEL_LAST_UPDATE_DATE, 0L);
	}

	public void setLorvevelLastUpdateTime() {
		put(LORVEVEL_LAST_UPDATE_DATE, System.currentTimeMillis());
	}

	public boolean isRealtekCheckUpdate() {
		final long currentTime = System.currentTimeMillis();
		final long lastUpdateTime = getRealtekLastUpdateTime();
		// Same seven-day window as isBesCheckUpdate, against its own key.
		final long sevenDay = 1000 * 60 * 60 * 24 * 7;
		if (currentTime < lastUpdateTime + sevenDay) {
			return true;
		} else {
			return false;
		}
	}

	public long getRealtekLastUpdateTime() {
		return get(REALEK_LAST_UPDATE_DATE, 0L);
	}

	public void setRealtekLastUpdateTime() {
		put(REALEK_LAST_UPDATE_DATE, System.currentTimeMillis());
	}

	public void setGoogleFitRequestDisable(boolean disable) {
		put(REQUEST_GOOGLE_FIT, disable);
	}

	public boolean getGoogleFitRequestDisable() {
		return get(REQUEST_GOOGLE_FIT, false);
	}

	public boolean getLaunchActivity() {
		return get(ACTIVITY_RUNNING, false);
	}

	public void setLaunchActivity(boolean run) {
		put(ACTIVITY_RUNNING, run);
	}

	/**
	 * A denied permission is stored with its own name as both key and value, so a non-null read
	 * means denied and the returned list holds those names.
	 */
	public ArrayList<String> getUserDenyFixedPermissions(String[] permissions) {
		ArrayList<String> denyList = new ArrayList<String>();
		for (String permission : permissions) {
			String denyItem = get(permission);
			if (denyItem != null) {
				denyList.add(denyItem);
			}
		}
		return denyList;
	}

	/**
	 * True if any of the given permissions is stored as denied; an empty array gives false.
	 */
	public boolean hasUserDenyFixedPermissions(String[] permissions) {
		boolean hasDeny = false;
		for (String permission : permissions) {
			String denyItem = get(permission);
			if (denyItem != null) {
				hasDeny = true;
			}
		}
		return hasDeny;
	}

	/**
	 * Adding writes the name under itself; clearing removes the key so later reads return null.
	 */
	public void setUserDenyFixedPermission(String permission, boolean add) {
		if (add) {
			put(permission, permission);
		} else {
			remove(permission);
		}
	}

	public void resetActivityStatus() {
		int activityCount = getActivityCount();
		put(ACTIVITY_RESUME, 0);
	}

	public void setActivityResume() {
		// ACTIVITY_RESUME counts resumed screens: each resume adds one and each pause subtracts
		// one, floored at zero, so a pause at 0 leaves 0.
		int activityCount = getActivityCount();
		activityCount = activityCount + 1;
		put(ACTIVITY_RESUME, activityCount);
	}

	public void setActivityPause() {
		int activityCount = getActivityCount();
		if (activityCount > 0) {
			activityCount = activityCount - 1;
		} else {
			activityCount = 0;
		}
		put(ACTIVITY_RESUME, activityCount);
	}

	public int getActivityCount() {
		return get(ACTIVITY_RESUME, 0);
	}

	public void putLastFileNum(int num) {
		put(LAST_FILE_NUM, num);
	}

	public int getLastFileNum() {
		return get(LAST_FILE_NUM, 0);
	}

	public void putLatestTone(FeatureListUtil.eModelClassification value) {

		if (value == null)
			value = FeatureListUtil.eModelClassification.UNKNOWN_TONE;

		// Stores the enum ordinal, so reordering the enum constants changes what stored values
		// mean; null is saved as UNKNOWN_TONE.
		put(LATEST_TONE, value.ordinal());
	}

	public FeatureListUtil.eModelClassification getLatestTone() {
		final int value = get(LATEST_TONE,
				FeatureListUtil.eModelClassification.UNKNOWN_TONE.ordinal());
		// The stored int indexes values() directly; a value written through putLatestTone(int)
		// outside the enum's range throws ArrayIndexOutOfBoundsException.
		return FeatureListUtil.eModelClassification.values()[value];
	}

	public void putLatestTone(int value) {
		put(LATEST_TONE, value);
	}

	public boolean getDisplayWidgetPanel() {
		return get(DISPLAY_WIDGHET_PANNEL, true);
	}

	public void putDisplayWidgetPanel(boolean display) {
		put(DISPLAY_WIDGHET_PANNEL, display);
	}

	public boolean isNotificationServiceOn() {
		return get(IS_NOTIFICATION_SERVICE_ON, false);
	}

	public void putIsNotificationServiceOn(boolean isOn) {
		put(IS_NOTIFICATION_SERVICE_ON, isOn);
	}

	public boolean isReadServiceOn() {
		// True only when the read switch (default true) and the notification switch (default
		// false) are both on, so a fresh store returns false until the notification switch is set.
		return get(IS_READ_SERVICE_ON, true) && isNotificationServiceOn();
	}

	public void putIsReadServiceOn(boolean isOn) {
		put(IS_READ_SERVICE_ON, isOn);
	}

	public boolean isVibrateServiceOn() {
		// Same pairing as isReadServiceOn, with the vibrate switch.
		return get(IS_VIBRATE_SERVICE_ON, true) && isNotificationServiceOn();
	}

	public void putIsVibrateServiceOn(boolean isOn) {
		put(IS_VIBRATE_SERVICE_ON, isOn);
	}

	public boolean isBeepOnly() {
		return get(BEEP_ONLY, false);
	}

	public void putBeepOnly(boolean value) {
		put(BEEP_ONLY, value);
	}

	public boolean isFirstAppSetting() {
		// Reads and then clears the flag, so only the first call returns true until the key is
		// removed; isFirstRun follows the same pattern.
		boolean isFirstAppSetting = get(IS_FIRST_APP_SETTING, true);
		put(IS_FIRST_APP_SETTING, false);
		return isFirstAppSetting;
	}

	public boolean isFirstRun() {
		boolean isFirstRun = get(IS_FIRST_RUN, true);
		put(IS_FIRST_RUN, false);
		return isFirstRun;
	}

	public int getPedoGoal() {
		return get(GOAL_PEDO, 10000);
	}

	public void putPedoGoal(int goalPedo) {
		put(GOAL_PEDO, goalPedo);
	}

	public boolean isShowAppIcon() {
		return get(SHOW_APP_ICON, true);
	}

	public void putShowAppIcon(boolean showAppIcon) {
		put(SHOW_APP_ICON, showAppIcon);
	}

	@SuppressLint("DefaultLocale")
	public String beepSound() {
		String beepSound = get(BEEP_SOUND);
		// A missing or empty value falls back to the sound_1_tag resource string and saves it, so
		// later reads return the stored tag.
		if (TextUtils.isEmpty(beepSound)) {
			beepSound = mContext.getString(R.string.sound_1_tag);
			putBeepSound(beepSound);
		}
		return beepSound;
	}

	public void putBeepSound(String beepSound) {
		put(BEEP_SOUND, beepSound);
	}

	public int voiceSpeed() {
		return get(VOICE_SPEED,
				mContext.getResources().getInteger(R.integer.speed_normal_value));
	}

	public void putVoiceSpeed(int voiceSpeed) {
		put(VOICE_SPEED, voiceSpeed);
	}

	public int getFFButtonMode() {
        return get(FF_BUTTON_MODE, 0);
	}

	public void putFFButtonMode(int value) {
        put(FF_BUTTON_MODE, value);
	}

	public int getRewindButtonMode() {
        return get(REWIND_BUTTON_MODE, 0);
	}

	public void putRewindButtonMode(int value) {
        put(REWIND_BUTTON_MODE, value);
	}

	public int vibrateSMS() {
		return get(VIBRATE_SMS,
				mContext.getResources().getInteger(R.integer.vibrate_pattern_one));
	}

	public int vibrateSNS() {
		return get(VIBRATE_SNS,
				mContext.getResources().getInteger(R.integer.vibrate_pattern_one));
	}

	public void putVibrateSNS(int index) {
		put(VIBRATE_SNS, index);
	}

	public int vibrateMessenger() {
		return get(VIBRATE_MESSENGER,
				mContext.getResources().getInteger(R.integer.vibrate_pattern_one));
	}

	public int speedDialMode() {
		return speedDialMode(false);
	}

	public int speedDialMode(boolean voiceDial) {
		int callHistory = mContext.getResources().getInteger(R.integer.speed_dial_call_history);
		// A stored mode always wins; only when none is stored does voiceDial choose between the
		// voice-dial and call-history resource defaults. speedDialMode() passes false, so it
		// defaults to call history.
		return get(SPEED_DIAL_MODE, voiceDial ? mContext.getResources()
				.getInteger(R.integer.speed_dial_voice_dial) : callHistory);
	}

	public void putSpeedDialMode(int mode) {
		put(SPEED_DIAL_MODE, mode);
	}

	public String speedDialSelectedContact() {
		return get(SPEED_DIAL_SELECTED_CONTACT);
	}

	public void putSpeedDialSelectedContact(String selectedContact) {
		put(SPEED_DIAL_SELECTED_CONTACT, selectedContact);
	}

	public boolean isReduceVolumeWhenMusicPlaying() {
		return get(REDUCE_VOLUME_WHEN_MUSIC_PLAYING, false);
	}

	public void putReduceVolumeWhenMusicPlaying(boolean value) {
		put(REDUCE_VOLUME_WHEN_MUSIC_PLAYING, value);
	}

	public boolean isOnlyUseSystemTTS() {
		// Reads only the stored flag; isUseSystemTTS also requires getTTSStatus, whose default is
		// true.
		return get(IS_USE_SYSTEM_TTS, false);
	}

	public boolean isUseSystemTTS() {
		return get(IS_USE_SYSTEM_TTS, false) && getTTSStatus();
	}

	public void putIsUseSystemTTS(boolean useSystemTTS) {
		put(IS_USE_SYSTEM_TTS, useSystemTTS);
	}

	public void putSystemTTSName(String pacakgeName) {
		put(SYSTEM_TTS_NAME, pacakgeName);
	}

	public String systemTTSName() {
		return get(SYSTEM_TTS_NAME);
	}

	public String speedDialSelectedContacts() {
		return get(SPEED_DIAL_SELECTED_CONTACTS);
	}

	public void putSpeedDialSelectedContacts(String selectedContacts) {
		put(SPEED_DIAL_SELECTED_CONTACTS, selectedContacts);
	}

	public boolean isEnableAllHeadset() {
		return get(ENABLE_ALL_HEADSET, false);
	}

	public void putEnableAllHeadset(boolean enable) {
		put(ENABLE_ALL_HEADSET, enable);
	}

	public ArrayList<AppsBean> getReadApps() {
		return getReadAppArray(READ_APPS);
	}

	public void putReadApps(ArrayList<AppsBean> pinnedReadApps) {
		// Each AppsBean becomes one JSON object, and the whole array is saved as one string that
		// replaces the previous list.
		JSONArray appNames = new JSONArray();

		for (AppsBean readApp : pinnedReadApps) {
			appNames.put(readApp.toJsonObject());
		}

		put(READ_APPS, appNames.toString());
	}

	public ArrayList<AppsBean> getVibrateApps() {
		return getReadAppArray(VIBRATE_APPS);
	}

	public void putVibrateApps(ArrayList<AppsBean> pinnedVibrateApps) {
		JSONArray appNames = new JSONArray();

        for (AppsBean pinnedVibrateApp : pinnedVibrateApps) {
            appNames.put(pinnedVibrateApp.toJsonObject());
        }

		put(VIBRATE_APPS, appNames.toString());
	}

	public ArrayList<AppsBean> getNotificationApps(boolean isRead) {
		// true selects the read list and false the vibrate list, the same keys that getReadApps
		// and getVibrateApps use.
		return getReadAppArray(isRead ? READ_APPS : VIBRATE_APPS);
	}

	public void putNotificationApps(boolean isRead,
			ArrayList<AppsBean> pinnedApps) {
		JSONArray appNames = new JSONArray();

		for (AppsBean readApp : pinnedApps) {
			appNames.put(readApp.toJsonObject());
		}

		put(isRead ? READ_APPS : VIBRATE_APPS, appNames.toString());
	}

	public void putVibrateMessenger(int index) {
		put(VIBRATE_MESSENGER, index);
	}

	public void putVibrateSMS(int index) {
		put(VIBRATE_SMS, index);
	}

	private ArrayList<AppsBean> getReadAppArray(String key) {
		ArrayList<AppsBean> pinnedApps = new ArrayList<AppsBean>();
		String pinnedAppString = get(key);

		// A missing or empty string gives an empty list. If parsing fails part way, the entries
		// already added are returned and the error is only printed.
		if (TextUtils.isEmpty(pinnedAppString))
			return pinnedApps;

		try {
			JSONArray jsonArray = new JSONArray(pinnedAppString);
			int jsonArrayLen = jsonArray.length();

			for (int i = 0; i < jsonArrayLen; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				pinnedApps.add(new AppsBean(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pinnedApps;
	}

	public long getGPSTime() {
		return get(GPS_TIME, 0L);
	}

	public void putGPSTime() {
		// Records the current wall-clock time; initGPSTime writes 0 so the time reads as never
		// set.
		put(GPS_TIME, System.currentTimeMillis());
	}

	public void initGPSTime() {
		put(GPS_TIME, 0L);
	}

	/**
	 * Stored as text through the double overload of put and parsed back by getLongitude and
	 * getLatitude, which return 0.0 when nothing is stored.
	 */
	public void putLongitude(double longitude) {
		put(LONGITUDE, longitude);
	}

	public double getLongitude() {
		return get(LONGITUDE, 0.0);
	}

	public void putLatitude(double latitude) {
		put(LATITUDE, latitude);
	}

	public double getLatitude() {
		return get(LATITUDE, 0.0);
	}

	public boolean toggleAppStop() {
		return get(TOGGLE_APP_STOP, true);
	}

	public void putToggleAppStop(boolean isOn) {
		put(TOGGLE_APP_STOP, isOn);
	}

	public boolean isReadWhenDisplayOff(){
		return get(READ_WHEN_DISPLAY_OFF, false);
	}

	public void putReadWhenDisplayOff(boolean isOn){
		put(READ_WHEN_DISPLAY_OFF, isOn);
	}

	private void resetTTSQueueIndex() { put(TTS_QUEUE_INDEX, 0); }

	public void pushTTSQueue(String appName, String ttsMessage) {
		ArrayList<MessageBean> ttsQueue = ttsQueue();
		// The queue is kept newest first. At 10 or more entries the last one is dropped before the
		// new message goes in front, so pushing onto 10 entries drops entry 9 and leaves 10.
		if (ttsQueue.size() >= 10) {
			ttsQueue.remove(ttsQueue.size() - 1);
		}
		MessageBean messageBean = new MessageBean(appName, ttsMessage);

		JSONArray messageArray = new JSONArray();
		messageArray.put(messageBean.toJsonObject());
		for(MessageBean message : ttsQueue) {
			messageArray.put(message.toJsonObject());
		}
		put(TTS_WORDS_QUEUE, messageArray.toString());
		// Resetting to 0 makes the pop methods return the message just pushed.
		resetTTSQueueIndex();
	}

	private ArrayList<MessageBean> ttsQueue() {
		ArrayList<MessageBean> ttsQueue = new ArrayList<>();
		// Same parsing rules as getReadAppArray: missing or empty text gives an empty list, and a
		// parse failure keeps the entries read so far.
		String pinnedAppString = get(TTS_WORDS_QUEUE);

		if (TextUtils.isEmpty(pinnedAppString))
			return ttsQueue;

		try {
			JSONArray jsonArray = new JSONArray(pinnedAppString);
			int jsonArrayLen = jsonArray.length();

			for (int i = 0; i < jsonArrayLen; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ttsQueue.add(new MessageBean(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ttsQueue;
	}

	private int ttsQueueIndex() {
		return get(TTS_QUEUE_INDEX, 0);
	}

	/**
	 * The computed index is kept within the queue bounds and stored.
	 */
	public void increaseTTSQueueIndex(int num) {
		// Example: stored 8, num 3, 10 messages gives 11, clamped to 9; stored 0, num -2 gives 0.
		// With an empty queue the upper clamp gives -1 and the lower clamp then makes it 0.
		int index = get(TTS_QUEUE_INDEX, 0) + num;
		ArrayList<MessageBean> ttsQueue = ttsQueue();
		if (index >= ttsQueue.size())
			index = ttsQueue.size() - 1;
		if (index < 0)
			index = 0;
		put(TTS_QUEUE_INDEX, index);
	}

	public String popLastTTSMsg() {
		String ttsMessage = null;
		ArrayList<MessageBean> messageBeans = ttsQueue();
		// Reads the entry at the stored index without removing it, so repeated calls return the
		// same message until the index changes or a message is pushed; null when the queue is
		// empty.
		if (!messageBeans.isEmpty()) {
			MessageBean messageBean = messageBeans.get(ttsQueueIndex());
			ttsMessage = messageBean.message;
		}
		return ttsMessage;
	}

	public MessageBean popLastTTSMessageBean() {
		MessageBean messageBean = null;
		ArrayList<MessageBean> messageBeans = ttsQueue();
		if (!messageBeans.isEmpty()) {
			// Same lookup as popLastTTSMsg, but returns the whole bean so the caller also gets the
			// app name.
			messageBean = messageBeans.get(ttsQueueIndex());
		}
		return messageBean;
	}
}
