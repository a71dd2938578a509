/*
 * Lists favorite call contacts with name and number and has a multiple-choice mode for picking
 * contacts to delete. Contacts are copied from AddressUtil.favoriteCallContacts at construction
 * and then changed through add, insert and remove. Selections are stored as row positions in
 * mWillBeDeletePosition, not as contacts. They are cleared by toggleChoiceMode and deselectAll. In
 * multiple mode each row shows a check box instead of the drag handle, and a check-box click goes
 * to the OnClickFavoriteCallList listener as a position; select toggles a position and then
 * notifies the OnSelectItemListener.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSelectItemListener;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Favorite call contacts Adapter.
 */
public class FavoriteCallAdapter extends BaseAdapter {

    /**
     * Read on every getView; toggleChoiceMode switches it between CHOICE_MODE_NONE and
     * CHOICE_MODE_MULTIPLE, the only values this class sets.
     */
    public int choiceMode = ListView.CHOICE_MODE_NONE;
    private Context mContext;
    private ArrayList<ContactBeanUtil> mDataArray = new ArrayList<ContactBeanUtil>();
    /**
     * Selected indexes into mDataArray. select and selectAll keep them free of duplicates. They
     * are not shifted when contacts are added, inserted or removed.
     */
    private ArrayList<Integer> mWillBeDeletePosition;
    private OnSelectItemListener mSelectListener;
    private OnClickFavoriteCallList mOnClickFavoriteCall;

    /**
     * = New Constructor=
     */
    public FavoriteCallAdapter(Context context, OnSelectItemListener listener) {
        mContext = context;
        mDataArray.addAll(AddressUtil.favoriteCallContacts(context));
        mWillBeDeletePosition = new ArrayList<>();
        mSelectListener = listener;
        notifyDataSetChanged();
    }

    /**
     * = Private Update Item Setting =
     */
    private FavoriteViewHoler getFavoriteViewHolder(View convertView) {
        FavoriteViewHoler holder = new FavoriteViewHoler();
        holder.listViewItemLayout = (RelativeLayout) convertView.findViewById(R.id.favorite_item_layout);
        holder.listViewHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
        holder.listViewName = (TextView) convertView.findViewById(R.id.favorite_item_name);
        holder.listViewNumber = (TextView) convertView.findViewById(R.id.favorite_itme_number);
        holder.listViewCheck = (CheckBox) convertView.findViewById(R.id.favorite_item_check);
        return holder;
    }

    public void add(ContactBeanUtil contact) {
        mDataArray.add(contact);
        notifyDataSetChanged();
    }

    public ArrayList<ContactBeanUtil> contacts() {
        return mDataArray;
    }

    public void deleteSelectedContact() {
        // Deleting from the highest index down keeps lower indexes valid: selection [1, 3] becomes
        // [3, 1], so removing 3 and then 1 hits both targets. Removing 1 first would move the
        // contact at 3 to 2.
        Collections.sort(mWillBeDeletePosition);
        Collections.reverse(mWillBeDeletePosition);
        for (Integer willdelIndex : mWillBeDeletePosition) {
            // The int cast selects remove by index; the Integer itself would call remove(Object)
            // and search for an equal element.
            mDataArray.remove((int) willdelIndex);
        }
        // The selection list stays as it is and no refresh is sent here.
        Toast.makeText(mContext, mContext.getString(R.string.removed), Toast.LENGTH_LONG).show();
    }

    public void deselectAll() {
        mWillBeDeletePosition.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataArray.size();
    }

    @Override
    public Object getItem(int i) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
        return mDataArray.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactBeanUtil dataItem = mDataArray.get(position);

        FavoriteViewHoler holer;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.list_item_favorite_call, null);
            holer = getFavoriteViewHolder(view);
            view.setTag(holer);
        } else {
            view = convertView;
            holer = (FavoriteViewHoler) convertView.getTag();
        }

        holer.listViewName.setText(dataItem.getName());
        holer.listViewNumber.setText(dataItem.getPhoneNumber());
        // The handle and the check box are never shown together; the mode decides which one.
        holer.listViewHandle.setVisibility((choiceMode == ListView.CHOICE_MODE_MULTIPLE) ? View.GONE : View.VISIBLE);
        holer.listViewCheck.setVisibility((choiceMode == ListView.CHOICE_MODE_MULTIPLE) ? View.VISIBLE : View.GONE);
        // The check state comes from the position list, so recycled rows do not keep an old tick.
        holer.listViewCheck.setChecked(mWillBeDeletePosition.contains(position));

        // The listener is attached only in multiple mode and not removed otherwise. In the other
        // mode the box is GONE and cannot be clicked.
        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            holer.listViewCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnClickFavoriteCall != null) {
                        mOnClickFavoriteCall.onFavoriteCallListItem(position);
                    }
                }
            });
        }
        return view;

    }

    public void insert(ContactBeanUtil dropItem, int dropIndex) {
        mDataArray.add(dropIndex, dropItem);
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Compares counts only; with no contacts and nothing selected it returns true.
        return mDataArray.size() == mWillBeDeletePosition.size();
    }

    public void remove(ContactBeanUtil dragItem) {
        // Removes by equality and, unlike insert, does not notify, so a remove followed by insert
        // refreshes once.
        mDataArray.remove(dragItem);
    }

    public void select(int position) {
        // Toggles membership through a list of strings: with [2, 5], select(5) leaves [2] and
        // select(3) gives [2, 3], with new positions added at the end. Outside multiple mode the
        // call does nothing.
        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            ArrayList<String> list = new ArrayList<>();
            String objecet = position + "";
            for (Integer integer : mWillBeDeletePosition) {
                list.add(integer + "");
            }
            if (!list.contains(objecet)) {
                list.add(objecet);
            } else {
                list.remove(objecet);
            }
            mWillBeDeletePosition.clear();
            for (String string : list) {
                mWillBeDeletePosition.add(Integer.valueOf(string));
            }
            notifyDataSetChanged();

            if (mSelectListener != null) {
                mSelectListener.onSelect();
            }

        }
    }

    public void selectAll() {
        mWillBeDeletePosition.clear();
        // Positions 0 to size−1 are all added, so isSelectAll becomes true.
        for (int i = 0; i < mDataArray.size(); i++) {
            mWillBeDeletePosition.add(i);
        }
        this.notifyDataSetChanged();
    }

    public int selectedCount() {

        return mWillBeDeletePosition.size();
    }

    /**
     * = Public Interface Listener Setting =
     */
    public void setOnClickFavoriteCallListener(OnClickFavoriteCallList onClickFavoriteCall) {
        mOnClickFavoriteCall = onClickFavoriteCall;
    }

    public void toggleChoiceMode() {
        // Clearing the selection on every switch means no stale positions carry over between
        // modes.
        choiceMode = choiceMode == ListView.CHOICE_MODE_NONE ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE;
        mWillBeDeletePosition.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Favorite call contact List Item Holder
     */
    private static class FavoriteViewHoler implements BaseViewAdapter.Holder {
        public RelativeLayout listViewItemLayout;
        public ImageView listViewHandle;
        public TextView listViewName;
        public TextView listViewNumber;
        public CheckBox listViewCheck;
    }

    public interface OnClickFavoriteCallList {
        void onFavoriteCallListItem(int position);
    }
}
