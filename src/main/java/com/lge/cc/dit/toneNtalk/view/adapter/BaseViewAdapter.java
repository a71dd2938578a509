/*
 * Base for list adapters that keep their items in an ArrayList and bind rows through a Holder.
 * getView inflates a new row from getResourceId only when no view is offered for reuse, asks the
 * subclass for a holder with getViewHolder and fills it with setViewData. A reused row gets its
 * holder back from the view tag, which the subclass must set. Each newly inflated row is tracked
 * by a weak reference, so its images, backgrounds and child views can be released later by
 * recycleAdapterAll, or by releasing the oldest half and retrying when memory runs out.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * = Abstract Adapter =
 */
public abstract class BaseViewAdapter<L> extends BaseAdapter {
    /**
     * Shared with subclasses, which may sort it in place; when null the adapter reports no items.
     */
    protected ArrayList<L> mItemList = null;
    private Context mContext;
    /**
     * Oldest first. The references are weak so tracked rows can still be garbage collected, which
     * leaves null entries that recursiveRecycle skips.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    /**
     * = New Constructor=
     */
    public BaseViewAdapter(Context context, ArrayList<L> list) {
        mContext = context;
        mItemList = list;
    }

    /**
     * Releases a view tree depth-first so its drawables can be freed; setBackground needs API 16,
     * which is why the lint check is suppressed.
     */
    @SuppressLint("NewApi")
    private static void recursiveRecycle(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            // An AdapterView does not support removeAllViews and its children belong to its
            // adapter, so when that adapter is a BaseViewAdapter its tracked rows are released
            // instead of walking the children.
            if (view instanceof AdapterView<?>) {
                Adapter adapter = ((AdapterView<?>) view).getAdapter();
                if (adapter instanceof BaseViewAdapter<?>) {
                    ((BaseViewAdapter<?>) adapter).recycleAdapterAll();
                }
            } else {
                for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                    recursiveRecycle(vg.getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }

        view.destroyDrawingCache();

        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            Drawable d = iv.getDrawable();
            if (d != null) {
                // Clearing the callback drops the drawable's reference back to the view before the
                // view lets go of the drawable.
                d.setCallback(null);
                iv.setImageDrawable(null);
            }
        }
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setCallback(null);
            // use void setBackground(Drawable, for api >= 16)
            view.setBackground(null);
        }
    }

    private void recycleAdapterHalf() {
        // Example: 9 tracked rows give halfSize 4, so the 4 oldest are released and the 5 newest
        // stay.
        int halfSize = mRecycleList.size() / 2;
        List<WeakReference<View>> temp = mRecycleList.subList(0, halfSize);
        for (WeakReference<View> recycle : temp) {
            recursiveRecycle(recycle.get());
        }
        // Entries are removed only after the loop, since changing the list while iterating its
        // subList view throws ConcurrentModificationException. Removing index 0 halfSize times
        // drops exactly the entries released above.
        for (int i = 0; i < halfSize; i++) {
            mRecycleList.remove(0);
        }
    }

    /**
     * = Common Interface Exposed External Function call =
     */
    public void changeItemList(ArrayList<L> dataArray) {
        // Replaces the list without notifying; callers must call notifyDataSetChanged to redraw.
        this.mItemList = dataArray;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return (mItemList != null) ? mItemList.size() : 0;
    }

    @Override
    public L getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return (mItemList != null) && (mItemList.size() > position) ?
                mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<L> getList() {
        return mItemList;
    }

    /**
     * = Common Interface Others Override Function call =
     */
    public abstract int getResourceId(L item);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        L item = getItem(position);
        View view;
        Holder holder;
        if (convertView == null) {
            int resource = getResourceId(item);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without a parent, so the layout's root layout params are not applied.
            view = inflater.inflate(resource, null);
            try {
                holder = getViewHolder(resource, view);
                setViewData(holder, position, item, parent);
            } catch (OutOfMemoryError e) {
                // If more rows are tracked than the parent shows (for example 20 tracked, 8
                // children), the oldest half is released. getView is then retried with the
                // just-inflated view as convertView, so the retry takes the reuse branch and reads
                // the holder from the tag. Otherwise nothing can be freed and the error is
                // rethrown.
                int childCount = parent.getChildCount();
                int recycleSize = mRecycleList.size();
                if (recycleSize > childCount) {
                    recycleAdapterHalf();
                    return getView(position, view, parent);
                } else {
                    throw e;
                }
            }
            // Only rows inflated without error are tracked; a row handled through the retry path
            // is not added.
            mRecycleList.add(new WeakReference<View>(view));
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
            setViewData(holder, position, item, parent);
        }
        return view;
    }

    public abstract Holder getViewHolder(int resourceID, View convertView);

    /**
     * Release All Still Alive in this adapter
     */
    public void recycleAdapterAll() {
        // Entries stay in the list after release, so a later call visits the same views again.
        for (WeakReference<View> recycle : mRecycleList) {
            recursiveRecycle(recycle.get());
        }
    }

    /**
     * Set View with holder
     */
    public abstract void setViewData(Holder convertView, final int position, L item,
                                     ViewGroup parent);

    /**
     * = View Holder Interface =
     */
    public interface Holder {
    }

}
