package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.constant;

import java.util.UUID;

public class Constants {
    /**
     * debug
     */
    public static final boolean SIMPLE_LOG = false;

    /**
     * Current profile
     */
    public static final String EXT_PROFILE_TYPE = "PROFILE_TYPE";

    /**
     * PROFILE CODE
     */
    public static final String PRODUCT_ID = "besAlexa";

    /**
     * Connection type
     */
    public static final byte TYPE_SPP = 0X1;

    /**
     * bes test demo
     */
    public static final UUID BES_TEST_DATA_SERVICE_UUID = UUID.fromString("0783B03E-8535-B5A0-7140-A304F013C3B7");
    public static final UUID BES_TEST_DATA_CHARACTERISTIC_TX_UUID = UUID.fromString("0783B03E-8535-B5A0-7140-A304F013C3BA");
    public static final UUID BES_TEST_DATA_CHARACTERISTIC_RX_UUID = UUID.fromString("0783B03E-8535-B5A0-7140-A304F013C3B8");
    /**
     * 0x2902 is the standard BLE Client Characteristic Configuration descriptor, written to enable
     * notifications.
     */
    public static final UUID BES_TEST_DATA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * BES DATA SERVICE
     */
    public static final UUID BES_DATA_SERVICE_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820000");
    public static final UUID BES_DATA_CHARACTERISTIC_TX_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820002");
    public static final UUID BES_DATA_CHARACTERISTIC_RX_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820001");
    public static final UUID BES_DATA_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * BES VOICE SERVICE
     */
    public static final UUID BES_VOICE_SERVICE_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820000");
    public static final UUID BES_VOICE_CHARACTERISTIC_TX_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820004");
    public static final UUID BES_VOICE_CHARACTERISTIC_RX_UUID = UUID.fromString("65786365-6c70-6f69-6e74-2e636f820003");
    public static final UUID BES_VOICE_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Response to command
     */
    public static final short OP_TOTA_RESPONSE_TO_CMD = (short) 0x9000;

    /**
     * Battery status displays
     */
    public static final short OP_TOTA_BATTERY_STATUS_CMD = (short) 0x9001;
    /**
     * Meridian effect triggers
     */
    public static final short OP_TOTA_MERIDIAN_EFFECT_CMD = (short) 0x9002;
    /**
     * EQ contract tune switch
     */
    public static final short OP_TOTA_EQ_SELECT_CMD = (short) 0x9003;
    /**
     * Voice play volume addition
     */
    public static final short OP_TOTA_VOLUME_PLUS_CMD = (short) 0x9004;

    /**
     * Voice play volume reduction
     */
    public static final short OP_TOTA_VOLUME_DEC_CMD = (short) 0x9005;

    /**
     * Set playback sound level
     */
    public static final short OP_TOTA_VOL_SET_CMD = (short) 0x9006;

    /**
     * Get current playback sound level
     */
    public static final short OP_TOTA_VOL_GET_CMD = (short) 0x9007;

    /**
     * Set the EQ gain
     */
    public static final short OP_TOTA_EQ_SET_CMD = (short) 0x9008;

    /**
     * Get current EQ gain
     */
    public static final short OP_TOTA_EQ_GET_CMD = (short) 0x9009;

    /**
     * Firmware version query
     */
    public static final short OP_TOTA_FIRMWARE_VERSION_GET_CMD = (short) 0x900A;

    /**
     * Right ear beep notification
     */
    public static final short OP_TOTA_RIGHT_BEEP_SOUND_START_CMD = (short) 0x900B;

    /**
     * Right Earbud beep notification stop
     */
    public static final short OP_TOTA_RIGHT_BEEP_SOUND_STOP_CMD = (short) 0x900C;

    /**
     * Left ear beep notification
     */
    public static final short OP_TOTA_LEFT_BEEP_SOUND_START_CMD = (short) 0x900D;

    /**
     * Left ear beep notification stop
     */
    public static final short OP_TOTA_LEFT_BEEP_SOUND_STOP_CMD = (short) 0x900E;

    /**
     * VP command Enable
     */
    public static final short OP_TOTA_ENABLE_VOICE_NOTIFICATION_CMD = (short) 0x900F;

    /**
     * VP command disable
     */
    public static final short OP_TOTA_DISABLE_VOICE_NOTIFICATION_CMD = (short) 0x9010;
}
