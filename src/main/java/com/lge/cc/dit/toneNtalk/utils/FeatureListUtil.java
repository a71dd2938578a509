/*
 * Static lookup data for the feature and user-guide screens: int codes, classification enums, and
 * arrays of layout resource IDs. Each user-guide array lists the pages of one guide in display
 * order. mUserGuideLayout collects them in exactly the order of the eUserGuide constants, so
 * position i of the table belongs to the constant whose ordinal is i. eMainList and
 * eToneSettingList name the entries of the main and tone-setting screens. activity_tracker_layout
 * pairs the main page with the activity-tracker page. Nothing here is computed at run time apart
 * from static initialisation.
 */
package com.lge.cc.dit.toneNtalk.utils;

import com.lge.cc.dit.toneNtalk.R;

public class FeatureListUtil {

    /**
     * Three distinct int codes, -1, 0 and 1, spelled exactly as declared; callers compare against
     * these names rather than the raw numbers.
     */
    public static final int NOTTHING = -1;
    public static final int MAIN_FEATURE = 0;
    public static final int TONE_SETTING_FEATURE = 1;

    /**
     * Button and wireless-type buckets, with UNKNOWN_TYPE for anything unmatched.
     */
    public enum eTypeClassification {
        SLIDE_TYPE,
        BTN_TYPE,
        TWS_TYPE,
        UNKNOWN_TYPE,
    }

    /**
     * Model families, with UNKNOWN_TONE as the catch-all.
     */
    public enum eModelClassification {
        CLASSIC_TONE,
        TWS_TONE,
        EARBUD_TONE,
        NECKSTRING_AL4_TONE,
        NECKSTRING_AL5_TONE,
        UNKNOWN_TONE,
    }

    /**
     * For User Guide.
     */
    public enum eUserGuide {
        /**
         * The order of these constants must match the row order of mUserGuideLayout; inserting or
         * moving one without the matching row shifts every later guide.
         */
        CLASSIC_TONE,
        CLASSIC_TONE_WITHOUT_RECORDING,
        CLASSIC_TONE_WITHOUT_RECORDING_VIB,
        CLASSIC_BTN_DEFAULT,
        CLASSIC_BTN,
        CLASSIC_BTN_ACTIVITY,
        HBS845,
        HBS845S,
        HBSXL7,
        HBS1130,
        HBS90,
        HBSAL4,
        HBSAL5,
        HBSFL7,
        TWS_TONE,
        WPS_TONE,
        CLASSIC_TONE2,
        CLASSIC_TONE3,
        CLASSIC_TONE4,
        NONE,
        UNKNOWN_TONE,
    }

    /**
     * Each guide array holds the first, second and third page layouts in that order.
     */
    public static final int[] classic_user_guide =
    {
        R.layout.fragment_user_guide_classic_first,
        R.layout.fragment_user_guide_classic_second,
        R.layout.fragment_user_guide_classic_third
    };
    public static final int[] classic_user_guide2 =
    {
        R.layout.fragment_user_guide_classic2_first,
        R.layout.fragment_user_guide_classic2_second,
        R.layout.fragment_user_guide_classic2_third
    };
    public static final int[] classic_user_guide3 =
    {
        R.layout.fragment_user_guide_classic3_first,
        R.layout.fragment_user_guide_classic3_second,
        R.layout.fragment_user_guide_classic3_third
    };
    public static final int[] classic_user_guide4 =
    {
        R.layout.fragment_user_guide_classic4_first,
        R.layout.fragment_user_guide_classic4_second,
        R.layout.fragment_user_guide_classic4_third
    };
    /**
     * Only the first page differs from the classic guide; the second and third pages are shared.
     */
    public static final int[] classic_user_guide_without_recording =
    {
        R.layout.fragment_user_guide_classic_first_without_recording,
        R.layout.fragment_user_guide_classic_second,
        R.layout.fragment_user_guide_classic_third
    };
    public static final int[] classic_user_guide_without_recording_vib =
    {
        R.layout.fragment_user_guide_classic_first_without_recording_vib,
        R.layout.fragment_user_guide_classic_second,
        R.layout.fragment_user_guide_classic_third
    };
    /**
     * The first page is the tracker variant, and the second and third pages are the same as in
     * classic_btn_user_guide.
     */
    public static final int[] classic_btn_activity_user_guide =
    {
        R.layout.fragment_user_guide_classic_btn_tracker_first,
        R.layout.fragment_user_guide_classic_btn_second,
        R.layout.fragment_user_guide_classic_btn_third
    };
    public static final int[] classic_btn_user_guide =
    {
        R.layout.fragment_user_guide_classic_btn_first,
        R.layout.fragment_user_guide_classic_btn_second,
        R.layout.fragment_user_guide_classic_btn_third
    };
    public static final int[] classic_btn_default_user_guide =
    {
            R.layout.fragment_user_guide_classic_btn_default_first,
            R.layout.fragment_user_guide_classic_btn_second,
            R.layout.fragment_user_guide_classic_btn_third
    };
    public static final int[] hbs845_user_guide =
    {
        R.layout.fragment_user_guide_hbs845_first,
        R.layout.fragment_user_guide_hbs845_second,
        R.layout.fragment_user_guide_hbs845_third
    };
    public static final int[] hbs845s_user_guide =
    {
        R.layout.fragment_user_guide_hbs845s_first,
        R.layout.fragment_user_guide_hbs845s_second,
        R.layout.fragment_user_guide_hbs845s_third
    };
    public static final int[] hbsxl7_user_guide =
    {
        R.layout.fragment_user_guide_hbsxl7_first,
        R.layout.fragment_user_guide_hbsxl7_second,
        R.layout.fragment_user_guide_hbsxl7_third
    };
    public static final int[] hbs1130_user_guide =
    {
        R.layout.fragment_user_guide_hbs1130_first,
        R.layout.fragment_user_guide_hbs1130_second,
        R.layout.fragment_user_guide_hbs1130_third
    };
    public static final int[] hbs_s90_user_guide =
    {
            R.layout.fragment_user_guide_hbs_s90_first,
            R.layout.fragment_user_guide_hbs_s90_second,
            R.layout.fragment_user_guide_hbs_s90_third
    };
    /**
     * The only four-page guide: a main page comes before the usual first, second and third pages,
     * so code must not assume three pages.
     */
    public static final int[] tws_user_guide =
    {
        R.layout.fragment_user_guide_tws_main,
        R.layout.fragment_user_guide_tws_first,
        R.layout.fragment_user_guide_tws_second,
        R.layout.fragment_user_guide_tws_third
    };

