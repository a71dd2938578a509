/*
 * Stand-in for the Realtek SDK's PhoneUtils: looks a phone number up in the contacts (not the
 * vendor's code).
 */
package com.realsil.sdk.core.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.realsil.sdk.core.logger.ZLogger;

public final class PhoneUtils {
    private PhoneUtils() {
    }

    /**
     * The display name of the contact with this number, or null when there is none or the
     * contacts cannot be read.
     */
    public static String queryContact(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            ZLogger.w("no permission to read contacts: " + e.getMessage());
        }
        return null;
    }
}
