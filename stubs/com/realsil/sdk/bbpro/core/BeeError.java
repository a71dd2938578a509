/*
 * Stand-in for the Realtek SDK's BeeError: a result code with its text (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core;

import java.util.Locale;

public class BeeError {
    public int code;
    public String message;

    public BeeError(int code) {
        this(code, describe(code));
    }

    public BeeError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private static String describe(int code) {
        switch (code) {
            case 0:
                return "success";
            case 1:
                return "failed";
            case 16:
                return "service not bound";
            case 32:
                return "device not connected";
            case 48:
                return "invalid parameter";
            default:
                return String.format(Locale.US, "error 0x%02X", code);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "BeeError{code=0x%02X, message=%s}", code, message);
    }
}
