/*
 * Stand-in for the Realtek DFU SDK's progress information (shrunk name c.d_2 as the app and
 * GattDfuTask use it): how much of which image has been sent (not the vendor's code). Bytes sent
 * count image data, plus the 12 header bytes once these are declared sent with d(int).
 */
package com.realsil.sdk.dfu.c;

import java.util.Locale;

public class d_2 {
    private int imageIndex;
    private int imageCount;
    private int imageId;
    private int imageSize;
    private int totalSize;
    private int headerBytes;
    private int bytesSent;
    private int bytesSentBefore;
    private int bufferedBytes;

    /**
     * Sets the image being sent; totalSize is the data size of all images to send.
     */
    public void setImage(int index, int count, int id, int size, int totalSize) {
        imageIndex = index;
        imageCount = count;
        imageId = id;
        imageSize = size;
        this.totalSize = totalSize;
    }

    /**
     * Adds sent bytes (negative to take back a buffer that has to be sent again).
     */
    public void a(int bytes) {
        bytesSent += bytes;
    }

    /**
     * Starts the current image from nothing sent.
     */
    public void a() {
        bytesSent = 0;
        headerBytes = 0;
    }

    /**
     * Counts the current image as sent in the overall progress.
     */
    public void b() {
        bytesSentBefore += bytesSent;
    }

    public void b(int bytes) {
        bytesSent = bytes;
    }

    public int c() {
        return bytesSent;
    }

    /**
     * Overall percentage of all images.
     */
    public int d() {
        if (totalSize <= 0) {
            return 0;
        }
        int sent = bytesSentBefore + Math.min(Math.max(bytesSent - headerBytes, 0), imageSize);
        return Math.min(100, (int) (sent * 100L / totalSize));
    }

    /**
     * Declares that the header bytes are part of what is sent for this image.
     */
    public void d(int headerBytes) {
        this.headerBytes = headerBytes;
    }

    public int e() {
        return imageSize;
    }

    /**
     * Whether the current image is the last one.
     */
    public boolean f() {
        return imageIndex + 1 >= imageCount;
    }

    /**
     * Whether the whole current image has been sent.
     */
    public boolean g() {
        return bytesSent >= imageSize + headerBytes;
    }

    /**
     * Bytes held in the device's buffer waiting for activation.
     */
    public void g(int bufferedBytes) {
        this.bufferedBytes = bufferedBytes;
    }

    /**
     * Bytes of the current image still to send.
     */
    public int h() {
        return Math.max(0, imageSize + headerBytes - bytesSent);
    }

    public int j() {
        return imageIndex;
    }

    public int l() {
        return imageId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "DfuProgressInfo{image %d/%d id=0x%04X, sent=%d/%d (+%d header), "
                        + "progress=%d%%, buffered=%d}",
                imageIndex + 1, imageCount, imageId, bytesSent, imageSize, headerBytes, d(), bufferedBytes);
    }
}
