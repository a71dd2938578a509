/*
 * Stand-in for the Realtek SDK's ScannerParams: what ScannerPresenter scans for and how long
 * (not the vendor's code).
 */
package com.realsil.sdk.core.bluetooth.scanner;

public class ScannerParams {
    /**
     * Set in the scan type, it asks for a fast scan (for a device that has just restarted).
     */
    public static final int FLAG_LOW_LATENCY = 0x10;

    private final int scanType;
    private long scanPeriod = 10000L;

    public ScannerParams(int scanType) {
        this.scanType = scanType;
    }

    public int getScanType() {
        return scanType;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }
}
