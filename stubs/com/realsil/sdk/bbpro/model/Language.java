/*
 * Stand-in for the Realtek SDK's Language: a voice-prompt language id with its display string
 * (not the vendor's code).
 */
package com.realsil.sdk.bbpro.model;

public class Language {
    public final byte id;
    public final int nameResId;

    public Language(byte id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }
}
