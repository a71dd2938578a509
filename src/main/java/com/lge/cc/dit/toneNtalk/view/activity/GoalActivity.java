/*
 * Lets the user pick a daily step goal between 3000 and 30000 on a horizontal scrolling ruler, and
 * saves every change through PreferenceHelper as the pedometer goal. getStep maps a scroll offset
 * in dp linearly onto the step range and snaps it to 500-step marks, while getPosition maps a
 * saved goal back to a scroll offset. The scroll geometry is only known after layout, so onResume
 * computes mMinScroll and mRange in a one-shot layout listener and restores the saved goal.
 * mIsPause stops scroll events outside the resumed state from changing the goal. A separate
 * RulerDrawView writes the goal directly when its value changes.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.CustomView.CustomHorizontalScrollView;
import com.lge.cc.dit.toneNtalk.view.CustomView.RulerDrawView;
import com.lge.cc.dit.toneNtalk.view.CustomView.RulerView;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class GoalActivity extends BaseActivity {


    private RelativeLayout mRularLayout = null;

    private Handler  mHandler = new Handler();

    private RulerView mRuler = null;
    private RulerDrawView mRulerView = null;
    private TextView mTvStep = null;
    private CustomHorizontalScrollView mScrollView = null;

    private int  mWindowsWidth = 0;
    private int mPadding = 10;
    private int mScrollMaxWidth = 0;

    /**
     * Goal bounds in steps; getPosition and getStep both map this span linearly onto the scroll
     * range.
     */
    private int mMaxPedo = 30000;
    private int mMinPedo = 3000;
    private int mMinScroll = 0;
    private int mRange = 0;

    private int mCurrentStep = 0;
    /**
     * Goals snap to multiples of mStepUnit, but only when the raw value lands within mStepRange of
     * a mark.
     */
    private int mStepUnit = 500;
    private int mStepRange = 80;

    /**
     * Starts true, so scroll events fired before the first onResume leave the goal untouched.
     */
    private boolean mIsPause = true;

    private int getPosition(float step, int min, int range){
        int position;
        // Linear map from step to offset: with min 0 and range 1000, step 16500 is halfway through
        // 3000..30000 and gives 500.
        position = Math.round( ((float)(step - mMinPedo)/(float)(mMaxPedo - mMinPedo))  * range +min);

        return position;
    }

    private int getStep(float position, int min, int range){
        // While paused, the current goal comes back unchanged and nothing is saved.
        if(mIsPause){
            return mCurrentStep;
        }

        int step = mCurrentStep;
        int tmpStep =  Math.round(((float)(position - min)/(float)range) * (mMaxPedo - mMinPedo) + mMinPedo);

        Logging.d("Step Tmp:" + tmpStep);

        // A raw value whose remainder lies strictly between 80 and 420 sits between marks and
        // keeps the previous goal; for example 4250 has remainder 250.
        if( ((tmpStep % mStepUnit <  (mStepUnit - mStepRange) ) && (tmpStep % mStepUnit >  mStepRange ))) {
            return step;
        }

        // Adding mStepRange before truncating rounds near-mark values up: 4470 gives 4550/500 = 9,
        // so 4500, while 4060 gives 8, so 4000.
        mCurrentStep = (int) (((float)tmpStep + mStepRange)/mStepUnit) * mStepUnit;
        Logging.d("Step Current:" + mCurrentStep);

        // Clamps to the bounds before saving, so a scroll past either end stores 3000 or 30000.
        if(mCurrentStep <= mMinPedo){
            mCurrentStep = mMinPedo;
        }
        if(mCurrentStep >= mMaxPedo){
            mCurrentStep = mMaxPedo ;
        }
        PreferenceHelper.instance(getApplicationContext()).putPedoGoal(mCurrentStep);
        return mCurrentStep;
    }
    private void setGoalText(float position, int min, int range){
        int previousStep = mCurrentStep;
        int step = getStep(position, min, range);

        // The label is rewritten only when the snapped goal changed, and the update is posted to
        // mHandler instead of being done inline.
        if(previousStep != step){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvStep.setText(String.format("%d", mCurrentStep));
                }
            });
        }
    }



    @Override
    protected void recordingStatusChanged(boolean status) {
        if(status) {
            finish();
        }
    }
    @Override
    protected void headsetConnectionChanged() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goal);

        setCheckPermission(false);
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_set_goal));

        View view = findViewById(R.id.elevation);
        if(view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(View.VISIBLE);
        }

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        mWindowsWidth = displaymetrics.widthPixels;

        mRulerView = (RulerDrawView)findViewById(R.id.rulerview);
        mRulerView.setValue(PreferenceHelper.instance(getApplicationContext()).getPedoGoal(), mMinPedo, mMaxPedo, mStepUnit *2);
        mRulerView.setOnValueChangeListener(new RulerDrawView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Values from this ruler skip the snapping and pause checks in getStep and are
                // stored as given.
                mCurrentStep = (int)value;
                PreferenceHelper.instance(getApplicationContext()).putPedoGoal(mCurrentStep);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvStep.setText(String.format("%d", mCurrentStep));
                    }
                });
            }
        });

        mRularLayout = (RelativeLayout)findViewById(R.id.rl_ruler);
        StringBuilder id = new StringBuilder(getResources().getString(R.string.set_goal_wheel) + " " + getResources().getString(R.string.swipe_with_description));
        mRularLayout.setContentDescription(id);

        mRuler = (RulerView)findViewById(R.id.ruler);
        // Half a window of padding on the left and a quarter on the right, in pixels.
        mRuler.setPadding(mWindowsWidth/2, 0, mWindowsWidth/4, 0);

        mTvStep = (TextView)findViewById(R.id.tv_step);
        mScrollView = (CustomHorizontalScrollView)findViewById(R.id.scrollView);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Scroll offsets are handled in dp to match mMinScroll and mRange.
                        float scrollX = ViewControlUtil.convertToDP(getApplicationContext(), mScrollView.getScrollX());
                        // Computes the width here if a scroll arrives before the layout listener
                        // in onResume has run.
                        if(mScrollMaxWidth == 0){
                            mScrollMaxWidth = mScrollView.getChildAt(0).getWidth() - mWindowsWidth/4*3;
                        }

                        // A scroll left of mMinScroll is pushed back to it.
                        if(scrollX < mMinScroll) {
                            mScrollView.scrollTo(ViewControlUtil.convertfromDP(getApplicationContext(), mMinScroll), 1);
                            scrollX = mPadding;
                        }

                        setGoalText(scrollX, mMinScroll, mRange);
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        mIsPause = true;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Scroll events count toward the goal only from here until onPause.
        mIsPause = false;

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // remove listener
                        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Runs once per resume because the listener removes itself, and the
                        // child's width is only final after layout.
                        mScrollMaxWidth = mScrollView.getChildAt(0).getWidth() - mWindowsWidth/4*3;
                        mMinScroll = ViewControlUtil.convertToDP(getApplicationContext(), (int)(mScrollMaxWidth*0.009824561f));
                        // mRange is the usable dp span: the total scroll width minus the start
                        // offset and a quarter window, which matches the right padding set in
                        // onCreate.
                        mRange     = ViewControlUtil.convertToDP(getApplicationContext(), mScrollMaxWidth) -
                                mMinScroll - ViewControlUtil.convertToDP(getApplicationContext(), mWindowsWidth/4);

                        mScrollView.setParameter(mMinScroll, mRange);
                        int step = PreferenceHelper.instance(getApplicationContext()).getPedoGoal();
                        // Restores the saved goal by converting it to a scroll offset in dp and
                        // then to pixels.
                        int x = getPosition(step, mMinScroll, mRange);
                        mScrollView.scrollTo(ViewControlUtil.convertfromDP(getApplicationContext(), x), 1);
                        mTvStep.setText(String.valueOf(PreferenceHelper.instance(getApplicationContext()).getPedoGoal()));

                    }
                }
        );

    }
}
