/*
 * Turns numeric DFU status codes into display text by scanning code tables defined as resources,
 * and publishes a fixed list of work modes. Both lookup methods read a top-level array whose items
 * point to three-string arrays holding a code, a short text and a description. They then fill the
 * shared rtk_dfu_toast_error_message pattern with those parts.
 */
package com.realsil.sdk.dfu.errors;

import android.content.Context;
import android.content.res.TypedArray;

import com.realsil.sdk.dfu.model.WorkModeItem;

import java.util.ArrayList;
import java.util.Locale;

public class ErrorMessages {

    /**
     * Rows are checked in array order and the first whose parsed code equals status wins; e.g.
     * status 256 gives "0x0100(256)". With no match, the decimal status is shown with "null" for
     * both texts. Each row needs at least three items and a decimal first item, or parsing fails.
     */
    public static String getErrorMessage(Context context, int status) {
        TypedArray array = context.getResources().obtainTypedArray(ResourceIds.ArrayIds.error_code);

        for (int i = 0; i < array.length(); i++) {
            String[] errorCodes = context.getResources().getStringArray(array.getResourceId(i, -1));
            int code = Integer.parseInt(errorCodes[0]);
            String obverse = errorCodes[1];
            String description = errorCodes[2];

            if (code == status) {
                // Recycling before each return releases the TypedArray on both the match path and
                // the no-match path.
                array.recycle();
                return String.format(context.getResources().getString(ResourceIds.StringIds.rtk_dfu_toast_error_message),
                        String.format(Locale.US, "0x%04X(%d)", code, code),
                        obverse,
                        description);
            }
        }
        array.recycle();

        return String.format(context.getResources().getString(ResourceIds.StringIds.rtk_dfu_toast_error_message),
                String.valueOf(status),
                "null",
                "null");
    }

    /**
     * Same scan over the connection table, but a match shows only hex, e.g. 6 becomes "0x0006",
     * formatted with the default locale.
     */
    public static String getConnectionErrorMessage(Context context, int status) {
        TypedArray array = context.getResources().obtainTypedArray(ResourceIds.ArrayIds.connection_error_code);

        for (int i = 0; i < array.length(); i++) {
            String[] errorCodes = context.getResources().getStringArray(array.getResourceId(i, -1));
            int code = Integer.parseInt(errorCodes[0]);
            String obverse = errorCodes[1];
            String description = errorCodes[2];

            if (code == status) {
                array.recycle();
                return String.format(context.getResources().getString(ResourceIds.StringIds.rtk_dfu_toast_error_message),
                        String.format("0x%04X", code),
                        obverse,
                        description);
            }
        }
        array.recycle();

        return String.format(context.getResources().getString(ResourceIds.StringIds.rtk_dfu_toast_error_message),
                String.valueOf(status),
                "null",
                "null");
    }

    /**
     * Filled once at class load in the order normal 0, extension 17, slient 16, silent_no_temp 18;
     * the list is public and mutable, so every reader sees any change to it.
     */
    public static final ArrayList<WorkModeItem> workModes;

    static {
        workModes = new ArrayList<>();
        workModes.add(new WorkModeItem(0, ResourceIds.StringIds.rtk_dfu_work_mode_normal));
        workModes.add(new WorkModeItem(17, ResourceIds.StringIds.rtk_dfu_work_mode_extension));
        workModes.add(new WorkModeItem(16, ResourceIds.StringIds.rtk_dfu_work_mode_slient));
        workModes.add(new WorkModeItem(18, ResourceIds.StringIds.rtk_dfu_work_mode_silent_no_temp));
    }
}
