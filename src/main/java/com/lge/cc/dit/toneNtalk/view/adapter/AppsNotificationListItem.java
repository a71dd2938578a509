/*
 * Holds one app row's data for AppsNotificationListAdapter: a name, an icon drawable, an index and
 * a checked flag. All are set after construction and default to an empty name, a null icon, index
 * 0 and unchecked.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.graphics.drawable.Drawable;

/**
 * Apps Notification Setting
 *
 * Set up to notify
 *
 */
public class AppsNotificationListItem {
    private String mAppsName = "";
    private Drawable mDrawable = null;
    private int mIndex = 0;
    private boolean mIsCheck = false;

    /**
     * = New Constructor=
     */
    public AppsNotificationListItem() {
    }

    public Drawable getAppsIconId() {
        return mDrawable;
    }

    public int getAppsIndex() {
        return mIndex;
    }

    public String getAppsName() {
        return mAppsName;
    }

    public boolean getIsCheck() {
        return mIsCheck;
    }

    public void setAppsIconId(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public void setAppsIndex(int index) {
        this.mIndex = index;
    }

    /**
     * Null becomes an empty string, so the name used for sorting is never null.
     */
    public void setAppsName(CharSequence charSequence) {
        this.mAppsName = (charSequence != null) ? charSequence.toString() : "";
    }

    public void setIsCheck(boolean check) {
        this.mIsCheck = check;
    }
}
