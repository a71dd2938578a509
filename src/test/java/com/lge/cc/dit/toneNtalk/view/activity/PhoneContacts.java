/*
 * A ContentProvider registered under the contacts authority that answers queries from an in-memory
 * map of phones. A test calls install, then add, and passes the returned Data Uri as the picker's
 * result. When the screen queries that Uri, the row is found by the Uri's last path segment, and
 * only the contact id, display name and number columns are filled.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts provider as the contact picker's answer reaches it: the picker returns a
 * phone's data Uri and the screen reads contact id, name and number from it.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Keyed by data id as a decimal string; each value holds contact id, name and number in that
     * order, which are the indexes query reads.
     */
    private final Map<String, String[]> mPhones = new HashMap<>();

    static PhoneContacts install() {
        // Robolectric creates the provider and registers it so that ContentResolver calls on the
        // contacts authority reach this instance.
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a phone of the given contact and returns the Uri the picker hands back for it. */
    Uri add(String contactId, String name, String number) {
        // Ids count up from the map size, so the first phone gets 1 and the second 2; the shown
        // code never removes entries, so ids do not repeat.
        String dataId = String.valueOf(mPhones.size() + 1);
        mPhones.put(dataId, new String[]{contactId, name, number});
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, dataId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor always has the requested columns; an unknown id gives zero rows rather than
        // null.
        MatrixCursor cursor = new MatrixCursor(projection);
        String[] phone = mPhones.get(uri.getLastPathSegment());
        if (phone != null) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Any other requested column is null; for example, a projection of NUMBER and
                // LOOKUP_KEY on the first phone gives its number and null.
                row[i] = Phone.CONTACT_ID.equals(projection[i]) ? phone[0]
                        : Phone.DISPLAY_NAME.equals(projection[i]) ? phone[1]
                        : Phone.NUMBER.equals(projection[i]) ? phone[2] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
