/*
 * Holds a set of boolean switches and an optional notification and pending intent, filled in
 * through the nested Builder. Most setters are private, so those values can only be set through
 * Builder, which as a nested class may call them. connectA2dp, listenHfp, notification and
 * pendingIntent also have public setters and stay changeable after build. The TTS, OTA and
 * function modules default to enabled, every other switch to off, and the two objects to null.
 */
package com.realsil.sdk.bbpro;

import android.app.Notification;
import android.app.PendingIntent;

public class BeeProParams {

    private boolean foregroundEnabled = false;
    private boolean autoConnectOnStart = false;
    private boolean serverEnabled = false;
    private boolean listenA2dp = false;
    private boolean listenHfp = false;
    private boolean connectA2dp = false;
    /**
     * Enabled by default, like the OTA and function module flags below, so a Builder must pass
     * false to turn any of them off.
     */
    private boolean ttsModuleEnabled = true;
    private boolean otaModuleEnabled = true;
    private boolean functionModuleEnabled = true;
    private Notification notification = null;
    private PendingIntent pendingIntent = null;

    /**
     * Private, so apart from the four public setters further down, values are written only through
     * a Builder.
     */
    private void setForegroundEnabled(boolean foregroundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
    }
    private void setAutoConnectOnStart(boolean autoConnectOnStart) {
        this.autoConnectOnStart = autoConnectOnStart;
    }
    private void setServerEnabled(boolean serverEnabled) {
        this.serverEnabled = serverEnabled;
    }
    private void setListenA2dp(boolean listenA2dp) {
        this.listenA2dp = listenA2dp;
    }
    private void setTtsModuleEnabled(boolean ttsModuleEnabled) {
        this.ttsModuleEnabled = ttsModuleEnabled;
    }
    private void setOtaModuleEnabled(boolean otaModuleEnabled) {
        this.otaModuleEnabled = otaModuleEnabled;
    }
    private void setFunctionModuleEnabled(boolean functionModuleEnabled) {
        this.functionModuleEnabled = functionModuleEnabled;
    }
    /**
     * Public, unlike the setters above, so this flag can still be changed on an instance already
     * returned by build.
     */
    public void setConnectA2dp(boolean connectA2dp) {
        this.connectA2dp = connectA2dp;
    }
    public void setListenHfp(boolean listenHfp) {
        this.listenHfp = listenHfp;
    }
    public void setNotification(Notification notification) {
        this.notification = notification;
    }
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
    public Notification getNotification() {
        return notification;
    }
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
    public boolean isAutoConnectOnStart() {
        return autoConnectOnStart;
    }
    public boolean isConnectA2dp() {
        return connectA2dp;
    }
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }
    public boolean isFunctionModuleEnabled() {
        return functionModuleEnabled;
    }
    public boolean isListenA2dp() {
        return listenA2dp;
    }
    public boolean isListenHfp() {
        return listenHfp;
    }
    public boolean isOtaModuleEnabled() {
        return otaModuleEnabled;
    }
    public boolean isServerEnabled() {
        return serverEnabled;
    }
    public boolean isTtsModuleEnabled() {
        return ttsModuleEnabled;
    }

    /**
     * Reports the notification and pending intent only as present or absent, true when non-null,
     * and breaks the line after listenHfp.
     */
    @Override
    public String toString() {
        return String.format("foregroundEnabled=%b,", foregroundEnabled)
                + String.format("autoConnectOnStart=%b,", autoConnectOnStart)
                + String.format("serverEnabled=%b,", serverEnabled)
                + String.format("listenA2dp=%b, listenHfp=%b\n", listenA2dp, listenHfp)
                + String.format("ttsModuleEnabled=%b,", ttsModuleEnabled)
                + String.format("otaModuleEnabled=%b,", otaModuleEnabled)
                + String.format("functionModuleEnabled=%b,", functionModuleEnabled)
                + String.format("mNotification=%b,", notification != null)
                + String.format("mPendingIntent=%b,", pendingIntent != null);
    }

    /**
     * Wraps one BeeProParams created in the constructor; each method sets one value on it and
     * returns the same Builder so calls chain, as in new
     * Builder().foreground(true).listenHfp(true).build().
     */
    public static class Builder {

        private BeeProParams params;

        public Builder() {
            this.params = new BeeProParams();
        }

        /**
         * Every Builder method writes straight through to the wrapped params with no checks, so
         * the last call for a field wins.
         */
        public Builder autoConnectOnStart(boolean enabled) {
            params.setAutoConnectOnStart(enabled);
            return this;
        }

        /**
         * Returns the wrapped instance itself, not a copy, so calling build twice gives the same
         * object and later Builder calls change params already handed out.
         */
        public BeeProParams build() {
            return params;
        }

        public Builder connectA2dp(boolean enabled) {
            params.setConnectA2dp(enabled);
            return this;
        }

        public Builder foreground(boolean enabled) {
            params.setForegroundEnabled(enabled);
            return this;
        }

        public Builder functionModuleEnabled(boolean enabled) {
            params.setFunctionModuleEnabled(enabled);
            return this;
        }

        public Builder listenA2dp(boolean enabled) {
            params.setListenA2dp(enabled);
            return this;
        }

        public Builder listenHfp(boolean enabled) {
            params.setListenHfp(enabled);
            return this;
        }

        public Builder notification(Notification notification) {
            params.setNotification(notification);
            return this;
        }

        public Builder otaModuleEnabled(boolean enabled) {
            params.setOtaModuleEnabled(enabled);
            return this;
        }

        public Builder pendingIntent(PendingIntent pendingIntent) {
            params.setPendingIntent(pendingIntent);
            return this;
        }

        public Builder serverEnabled(boolean enabled) {
            params.setServerEnabled(enabled);
            return this;
        }

        public Builder ttsModuleEnabled(boolean enabled) {
            params.setTtsModuleEnabled(enabled);
            return this;
        }
    }

}
