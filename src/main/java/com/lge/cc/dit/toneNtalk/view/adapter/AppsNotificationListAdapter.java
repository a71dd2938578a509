/*
 * Shows a list of apps, each row with an icon, a name and a check box, built on BaseViewAdapter,
 * which inflates rows and then calls getViewHolder and setViewData. Each notifyDataSetChanged
 * first sorts the shared item list by app name, ignoring case, so rows redraw in name order.
 * Tapping anywhere on a row clicks its check box. Each check-box click is passed as onClickCheck
 * with the row position to the listener set through setOnClickAppsListener; clicks are ignored
 * while no listener is set.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Apps Notification Setting List
 *
 * Set up to notify
 *
 */
public class AppsNotificationListAdapter extends BaseViewAdapter<AppsNotificationListItem> {

    /**
     * Optional receiver of check-box clicks, null until setOnClickAppsListener runs. It is read at
     * click time, so a listener set later still applies to rows already bound.
     */
    private OnClickAppsNotifiaction mOnClickApps;

    /**
     * = New Constructor=
     */
    public AppsNotificationListAdapter(Context context, ArrayList<AppsNotificationListItem> list) {
        super(context, list);
    }

    /**
     * = Private Sorting =
     */
    private void sort() {
        // Ascending order
        Collections.sort(mItemList,
                new Comparator<AppsNotificationListItem>() {
                    // Names are never null because AppsNotificationListItem.setAppsName stores an
                    // empty string for null. For example "mail", "Chat", "alarm" sort to "alarm",
                    // "Chat", "mail".
                    @Override
                    public int compare(AppsNotificationListItem object1, AppsNotificationListItem object2) {
                        // Case-insensitive comparison of the app names.
                        return object1.getAppsName().compareToIgnoreCase(object2.getAppsName());
                    }
                });

    }

    /**
     * Every item uses the same row layout, so only one row type is ever inflated.
     */
    @Override
    public int getResourceId(AppsNotificationListItem item) {
        return R.layout.list_item_apps_notification;
    }

    @Override
    public Holder getViewHolder(int resourceID, View convertView) {
        AppsNotificationHolder holder = null;
        // Returns null when no view is given. Otherwise it looks up the row's widgets once and
        // stores the holder as the view's tag, which BaseViewAdapter reads back with getTag when
        // the row is reused.
        if (convertView != null) {
            holder = new AppsNotificationHolder();
            holder.listViewItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_apps_notification_layout);
            holder.listViewIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.listViewName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.listViewCheck = (AppCompatCheckBox) convertView.findViewById(R.id.cb_app_noti_selected);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before the base notification makes the list re-query items in their new order;
        // the item list must be non-null here for Collections.sort.
        sort();
        super.notifyDataSetChanged();
    }

    /**
     * = Public Interface Listener Setting =
     */
    public void setOnClickAppsListener(OnClickAppsNotifiaction onClickApps) {
        mOnClickApps = onClickApps;
    }

    @Override
    public void setViewData(Holder convertView, final int position, AppsNotificationListItem item, ViewGroup parent) {
        // Only holders built by getViewHolder are filled; any other Holder, including null, leaves
        // the row untouched.
        if (convertView instanceof AppsNotificationHolder) {
            AppsNotificationHolder holder = (AppsNotificationHolder) convertView;
            holder.listViewIcon.setImageDrawable(item.getAppsIconId());
            holder.listViewName.setText(item.getAppsName());
            holder.listViewCheck.setChecked(item.getIsCheck());

            // Listeners are attached again on every bind, so a reused row reports its current
            // position rather than the one it was first bound to.
            holder.listViewItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewGroup layout = (ViewGroup) view;
                    // The row click is passed to each CheckBox that is a direct child of the
                    // layout. performClick toggles the box and fires its listener below, so
                    // tapping the row or the box both end in onClickCheck.
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        if (layout.getChildAt(i) instanceof CheckBox) {
                            View check = (View) layout.getChildAt(i);
                            check.performClick();
                        }
                    }
                }
            });
            holder.listViewCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickApps != null) {
                        mOnClickApps.onClickCheck(position);
                    }
                }
            });
        }
    }

    /**
     * Apps Notification List Item Holder
     */
    private static class AppsNotificationHolder implements Holder {
        /**
         * Filled once per inflated row and reused while the row view is recycled.
         */
        public RelativeLayout listViewItemLayout;
        public ImageView listViewIcon;
        public TextView listViewName;
        public AppCompatCheckBox listViewCheck;
    }

    /**
     * Callback for row actions keyed by list position; positions refer to the sorted order of the
     * item list.
     */
    public interface OnClickAppsNotifiaction {
        void onClickCheck(int position);

        void onClickAppsNotificationItem(int position);
    }
}
