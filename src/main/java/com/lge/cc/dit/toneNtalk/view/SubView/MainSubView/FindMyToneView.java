/*
 * Shows a Find My Tone entry only while a headset whose name contains one of three model strings
 * is connected, and starts FindMyToneActivity when the entry is tapped.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.FindMyToneActivity;

public class FindMyToneView extends BaseSubView {

	private RelativeLayout mRelativeLayout;

	public FindMyToneView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public FindMyToneView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public FindMyToneView( Context context ) {

		super( context );
	}

	@Override
	protected void RefreshSubView( int eDeviceType, int eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		// Starts from GONE, so any status other than 1 hides the entry.
		int visible = View.GONE;

		// The name is read only when status is 1, so it must be non-null then. For example, status
		// 1 with a name containing HBS-FL7 shows the entry.
		if( eConnectionStatus == 1 ) {

			if ( deviceName.contains( "HBS-FL7" ) || deviceName.contains( "HBS-PFL7" ) || deviceName.contains( "HBS-PFL7P" ) ) {
				visible = View.VISIBLE;
			}
		}

		setVisibility( visible );

	}

	@Override
	protected void initView() {

		mRelativeLayout = (RelativeLayout) findViewById( R.id.item_find_my_tone);
		mRelativeLayout.setOnClickListener( this );
	}

	@Override
	public void onClick( View view ) {

		// Only the inner layout was given this listener in initView, so its id is the one
		// compared.
		if( view.getId() == mRelativeLayout.getId() ) {

			Intent intent = new Intent( mParent, FindMyToneActivity.class );
			mParent.startActivity( intent );
		}
	}

	@Override
	protected void setView( Context context ) {

		// Inflating with a null root ignores the layout's own root parameters. The tree is then
		// added as a child of this view, and initView searches it.
		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_find_my_tone, null );
		addView( view );
	}
}
