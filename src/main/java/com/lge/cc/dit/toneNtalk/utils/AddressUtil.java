/*
 * Reads the call log, contacts, the SMS inbox and stored speed-dial preferences, and turns them
 * into ContactBeanUtil lists or display strings. Each public method that queries a provider checks
 * its runtime permission first. When permission, cursor or data is missing, it returns an empty
 * list or a fixed string resource instead of throwing. Number-to-name lookups go through
 * displayName, which tries the contacts PhoneLookup table with the raw number, then the formatted
 * number, before falling back to digitByDigit.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddressUtil {
	/**
	 * Returns up to ten of the most recent call-log entries, newest first, because
	 * DEFAULT_SORT_ORDER sorts by date descending. This relies on the provider accepting a limit
	 * appended to the sort clause.
	 */
	public static ArrayList<ContactBeanUtil> callHistory(Context context) {
		ArrayList<ContactBeanUtil> callHistoryContacts = new ArrayList<>();

		String[] callLogInfo = new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER};

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
				!= PackageManager.PERMISSION_GRANTED) {
			return callHistoryContacts;
		}
		String order = CallLog.Calls.DEFAULT_SORT_ORDER + " limit 10";

		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogInfo, null, null, order);

		if (cursor == null) return callHistoryContacts;

		if (cursor.getCount() == 0) {
			cursor.close();
			return callHistoryContacts;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			// Entries without a number are dropped; a missing cached name is replaced by
			// StringUtil.digitByDigit of the number.
			if (!TextUtils.isEmpty(phoneNumber)) {
				if (TextUtils.isEmpty(name)) name = StringUtil.digitByDigit(phoneNumber);

				callHistoryContacts.add(new ContactBeanUtil(context, null, name, phoneNumber));
			}
			cursor.moveToNext();
		}
		cursor.close();

		return callHistoryContacts;
	}

	/**
	 * Describes the newest call-log entry that has a number: "name number" when a cached name
	 * exists, otherwise the number alone formatted by PhoneNumberUtils. Missing permission, a null
	 * cursor and an empty log each map to their own string resource.
	 */
	public static String callHistoryName(Context context) {
		String[] callLogInfo = new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER};

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
				!= PackageManager.PERMISSION_GRANTED) {
			return context.getString(R.string.tone_n_talk_ios_no_permission_call_history);
		}
		String order = CallLog.Calls.DEFAULT_SORT_ORDER + " limit 10";

		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogInfo, null, null, order);

		if (cursor == null) return context.getString(R.string.tone_n_talk_ios_fail_to_get_contacts);

		if (cursor.getCount() == 0) {
			cursor.close();
			return context.getString(R.string.tone_n_talk_ios_no_call_history);
		}

		cursor.moveToFirst();

		String ret = null;
		while (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			if (!TextUtils.isEmpty(phoneNumber)) {
				if (TextUtils.isEmpty(name)) {
					name = "";
				}
				// Example: a null cached name with number "0123" gives formatNumber("0123"), while
				// the name "Home" gives "Home 0123". The cursor is closed here because this return
				// skips the close after the loop.
				ret = name.isEmpty() ? PhoneNumberUtils.formatNumber(phoneNumber) : name + " " + phoneNumber;
				cursor.close();
				return ret;
			}
			cursor.moveToNext();
		}
		cursor.close();

		return context.getString(R.string.tone_n_talk_ios_no_call_history);
	}

	/**
	 * Builds a contact from the single stored speed-dial number, or returns null when none is
	 * stored.
	 */
	public static ContactBeanUtil directDialContact(Context context) {
		String phoneNumber = PreferenceHelper.instance(context).speedDialSelectedContact();
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}
		ContactBeanUtil contactBeanUtil = new ContactBeanUtil(phoneNumber);

		return contactBeanUtil;
	}

	public static String directDialContactName(Context context) {
		String res = "";
		ContactBeanUtil contactBeanUtil = directDialContact(context);

		if (contactBeanUtil != null) {
			res = contactBeanUtil.getName() + " " + contactBeanUtil.getPhoneNumber();
		}

		// An empty result, meaning no stored contact, maps to the no_contacts string.
		return res.isEmpty() ? context.getString(R.string.tone_n_talk_ios_no_contacts) : res;
	}

	/**
	 * Looks up the contact name for a number. If the raw number matches nothing, it retries with
	 * the formatted number and finally falls back to StringUtil.digitByDigit. A null input skips
	 * both fallbacks.
	 */
	public static String displayName(Context context, String inputParam) {
		String displayName = displayNameByNumber(context, Uri.encode(inputParam));


		// TextUtils.isEmpty covers both the empty string and the null that getIncomingCallerName
		// can return.
		if (TextUtils.isEmpty(displayName) && inputParam != null) {
			displayName = displayNameByNumber(context, Uri.encode(PhoneNumberUtils.formatNumber(inputParam)));
			if (TextUtils.isEmpty(displayName)) displayName = StringUtil.digitByDigit(inputParam);
		}

		return displayName;
	}

	private static String displayNameByNumber(Context context, String number) {
		String displayName = getIncomingCallerName(context.getApplicationContext(), number);
		return displayName;
	}

	/**
	 * The preference holds a JSON array of phone-number strings, and each becomes a
	 * ContactBeanUtil. A parse error is printed, and the entries read before it are still
	 * returned.
	 */
	public static ArrayList<ContactBeanUtil> favoriteCallContacts(Context context) {
		ArrayList<ContactBeanUtil> favoriteCallContacts = new ArrayList<>();
		String selectedContacts = PreferenceHelper.instance(context).speedDialSelectedContacts();
		if (TextUtils.isEmpty(selectedContacts)) {
			return favoriteCallContacts;
		}

		try {
			JSONArray jsonArray = new JSONArray(selectedContacts);
			for (int i = 0; i < jsonArray.length(); i++) {
				String phoneNumber = jsonArray.getString(i);
				favoriteCallContacts.add(new ContactBeanUtil(phoneNumber));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return favoriteCallContacts;
	}

	public static String favoriteCallContactsName(Context context) {
		String res = "";
		ArrayList<ContactBeanUtil> contacts = favoriteCallContacts(context);
		ArrayList<String> list = new ArrayList<>();
		for (ContactBeanUtil contactBeanUtil : contacts) {
			list.add(contactBeanUtil.getName());
		}
		if (!list.isEmpty()) {
			// Names are joined with a bare comma; for example, two contacts named A and B give
			// "A,B".
			res = TextUtils.join(",", list);
		}
		return res.isEmpty() ? context.getString(R.string.tone_n_talk_ios_no_contacts) : res;
	}

	/**
	 * Returns an empty string without READ_CONTACTS, null when nothing matches or the query
	 * throws, and otherwise the first match's display name.
	 */
	private static String getIncomingCallerName(Context context, String inputParam) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		String number = inputParam;
		String phoneDisplayName = null;

		try {
			// Argument arrives already encoded from callers, so it is appended as is.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
			String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
			final Cursor query = context.getContentResolver().query(uri, projection, null, null, null);
			if (query != null) {
				if (query.moveToFirst()) {
					phoneDisplayName = query.getString(query.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				query.close();
			}
		} catch (Exception e) {
			Logging.d("Exception:" + e);
		}

		return phoneDisplayName;
	}

	/**
	 * Returns the text of up to the ten newest inbox messages, ordered oldest to newest, each
	 * filled into msg_read_sms or msg_read_sms_with_name. Messages with an empty body are skipped.
	 */
	public static ArrayList<String> latestSMSMessages(Context context) {
		ArrayList<String> smsList = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
				!= PackageManager.PERMISSION_GRANTED) {
			return smsList;
		}

		Uri uri = Uri.parse("content://sms/inbox");
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, "date desc limit 10");

		if (cursor == null) {
			return smsList;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return smsList;
		}

		// Walk from the oldest of the latest ten to the newest
		cursor.moveToLast();

		String msg = null;
		while (!cursor.isBeforeFirst()) {
			msg = cursor.getString(cursor.getColumnIndex("body"));
			String phoneNumber = cursor.getString(cursor.getColumnIndex("address"));

			String name;
			// The name column is used only when the provider exposes it and it is non-empty;
			// otherwise the sender address goes through displayName.
			if (cursor.getColumnIndex("name") != -1 && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name")))) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			} else {
				name = AddressUtil.displayName(context, phoneNumber);
			}

			if (!TextUtils.isEmpty(msg) && TextUtils.isEmpty(name)) {
				smsList.add(context.getString(R.string.msg_read_sms).replace("$msg", msg));
				cursor.moveToPrevious();
				continue;
			}

			if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(name)) {
				// $name is replaced before $msg, so a message body containing the text $name is
				// left as is.
				smsList.add(context.getString(R.string.msg_read_sms_with_name).replace("$name", name).replace("$msg", msg));
				cursor.moveToPrevious();
				continue;
			}
			cursor.moveToPrevious();
		}
		cursor.close();

		return smsList;
	}
}
