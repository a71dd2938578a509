/*
 * Holds one activity record (device, start time, duration, step count) built with the nested
 * Builder. It crosses processes as a Parcelable, or is pushed by transfer into setActivity on the
 * connector's remote service.
 */
package com.lge.lifetracker.extensionapi.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lge.lifetracker.extensionapi.AgentConnector;

public class ActivityData implements Transferable {

    /**
     * Passed as the version argument of every setActivity call; it is never written into the
     * parcel.
     */
    private static final transient int VERSION = 1;

    private String device;
    private long startMS;
    private long durationMS;
    private int steps;

    public ActivityData() {}

    /**
     * Reads the fields in the same order writeToParcel writes them (string, long, long, int);
     * changing one side alone shifts every later field.
     */
    protected ActivityData(Parcel in) {
        device = in.readString();
        startMS = in.readLong();
        durationMS = in.readLong();
        steps = in.readInt();
    }

    public String getDevice() {
        return device;
    }

    public long getStartMS() {
        return startMS;
    }

    public long getDurationMS() {
        return durationMS;
    }

    public long getStep() {
        return steps;
    }

    public static class Builder {
        /**
         * build hands out this same instance rather than a copy, so setter calls made after build
         * still change the returned object.
         */
        private ActivityData activityData = new ActivityData();

        public Builder device(String device) {
            activityData.device = device;
            return this;
        }

        public Builder start(long startMS) {
            activityData.startMS = startMS;
            return this;
        }

        public Builder duration(long durationMS) {
            activityData.durationMS = durationMS;
            return this;
        }

        public Builder steps(int steps) {
            activityData.steps = steps;
            return this;
        }

        public ActivityData build() {
            return activityData;
        }
    }

    /**
     * Returns FAIL with no remote call when the connector is not alive. Otherwise distance and
     * calorie are sent as 0, a false answer from setActivity maps to APP_NOT_STANDBY, and a
     * RemoteException propagates to the caller.
     */
    @Override
    public Result transfer(AgentConnector connector) throws RemoteException {
        if (!connector.isAlive()) {
            return Result.FAIL;
        }

        return connector.getService()
                .setActivity(VERSION, device, startMS, durationMS, steps, 0, 0) ?
                Result.SUCCESS : Result.APP_NOT_STANDBY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        dest.writeLong(startMS);
        dest.writeLong(durationMS);
        dest.writeInt(steps);
    }

    public static final Parcelable.Creator<ActivityData> CREATOR = new Parcelable.Creator<ActivityData>() {
        @Override
        public ActivityData createFromParcel(Parcel in) {
            return new ActivityData(in);
        }

        @Override
        public ActivityData[] newArray(int size) {
            return new ActivityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
