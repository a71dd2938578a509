/*
 * Spinner adapter whose closed view and drop-down rows are both built by getCustomView, with one
 * entry highlighted. Label text comes from the R.array.app_noti_select resource at the row's
 * position, not from the objects array given to the constructor. That array still sets the row
 * count through ArrayAdapter. The highlighted row is the index stored by setItemSelected, and the
 * initial -1 highlights nothing.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;

/**
 * Apps Notification Spinner Adapter
 *
 * Apps Notification Spinner Setup
 *
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext = null;
    /**
     * -1 means no row is highlighted.
     */
    private int mSelectedItem = -1;

    public SpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        mContext = context;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. With attachToRoot
        // false the row takes layout params from the parent without being added to it.
        View row = inflater.inflate(R.layout.spinner_textview_align, parent, false);
        TextView label = (TextView) row.findViewById(R.id.tv_item);
        label.setText(mContext.getResources().getStringArray(R.array.app_noti_select)[position]);
        // The range check decides the highlight. For example, with three entries a stored 3 or -1
        // leaves every row in the default text color.
        if (mSelectedItem >= 0 && mSelectedItem < mContext.getResources().getStringArray(R.array.app_noti_select).length
                && mSelectedItem == position) {
            label.setTextColor(ContextCompat.getColor(mContext, R.color.color_accent_ui));
        } else {
            label.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public int getItemSelected() {
        return mSelectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public void setItemSelected(int position) {
        // Stores the index only; rows show the new color the next time they are built.
        this.mSelectedItem = position;
    }
}
