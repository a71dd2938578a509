/*
 * Stand-in for the Realtek DFU SDK's name helper (shrunk name a_2 as GattDfuTask calls it): names
 * of work modes, process states and IC types for logs (not the vendor's code).
 */
package com.realsil.sdk.dfu;

import java.util.Locale;

public final class a_2 {
    private a_2() {
    }

    /**
     * Work mode name.
     */
    public static String a(int workMode) {
        switch (workMode) {
            case 0:
                return "NORMAL";
            case 16:
                return "SILENT";
            case 17:
                return "EXTENSION";
            default:
                return String.format(Locale.US, "MODE_0x%02X", workMode);
        }
    }

    /**
     * Process state name.
     */
    public static String b(int state) {
        switch (state) {
            case 258:
                return "PROGRESS_IMAGE_ACTIVE_SUCCESS";
            case 259:
                return "PROGRESS_ABORTED";
            case 260:
                return "PROGRESS_PROCESSING_ERROR";
            case 514:
                return "PROGRESS_STARTED";
            case 516:
                return "PROGRESS_CONNECT_REMOTE_DEVICE";
            case 517:
                return "PROGRESS_PREPARE_ENVIRONMENT";
            case 518:
                return "PROGRESS_ENTER_OTA_MODE";
            case 519:
                return "PROGRESS_SCAN_OTA_DEVICE";
            case 520:
                return "PROGRESS_CONNECT_OTA_DEVICE";
            case 521:
                return "PROGRESS_SEND_IMAGE";
            case 523:
                return "PROGRESS_PENDING_ACTIVE_IMAGE";
            case 524:
                return "PROGRESS_ACTIVE_IMAGE_AND_RESET";
            case 525:
                return "PROGRESS_ABORTING";
            default:
                return String.format(Locale.US, "PROGRESS_0x%04X", state);
        }
    }

    /**
     * IC type name.
     */
    public static String c(int icType) {
        return String.format(Locale.US, "IC_TYPE_%d", icType);
    }
}
