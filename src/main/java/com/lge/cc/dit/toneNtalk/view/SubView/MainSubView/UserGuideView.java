/*
 * Shows a user-guide entry on the main screen and opens UserGuideActivity on tap. The entry is
 * hidden only for a connected model that has no user guide.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.UserGuideActivity;

public class UserGuideView extends BaseSubView {

	private RelativeLayout mRelativeLayout = null;

	public UserGuideView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public UserGuideView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public UserGuideView( Context context ) {

		super( context );
	}

	@Override
	protected void RefreshSubView( int eDeviceType, int eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		// Visible by default, so a status such as 0 always leaves the entry shown. Only status 1
		// with a guide of NONE gives GONE.
		int visible = View.VISIBLE;
		if( (eConnectionStatus == 1 ) && (mPresenter.getConnectedModelUserGuide() == FeatureListUtil.eUserGuide.NONE) ) {
			visible = View.GONE;
		}
		setVisibility( visible );
	}

	@Override
	protected void initView() {

		mRelativeLayout = (RelativeLayout) findViewById( R.id.item_user_guide );
		mRelativeLayout.setOnClickListener( this );
	}

	@Override
	public void onClick( View view ) {

		// Only the inner layout received this listener in initView, so its id is the one matched.
		if( view.getId() == mRelativeLayout.getId() ) {
			Intent intent = new Intent( mParent, UserGuideActivity.class );
			mParent.startActivity( intent );
		}
	}

	@Override
	protected void setView( Context context ) {

		// Inflated without a root and added as a child of this view, which initView then searches
		// for the entry.
		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_user_guide, null );
		addView( view );
	}
}
