/*
 * Shows or hides a main-screen entry that opens VoiceRecordActivity. RefreshSubView decides
 * visibility from the connected model's user guide, the latest tone kept in preferences, feature
 * support and the number of stored voice recordings. setView inflates the layout, and initView
 * then looks up the item and makes this view its click listener.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;

public class VoiceRecordView extends BaseSubView {
    private RelativeLayout mRelativeLayout = null;

    public VoiceRecordView(Context context) {
        super(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void RefreshSubView(final int what, final int arg1, final boolean arg2, final String text, final String memo) {

        // With an UNKNOWN_TONE guide and one of the three listed saved tones, the entry is hidden
        // and the method returns before the recording count is read.
        if( mPresenter.getConnectedModelUserGuide() == FeatureListUtil.eUserGuide.UNKNOWN_TONE ) {
            if( PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.EARBUD_TONE ||
                    PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL4_TONE ||
                    PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL5_TONE ) {
                setVisibility(View.GONE);
                return;
            }
        }

        setVisibility(View.VISIBLE);
        long voiceRecordingCount = DataBaseManager.getInstance(mContext).getVoiceRecordingFileCount();

        boolean isSupport = false;
        // Feature support only counts when arg1 is 1. Without VOICE_MEMO_VIEW support the view is
        // set GONE here, but toggleView below is still reached.
        if (arg1 == 1) {
            if(!mPresenter.isSupportFeature(FeatureListUtil.eMainList.VOICE_MEMO_VIEW)) {
                setVisibility(View.GONE);
            }

            if (mPresenter.isSupportFeature(FeatureListUtil.eMainList.VOICE_MEMO_VIEW)) {
                isSupport = true;
            }

        }
        // Any stored recording marks the entry as supported whatever arg1 is; e.g. arg1 0 and a
        // count of 3 give isSupport true.
        if (voiceRecordingCount > 0) {
            isSupport = true;
        }
        ViewControlUtil.toggleView(VoiceRecordView.this, isSupport);
    }

    @Override
    protected void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.item_voice_record);
        mRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // initView must have run first, since the tapped view's id is compared with the layout it
        // looked up.
        if (v.getId() == mRelativeLayout.getId()) {
            new ActivityStarter(mParent, VoiceRecordActivity.class).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void setView(final Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.main_view_voice_record, null));
    }
}
