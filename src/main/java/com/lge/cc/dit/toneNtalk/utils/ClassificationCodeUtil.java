/*
 * Shared integer codes and limits: view pager page indexes, activity and permission request codes,
 * three side indexes, two maximum volumes, share request roles and a feature state enum. Groups
 * reuse values, so VIEW_PAGER_TRACKER and PICK_CONTACT_REQUEST are both 0x01 and the
 * SHARE_ME_REQUEST codes repeat 0 to 2. A code is only meaningful inside its own group.
 */
package com.lge.cc.dit.toneNtalk.utils;

public class ClassificationCodeUtil {
    public static final int VIEW_PAGER_MAIN = 0x00;
    public static final int VIEW_PAGER_TRACKER = 0x01;
    public static final int PICK_CONTACT_REQUEST = 0x01;
    public static final int ERASE_CONTACT_REQUEST = 0x02;
    public static final int NOTIFICATION_VIEW_RESULT = 0x03;
    public static final int REQUEST_CODE_ACCESSIBILITY = 0x04;
    public static final int REQUEST_CODE_TURN_OFF_ACCESSIBILITY = 0x05;
    public static final int REQUEST_CODE_NOTIFICATION_LISTENER = 0x06;
    public static final int REQUEST_PERMISSIONS = 0x07;
    public static final int DELETE_FILE = 0x08;
    public static final int RECORDING_ACTIVITY_REQUEST = 0x0C;
    public static final int VOICE_PROMPT_ACTIVITY_REQUEST = 0x0D;
    public static final int PEDO_GOAL_CHANGED = 0x0E;
    public static final int RESET_PEDO = 0x0F;
    public static final int BLUETOOTH_SETTING = 0x10;
    public static final int PEDO_GRAPH = 0x11;
    public static final int SHARE_ME_RESULT = 0x12;
    public static final int REQUEST_RESOLVE_ERROR = 0x13;

    /**
     * These four are static but not final, so they can be reassigned at run time and cannot serve
     * as switch case labels.
     */
    public static int sLEFT_BATTERY = 0;
    public static int sRIGHT_BATTERY = 1;
    public static int sCLASSIC_BATTERY = 2;
    public static float sSTEP_WIDTH = (float) 70.0;

    public static final int SHARE_ME_REQUEST_MASTER = 0x00;
    public static final int SHARE_ME_REQUEST_SLAVE = 0x01;
    public static final int SHARE_ME_REQUEST_DISCONNECT = 0x02;

    /**
     * There are two separate maximum volumes, 128 and 15, and a volume level can only be compared
     * with the maximum of its own scale.
     */
    final public static int mMaxVolumeLorvevel = 128;
    final public static int mMaxVolumeClassic = 15;

    public enum FEATURE_STATE {
        STATE_NORMAL, STATE_RECORDING, STATE_SPEED_DIAL, STATE_CALL, STATE_MUSIC_PLAYING, NOT_DEFINED
    }
}
