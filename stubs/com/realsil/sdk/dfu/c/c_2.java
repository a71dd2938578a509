/*
 * Stand-in for the Realtek DFU SDK's DFU configuration (shrunk name c.c_2 as the app and
 * GattDfuTask use it): what to update and how (not the vendor's code).
 */
package com.realsil.sdk.dfu.c;

public class c_2 {
    private String address;
    private String filePath;
    private int workMode;
    private int fileIndex = -1;
    private int maxPacketSize = 20;
    private int packetInterval;
    private boolean waitBetweenImages;
    private boolean breakpointResumeEnabled = true;
    private boolean mtuUpdateEnabled;
    private final String otaServiceUuid = com.realsil.sdk.dfu.a.a.a_2.c_2.b.toString();
    private final String dfuServiceUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.a.toString();
    private final String dfuDataUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.b.toString();
    private final String dfuControlPointUuid = com.realsil.sdk.dfu.a.a.a_2.a_3.c.toString();

    /**
     * Address of the device to update.
     */
    public void a(String address) {
        this.address = address;
    }

    /**
     * Path of the image file.
     */
    public void b(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Work mode: 0 normal (the device restarts into OTA mode first), 16 silent, 17 extension,
     * 18 silent with images recorded as they are sent.
     */
    public void a(int workMode) {
        this.workMode = workMode;
    }

    /**
     * Which image of the file to send; -1 sends them all.
     */
    public void b(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    /**
     * Largest data packet written to the device.
     */
    public void c(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    /**
     * Pause in milliseconds after each data packet.
     */
    public void d(int packetInterval) {
        this.packetInterval = packetInterval;
    }

    /**
     * Whether a silent-mode update waits for the device between images.
     */
    public void a(boolean waitBetweenImages) {
        this.waitBetweenImages = waitBetweenImages;
    }

    /**
     * Whether an interrupted image resumes from the offset the device reports.
     */
    public void b(boolean breakpointResumeEnabled) {
        this.breakpointResumeEnabled = breakpointResumeEnabled;
    }

    /**
     * Whether a larger MTU is asked for and used as the packet size.
     */
    public void c(boolean mtuUpdateEnabled) {
        this.mtuUpdateEnabled = mtuUpdateEnabled;
    }

    /**
     * OTA service UUID.
     */
    public String b() {
        return otaServiceUuid;
    }

    /**
     * DFU service UUID.
     */
    public String c() {
        return dfuServiceUuid;
    }

    /**
     * DFU data characteristic UUID.
     */
    public String d() {
        return dfuDataUuid;
    }

    /**
     * DFU control point UUID.
     */
    public String e() {
        return dfuControlPointUuid;
    }

    public boolean k() {
        return waitBetweenImages;
    }

    public boolean o() {
        return mtuUpdateEnabled;
    }

    public boolean w() {
        return breakpointResumeEnabled;
    }

    public String getAddress() {
        return address;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getWorkMode() {
        return workMode;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public int getPacketInterval() {
        return packetInterval;
    }
}
