/*
 * Hosts the main-screen pager with an IndicatorView that follows the selected page. Page 0 is
 * built from feature views: the connection image, the text below it and, if supported, sound
 * control. Page 1 is an ActivityTrackerFragmentView. The page count comes from the length of
 * FeatureListUtil.activity_tracker_layout. This view listens to the tracker only to remember
 * whether tracking is on. setStepText passes that flag to the tracker page, and setGoalText also
 * reaches that page through the adapter, which keeps the last tracker view it created.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnActivityTrackerListener;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.CustomView.IndicatorView;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.SubView.FeatureListViewControl;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.SoundControlView;

import java.util.ArrayList;

public class MainViewPagerView extends BaseSubView implements OnActivityTrackerListener {
    private ViewPager mViewPager = null;
    private MainPageAdapter mAdapter = null;
    private IndicatorView mIndicator = null;
    private boolean mIsActivityOn = false;

    public MainViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainViewPagerView(Context context) {
        super(context);
        // Only this constructor and the Activity one set mIsViewPager; the AttributeSet
        // constructor leaves its inherited value.
        this.mIsViewPager = true;
    }

    public MainViewPagerView(Activity activity, boolean isViewPager) {
        super(activity);
        this.mIsViewPager = isViewPager;
    }

    public void setStepText() {
        mAdapter.setStepText();
    }

    public void setGoalText() {
        mAdapter.setGoalText();
    }

    @Override
    public void setView(final Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.main_viewpager, null));
    }

    @Override
    protected void RefreshSubView(final int what, final int arg1, final boolean arg2, final String text, final String memo) {
        // Skips the refresh when checkViewPager rejects arg1; otherwise the adapter is told its
        // data changed.
        if (!checkViewPager(arg1)) return;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mPresenter.registerOnActivityTrackerListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(mListener);

        mAdapter = new MainPageAdapter(mContext);

        mIndicator = (IndicatorView) findViewById(R.id.indicator_view);
        // The indicator is sized from the adapter count before the adapter is attached, so both
        // agree on the number of pages.
        mIndicator.setIndicatorCount(mAdapter.getCount());

        mViewPager.setAdapter(mAdapter);
    }

    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageSelected(final int position) {
            mIndicator.setPage(position);
        }
    };

    @Override
    public void onActivityStatus(final boolean connected) {
        // Only records the state; no page is redrawn until setStepText passes it to the tracker
        // page.
        mIsActivityOn = connected;
    }

    @Override
    public void onPedometerDataUpdate() {

    }

    private class MainPageAdapter extends PagerAdapter {

        private LayoutInflater mInflater = null;
        /**
         * Pages by position, filled in instantiateItem and cleared in destroyItem.
         */
        SparseArray<View> mViews = new SparseArray<View>();
        /**
         * Set whenever page 1 is created; setGoalText and setStepText do nothing while it is null.
         */
        ActivityTrackerFragmentView mTrackerView = null;

        public MainPageAdapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return FeatureListUtil.activity_tracker_layout.length;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View mainView = null;
            // Page 0 is rebuilt on each instantiation. Children from the inflated layout are
            // removed, then feature views are added in list order.
            if (position == 0) {
                mainView = mInflater.inflate(R.layout.fragment_main_main, null);

                LinearLayout linearLayout = (LinearLayout) mainView.findViewById(R.id.ll_main);
                ArrayList<FeatureListUtil.eMainList> ViewList = new ArrayList<>();
                linearLayout.removeAllViews();
                ViewList.add(FeatureListUtil.eMainList.CONNECT_IMAGE_VIEW);
                ViewList.add(FeatureListUtil.eMainList.CONNECT_TEXT_BELOW_IMAGE_VIEW);

                if(mPresenter.isSupportFeature(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW)) {
                    ViewList.add(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
                }

                FeatureListViewControl.addChildViewsInViewPager(mParent, linearLayout, ViewList);
                linearLayout.invalidate();

                SoundControlView soundcontrol = (SoundControlView) FeatureListViewControl.getChildView(linearLayout, FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
                if(soundcontrol != null) {
                    // The sound control's divider is hidden when it sits inside the pager.
                    soundcontrol.setDividerVisible(View.GONE);
                }
            }

            if (position == 1) {
                // A new tracker page is created and initialised with the parent and container each
                // time, replacing the earlier reference.
                mainView = new ActivityTrackerFragmentView(mParent);
                ((ActivityTrackerFragmentView) mainView).init(mParent, container);
                mTrackerView = (ActivityTrackerFragmentView) mainView;
            }

            mViews.put(position, mainView);
            container.addView(mainView);

            return mainView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
            mViews.remove(position);
        }

        public void setGoalText() {
            if (mTrackerView != null) {
                mTrackerView.setGoalText();
                // Refreshing the adapter after the text change lets the pager redraw its pages.
                notifyDataSetChanged();
            }
        }

        public void setStepText() {
            if (mTrackerView != null) {
                mTrackerView.setStepText(mIsActivityOn);
                notifyDataSetChanged();
            }
        }

        public ActivityTrackerFragmentView getTrackerView() {
            return mTrackerView;
        }

    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.unRegisterOnActivityTrackerListener(this);
    }
}
