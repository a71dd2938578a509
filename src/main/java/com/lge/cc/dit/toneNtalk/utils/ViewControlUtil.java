/*
 * Static helpers for view trees and dp conversion. Most walk a ViewGroup recursively: for each
 * child they first descend if it is a ViewGroup, then act on it if its type matches. The parent
 * passed in is only acted on by findCompoundButton and the toggleView methods. They check or
 * toggle compound buttons, recolor TextViews, find the first compound button and enable or disable
 * subtrees, optionally keeping listed groups enabled.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;

public class ViewControlUtil {

    /**
     * As a side effect, it sets the button to checked; findCompoundButton relies on the return
     * value to know the cast is valid.
     */
    static boolean CheckCompundButton(View component) {
        if (component instanceof CompoundButton) {
            CompoundButton rb = (CompoundButton) component;
            rb.setChecked(true);
            return true;
        }
        return false;
    }

    /**
     * Radio buttons are only ever set to checked, so clicking an already checked one changes
     * nothing. CheckBox and Switch are flipped, and other compound buttons are left alone.
     */
    public static void compoundButtonClick(View parent) {
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup grp = (ViewGroup) parent;
        int childCount = grp.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = grp.getChildAt(i);
            if (childView instanceof ViewGroup) {  //하이라키 구조 !!!
                compoundButtonClick(childView);
            }
            if (childView instanceof CompoundButton) {
                CompoundButton btn = (CompoundButton) childView;
                if (btn instanceof RadioButton) {
                    if (!btn.isChecked()) btn.setChecked(true);
                } else {
                    if (btn instanceof CheckBox || btn instanceof Switch)
                        btn.setChecked(!btn.isChecked());
                }
            }
        }
    }

    /**
     * Pixels divided by density, rounded. Example: 75 px at density 2.0 gives 37.5, which rounds
     * to 38.
     */
    public static int convertToDP(Context context, int value) {
        float dp = (float) context.getResources().getDisplayMetrics().density;
        int intValue = Math.round(value / dp);
        return intValue;
    }

    /**
     * dp times density, truncated. Example: 7 dp at density 1.5 gives 10.5, which becomes 10 px.
     */
    public static int convertfromDP(Context context, int value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (value * scale);
        return pixels;
    }

    /**
     * Buttons and CheckBoxes are TextView subclasses, so they are recolored too.
     */
    public static void disableTextViewColor(Context context, View parent) {
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup grp = (ViewGroup) parent;
        int childCount = grp.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = grp.getChildAt(i);
            if (childView instanceof ViewGroup) {  //하이라키 구조 !!!
                disableTextViewColor(context, childView);
            }
            if (childView instanceof TextView) {
                TextView txt = (TextView) childView;
                txt.setTextColor(ContextCompat.getColor(context, R.color.summary_title_disable));
            }
        }
    }

    /**
     * Returns the first compound button found in the subtree of parent, in child order.
     */
    public static CompoundButton findCompoundButton(View parent) {

        // A leaf that is a compound button is returned already checked, because CheckCompundButton
        // sets it. The search is depth-first in child order.
        if (!(parent instanceof ViewGroup)) {
            boolean result = CheckCompundButton(parent);
            if (result) {
                return (CompoundButton) parent;
            } else {
                return null;
            }
        }
        ViewGroup grp = (ViewGroup) parent;
        int childCount = grp.getChildCount();
        View childView;
        for (int i = 0; i < childCount; i++) {
            childView = grp.getChildAt(i);
            CompoundButton res = findCompoundButton(childView);
            if (res != null) return res;
        }
        return null;
    }

    /**
     * color is passed straight to setTextColor, so it must be a resolved color value rather than a
     * resource id.
     */
    public static void setTextViewColor(Context context, View parent, int color) {
        if (!(parent instanceof ViewGroup)) return;

        ViewGroup grp = (ViewGroup) parent;
        int childCount = grp.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = grp.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setTextViewColor(context, childView, color);
            }
            if (childView instanceof TextView) {
                TextView txt = (TextView) childView;
                txt.setTextColor(color);
            }
        }
    }

    /**
     * Sets the layout and every descendant to the same enabled state; a null layout does nothing.
     */
    public static void toggleView(ViewGroup layout, boolean enableUp) {
        if (layout == null) return;
        layout.setEnabled(enableUp);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = layout.getChildAt(i);
            if (childView instanceof ViewGroup) {
                toggleView((ViewGroup) childView, enableUp);
            } else {
                childView.setEnabled(enableUp);
            }
        }
    }

    /**
     * Matching is by reference. Once a layout is listed, enableUp becomes true for it and is
     * passed down, so its whole subtree is enabled. Example: disabling a root with one listed
     * child group leaves that group and its descendants enabled.
     */
    public static void toggleView(ViewGroup layout, boolean enableUp, ViewGroup[] exceptionGroupViews) {
        if (exceptionGroupViews != null) {
            for (int i = 0; i < exceptionGroupViews.length; i++) {
                if (layout == exceptionGroupViews[i]) {
                    enableUp = true;
                    break;
                }
            }
        }

        layout.setEnabled(enableUp);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = layout.getChildAt(i);
            if (childView instanceof ViewGroup) {
                toggleView((ViewGroup) childView, enableUp, exceptionGroupViews);
            } else {
                childView.setEnabled(enableUp);
            }
        }
    }
}
