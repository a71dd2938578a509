/*
 * A mutable value holder describing one file: title, size, date, type, duration and path, with
 * getters, setters and a toString for logging. The Context parameter of both constructors is
 * accepted but not stored.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;

import java.util.Date;

public class FileInfo {
    private String mTitle;
    private long mSize;
    private Date mDate;
    private String mType;
    private int mDuration;
    private String mPath;

    public FileInfo(Context context) {
        // Defaults to empty strings for title, type and path, zeros for size and duration, and a
        // null date.
        this(context, "", 0, null, "", 0, "");
    }

    /**
     * Stores the arguments as given, with no validation or copying; a null date stays null.
     */
    public FileInfo(Context context, String title, long size, Date date, String type, int duration, String path) {
        this.mTitle = title;
        this.mSize = size;
        this.mDate = date;
        this.mType = type;
        this.mDuration = duration;
        this.mPath = path;
    }

    public Date getDate() {
        return mDate;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // A null date or string field is printed as the text "null" rather than throwing.
        return "FileInfo{" +
                "Title='" + mTitle + '\'' +
                ", Size=" + mSize +
                ", Date=" + mDate +
                ", Type='" + mType + '\'' +
                ", Duration=" + mDuration +
                ", Path='" + mPath + '\'' +
                '}';
    }
}
