/*
 * Stand-in for the Realtek SDK's ParcelableUtil: turns a Parcelable into bytes and back, so it can
 * be kept in preferences (not the vendor's code).
 */
package com.realsil.sdk.core.utility;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableUtil {
    private ParcelableUtil() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The returned parcel is positioned at its start, ready for a CREATOR.
     */
    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
