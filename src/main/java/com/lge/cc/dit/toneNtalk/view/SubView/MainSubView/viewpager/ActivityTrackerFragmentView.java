/*
 * Displays the pedometer page. When tracking is off it shows a disabled panel; when tracking is on
 * it shows an activity panel with steps, minutes, distance and the daily goal. initView looks up
 * the widgets, registers this view with the presenter as an activity-tracker listener and requests
 * the pedometer status. The presenter's onActivityStatus and onPedometerDataUpdate callbacks then
 * switch panels and redraw the numbers through refreshPedoInfo. Counts come from the presenter and
 * the goal from PreferenceHelper. The listener is removed in onDetachedFromWindow.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnActivityTrackerListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.GoalActivity;
import com.lge.cc.dit.toneNtalk.view.activity.HealthActivity;

import java.text.NumberFormat;
import java.util.Locale;

public class ActivityTrackerFragmentView extends BaseSubView implements OnActivityTrackerListener {
    private ImageView mBtnDisplayRecord = null;
    private Button mBtnGoal = null;
    private TextView mTvSteps = null;
    private TextView mTvGoal = null;
    private TextView mTvDuration = null;
    private TextView mTvDistance = null;
    private TextView mTvToday = null;
    private TextView mTvOffTitle = null;
    private TextView mTvOffDisc = null;
    private RelativeLayout mRlActivityTracker = null;
    private RelativeLayout mRlDisableActivityTracker = null;
    private ImageView mIvCancel = null;
    private ImageView mIvInfo = null;

    public ActivityTrackerFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityTrackerFragmentView(Context context) {
        super(context);
    }

    /**
     * Delegates to setUIColor, which also redraws the numbers when isActivityOn is true.
     */
    public void setStepText(final boolean isActivityOn) {
        setUIColor(isActivityOn);
    }

    public void setGoalText() {

        int goal = PreferenceHelper.instance(mContext).getPedoGoal();
        Locale locale = getResources().getConfiguration().locale;

        // Formats with the locale's grouping, e.g. a goal of 10000 becomes "10,000" in an English
        // locale before it is put into the string resource's pattern.
        String stringGoal = NumberFormat.getNumberInstance(locale).format(goal);

        mTvGoal.setText(String.format(mContext.getString(R.string.tone_n_talk_ios_show_steps), stringGoal));
    }

    @Override
    protected void RefreshSubView(final int what, final int arg1, final boolean arg2, final String text, final String memo) {
        refreshPedoInfo();
    }

    @Override
    protected void initView() {

        mRlActivityTracker = (RelativeLayout) findViewById(R.id.rl_activity);
        mRlDisableActivityTracker = (RelativeLayout) findViewById(R.id.rl_disable_activity_tracker);
        // The disabled panel is shown first, until onActivityStatus reports the real state.
        mRlDisableActivityTracker.setVisibility(VISIBLE);
        mRlActivityTracker.setVisibility(GONE);

        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        String contentDescription = getResources().getString(R.string.activation_info) + " " + getResources().getString(R.string.close);
        mIvCancel.setContentDescription(contentDescription);
        // Closing the notice swaps the panels without checking the tracker state; a later
        // onActivityStatus call can switch them back.
        mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mRlDisableActivityTracker.setVisibility(GONE);
                mRlActivityTracker.setVisibility(VISIBLE);
                return;
            }
        });

        mIvInfo = (ImageView) findViewById(R.id.iv_info);

        if (mIvInfo != null) {
            contentDescription = getResources().getString(R.string.start_headset) + " " + getResources().getString(R.string.start_image);
            mIvInfo.setContentDescription(contentDescription);
        }
        // Returning true consumes every touch on the info icon, so it reaches no further handler.
        mIvInfo.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });

        mTvOffTitle = (TextView) findViewById(R.id.tv_tracker_off_title);
        mTvOffDisc = (TextView) findViewById(R.id.tv_tracker_off_info);

        mBtnDisplayRecord = (ImageView) findViewById(R.id.btn_display_record);
        mTvSteps = (TextView) findViewById(R.id.tv_steps);

        mTvDuration = (TextView) findViewById(R.id.tv_minute);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvGoal = (TextView) findViewById(R.id.tv_goal);
        mBtnGoal = (Button) findViewById(R.id.btn_goal);

        mTvToday = (TextView) findViewById(R.id.tv_todays_activity);
        // Runs only after mTvGoal has been looked up, because setGoalText writes into it.
        setGoalText();

        mBtnGoal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                new ActivityStarter(mParent, GoalActivity.class, 14).start();
            }
        });

        mBtnDisplayRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                new ActivityStarter(mParent, HealthActivity.class, 17).start();
            }
        });

        // Registration comes before the status request, so a status reply delivered through the
        // listener can reach onActivityStatus on this view.
        mPresenter.registerOnActivityTrackerListener(this);
        mPresenter.requestPedoStatus();
    }

    private void refreshPedoInfo() {
        final int totalStep = mPresenter.getPedoStep();
        final long totalDuration = mPresenter.getPedoDuration();
        final int stepGoal = PreferenceHelper.instance(mContext).getPedoGoal();

        // Reaching the goal exactly counts as above it; e.g. 8000 steps against a goal of 8000
        // uses health_above_goal. The tv_step label may be absent from the layout, hence the null
        // checks.
        if (mPresenter.getPedoStep()  >= stepGoal ) {
            mTvSteps.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.health_above_goal));
            TextView textView = (TextView) findViewById(R.id.tv_step);
            if(textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.health_above_goal));
            }
        } else {
            mTvSteps.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.health_below_goal));
            TextView textView = (TextView) findViewById(R.id.tv_step);
            if(textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.health_below_goal));
            }
        }

        // Duration arrives in milliseconds and is printed as whole minutes with %.0f, so 90000 ms
        // gives 1.5 and prints "2". Distance is steps times sSTEP_WIDTH, divided by 100 and then
        // by 1000, and is printed with one decimal.
        mTvSteps.setText(String.valueOf(totalStep));
        // texg_min duration 값 설정
        mTvDuration.setText(String.format(getResources().getConfiguration().locale, "%.0f", totalDuration / (float) (1000) / 60));
        // Each channel is 0x65, i.e. rgb(101, 101, 101), the same grey setUIColor applies.
        mTvDuration.setTextColor(Color.rgb(Integer.parseInt("65", 16), Integer.parseInt("65", 16), Integer.parseInt("65", 16)));

        // Current 값 distance로 설정
        mTvDistance.setText(String.format(getResources().getConfiguration().locale, "%.1f", totalStep * ClassificationCodeUtil.sSTEP_WIDTH / 100.0F / 1000.0F));
        mTvDistance.setTextColor(Color.rgb(Integer.parseInt("65", 16), Integer.parseInt("65", 16), Integer.parseInt("65", 16)));
    }

    @Override
    public void onActivityStatus(final boolean isActive) {

        // The panels are looked up here if this callback arrives before initView has assigned
        // them.
        if (mRlDisableActivityTracker == null) {
            mRlDisableActivityTracker = (RelativeLayout) findViewById(R.id.rl_disable_activity_tracker);
        }

        if (mRlActivityTracker == null) {
            mRlActivityTracker = (RelativeLayout) findViewById(R.id.rl_activity);
        }

        // Exactly one of the two panels is visible for either state.
        mRlDisableActivityTracker.setVisibility(isActive ? GONE : VISIBLE);
        mRlActivityTracker.setVisibility(isActive ? VISIBLE : GONE);
        setUIColor(isActive);

        if(isActive){
            mPresenter.setPedoPeriodForground();
        }
    }

    private void setUIColor(final boolean isActive) {
        // All text first turns grey; inactive state then disables text colours. resetTextColor
        // runs last, so those five views keep the default primary colour in both states.
        ViewControlUtil.setTextViewColor(mContext, this, Color.rgb(Integer.parseInt("65", 16), Integer.parseInt("65", 16), Integer.parseInt("65", 16)));

        if (isActive) {
            refreshPedoInfo();
            mTvToday.setText(mContext.getString(R.string.tone_n_talk_ios_today_activity));
        } else {
            ViewControlUtil.disableTextViewColor(mContext, this);
            mTvToday.setText(mContext.getString(R.string.tone_n_talk_ios_activity_tracker_off));
        }

        resetTextColor();
    }

    private void resetTextColor() {

        mTvToday.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
        mTvGoal.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
        mBtnGoal.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
        mTvOffTitle.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
        mTvOffDisc.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_default_material_light));
    }

    @Override
    public void onClick(final View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in initView so the presenter stops calling back into a
        // detached view.
        mPresenter.unRegisterOnActivityTrackerListener(this);
    }

    @Override
    public void setView(final Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.fragment_main_activity_tracker, null));
    }

    @Override
    public void onPedometerDataUpdate() {
        // Each pedometer update only redraws the numbers; panel visibility is left unchanged.
        refreshPedoInfo();
    }
}
