// Stand-in for Google Fit's DataSource (not the vendor's code): what a data set holds. The app
// package, stream name and source type only label a source for the Fit cloud; the in-process
// history does not use them, so they are not kept.
package com.google.android.gms.fitness.data;

public final class DataSource {
    private final DataType mDataType;

    private DataSource(DataType dataType) {
        mDataType = dataType;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public static final class Builder {
        private DataType mDataType;

        public Builder setAppPackageName(String packageName) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            // Builds without a data type, where Fit's build throws.
            return new DataSource(mDataType);
        }
    }
}
