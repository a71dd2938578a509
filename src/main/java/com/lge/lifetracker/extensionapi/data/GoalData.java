/*
 * Carries one goal record: a timestamp, calories, steps and distance kept as strings, and a
 * GoalType naming which goal it is. It is built with the nested Builder and passed between
 * processes as a Parcelable. The type crosses the parcel as its enum name, and both the parcel
 * constructor and getGoalTypeConverter fall back to STEP when a name is not recognised.
 */
package com.lge.lifetracker.extensionapi.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GoalData implements Parcelable {
    public enum GoalType {
        STEP,
        CALORIES,
        DISTANCE
    }

    private long dateTime;

    private String calories;

    private String steps;

    private String distances;

    private GoalType type;

    public GoalData() {
    }

    protected GoalData(Parcel in) {
        dateTime = in.readLong();
        calories = in.readString();
        steps = in.readString();
        distances = in.readString();
        // writeToParcel sends an empty string for a null type. valueOf("") throws
        // IllegalArgumentException, so such a record reads back as STEP, as does any unrecognised
        // name.
        try {
            type = GoalType.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            type = GoalType.STEP;
        }
    }

    public static class Builder {
        private GoalData goalData = new GoalData();

        public Builder dateTime(long dateTime) {
            goalData.dateTime = dateTime;
            return this;
        }
        public Builder calories(String calories) {
            goalData.calories = calories;
            return this;
        }
        public Builder steps(String steps) {
            goalData.steps = steps;
            return this;
        }
        public Builder distances(String distances) {
            goalData.distances = distances;
            return this;
        }
        public Builder type(GoalType type) {
            goalData.type = type;
            return this;
        }

        public GoalData build() {
            return goalData;
        }
    }

    /**
     * Matches exact upper-case names only: "DISTANCE" gives DISTANCE, while "distance" or any
     * other string falls through to STEP.
     */
    public static GoalType getGoalTypeConverter(String type) {
        switch (type) {
            case "STEP": return GoalType.STEP;
            case "CALORIES": return GoalType.CALORIES;
            case "DISTANCE": return GoalType.DISTANCE;
        }
        return GoalType.STEP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dateTime);
        dest.writeString(calories);
        dest.writeString(steps);
        dest.writeString(distances);
        dest.writeString((type == null) ? "" : type.name());
    }

    public static final Creator<GoalData> CREATOR = new Creator<GoalData>() {
        @Override
        public GoalData createFromParcel(Parcel in) {
            return new GoalData(in);
        }

        @Override
        public GoalData[] newArray(int size) {
            return new GoalData[size];
        }
    };
}
