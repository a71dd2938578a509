/*
 * Stand-in for the Realtek SDK's scanner: a Bluetooth LE scan through the platform's
 * BluetoothLeScanner that reports each device seen and stops after the scan period (not the
 * vendor's code).
 */
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.Collections;

public class ScannerPresenter {
    public interface ScannerCallback {
        void onNewDevice(BluetoothDevice device);
    }

    private final ScannerParams params;
    private final ScannerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            callback.onNewDevice(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            ZLogger.w("scan failed: " + errorCode);
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            scanDevice(false);
        }
    };

    public ScannerPresenter(ScannerParams params, ScannerCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    /**
     * Starts or stops the scan; returns false when the LE scanner is not available.
     */
    public synchronized boolean scanDevice(boolean start) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (!start) {
            handler.removeCallbacks(stopRunnable);
            if (scanning && scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanning = false;
            return true;
        }
        if (scanner == null) {
            ZLogger.w("LE scanner not available");
            return false;
        }
        if (!scanning) {
            int mode = (params.getScanType() & ScannerParams.FLAG_LOW_LATENCY) != 0
                    ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED;
            scanner.startScan(Collections.emptyList(),
                    new ScanSettings.Builder().setScanMode(mode).build(), scanCallback);
            scanning = true;
        }
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, params.getScanPeriod());
        return true;
    }
}
