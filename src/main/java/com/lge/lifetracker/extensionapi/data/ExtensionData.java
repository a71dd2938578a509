/*
 * Describes one extension entry: device, description, feature, package name, an encoded intent, an
 * image resource id and an enabled flag. It is assembled with the nested Builder and carried
 * between processes as a Parcelable. The outer class exposes only getters, so values are set
 * through the Builder, and the parcel constructor must read fields in the order writeToParcel
 * writes them.
 */
package com.lge.lifetracker.extensionapi.data;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class ExtensionData implements Parcelable {

    private String device;
    private String description;
    private String feature;
    private String packageName;
    private String extraData;
    private int imageId;
    private boolean enabled;

    public ExtensionData() {}

    /**
     * Field order mirrors writeToParcel: five strings, then the int image id, then one byte for
     * enabled, where any nonzero byte reads back as true.
     */
    protected ExtensionData(Parcel in) {
        device = in.readString();
        description = in.readString();
        feature = in.readString();
        packageName = in.readString();
        extraData = in.readString();
        imageId = in.readInt();
        enabled = in.readByte() != 0;
    }

    public String getDevice() {
        return device;
    }

    public String getDescription() {
        return description;
    }

    public String getFeature() {
        return feature;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getImageId() {
        return imageId;
    }

    public static class Builder {
        /**
         * Every setter mutates this single instance, and build returns it without copying.
         */
        private ExtensionData extensionData = new ExtensionData();

        public Builder device(String device) {
            extensionData.device = device;
            return this;
        }

        public Builder description(String description) {
            extensionData.description = description;
            return this;
        }

        public Builder feature(String feature) {
            extensionData.feature = feature;
            return this;
        }

        public Builder packageName(String packageName) {
            extensionData.packageName = packageName;
            return this;
        }

        /**
         * Stores the intent as the string from toUri with URI_INTENT_SCHEME, which Intent.parseUri
         * can turn back into an Intent; a null intent throws NullPointerException here.
         */
        public Builder extraData(Intent intent) {
            extensionData.extraData = intent.toUri(Intent.URI_INTENT_SCHEME);
            return this;
        }

        /**
         * The annotation lets lint flag ids that are not drawable resources; the value itself is
         * stored and parcelled as a plain int.
         */
        public Builder image(@DrawableRes int imageId) {
            extensionData.imageId = imageId;
            return this;
        }

        public Builder enabled(boolean enabled) {
            extensionData.enabled = enabled;
            return this;
        }

        public ExtensionData build() {
            return extensionData;
        }
    }

    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public String toString() {
        // Only device and description appear, for example "[watch, Steps]", and a null field
        // prints as "null".
        return "[" + device + ", " + description + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        dest.writeString(description);
        dest.writeString(feature);
        dest.writeString(packageName);
        dest.writeString(extraData);
        dest.writeInt(imageId);
        // The flag travels as byte 1 or 0, matching the nonzero check in the parcel constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<ExtensionData> CREATOR = new Creator<ExtensionData>() {
        @Override
        public ExtensionData createFromParcel(Parcel in) {
            return new ExtensionData(in);
        }

        @Override
        public ExtensionData[] newArray(int size) {
            return new ExtensionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
