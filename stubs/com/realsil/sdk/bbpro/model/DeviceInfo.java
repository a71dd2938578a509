/*
 * Stand-in for the Realtek SDK's DeviceInfo: what BumblebeeService has learned about the
 * connected headset (not the vendor's code).
 */
package com.realsil.sdk.bbpro.model;

import java.util.Locale;

public class DeviceInfo {
    private int currentEqIndex;
    private int supportedEqIndex;
    private byte currentLanguage;
    private byte supportedLanguage;
    private String leName;
    private String brEdrName;
    private String leAddr;
    private int cmdSetVersion;
    private byte rwsState;
    private byte rwsChannel;
    private int primaryBatStatus;
    private int secondaryBatStatus;
    private byte audioPassthroughStatus;
    private byte dspStatus;
    private byte mfbStatus;

    public byte getAudioPassthroughStatus() {
        return audioPassthroughStatus;
    }

    public void setAudioPassthroughStatus(byte audioPassthroughStatus) {
        this.audioPassthroughStatus = audioPassthroughStatus;
    }

    public byte getMfbStatus() {
        return mfbStatus;
    }

    public void setMfbStatus(byte mfbStatus) {
        this.mfbStatus = mfbStatus;
    }

    public byte getRwsChannel() {
        return rwsChannel;
    }

    public void setRwsChannel(byte rwsChannel) {
        this.rwsChannel = rwsChannel;
    }

    public byte getRwsState() {
        return rwsState;
    }

    public void setRwsState(byte rwsState) {
        this.rwsState = rwsState;
    }

    public byte getDspStatus() {
        return dspStatus;
    }

    public void setDspStatus(byte dspStatus) {
        this.dspStatus = dspStatus;
    }

    public int getPrimaryBatStatus() {
        return primaryBatStatus;
    }

    public void setPrimaryBatStatus(int primaryBatStatus) {
        this.primaryBatStatus = primaryBatStatus;
    }

    public int getSecondaryBatStatus() {
        return secondaryBatStatus;
    }

    public void setSecondaryBatStatus(int secondaryBatStatus) {
        this.secondaryBatStatus = secondaryBatStatus;
    }

    public int getCmdSetVersion() {
        return cmdSetVersion;
    }

    public void setCmdSetVersion(int cmdSetVersion) {
        this.cmdSetVersion = cmdSetVersion;
    }

    public String getLeAddr() {
        return leAddr;
    }

    public void setLeAddr(String leAddr) {
        this.leAddr = leAddr;
    }

    public String getLeName() {
        return leName;
    }

    public void setLeName(String leName) {
        this.leName = leName;
    }

    public String getBrEdrName() {
        return brEdrName;
    }

    public void setBrEdrName(String brEdrName) {
        this.brEdrName = brEdrName;
    }

    public void setCurrentEqIndex(int currentEqIndex) {
        this.currentEqIndex = currentEqIndex;
    }

    public void setSupportedEqIndex(int supportedEqIndex) {
        this.supportedEqIndex = supportedEqIndex;
    }

    public void setCurrentLanuage(byte currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setSupportedLanguage(byte supportedLanguage) {
        this.supportedLanguage = supportedLanguage;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "DeviceInfo{brEdrName=%s, leName=%s, leAddr=%s, cmdSetVersion=%d, "
                        + "rwsState=%d, rwsChannel=%d, battery=%d/%d, passthrough=%d, dspStatus=%d, mfb=%d, "
                        + "eqIndex=%d/0x%02X, language=%d/0x%02X}",
                brEdrName, leName, leAddr, cmdSetVersion, rwsState, rwsChannel, primaryBatStatus,
                secondaryBatStatus, audioPassthroughStatus, dspStatus, mfbStatus, currentEqIndex,
                supportedEqIndex, currentLanguage, supportedLanguage);
    }
}
