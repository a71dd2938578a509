/*
 * Shows a single connect button while no headset is connected and hides it otherwise. A tap on the
 * button passes mParent to BluetoothUtil.showConnectBluetoothActivity. The button is looked up in
 * initView from the layout that setView inflates, so setView must have added that layout first.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.BluetoothUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

public class ConnectButtonView extends BaseSubView {

    private Button mBtnConnect = null;

    public ConnectButtonView(Context context) {
        super(context);
    }

    public ConnectButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_view_connect_button, null);
        addView(view);
    }

    @Override
    protected void RefreshSubView(int numOfHeadset, int connectedCount, boolean shouldRefresh, String address, String modelName) {
        // A connectedCount of 0 (or a negative value) shows the button; 1 or more hides it with
        // GONE, so it takes no space in the layout.
        setVisibility(connectedCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView() {
        // findViewById searches only the layout added in setView; if that layout is not there yet,
        // this returns null and the next line throws.
        mBtnConnect = (Button)findViewById(R.id.btn_connect);
        mBtnConnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_connect is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_connect:
                BluetoothUtil.showConnectBluetoothActivity(mParent);
                break;
            default:
                break;
        }
    }
}
