/*
 * Page-indicator row of dot images. It inflates a layout holding a LinearLayout and fills it with
 * one ImageView per page. setIndicatorCount stores the count and rebuilds the dots with the first
 * one lit. setPage then swaps drawables so only the chosen index is lit, relying on the child
 * count still equalling size().
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;

public class IndicatorView extends RelativeLayout {

    private Context mContext = null;

    private LinearLayout mLinearLayout = null;

    private int mSize = 0;

    public IndicatorView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs, defStyleAttr);
    }

    /**
     * Converts dp to px by the screen density, truncating. For example, 4 dp at density 3.0 gives
     * 12 px.
     */
    private int convertformDP(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Inflated with a null parent, so the layout's root layout_ attributes are not applied
        // before it is added here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_indicator_view, null);
        initView(view);
        addView(view);
    }

    private void initView(View view) {
        mLinearLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);
    }

    @SuppressWarnings("deprecation")
    public void initIndicator() {

        // Cleared first so repeated calls replace the dots instead of appending more; a size of 0
        // leaves the row empty.
        mLinearLayout.removeAllViews();
        for (int i = 0; i < size(); i++) {
            ImageView imageView = new ImageView(mContext);
            if (i == 0) {
                imageView.setImageResource(R.drawable.ic_page_view_on);
            } else {
                imageView.setImageResource(R.drawable.ic_page_view_off);
            }

            // Inside a RelativeLayout subclass this LayoutParams is RelativeLayout.LayoutParams,
            // and the LinearLayout converts it when the view is added.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            int margin = convertformDP(4);

            imageView.setLayoutParams(layoutParams);
            // Spacing between dots comes from 4 dp padding on every side rather than margins.
            imageView.setPadding(margin, margin, margin, margin);

            mLinearLayout.addView(imageView);
        }
    }

    public void setIndicatorCount(int size) {

        mSize = size;

        initIndicator();
    }

    @SuppressWarnings("deprecation")
    public void setPage(int index) {

        // An index outside 0..size()-1 leaves every dot off.
        for (int i = 0; i < size(); i++) {
            ImageView imageView = (ImageView) mLinearLayout.getChildAt(i);
            if (index == i) {
                imageView.setImageResource(R.drawable.ic_page_view_on);
            } else {
                imageView.setImageResource(R.drawable.ic_page_view_off);
            }
        }

        mLinearLayout.invalidate();
    }

    public int size() {
        return mSize;
    }
}
