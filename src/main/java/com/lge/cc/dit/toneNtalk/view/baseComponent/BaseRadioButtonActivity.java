package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;

import java.util.ArrayList;

/**
 * Screen with a single-choice list. Rows come either from a string array (setItemWithStringArray
 * and createItemList) or from radio buttons already in the layout (setRadioButton). A pick goes
 * through changeCheck, which a subclass overrides to act on a real change.
 */
public abstract class BaseRadioButtonActivity extends BaseActivity {

    /**
     * False while the list is being built, so the initial selection is not taken as a user pick.
     */
    protected boolean mIsInitialized = false;
    /**
     * Set to the index on each real change in changeCheck; -1 until the first one.
     */
    protected int mSelectedValue = -1;

    private String[] mItems = new String[0];
    private ArrayList<RadioButton> mRadioButtons = new ArrayList<>();
    private ArrayList<View> mItemViews = new ArrayList<>();
    /**
     * -1 means no row is checked. changeCheck compares against it, so setting it back to -1 lets
     * the same row count as a change again.
     */
    private int mCheckedIndex = -1;
    private boolean mIsLastDividerVisible = false;

    /**
     * One listener serves every row createItemList builds. onBaseRadioButtonClick finds the row
     * from the clicked view.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBaseRadioButtonClick(v);
        }
    };

    protected abstract void initView();

    /**
     * Sends the layout's OK and Cancel buttons to the subclass when it is a click listener.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (this instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) this;
            View button = findViewById(R.id.btn_ok);
            if (button != null) {
                button.setOnClickListener(listener);
            }
            button = findViewById(R.id.btn_cancel);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * Checks the row at index and unchecks the others. Returns false when that row was already
     * the checked one.
     */
    protected boolean changeCheck(int index) {
        // A click on the row that is already checked reports no change, so an override does not
        // act twice on the same pick.
        if (index == mCheckedIndex) {
            return false;
        }

        for (int i = 0; i < mRadioButtons.size(); i++) {
            mRadioButtons.get(i).setChecked(i == index);
        }
        mCheckedIndex = index;
        mSelectedValue = index;
        return true;
    }

    /**
     * Picks the row that is, or holds, the given view.
     */
    protected void onBaseRadioButtonClick(View item) {
        // The click lands on the row view, which is an ancestor of its radio button. Walking up
        // from each button finds the row that holds the view; the first match wins.
        for (int i = 0; i < mRadioButtons.size(); i++) {
            View view = mRadioButtons.get(i);
            while (view != null) {
                if (view == item) {
                    changeCheck(i);
                    return;
                }
                ViewParent parent = view.getParent();
                // The root's parent is not a View, so the walk stops there.
                view = (parent instanceof View) ? (View) parent : null;
            }
        }
    }

    protected void setItemWithStringArray(String[] items) {
        mItems = items;
    }

    /**
     * Adds one row per item to the layout and checks the row at selected; -1 checks none.
     */
    protected void createItemList(LinearLayout layout, int selected) {
        // Stays false until the initial check is done, so an override of changeCheck can tell it
        // apart from a user pick.
        mIsInitialized = false;

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mItems.length; i++) {
            View item = inflater.inflate(R.layout.list_item_radio_button, layout, false);
            ((TextView) item.findViewById(R.id.tv_radio_button_item)).setText(mItems[i]);
            item.setOnClickListener(mItemClickListener);
            // setLastDividerVisible must be called before this. Rows that are already built keep
            // their divider as it is.
            if (i == mItems.length - 1 && !mIsLastDividerVisible) {
                item.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            layout.addView(item);
            // Rows are appended. A second call without clearItem adds rows after the old ones, and
            // indices continue from there.
            mItemViews.add(item);
            mRadioButtons.add((RadioButton) item.findViewById(R.id.rb_radio_button_item));
        }

        if (selected >= 0) {
            changeCheck(selected);
        }
        mIsInitialized = true;
    }

    protected void setLastDividerVisible(boolean isVisible) {
        mIsLastDividerVisible = isVisible;
    }

    /**
     * Uses radio buttons from the layout as the rows, in list order, and checks the one at
     * selected.
     */
    protected void setRadioButton(ArrayList<RadioButton> radioButtons, int selected) {
        mIsInitialized = false;
        // The list is copied, so later changes to the caller's list do not change the rows.
        mRadioButtons = new ArrayList<>(radioButtons);
        // Reset so the selection counts as a change even if it equals the old index. With -1,
        // changeCheck returns at once and no button is checked.
        mCheckedIndex = -1;
        changeCheck(selected);
        mIsInitialized = true;
    }

    protected int countRadioButton() {
        return mRadioButtons.size();
    }

    /**
     * Removes the rows createItemList added, with their items and selection.
     */
    protected void clearItem() {
        // Only rows built by createItemList are detached. Buttons given to setRadioButton stay in
        // the layout but drop out of the list.
        for (View item : mItemViews) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        mItemViews.clear();
        mRadioButtons.clear();
        mItems = new String[0];
        mCheckedIndex = -1;
    }

    /**
     * With the radio buttons hidden no row shows as chosen, so every row, the first included,
     * can be picked like a menu entry.
     */
    protected void setRadioButtionVisible(int visibility) {
        for (RadioButton radioButton : mRadioButtons) {
            radioButton.setVisibility(visibility);
            if (visibility != View.VISIBLE) {
                radioButton.setChecked(false);
            }
        }
        // With no row recorded as checked, the next click on any row, including the one shown
        // before, goes through as a change.
        if (visibility != View.VISIBLE) {
            mCheckedIndex = -1;
        }
    }
}
