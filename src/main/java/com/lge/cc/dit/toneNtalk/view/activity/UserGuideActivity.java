/*
 * Pages through button-usage pictures for the connected headset model, with a caption above each
 * page and a button that opens a user-guide web page. initView builds the caption list
 * mGuideStringArray, the adapter and the page indicator. It runs again in headsetConnectionChanged
 * so the guide follows the model now connected. The adapter picks a row of
 * FeatureListUtil.mUserGuideLayout by the model's enum ordinal, inflates one page per entry and
 * sets spoken accessibility descriptions on the button images it finds. onPageSelected indexes the
 * caption list by page position, so that list needs at least as many entries as the adapter has
 * pages. When an unknown model's stored latest tone is EARBUD_TONE, both initView and the adapter
 * pick the cradle/FL7 variant.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.CustomView.IndicatorView;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.util.ArrayList;

public class UserGuideActivity extends BaseActivity
{
	/**
	 * If the user-guide link resource contains any of these prefixes it is opened unchanged; any
	 * other link gets a device name appended.
	 */
	String[] mStrDefaultUrlArray = { "http://www.vendor.example/", "http://www.vendor.example/cn/support/manuals" };

	private ViewPager mViewPager = null;
	private UserGuideAdapter mAdapter = null;
	private IndicatorView mIndicator = null;
	private TextView mTvUserGuide = null;
	private ArrayList<String> mGuideStringArray = null;
	private Button mBtnDownload = null;

	/**
	 * For names containing one of the four listed model strings, every "AI" is removed. For names
	 * containing "FL7", every "LG" is removed instead. Example: "LGHBS-SL5AI" becomes "LGHBS-SL5".
	 * The patterns hold no regex metacharacters, so replaceAll acts as a plain substring removal,
	 * and it is case sensitive.
	 */
	private String getDeviceNameRemoveAlString(String strDeviceName)
	{
		if (strDeviceName.contains("LGHBS-SL5") || strDeviceName.contains("LGHBS-SL6S")
				|| strDeviceName.contains("LGHBS-PL5") || strDeviceName.contains("LGHBS-PL6S"))
		{
			strDeviceName = strDeviceName.replaceAll("AI", "");
		}
		else if (strDeviceName.contains("FL7"))
		{
			strDeviceName = strDeviceName.replaceAll("LG", "");
		}
		return strDeviceName;
	}

	/**
	 * Builds 3 captions, or 4 for TWS_TONE, in page order. They are "wait" and "music", then
	 * either the cradle-idle text (HBSFL7, or an unknown model last seen as EARBUD_TONE) or the
	 * call text.
	 */
	private void initView()
	{
		setDefaultToolbar(getString(R.string.tone_n_talk_ios_user_guide));

		mBtnDownload = (Button) findViewById(R.id.btn_download);
		mBtnDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				moveToDownloadUserGuidePage();
			}
		});

		mGuideStringArray = new ArrayList<>();
		mGuideStringArray.clear();
		if (mPresenter.getConnectedModelUserGuide() == FeatureListUtil.eUserGuide.TWS_TONE)
		{
			// An empty leading caption makes the caption view hide on the first TWS page.
			mGuideStringArray.add("");
		}
		mGuideStringArray.add(getString(R.string.tone_n_talk_ios_guide_tone_btn_wait));
		mGuideStringArray.add(getString(R.string.tone_n_talk_ios_guide_tone_btn_music));
		if ((mPresenter.getConnectedModelUserGuide() == FeatureListUtil.eUserGuide.HBSFL7)
				|| ((mPresenter.getConnectedModelUserGuide() == FeatureListUtil.eUserGuide.UNKNOWN_TONE) && PreferenceHelper
						.instance(this).getLatestTone() == FeatureListUtil.eModelClassification.EARBUD_TONE))
		{
			mGuideStringArray.add(getString(R.string.cradle_button_functions_while_idle));
		}
		else
		{
			mGuideStringArray.add(getString(R.string.tone_n_talk_ios_guide_tone_btn_call));
		}

		mTvUserGuide = (TextView) findViewById(R.id.tv_guide);
		// Page 0's caption is set here because the listener updates the caption only when the
		// selected page changes.
		mTvUserGuide.setText(mGuideStringArray.get(0));
		if (TextUtils.isEmpty(mGuideStringArray.get(0)))
		{
			mTvUserGuide.setVisibility(View.GONE);
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.addOnPageChangeListener(mListener);
		mAdapter = new UserGuideAdapter(this, mPresenter.getConnectedModelUserGuide());
		mIndicator = (IndicatorView) findViewById(R.id.indicator_view);
		// The indicator gets the adapter's page count so its dots match the pages.
		mIndicator.setIndicatorCount(mAdapter.getCount());
		mViewPager.setAdapter(mAdapter);
		// A limit of count minus one keeps every page alive once created, so pages are not torn
		// down and re-inflated while swiping.
		mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
	}

	private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener()
	{
		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		// Visibility is set in both directions because the same caption view serves every page,
		// and an empty caption would otherwise keep it hidden.
		public void onPageSelected(int position)
		{
			mIndicator.setPage(position);
			mTvUserGuide.setText(mGuideStringArray.get(position));
			if (TextUtils.isEmpty(mGuideStringArray.get(position)))
			{
				mTvUserGuide.setVisibility(View.GONE);
			}
			else
			{
				mTvUserGuide.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Example: a name "LG HBS FL7" loses its spaces to "LGHBSFL7", which lacks "HBS-", so it
	 * becomes "HBS-FL7". "LG HBS-FL7" becomes "LGHBS-FL7", and the FL7 rule then strips "LG". Both
	 * give "HBS-FL7", which is appended to the link.
	 */
	private void moveToDownloadUserGuidePage()
	{
		String str = getResources().getString(R.string.user_guide_link_url);
		boolean isCorrectUrl = false;
		for (String find : mStrDefaultUrlArray)
		{
			if (str.contains(find))
			{
				isCorrectUrl = true;
				break;
			}
		}

		// Other links expect the model name appended to the URL
		if (!isCorrectUrl)
		{
			String strDeviceName = StringUtil.makeDeviceName(mPresenter.getConnectedDeviceName());
			Logging.d("moveToDownloadUserGuidePage - before strDeviceName : " + strDeviceName);
			if (strDeviceName.replace(" ", "").contains("HBS-"))
			{
				strDeviceName = strDeviceName.replace(" ", "");
			}
			else
			{
				strDeviceName = strDeviceName.replace(" ", "");
				strDeviceName = strDeviceName.replace("LGHBS", "HBS-");
			}
			strDeviceName = getDeviceNameRemoveAlString(strDeviceName);
			Logging.d("moveToDownloadUserGuidePage - after strDeviceName : " + strDeviceName);

			str += strDeviceName;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		startActivity(intent);
	}

	/**
	 * Requests outside 0..count-1 are ignored rather than passed to the ViewPager.
	 */
	private void setPage(int page)
	{
		if (page >= 0 && page < mAdapter.getCount())
		{
			mViewPager.setCurrentItem(page);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_guide);
		initView();
		setFinishActivity(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Supplies one inflated layout per page. mType selects which row of layouts is used.
	 */
	private class UserGuideAdapter extends PagerAdapter
	{
		private LayoutInflater mInflater = null;
		FeatureListUtil.eUserGuide mType = FeatureListUtil.eUserGuide.CLASSIC_TONE;
		private StringBuilder mBuilder = new StringBuilder();

		public UserGuideAdapter(Context context, FeatureListUtil.eUserGuide type)
		{
			mInflater = LayoutInflater.from(context);
			// An unknown model keeps UNKNOWN_TONE only when the stored latest tone matches none of
			// the three families checked.
			if (type == FeatureListUtil.eUserGuide.UNKNOWN_TONE)
			{
				// Fall back to the last known headset family when the model is unknown
				if (PreferenceHelper.instance(context).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL4_TONE)
				{
					mType = FeatureListUtil.eUserGuide.HBSAL4;
				}
				else if (PreferenceHelper.instance(context).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL5_TONE)
				{
					mType = FeatureListUtil.eUserGuide.HBSAL5;
				}
				else if (PreferenceHelper.instance(context).getLatestTone() == FeatureListUtil.eModelClassification.EARBUD_TONE)
				{
					mType = FeatureListUtil.eUserGuide.HBSFL7;
				}
				else
				{
					mType = type;
				}
			}
			else
			{
				mType = type;
			}
		}

		/**
		 * Produces "prefix item1 item2 … suffix" separated by single spaces. An empty list yields
		 * just "prefix suffix".
		 */
		private StringBuilder getTalkback(ArrayList<String> list)
		{
			String prefix = getResources().getString(R.string.start_headset);
			String suffix = getResources().getString(R.string.button);

			StringBuilder label = new StringBuilder();
			label.append(prefix).append(" ");
			for (String item : list)
			{
				label.append(item).append(" ");
			}
			label.append(suffix);

			return label;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			// Rows of mUserGuideLayout are indexed by enum ordinal, so their order must match the
			// declaration order of eUserGuide.
			return FeatureListUtil.mUserGuideLayout[mType.ordinal()].length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each position maps to one layout resource in the selected row; position must be
			// below getCount.
			View view = mInflater.inflate(FeatureListUtil.mUserGuideLayout[mType.ordinal()][position], null);

			container.addView(view);
			// Descriptions are applied each time a page is inflated, since findViewById finds only
			// the views of that page.
			setViewTalkback(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(View v, Object o)
		{
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return v == o;
		}

		/**
		 * Every known image and layout id is looked up, and ids absent from the current page
		 * return null and are skipped, so one method serves all layouts. The shared list is
		 * cleared before each reuse so labels do not accumulate.
		 */
		public void setViewTalkback(View view)
		{
			ArrayList<String> list = new ArrayList<>();

			ImageView imageView = (ImageView) view.findViewById(R.id.user_guide_call);
			if (imageView != null)
			{
				list.add(getResources().getString(R.string.call));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_sound_up);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_up));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_sound_down);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_down));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_play_ff);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.fast_forward));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_play_rew);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.fast_rewind));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_play);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.play));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_next);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.next));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_prev);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.previous));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_play_pause);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.play_pause));
				imageView.setContentDescription(getTalkback(list));
			}

			// The wheel images carry two actions, so both volume labels are read out.
			imageView = (ImageView) view.findViewById(R.id.user_guide_wheel);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_up));
				list.add(getResources().getString(R.string.volume_down));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_wheel2);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_up));
				list.add(getResources().getString(R.string.volume_down));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_google_assistant);
			if (imageView != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.google_assistant));
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_tws_1);
			if (imageView != null)
			{
				// The TWS images get an empty list, which leaves only the prefix and suffix words.
				list.clear();
				imageView.setContentDescription(getTalkback(list));
			}

			imageView = (ImageView) view.findViewById(R.id.user_guide_tws_2);
			if (imageView != null)
			{
				list.clear();
				imageView.setContentDescription(getTalkback(list));
			}

			LinearLayout layout = null;
			// The LinearLayout groups describe a combined control and read two actions in the
			// order added.
			layout = (LinearLayout) view.findViewById(R.id.user_guide_sound_up_play_rew_layout);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_up));
				list.add(getResources().getString(R.string.fast_rewind));
				layout.setContentDescription(getTalkback(list));
			}

			layout = (LinearLayout) view.findViewById(R.id.user_guide_call_play_pause);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.call));
				list.add(getResources().getString(R.string.play_pause));
				layout.setContentDescription(getTalkback(list));
			}

			layout = (LinearLayout) view.findViewById(R.id.user_guide_play_redial_layout);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.tone_n_talk_user_guide_play_music));
				list.add(getResources().getString(R.string.tone_n_talk_ios_redial));
				layout.setContentDescription(getTalkback(list));
			}

			layout = (LinearLayout) view.findViewById(R.id.user_guide_sound_down_prev_layout);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.tone_n_talk_ios_vibration_off_while_call));
				list.add(getResources().getString(R.string.tone_n_talk_ios_ambient_sound_setting));
				layout.setContentDescription(getTalkback(list));
			}

			layout = (LinearLayout) view.findViewById(R.id.user_guide_sound_up_prev_layout);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.volume_up));
				list.add(getResources().getString(R.string.previous));
				layout.setContentDescription(getTalkback(list));
			}

			layout = (LinearLayout) view.findViewById(R.id.user_guide_play_rew_ff_layout);
			if (layout != null)
			{
				list.clear();
				list.add(getResources().getString(R.string.fast_rewind));
				list.add(getResources().getString(R.string.fast_forward));
				layout.setContentDescription(getTalkback(list));
			}
		}
	}

	/**
	 * Rebuilds the captions, adapter and indicator so the pages match the model that is now
	 * connected.
	 */
	@Override
	protected void headsetConnectionChanged()
	{
		initView();
	}

	@Override
	protected void recordingStatusChanged(boolean recording)
	{
		// The guide closes when recording starts and ignores recording stopping.
		if(recording)
		{
			finish();
		}
	}
}
