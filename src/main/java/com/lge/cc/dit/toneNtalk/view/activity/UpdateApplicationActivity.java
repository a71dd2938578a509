/*
 * Shows the installed app version next to the version published on the store page, and offers a
 * button that opens the store listing when the published version is newer. Each onResume starts a
 * GetMarketVersionTask. Its onPreExecute shows the loading layout, doInBackground fills
 * mStrMarkerVersion and mStrCurrentVersion on a worker thread, and onPostExecute or onCancelled
 * renders them on the UI thread. Those two string fields are the only state passed between the
 * threads. The views are bound in onCreate, which the lifecycle runs before onResume, so they
 * exist when the task reports back.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateApplicationActivity extends BaseActivity
{
	private Button mBtnUpdate = null;
	private TextView mTvCurrentVersion = null;
	private TextView mTvLatestVersion = null;
	private TextView mTvUpdateInfo = null;
	private String mStrMarkerVersion = "";
	private String mStrCurrentVersion = "";
	private RelativeLayout mRlUpdateLayout = null;
	private RelativeLayout mRlLoadingLayout = null;

	/**
	 * Runs on the background thread because getMarketVersion does network I/O. The market field is
	 * set first, so if the package lookup then throws, it keeps the fetched value while
	 * mStrCurrentVersion keeps whatever it held before. The boolean result is ignored by the task.
	 */
	private boolean getVersion()
	{
		try
		{
			mStrMarkerVersion = getMarketVersion(getPackageName());
			mStrCurrentVersion = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		Logging.d("10");
		return true;
	}

	/**
	 * Called from onPreExecute on the UI thread, before the fetch starts.
	 */
	private void setLoadingView()
	{
		mRlUpdateLayout.setVisibility(View.GONE);
		mRlLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread after the fetch and derives the button state, captions and visibility
	 * from the two version strings.
	 */
	private void setResultView()
	{

		if (StringUtil.checkString(mStrCurrentVersion)
				&& StringUtil.checkString(mStrMarkerVersion))
		{
			// Preliminary state. The branch below overrides it whenever the market lookup did not
			// return the failure text.
			mBtnUpdate.setEnabled(!mStrCurrentVersion
					.equals(mStrMarkerVersion)
					&& !mStrMarkerVersion
							.equals(getString(R.string.tone_n_talk_ios_fail_to_connect)));
		} else
		{
			mBtnUpdate.setEnabled(false);
		}
		// Kept hidden until one of the branches below decides whether to show it.
		mTvLatestVersion.setVisibility(View.INVISIBLE);
		mTvLatestVersion.setText(getString(R.string.tone_n_talk_ios_latest_version) + " : v"
				+ mStrMarkerVersion);
		mTvCurrentVersion.setText(getString(R.string.tone_n_talk_ios_current_version) + " : v"
				+ mStrCurrentVersion);

		// getMarketVersion returns this localized failure text in place of a version, so equality
		// means no store version was obtained.
		if(!mStrMarkerVersion.equals(getString(R.string.tone_n_talk_ios_fail_to_connect)))
		{
			// A non-numeric version part ends the comparison. Compares part by part: "1.2.9"
			// against market "1.3.0" needs an update, "1.4.0" against "1.3.9" stops at the smaller
			// part.
			String[] current = mStrCurrentVersion.split("\\.");
			String[] market = mStrMarkerVersion.split("\\.");
			// Compare dotted version parts from the most significant one down
			boolean updateNeeded = false; 
			try
			{
				// Stops at the shorter array, so current "1.2" against market "1.2.1" compares
				// only two equal parts and reports no update.
				for (int loop = 0; loop < current.length && loop < market.length; loop++)
				{
					if (Integer.parseInt(market[loop]) > Integer.parseInt(current[loop]))
					{
						updateNeeded = true;
						break;
					} else if (!(Integer.parseInt(market[loop]) >= Integer.parseInt(current[loop])))
					{
						break;
					}
				}
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

			// When a store version is known, the button is always shown; whether it is enabled
			// follows the comparison result.
			mBtnUpdate.setVisibility(View.VISIBLE);
			if (updateNeeded)
			{
				mTvLatestVersion.setVisibility(View.VISIBLE);
				mBtnUpdate.setEnabled(true);
				mTvUpdateInfo.setText(getString(R.string.tone_n_talk_ios_need_update));
			} else
			{

				mTvLatestVersion.setVisibility(View.VISIBLE);
				mBtnUpdate.setEnabled(false);
				mTvUpdateInfo.setText(getString(R.string.tone_n_talk_ios_notice_latest_version));
			}
		}
		else
		{
			mTvUpdateInfo.setText(getString(R.string.tone_n_talk_ios_fail_to_connect_internet_app_update));
			mTvLatestVersion.setVisibility(View.INVISIBLE);
			mBtnUpdate.setVisibility(View.INVISIBLE);
		}
		mRlUpdateLayout.setVisibility(View.VISIBLE);
		mRlLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * A fresh instance is created on every onResume because an AsyncTask instance can be executed
	 * only once.
	 */
	private class GetMarketVersionTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids)
		{
			getVersion();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			setResultView();
		}

		@Override
		protected void onPreExecute()
		{
			setLoadingView();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			setResultView();
			super.onCancelled();
		}
	}

	// Reads the published version from the store page; falls back to the "fail to connect" text
	public String getMarketVersion(String packageName)
	{
		try
		{
			String marketVersion;
			// Fetches the store page with Jsoup and returns the trimmed text of the first element
			// with class "content" whose itemprop is "softwareVersion". If no element matches, or
			// an IOException is thrown, the method falls through to the failure text.
			Document doc = Jsoup.connect(
					"https://play.google.com/store/apps/details?id="
							+ packageName).get();
			Elements version = doc.select(".content");
			for (Element div : version)
			{
				if (div.attr("itemprop").equals("softwareVersion"))
				{
					marketVersion = div.text().trim();

					return marketVersion;
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return getString(R.string.tone_n_talk_ios_fail_to_connect);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_application);
		setDefaultToolbar(getString(R.string.tone_n_talk_ios_app_updates));
		mRlUpdateLayout = (RelativeLayout) findViewById(R.id.rl_update);
		mRlLoadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		mRlUpdateLayout.setVisibility(View.GONE);
		mRlLoadingLayout.setVisibility(View.VISIBLE);
		mBtnUpdate = (Button) findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The market: URI is handled by the installed store app, which opens this
				// package's listing.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent);
			}
		});
		mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		mTvLatestVersion = (TextView) findViewById(R.id.tv_latest_version);
		mTvUpdateInfo = (TextView)findViewById(R.id.tv_update_info);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every return to this screen triggers a new fetch, so both versions are refreshed.
		GetMarketVersionTask task = new GetMarketVersionTask();
		task.execute();
	}

	@Override
	protected void headsetConnectionChanged()
	{
		
	}

	@Override
	protected void recordingStatusChanged(boolean recording)
	{
		// The screen closes as soon as recording starts and ignores recording stopping.
		if(recording)
		{
			finish();
		}
	}
}
