/*
 * Callbacks for Shareme status changes and Shareme timeout.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnSharemeListener {

    void onSharemeStatusChange(boolean enable);
    void onSharemeTimeout();
}
