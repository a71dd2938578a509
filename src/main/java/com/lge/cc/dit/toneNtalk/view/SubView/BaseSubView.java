/*
 * Base for the feature rows: a RelativeLayout that gets the shared Presenter in every constructor,
 * listens for clicks on itself and has the subclass build its content through setView. After
 * construction, init must be called with the host activity and container. init runs initView and
 * asks the Presenter for the headset state, which arrives through mListener at RefreshSubView. The
 * status listener is held only while the view is attached to a window, and each status change
 * repeats the same headset query on the UI thread.
 */
package com.lge.cc.dit.toneNtalk.view.SubView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;

public abstract class BaseSubView extends RelativeLayout implements View.OnClickListener, OnStatusChangedListener {
    protected Context mContext = null;
    protected Activity mParent = null;
    protected ViewGroup mViewGroup = null;
    protected Presenter mPresenter = null;

    protected boolean mIsViewPager = false;

    public BaseSubView(Context context) {
        super(context);

        _initailize(context);
    }

    public BaseSubView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _initailize(context);
    }

    public BaseSubView(Context context, AttributeSet attrs, int defSyleAttr) {
        super(context, attrs, defSyleAttr);

        _initailize(context);
    }

    /**
     * setView is called from the superclass constructor, so field initializers in the subclass
     * have not run yet when it executes.
     */
    private void _initailize(Context context) {
        mPresenter = Presenter.getInstance(context);

        setOnClickListener(this);

        mContext = context;

        setView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so a detached row gets no status
        // callbacks.
        mPresenter.registerOnStatusChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.unRegisterOnStatusChangedListener(this);
    }

    protected abstract void setView(Context context);

    /**
     * mParent has to be set here before any status change arrives, because
     * onHeadsetConnectionStatusChanged posts through it.
     */
    public void init(Activity parent, ViewGroup viewGroup) {
        mParent = parent;
        mViewGroup = viewGroup;

        initView();

        mPresenter.isHeadsetConnected(mContext, mListener);
    }

    /**
     * Each headset query made by init or refreshView has its result forwarded to the subclass's
     * RefreshSubView.
     */
    protected OnCheckBluetoothHeadsetConnectionStatusListener mListener = new OnCheckBluetoothHeadsetConnectionStatusListener() {
        @Override
        public void onCheckHeadsetConnectionState(int profile, int state, boolean result, String deviceName, String deviceAddress) {
            RefreshSubView(profile, state, result, deviceName, deviceAddress);
        }
    };

    protected abstract void initView();

    protected abstract void RefreshSubView(int profile, int state, boolean result, String deviceName, String deviceAddress);

    @Override
    public void onHeadsetConnectionStatusChanged() {
        // Moves the refresh onto the UI thread through the host activity before querying the
        // headset state again.
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    public void refreshView() {
        mPresenter.isHeadsetConnected(mContext, mListener);
    }

    public void setDividerVisible(int visibility) {
        // Looks for a view with the divider id inside this row; rows without one ignore the call.
        View divider = (View) findViewById(R.id.divider);
        if(divider != null) {
            divider.setVisibility(visibility);
        }
    }

    /**
     * The row is visible only when its mIsViewPager flag matches whether the view pager feature is
     * supported. For example, feature supported (true) and flag false gives GONE and returns
     * false.
     */
    public boolean checkViewPager() {
        boolean isSupport = mPresenter.isSupportFeature(eMainList.MAIN_VIEW_PAGER);

        if (isSupport != mIsViewPager) {
            setVisibility(View.GONE);
            return false;
        } else {
            setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Only page position 1 can show the row. Any other position hides it without checking the
     * feature.
     */
    public boolean checkViewPager(int position) {
        if(position != 1) {
            setVisibility(View.GONE);
            return false;
        } else {
            return checkViewPager();
        }
    }
}
