/*
 * Static helpers that turn lists of feature enum constants into BaseSubView rows inside a
 * container. Each row is tagged with its constant's ordinal and inserted at that ordinal when the
 * container already has more children, otherwise appended. getChildView finds a row again by its
 * tag. The view-pager variant accepts only three constants, each built with a true flag.
 * removeDuplicate makes a feature list unique and ordered in place.
 */
package com.lge.cc.dit.toneNtalk.view.SubView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.CallCenterInfoView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectButtonView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoImageView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoTextView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.FindMyToneView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.NotificationSettingView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.SoundControlView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ToneLocationView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ToneSettingView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.UserGuideView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.VoiceRecordView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager.MainViewPagerView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.CallerInfoView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.FFButtonView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.RewindButtonView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.SpeedDialView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.VoiceCommandView;
import com.lge.cc.dit.toneNtalk.view.SubView.ToneSettingSubView.VoicePromptView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FeatureListViewControl {

    /**
     * Every element must be an Enum constant, or the raw cast throws ClassCastException. Constants
     * with no matching row are skipped.
     */
    public static void addChildViews(Activity parent, ViewGroup viewGroup, ArrayList mFeatureList) {
        for (int i = 0; i < mFeatureList.size(); i++) {
            addChildView(parent, viewGroup, (Enum) mFeatureList.get(i));
        }
    }

    public static void addChildViewsInViewPager(Activity parent, ViewGroup viewGroup, ArrayList mFeatureList) {
        for (int i = 0; i < mFeatureList.size(); i++) {
            addChildViewInViewPager(parent, viewGroup, (Enum) mFeatureList.get(i));
        }
    }

    /**
     * Matching uses equals, so constants from both eMainList and eToneSettingList are accepted.
     * Any other constant returns without adding a view.
     */
    public static void addChildView(Activity parent, ViewGroup viewGroup, Enum eList) {
        BaseSubView baseSubView = null;

        if (eList.equals(eMainList.MAIN_VIEW_PAGER)) {
            baseSubView = new MainViewPagerView(parent);
        } else if (eList.equals(eMainList.CONNECT_IMAGE_VIEW)) {
            baseSubView = new ConnectInfoImageView(parent);
        } else if (eList.equals(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW)) {
            baseSubView = new ConnectInfoTextView(parent);
        } else if (eList.equals(eMainList.CONNECT_BUTTON_VIEW)) {
            baseSubView = new ConnectButtonView(parent);
        } else if (eList.equals(eMainList.SOUND_CONTROL_VIEW)) {
            baseSubView = new SoundControlView(parent);
        } else if (eList.equals(eMainList.NOTIFICATION_VIEW)) {
            baseSubView = new NotificationSettingView(parent);
        } else if (eList.equals(eMainList.TONE_SETTING_VIEW)) {
            baseSubView = new ToneSettingView(parent);
        } else if (eList.equals(eMainList.VOICE_MEMO_VIEW)) {
            baseSubView = new VoiceRecordView(parent);
        } else if (eList.equals(eMainList.FIND_MY_TONE)) {
            baseSubView = new FindMyToneView(parent);
        } else if (eList.equals(eMainList.TONE_LOCATION_VIEW)) {
            baseSubView = new ToneLocationView(parent);
        } else if (eList.equals(eMainList.USER_GUIDE_VIEW)) {
            baseSubView = new UserGuideView(parent);
        } else if (eList.equals(eToneSettingList.SPEED_DIAL_VIEW)) {
            baseSubView = new SpeedDialView(parent);
        } else if (eList.equals(eToneSettingList.FF_BUTTON_VIEW)) {
            baseSubView = new FFButtonView(parent);
        } else if (eList.equals(eToneSettingList.REWIND_BUTTON_VIEW)) {
            baseSubView = new RewindButtonView(parent);
        } else if (eList.equals(eToneSettingList.CALLER_INFO_VIEW)) {
            baseSubView = new CallerInfoView(parent);
        } else if (eList.equals(eToneSettingList.VOICE_COMMAND_VIEW)) {
            baseSubView = new VoiceCommandView(parent);
        } else if (eList.equals(eToneSettingList.VP_VIEW)) {
            baseSubView = new VoicePromptView(parent);
        } else {
            return;
        }

        // The tag is a boxed Integer holding the ordinal, which getChildView casts back to int.
        baseSubView.setTag(eList.ordinal());
        // init runs before the row is added, so initView and the first headset query happen while
        // the row is still detached. The status listener is registered later, on attach.
        baseSubView.init(parent, viewGroup);

        // For example, ordinal 3 in a container with 5 children inserts the row at index 3, while
        // ordinal 3 with 2 children appends it at index 2.
        if (viewGroup.getChildCount() > eList.ordinal()) {
            viewGroup.addView(baseSubView, eList.ordinal());
        } else {
            viewGroup.addView(baseSubView);
        }

        // With a Korean locale the call center info is added along with the user guide
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            // CALL_CENTER_INFO is created only here, right after the user guide row, and is placed
            // by its own ordinal under the same rule.
            if (eList.equals(eMainList.USER_GUIDE_VIEW)) {
                Enum callCenterList = eMainList.CALL_CENTER_INFO;
                CallCenterInfoView subView = new CallCenterInfoView(parent);

                subView.setTag(callCenterList.ordinal());
                subView.init(parent, viewGroup);

                if (viewGroup.getChildCount() > callCenterList.ordinal()) {
                    viewGroup.addView(subView, callCenterList.ordinal());
                } else {
                    viewGroup.addView(subView);
                }
            }
        }
    }

    /**
     * Only the connect image, connect text and sound control constants have view-pager forms;
     * every other constant adds nothing.
     */
    public static void addChildViewInViewPager(Activity parent, ViewGroup viewGroup, Enum eList) {
        BaseSubView baseSubView = null;

        if (eList.equals(eMainList.CONNECT_IMAGE_VIEW)) {
            baseSubView = new ConnectInfoImageView(parent, true);
        } else if (eList.equals(eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW)) {
            baseSubView = new ConnectInfoTextView(parent, true);
        } else if (eList.equals(eMainList.SOUND_CONTROL_VIEW)) {
            baseSubView = new SoundControlView(parent, true);
        } else {
            return;
        }

        baseSubView.setTag(eList.ordinal());
        baseSubView.init(parent, viewGroup);

        if (viewGroup.getChildCount() > eList.ordinal()) {
            viewGroup.addView(baseSubView, eList.ordinal());
        } else {
            viewGroup.addView(baseSubView);
        }
    }

    /**
     * Works on the caller's list and returns that same list. The HashSet loses the order and drops
     * repeated constants, then the sort restores enum declaration order. Every element must come
     * from one enum class, because Enum.compareTo throws ClassCastException when types are mixed.
     */
    public static ArrayList removeDuplicate(ArrayList arrayList) {
        Set set = new HashSet();
        set.addAll(arrayList);
        arrayList.clear();
        arrayList.addAll(set);
        Collections.sort(arrayList);

        return arrayList;
    }

    /**
     * A linear scan that returns the first child whose tag equals the ordinal, or null when none
     * matches. Every child must carry an Integer tag, since a null tag fails when it is unboxed to
     * int.
     */
    public static View getChildView(ViewGroup viewGroup, Enum eList) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            int tagInt = (int) viewGroup.getChildAt(i).getTag();

            if (tagInt == eList.ordinal()) {
                return viewGroup.getChildAt(i);
            }
        }

        return null;
    }

    /**
     * Looks the row up by its index in the list, which assumes the children are in the same order
     * as the list. A constant not in the list gives index -1, and getChildAt returns null for
     * that.
     */
    public static View getChildView(ViewGroup viewGroup, ArrayList arrayList, Enum eList) {
        int index = arrayList.indexOf(eList);
        return viewGroup.getChildAt(index);
    }
}
