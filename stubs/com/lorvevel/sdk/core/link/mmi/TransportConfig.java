// Stand-in for the Lorvevel link SDK's TransportConfig: the opcodes of the headset link and the
// ready-made command frames (not the vendor's code). Settings opcodes answer with a response frame
// (status byte) and, for reads, an indication frame with the value under the same opcode; key
// events are indications of their own. Frame layout: see PacketUtil.
package com.lorvevel.sdk.core.link.mmi;

import com.lorvevel.sdk.core.util.PacketUtil;

public class TransportConfig {
    // settings commands
    public static final int OP_BATTERY = 0x01, OP_TWS_SLAVE_BATTERY = 0x02, OP_BATTERY_VOLTAGE = 0x03,
            OP_CHARGE_STATUS = 0x04, OP_CHARGE_STATUS_FOLLOWER = 0x05, OP_FW_VERSION = 0x06,
            OP_TWS_SLAVE_FW_VERSION = 0x07, OP_VOLUME = 0x08, VOLUME_SET = 0x09, OP_EQ = 0x0A,
            EQ_SET = 0x0B, OP_A2DP_EQ_SET = 0x0C, OP_AUX_EQ_SET = 0x0D, OP_VP_LANGUAGE = 0x0E,
            VP_LANGUAGE_SET = 0x0F, OP_VP_LANGUAGE_NEXT = 0x10, OP_VP_ENABLE = 0x11, OP_VP_DISABLE = 0x12,
            OP_VOICE_COMMAND_ON = 0x13, OP_VOICE_COMMAND_OFF = 0x14, OP_VOICE_COMMAND_STATUS = 0x15,
            VIBRATION_COUNT_SET = 0x16, OP_VIBRATION_COUNT = 0x17, OP_VIBRATE = 0x18,
            OP_CALLER_ID_ON = 0x19, OP_CALLER_ID_OFF = 0x1A, OP_CALLER_NAME_STATUS = 0x1B,
            OP_FIND_TONE = 0x1C,
            /** Caller-name audio packet; an empty one ends the name. Indications: 0 call in, 1 call out, 2 stop. */
            CALLER_NAME_DATA = 0x1D;

    // key and state events from the headset
    public static final int EV_TIME_ALERT = 0x40, EV_READING_MESSAGE = 0x41, EV_FAVORITE_CALL = 0x42,
            EV_FF_KEY = 0x43, EV_REW_KEY = 0x44, EV_COMBO_REW_VOL_UP = 0x45, EV_COMBO_FF_VOL_DOWN = 0x46,
            EV_FAVORITE_CALL_REGISTER_NUM = 0x47, EV_FAVORITE_CALL_RECENTLY_NUM = 0x48,
            EV_AUX_EQ_CHANGED = 0x49, EV_A2DP_EQ_CHANGED = 0x4A, EV_VP_LANGUAGE_CHANGED = 0x4B,
            EV_VP_STATUS = 0x4C, EV_VOICE_MEMO = 0x4D;

    // update (OTA) commands; 0x0F00 is the reset that applies the new image
    public static final int OTA_CONFIG = 0x0F01, OTA_INQUIRY = 0x0F02, OTA_BOOTCODE = 0x0F03, OTA_INIT = 0x0F04,
            OTA_CONFIG_REGISTER = 0x0F05, OTA_UNLOCK = 0x0F06, OTA_ERASE = 0x0F07, OTA_PROGRAM = 0x0F08;

    public static final byte[] BATTERY = PacketUtil.buildCommand(OP_BATTERY, null);
    public static final byte[] TWS_SLAVE_BATTERY = PacketUtil.buildCommand(OP_TWS_SLAVE_BATTERY, null);
    public static final byte[] FW_VERSION = PacketUtil.buildCommand(OP_FW_VERSION, null);
    public static final byte[] VOLUME_GET = PacketUtil.buildCommand(OP_VOLUME, null);
    public static final byte[] EQ_GET = PacketUtil.buildCommand(OP_EQ, null);
    public static final byte[] VP_LANGUAGE_GET = PacketUtil.buildCommand(OP_VP_LANGUAGE, null);
    public static final byte[] VOICE_COMMAND_ON = PacketUtil.buildCommand(OP_VOICE_COMMAND_ON, null);
    public static final byte[] VOICE_COMMAND_OFF = PacketUtil.buildCommand(OP_VOICE_COMMAND_OFF, null);
    public static final byte[] VOICE_COMMAND_STATUS = PacketUtil.buildCommand(OP_VOICE_COMMAND_STATUS, null);
    public static final byte[] VIBRATION_COUNT_GET = PacketUtil.buildCommand(OP_VIBRATION_COUNT, null);
    public static final byte[] VIBRATE = PacketUtil.buildCommand(OP_VIBRATE, null);
    public static final byte[] CALLER_ID_ON = PacketUtil.buildCommand(OP_CALLER_ID_ON, null);
    public static final byte[] CALLER_ID_OFF = PacketUtil.buildCommand(OP_CALLER_ID_OFF, null);
    public static final byte[] CALLER_NAME_STATUS = PacketUtil.buildCommand(OP_CALLER_NAME_STATUS, null);
    public static final byte[] END_PACKET = PacketUtil.buildCommand(CALLER_NAME_DATA, null);

    /** Puts the headset into update mode; its answer starts the update flow. */
    public static final byte[] config = PacketUtil.buildOtaCommand(OTA_CONFIG, null);
}
