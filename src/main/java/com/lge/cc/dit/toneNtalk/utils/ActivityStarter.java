/*
 * Fluent builder for launching an activity from another activity. The Intent is created in the
 * constructor, and flags, extras and data are applied to it immediately. Title, summary and result
 * code are kept in fields and only applied when start is called. start adds a non-empty title and
 * summary as extras keyed by the dialog_title and dialog_summary string resources, then calls
 * either startActivityForResult or startActivity.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lge.cc.dit.toneNtalk.R;

public class ActivityStarter {
    private Intent mIntent = null;
    private Activity mActivity = null;
    private String mStrTitle = null;
    private String mStrSummary = null;
    /**
     * -1 means no result is expected; any value of 0 or more makes start use
     * startActivityForResult with that value as the request code.
     */
    private int mResultCode = -1;

    private Class<?> mTargetClass = null;

    public ActivityStarter(Activity activity, Class<?> clazz) {
        this.mActivity = activity;
        this.mTargetClass = clazz;
        this.mIntent = new Intent(this.mActivity, this.mTargetClass);
    }

    public ActivityStarter(Activity activity, Class<?> clazz, int resultCode) {
        this.mActivity = activity;
        this.mTargetClass = clazz;
        this.mResultCode = resultCode;
        this.mIntent = new Intent(this.mActivity, this.mTargetClass);
    }

    public ActivityStarter addFlag(int flag) {
        this.mIntent.addFlags(flag);
        return this;
    }

    public ActivityStarter putExtra(String key, int value) {
        this.mIntent.putExtra(key, value);
        return this;
    }

    public ActivityStarter putExtra(String key, String value) {
        this.mIntent.putExtra(key, value);
        return this;
    }

    public ActivityStarter putExtra(String key, boolean value) {
        this.mIntent.putExtra(key, value);
        return this;
    }

    public ActivityStarter setData(Uri data) {
        this.mIntent.setData(data);
        return this;
    }

    public ActivityStarter setResultCode(int resultCode) {
        this.mResultCode = resultCode;
        return this;
    }

    public ActivityStarter setSummary(String summary) {
        this.mStrSummary = summary;
        return this;
    }

    public ActivityStarter setTitle(String title) {
        this.mStrTitle = title;
        return this;
    }

    public void start() {
        if (this.mActivity == null)
            return;

        // Null and empty titles are skipped, so no extra is written for them.
        if (this.mStrTitle != null && !this.mStrTitle.isEmpty()) {
            this.mIntent.putExtra(this.mActivity.getString(R.string.dialog_title), this.mStrTitle);
        }

        if (this.mStrSummary != null && !this.mStrSummary.isEmpty()) {
            this.mIntent.putExtra(this.mActivity.getResources().getString(R.string.dialog_summary), this.mStrSummary);
        }

        // Example: new ActivityStarter(a, C.class, 3).start() calls startActivityForResult(intent,
        // 3), while the two-argument constructor keeps -1 and starts plainly.
        if (this.mResultCode >= 0) {
            this.mActivity.startActivityForResult(this.mIntent, this.mResultCode);
        } else {
            this.mActivity.startActivity(this.mIntent);
        }
    }

}