    public static final int[] wps_user_guide =
    {
        R.layout.fragment_user_guide_wps_first,
        R.layout.fragment_user_guide_wps_second,
        R.layout.fragment_user_guide_wps_third
    };

    /**
     * A zero-length guide, so iterating it shows no pages.
     */
    public static final int[] none = {};

    /**
     * Lists the same three layouts as classic_user_guide, but as a separate array object.
     */
    public static final int[] unknown_user_guide =
    {
            R.layout.fragment_user_guide_classic_first,
            R.layout.fragment_user_guide_classic_second,
            R.layout.fragment_user_guide_classic_third
    };

    public static final int[] hbsal4_user_guide =
    {
            R.layout.fragment_user_guide_hbsal4_first,
            R.layout.fragment_user_guide_hbsal4_second,
            R.layout.fragment_user_guide_hbsal4_third
    };

    public static final int[] hbsal5_user_guide =
    {
            R.layout.fragment_user_guide_hbsal5_first,
            R.layout.fragment_user_guide_hbsal5_second,
            R.layout.fragment_user_guide_hbsal5_third
    };

    public static final int[] hbsfl7_user_guide =
    {
            R.layout.fragment_user_guide_hbsfl7_first,
            R.layout.fragment_user_guide_hbsfl7_second,
            R.layout.fragment_user_guide_hbsfl7_third
    };


    /**
     * Rows sit at the same positions as the eUserGuide constants: row 0 is the classic guide, row
     * 19 the empty one and row 20 the unknown one, 21 rows in all. Every row array must be
     * declared above this field, because a simple-name forward reference to a static field does
     * not compile.
     */
    public static final int[][] mUserGuideLayout =
    {
        classic_user_guide,
        classic_user_guide_without_recording,
        classic_user_guide_without_recording_vib,
        classic_btn_default_user_guide,
        classic_btn_user_guide,
        classic_btn_activity_user_guide,
        hbs845_user_guide,
        hbs845s_user_guide,
        hbsxl7_user_guide,
        hbs1130_user_guide,
        hbs_s90_user_guide,
        hbsal4_user_guide,
        hbsal5_user_guide,
        hbsfl7_user_guide,
        tws_user_guide,
        wps_user_guide,
        classic_user_guide2,
        classic_user_guide3,
        classic_user_guide4,
        none,
        unknown_user_guide
    };

    /**
     * For Main Features.
     */
    public enum eMainList {
        /**
         * These constants identify the entries of the main screen.
         */
        MAIN_VIEW_PAGER,
        CONNECT_IMAGE_VIEW,
        CONNECT_TEXT_BELOW_IMAGE_VIEW,
        CONNECT_BUTTON_VIEW,
        SOUND_CONTROL_VIEW,
        NOTIFICATION_VIEW,
        TONE_SETTING_VIEW,
        VOICE_MEMO_VIEW,
        FIND_MY_TONE,
        USER_GUIDE_VIEW,
        TONE_LOCATION_VIEW,
        BATTERY_INFO,
        SHARE_ME,
        VIBRATION_NOTIFICATION_DISABLED,
        SOUND_CONTROL_EQ,
        SOUND_CONTROL_VOLUME,
        READ_LATEST_MESSAGE,
        READ_CURRENT_TIME,
        RECORDING_FROM_HEADSET,
        CALL_CENTER_INFO,
    }
    /**
     * Two pages: the main page first, then the activity-tracker page.
     */
    public static final int[] activity_tracker_layout =
    {
        R.layout.fragment_main_main,
        R.layout.fragment_main_activity_tracker
    };

    /**
     * For Tone Feature List.
     */
    public enum eToneSettingList {
                /**
                 * These constants identify the entries of the tone settings list.
                 */
                ACTIVITY_TRACKER_VIEW,
                SPEED_DIAL_VIEW,
                FF_BUTTON_VIEW,
                REWIND_BUTTON_VIEW,
                CALLER_INFO_VIEW,
                VOICE_COMMAND_VIEW,
                VP_VIEW,
                FINE_MY_PHONE,
                VIBRATION_COUNT_FROM_HEADSET,
    }


}
