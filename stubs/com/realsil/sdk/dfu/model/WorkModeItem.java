/*
 * Stand-in for the Realtek DFU SDK's WorkModeItem: a work mode with its display string
 * (not the vendor's code).
 */
package com.realsil.sdk.dfu.model;

public class WorkModeItem {
    public final int mode;
    public final int nameResId;

    public WorkModeItem(int mode, int nameResId) {
        this.mode = mode;
        this.nameResId = nameResId;
    }
}
