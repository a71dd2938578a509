/*
 * Callback invoked when an item is selected.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnSelectItemListener {

    void onSelect();
}
