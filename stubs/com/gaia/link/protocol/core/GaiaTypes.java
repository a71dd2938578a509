// Stand-in for the GAIA library's GaiaTypes (not the vendor's code): the acknowledgement status
// codes (status byte = ordinal) and the notification types a link can register for (event byte =
// ordinal).
package com.gaia.link.protocol.core;

public class GaiaTypes {
    public enum AckStatus {
        SUCCESS, NOT_SUPPORTED, NOT_AUTHENTICATED, INSUFFICIENT_RESOURCES, AUTHENTICATING,
        INVALID_PARAMETER, INCORRECT_STATE, IN_PROGRESS;

        /** The status with this code, or null for an unknown code. */
        public static AckStatus fromByte(byte code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    public enum NotifyType {
        USER_ACTION
    }
}
