/*
 * Snaps the scroll position to fixed value steps once a drag ends. Lifting the finger starts a
 * Handler loop that samples the scroll X. Once X has moved less than 2 px for more than three
 * samples in a row, the position is converted to dp and mapped linearly onto mMinPedo..mMaxPedo.
 * That value is rounded to a multiple of mStepUnit, mapped back to a position and scrolled to
 * smoothly. mIsTouch and mIsAlive decide whether the loop keeps rescheduling, and setParameter
 * must supply the dp span before snapping gives useful positions.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;

public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener {

    private Context mContext = null;
    /**
     * Value range the scroll span maps onto, snapped to multiples of mStepUnit: 3000, 3500, … up
     * to 30000.
     */
    private int mMinPedo = 3 * 1000;
    private int mMaxPedo = 30 * 1000;
    /**
     * mMinScroll is the dp offset matching mMinPedo, and mRange is the dp width matching the whole
     * value range; both come from setParameter.
     */
    private int mMinScroll = 0;
    private int mRange = 0;
    private int mStepUnit = 5 * 100;

    /**
     * Previous sampled X and the count of consecutive samples that moved less than 2 px; both are
     * reset on every touch down and up.
     */
    private int mPrevScrollX = 0;
    private int mPrevScrollCount = 0;

    private boolean mIsAlive = true;
    private boolean mIsTouch = false;

    private Handler mHandler = new Handler();

    public CustomHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inverse of getStep, giving a dp position. With mMinScroll 0 and mRange 270, value 16500
     * gives p = 13500 / 27000 = 0.5, so the result is 135.
     */
    private int getPosition(float pedo) {

        float gap = pedo - mMinPedo;
        float w = mMaxPedo - mMinPedo;
        float p = gap / w;

        return Math.round(mMinScroll + (mRange * p));
    }

    /**
     * Reads getScrollX itself, in px, and converts it to dp first. With mMinScroll 0 and mRange
     * 270, 135 dp gives p = 0.5 and a value of 3000 + 27000 * 0.5 = 16500.
     */
    private int getStep(float posX) {

        float p = (ViewControlUtil.convertToDP(mContext.getApplicationContext(), getScrollX()) - mMinScroll)
                / (float) mRange;

        return Math.round(mMinPedo + ((mMaxPedo - mMinPedo) * p));
    }


    /**
     * Runs on the Handler and reschedules itself until the scroll settles or a touch begins.
     */
    private void goToScrollPosition() {

        if (!mIsTouch || mIsAlive) {
            if (Math.abs(mPrevScrollX - getScrollX()) < 2 && !mIsTouch && mIsAlive) {
                mPrevScrollCount++;
                if (mPrevScrollCount > 3) {

                    int step = getStep(getScrollX());
                    int roundStep = 0;

                    // Rounds to the nearest step, with a remainder of exactly half rounding up.
                    // For example, 16200 leaves 200, below 250, so it becomes 16000; 16300 leaves
                    // 300, so it becomes 16500.
                    if (step % mStepUnit < mStepUnit / 2) {
                        roundStep = step - (step % mStepUnit);
                    } else {

                        int remainder = 0;

                        if (step % mStepUnit == 0) {
                            remainder = mStepUnit;
                        } else {
                            remainder = step % mStepUnit;
                        }

                        roundStep = step + (mStepUnit - remainder);
                    }

                    int resultPos = getPosition(roundStep);

                    smoothScrollTo(ViewControlUtil.convertfromDP(mContext.getApplicationContext(), resultPos), 0);

                    // Ends the polling chain so the smooth scroll it just started is not measured
                    // and snapped again.
                    mIsTouch = true;

                    mPrevScrollCount = 0;
                    mPrevScrollX = -1;
                    return;

                } else {
                    // Still settling, so it checks again in 10 ms; while the view is moving, it
                    // checks every 7 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            goToScrollPosition();
                        }
                    }, 10);
                    return;
                }
            } else {

                if (!mIsTouch && mIsAlive) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            goToScrollPosition();
                        }
                    }, 7);
                }
            }

            // Reached only while the position is still changing, so the next sample compares
            // against this one.
            mPrevScrollX = getScrollX();
        }
    }

    private void init(Context context) {

        mContext = context;

        // onTouch returns false, so HorizontalScrollView still handles the drag and fling itself.
        setOnTouchListener(this);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mIsAlive = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the polling loop from rescheduling once the view has left the window.
        mIsAlive = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                // Clears the sample state and starts polling; any fling that follows is sampled
                // until it settles.
                mIsTouch = false;
                mPrevScrollCount = 0;
                mPrevScrollX = -1;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        goToScrollPosition();
                    }
                });
                break;

            case MotionEvent.ACTION_DOWN:

                mPrevScrollCount = 0;
                mPrevScrollX = -1;
                // A new touch makes any pending poll stop at its next run, so no snap fights the
                // finger.
                mIsTouch = true;
                break;
        }

        return false;
    }

    /**
     * Call before the user scrolls; with mRange left at 0, getStep divides by zero.
     */
    public void setParameter(int minScroll, int range) {

        mMinScroll = minScroll;
        mRange = range;
    }
}
