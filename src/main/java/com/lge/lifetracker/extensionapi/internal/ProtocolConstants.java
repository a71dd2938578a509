/*
 * Gathers the intent actions, extra keys, default reporting period and enum types that both sides
 * of the extension protocol must agree on. Actions and extra keys are matched as exact strings, so
 * changing any value here stops it matching a peer that still uses the old one.
 */
package com.lge.lifetracker.extensionapi.internal;

public class ProtocolConstants {
    public static final String LGHEALTH_EXTENSION_SERVICE_ACTION =
            "com.lge.lifetracker.api.LGHEALTH_EXTENSION_SERVICE";

    public static final String EXTRA_REMOTE_SERVICE_COMPONENT =
            "com.lge.lifetracker.api.extra.EXTRA_REMOTE_SERVICE_COMPONENT";

    public static final String EXTRA_RESP_HANDLER_COMPONENT =
            "com.lge.lifetracker.api.extra.EXTRA_RESP_HANDLER_COMPONENT";

    public static final String EXTRA_DEBUG_MSG =
            "com.lge.lifetracker.api.extra.EXTRA_DEBUG_MSG";
    public static final String EXTRA_DATA_GOAL_STEP =
            "com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_STEP";
    public static final String EXTRA_DATA_GOAL_CALORIGAE =
            "com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_CALORIGAE";

    public static final String EXTRA_DATA_GOAL_DISTANCE =
            "com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_DISTANCE";

    public static final String EXTRA_DATA_GOAL_TYPE =
            "com.lge.lifetracker.api.extra.EXTRA_DATA_GOAL_TYPE";

    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes; the product fits in int
     * arithmetic before it widens to long.
     */
    public static final long DEFAULT_REPORTING_PERIOD_MS = 10 * 60 * 1000;

    public static final String ACTION_SUBSCRIBE =
            "com.lge.lifetracker.api.action.SUBSCRIBE";

    public static final String ACTION_REQUIRE_INFO =
            "com.lge.lifetracker.api.action.REQUIRE_INFO";

    public static final String ACTION_RESPONSE_INFO =
            "com.lge.lifetracker.api.action.RESPONSE_INFO";

    public static final String ACTION_NOTIFY =
            "com.lge.lifetracker.api.action.NOTIFY";

    public static final String ACTION_UPDATE_DURATION =
            "com.lge.lifeatracker.api.action.UPDATE_DURATION";

    public static final String ACTION_TRANSFER_DATA =
            "com.lge.lifetracker.api.action.TRANSFER_DATA";

    public static final String EXTRA_PACKAGE =
            "com.lge.lifetracker.api.extra.PACKAGE";

    public static final String EXTRA_TYPE =
            "com.lge.lifetracker.api.extra.TYPE";

    public static final String EXTRA_ACCESSORIES =
            "com.lge.lifetracker.api.extra.ACCESSORIES";

    public static final String EXTRA_REPORTING_PERIOD =
            "com.lge.lifetracker.api.extra.REPORTING_PERIOD";

    public static final String EXTRA_DATA =
            "com.lge.lifetracker.api.extra.DATA";

    public static final String EXTRA_RETRY =
            "com.lge.lifetracker.api.extra.RETRY";

    /**
     * Peers that exchange these constants by name or ordinal must share this exact declaration, so
     * renaming or reordering entries changes what the other side decodes.
     */
    public enum RequireInfoType {
        EXTENSION_INFO,
        DEBUG_INFO,
        DURATION_INFO,
    }

    /**
     * This APP_NOT_STANDBY shares its name with a Transferable.Result constant but belongs to a
     * separate type; converting between the two needs an explicit mapping, such as by name.
     */
    public enum NotificationType {
        GOAL_ACHIEVED,
        PROFILE_CHANGED,
        REPORTING_PERIOD_CHANGED,
        APP_NOT_STANDBY,
    }
}
