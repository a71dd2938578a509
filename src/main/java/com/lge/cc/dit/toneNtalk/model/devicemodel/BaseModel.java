/*
 * Base for per-headset model descriptions: each concrete model names its TYPE and fills feature
 * lists that the UI queries. Construction runs in layers. BaseModel sets the type and three
 * default connect entries. An intermediate class such as ClassicModel or EarbudModel then sets the
 * classification. Last, the concrete constructor adds its own entries and may overwrite the guide,
 * the PUI type and the EQ array. The getters pass the lists through
 * FeatureListViewControl.removeDuplicate, and isSupportFeature searches both lists.
 */
package com.lge.cc.dit.toneNtalk.model.devicemodel;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.FeatureListViewControl;

import java.util.ArrayList;

public abstract class BaseModel {

    /**
     * Each constant carries a display name that toString returns; it equals the constant name
     * except for HBSF120 and HBSF110, whose names are F120 and F110.
     */
    public enum TYPE {
        BASIC("BASIC"),
        HBS500("HBS500"),
        HBS510("HBS510"),
        HBS600("HBS600"),

        HBS700("HBS700"),

        HBS730("HBS730"),
        HBS750("HBS750"),
        HBS760("HBS760"),
        HBS800("HBS800"),

        HBS801("HBS801"),
        HBS810("HBS810"),
        HBS850("HBS850"),

        HBS900("HBS900"),
        HBS912("HBS912"),

        HBS770("HBS770"),
        HBS910("HBS910"),

        HBS1100("HBS1100"),
        HBS1110("HBS1110"),
        HBS2000("HBS2000"),

        HBSA100("HBSA100"),
        HBSA805("HBSA805"),

        HBSA80("HBSA80"),
        HBS820S("HBS820S"),
        HBS820("HBS820"),
        HBSS80("HBSS80"),

        HBSF120("F120"),
        HBSF110("F110"),

        HBS780("HBS780"),

        HBS781("HBS781"),

        HBS920("HBS920"),

        HBS925("HBS925"),

        HBSW120("HBSW120"),
        HBSW140("HBSW140"),

        HBSA81("HBSA81"),

        HBS830("HBS830"),
        HBS835("HBS835"),
        HBS835S("HBS835S"),

        HBSSL6S("HBSSL6S"),
        HBSSL5("HBSSL5"),

        HBSPL6S("HBSPL6S"),
        HBSPL5("HBSPL5"),

        HBS930("HBS930"),
        HBS1010("HBS1010"),

        HBS1120("HBS1120"),
        HBS1125("HBS1125"),

        HBS1500("HBS1500"),

        HBS1700("HBS1700"),

        HBSXL7("HBSXL7"),
        HBSPL7("HBSPL7"),

        HBSAL4("HBSAL4"),
        HBSPAL4("HBSPAL4"),

        HBSAL5("HBSAL5"),
        HBSPAL5("HBSPAL5"),

        HBSFL7("HBSFL7"),
        HBSPFL7("HBSPFL7"),

        HBSPFL7P("HBSPFL7P"),

        HBSTEST("HBSTEST");

        private final String mName;

        TYPE(String name) {
            this.mName = name;
        }

        /**
         * Overloads equals(Object) rather than overriding it and compares against the display
         * name: HBSF120.equals("F120") is true, HBSF120.equals("HBSF120") is false, and null gives
         * false.
         */
        public boolean equals(String moduleName) {
            return moduleName != null && this.mName.equals(moduleName);
        }

        public String toString() {
            return this.mName;
        }
    }

    private TYPE mType = null;

    protected FeatureListUtil.eModelClassification modelClassification = FeatureListUtil.eModelClassification.UNKNOWN_TONE;

    protected FeatureListUtil.eUserGuide mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
    protected FeatureListUtil.eTypeClassification mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;

    protected ArrayList<FeatureListUtil.eMainList> mMainUIList = new ArrayList<>();
    protected ArrayList<FeatureListUtil.eToneSettingList> mToneSettingUIList = new ArrayList<>();

    protected int mEQList = R.array.eq_setting_array;

    BaseModel(TYPE type) {

        this.mType = type;
        initDefaultUIFeatureList();
    }

    /**
     * TYPE.valueOf matches constant names, not display names: "HBSF120" works, "F120" throws
     * IllegalArgumentException and a null key throws NullPointerException.
     */
    BaseModel(String key) {

        this.mType = TYPE.valueOf(key);
        initDefaultUIFeatureList();
    }

    /**
     * Subclass constructors add these same three entries again after this runs.
     */
    private void initDefaultUIFeatureList() {

        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);
        this.mMainUIList.add(FeatureListUtil.eMainList.CONNECT_BUTTON_VIEW);

        this.mUserGuide = FeatureListUtil.eUserGuide.CLASSIC_TONE;
        this.mPuiType = FeatureListUtil.eTypeClassification.SLIDE_TYPE;
    }

    public FeatureListUtil.eModelClassification getModelClassification() {

        return this.modelClassification;
    }

    public FeatureListUtil.eUserGuide getModelUserGuide() {

        return this.mUserGuide;
    }

    public FeatureListUtil.eTypeClassification getPuiType() {
        return this.mPuiType;
    }

    /**
     * Replaces the field with the list that removeDuplicate returns, so later reads and
     * isSupportFeature see that list.
     */
    public ArrayList<FeatureListUtil.eMainList> getMainUIFeatureList() {
        return this.mMainUIList = FeatureListViewControl.removeDuplicate(this.mMainUIList);
    }

    public ArrayList<FeatureListUtil.eToneSettingList> getToneSettingList() {
        return this.mToneSettingUIList = FeatureListViewControl.removeDuplicate(this.mToneSettingUIList);
    }

    public String getModelName() {

        return this.mType.toString();
    }

    /**
     * Accepts any enum and searches the main list first, then the tone-setting list, with indexOf
     * and hence equals; it returns true if either list holds the value. For example,
     * SPEED_DIAL_VIEW is found only through the tone-setting list of a model that added it.
     */
    public boolean isSupportFeature(Enum e) {
        int mainUIIndex = this.getMainUIFeatureList().indexOf(e);
        if (mainUIIndex >= 0) {
            return true;
        }

        int configUIIndex = this.getToneSettingList().indexOf(e);
        if (configUIIndex >= 0) {
            return true;
        }

        return false;
    }

    /**
     * mEQList holds an array resource ID; it stays eq_setting_array unless a subclass assigns
     * another.
     */
    public String[] getEQStringArray(Context context) {

        return context.getResources().getStringArray(this.mEQList);
    }
}
