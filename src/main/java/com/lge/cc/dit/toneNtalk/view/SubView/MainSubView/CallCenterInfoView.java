/*
 * Inflates a fixed call center info layout into this sub view and adds it as the only child. The
 * refresh, init and click hooks are empty, so the view shows static content and reacts to no
 * headset state or taps.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

public class CallCenterInfoView extends BaseSubView {

    private RelativeLayout mRelativeLayout = null;


    public CallCenterInfoView(Context context) {
        super(context);
    }

    public CallCenterInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallCenterInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setView(Context context) {
        // Inflating with a null root ignores the layout_ attributes on the XML root, so addView
        // gives the child this container's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.main_view_call_center_info, null);
        addView(view);
    }

    @Override
    protected void RefreshSubView(int numOfHeadset, int connectedCount, boolean shouldRefresh, String address, String modelName) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
