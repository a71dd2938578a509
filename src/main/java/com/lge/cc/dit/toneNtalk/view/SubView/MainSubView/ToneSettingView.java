/*
 * Shows a tone-settings entry only while a headset is connected and the presenter reports
 * TONE_SETTING_VIEW support, and opens ToneSettingActivity on tap.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.ToneSettingActivity;

public class ToneSettingView extends BaseSubView {

	private RelativeLayout mRelativeLayout = null;

	public ToneSettingView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public ToneSettingView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public ToneSettingView( Context context ) {

		super( context );
	}

	@Override
	protected void RefreshSubView( int eDeviceType, int eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		boolean visible = false;
		// The feature flag is queried only when the status is 1, because && stops at a false left
		// side. Any other status hides the entry.
		if( eConnectionStatus == 1 && mPresenter.isSupportFeature( FeatureListUtil.eMainList. TONE_SETTING_VIEW ) ) {
			visible = true;
		}

		setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	@Override
	protected void initView() {

		// findViewById searches only children already added, so this relies on setView having
		// inflated the layout first.
		mRelativeLayout = (RelativeLayout) findViewById( R.id.item_tone_setting);
		mRelativeLayout.setOnClickListener( this );
	}

	@Override
	public void onClick( View view ) {

		if( view.getId() == mRelativeLayout.getId() ) {
			new ActivityStarter( mParent, ToneSettingActivity.class )
					.start();
		}
	}

	@Override
	protected void setView( Context context ) {

		// A null root makes the inflater ignore the layout's root parameters. The result is then
		// added as a child of this view.
		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_tone_setting, null );
		addView( view );
	}
}
