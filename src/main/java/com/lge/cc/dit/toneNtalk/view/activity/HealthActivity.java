/*
 * Shows pedometer history as a horizontally flung bar chart with one bar per calendar day, plus
 * the selected day's steps, minutes and distance. getActivityData loads the presenter's cursor
 * into a map keyed by date and counts the day span from the first row. HealthAdapter builds one
 * cached bar view per day from mDtStartDate and sizes each bar with getYPosition against the goal
 * line placed by setGoalImage. A selection change highlights the date label and stamps
 * mUpdateTime, and a background thread later posts setSelectedImage to the UI thread to refresh
 * the summary. Data is reloaded after the first gallery layout, on pedometer updates and after the
 * reset dialog returns OK.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnActivityTrackerListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.CustomView.FlingGallery;
import com.lge.cc.dit.toneNtalk.view.Dialog.ResetPedometerDialog;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HealthActivity extends BaseActivity implements OnActivityTrackerListener {

  private RelativeLayout mGalleryLayout = null;
  private FlingGallery mGallery = null;
  private HealthAdapter mAdapter = null;
  private TextView mTvSteps = null;
  private TextView mTvDuration = null;
  private TextView mTvDistance = null;
  private TextView mTvDateInfo = null;
  private TextView mTvGoal = null;
  private TextView mTvStepText = null;
  private ImageView mIvGoal = null;
  private ImageView mIvTrash = null;
  private RelativeLayout mRlNoContent = null;

  /**
   * Position whose date label was last highlighted; -1 means none yet, so onItemSelected has
   * nothing to un-highlight.
   */
  private int mPreviousPosition = -1;

  /**
   * Daily step goal read from preferences in onCreate; getYPosition and the summary colour both
   * compare against it.
   */
  private int mGoalStep = 0;

  /**
   * Set on the UI thread by the selection listener and polled by mUpdate, which clears it after
   * posting a refresh.
   */
  private boolean mNeedUpdate = false;

  /**
   * Time of the latest selection, used by mUpdate to wait until selections stop changing.
   */
  private long mUpdateTime = 0;

  /**
   * Thread to update image.
   */
  private Thread mThread = null;

  /**
   * Loop condition for mThread; onDestroy clears it so the loop ends after its current sleep.
   */
  private boolean mIsThreadRun = false;

  private int mBarHeight = -1;

  /**
   * Midnight of the first cursor row's date, used as gallery position 0; getView sets it to now
   * when there are no records.
   */
  private DateTime mDtStartDate = null;

  /**
   * Days spanned from the first to the last record, inclusive; 0 means the cursor had no rows.
   */
  private int mTotalDays = 0;

  /**
   * One day's totals, keyed and tagged by the integer yyyyMMdd date that getView looks up.
   */
  private class ActivityInfo {

    int mStep;
    long mDuration;
    int mDate;

    ActivityInfo(int step, long duration, int date) {
      mStep = step;
      mDuration = duration;
      mDate = date;
    }
  }

  /**
   * Filled by getActivityData; a day with no entry is drawn with zero steps and zero duration.
   */
  private HashMap<Integer, ActivityInfo> mActivityData =
      new HashMap<Integer, ActivityInfo>();

  /**
   * Supplies one item per day from mDtStartDate; views are cached by position in map and reused,
   * and convertView is ignored.
   */
  private class HealthAdapter extends BaseAdapter {

    Context mContext = null;
    LayoutInflater mInflater = null;

    /**
     * Cache of built views by position; getItem returns null for a position not yet drawn.
     */
    HashMap<Integer, View> map = new HashMap<Integer, View>();

    DateTimeFormatter mFormatter = DateTimeFormat.forPattern("yyyyMMdd");

    public HealthAdapter(Context context) {
      mContext = context;
      mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Drops every cached view so the next getView inflates fresh ones.
     */
    public void clearViews() {
        map.clear();
    }

    /**
     * With no records the gallery still gets one item, and this call also shows the no-record
     * overlay and writes zeroes and today's date into the summary.
     */
    @Override
    public int getCount() {
      int ret;
      if (mTotalDays == 0) {
        ret = 1;
        mRlNoContent.setVisibility(View.VISIBLE);
        mTvSteps.setText("0");
        mTvDuration.setText("0");
        mTvDistance.setText("0.0");
        mTvDateInfo.setText(DateFormatter.getFullDay(DateFormatter.getTodayInt()));
      } else {
        ret = mTotalDays;
        mRlNoContent.setVisibility(View.GONE);
      }
      return ret;
    }

    @Override
    public Object getItem(int position) {
      return map.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      // Anchors the single placeholder item to today when there is no data.
      if (mTotalDays == 0) {
        mDtStartDate = DateTime.now();
      }

      // Position n maps to n days after the start date, printed as yyyyMMdd and parsed to an int
      // so it matches the map's keys.
      int date = Integer.parseInt(mFormatter.print(mDtStartDate.plusDays(position)));
      ActivityInfo info = mActivityData.get(date);

      int step = 0;
      long duration = 0;
      if (info != null) {
        step = info.mStep;
        duration = info.mDuration;
      }

      int day = mDtStartDate.plusDays(position).getDayOfMonth();

      // Inflates only on the first request for a position; later calls restyle the cached view.
      if (map.get(position) == null) {
        View mainView = mInflater.inflate(R.layout.list_item_health, null);
        mainView.setTag(new ActivityInfo(step, duration, date));
        map.put(position, mainView);
      }

      View view = map.get(position);
      // The tag is rewritten on every call so a cached view carries the latest totals, which
      // setPedoMeterView and setSelectedImage read.
      view.setTag(new ActivityInfo(step, duration, date));
      ImageView iv = (ImageView) view.findViewById(R.id.step);
      int height = getYPosition(step);
      iv.getLayoutParams().height = height;

      // Only steps strictly above the goal tint the bar, while the summary uses >=, so a day
      // exactly at the goal colours the text but not the bar.
      if (step > mGoalStep) {
        int color = ContextCompat.getColor(getApplicationContext(),mColorArray[GOAL_STEP]);
        iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }

      // Resets the label to the unselected look first because cached views keep whatever styling
      // they had last.
      TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
      tvDate.setBackgroundResource(0);
      int colorStr = ContextCompat.getColor(getApplicationContext(),R.color.primary_text_default_material_light_40);
      tvDate.setTextColor(colorStr);
      if (mGallery.getSelectedItemPosition() == position) {
        tvDate.setBackgroundResource(R.drawable.img_spot);
        tvDate.setTextColor(Color.WHITE);
      }

      Logging.d("Position:" + position + ", Height:" + height);

      iv.requestLayout();

      tvDate.setText(String.valueOf(day));

      // Drawing the selected item also refreshes the summary texts from its tag.
      if (mGallery.getSelectedItemPosition() == position) {
        setPedoMeterView();
      }

      View divider = view.findViewById(R.id.divider);
      // The divider appears on the first day of each month to mark month boundaries.
      if (DateFormatter.getDayInt(date) == 1) {
        divider.setVisibility(View.VISIBLE);
      } else {
        divider.setVisibility(View.INVISIBLE);
      }

      return view;
    }

  }

  /**
   * Loads every cursor row into mActivityData and sets mDtStartDate and mTotalDays. A null or
   * empty cursor clears the map and sets the span to 0. Otherwise rows are only added, so callers
   * clear the map first. The span is 1 plus the absolute day gaps between consecutive rows. For
   * rows on days 3, 5 and 6 of a month that is 1 + 2 + 1 = 4, covering days 3 through 6. A
   * repeated date adds 0, and its later row replaces the earlier map entry.
   */
  private void getActivityData() {

    Cursor cursor = mPresenter.getAllPedoData();

    if (cursor == null || !cursor.moveToFirst()) {
      if (cursor != null) {
        cursor.close();
      }

      mActivityData.clear();
      mTotalDays = 0;
      return;
    }

    int prevDate = cursor.getInt(cursor.getColumnIndex("date"));
    mDtStartDate = new DateTime(DateFormatter.getYearInt(prevDate), DateFormatter.getMonthInt(prevDate),
        DateFormatter.getDayInt(prevDate), 0, 0);
    int totalDays = 1;
    // The first row is read before any move, so iteration 0 has no previous date to measure from.
    for (int i = 0; ; i++) {

      int date = cursor.getInt(cursor.getColumnIndex("date"));
      int step = cursor.getInt(cursor.getColumnIndex("step"));
      long duration =
          cursor.getLong(cursor.getColumnIndex("duration"));

      mActivityData.put(date, new ActivityInfo(step, duration, date));

      if (i != 0) {
        int newDate = cursor.getInt(cursor.getColumnIndex("date"));
        totalDays += Math.abs(DateFormatter.diffDays(prevDate, newDate)); 
        prevDate = newDate;
      }
      if (!cursor.moveToNext()) {
        break;
      }
    }
    cursor.close();

    mTotalDays = totalDays;
  }

  /**
   * Scales steps so the goal reaches three quarters of the chart height, because the top of the
   * scale is goal × 4/3. With a goal of 6000 the top is 8000; with a 400 px chart, 6000 steps give
   * 300 px and 10000 steps compute 500 px, which is capped to 400.
   */
  private int getYPosition(int step) {
    int stepMaxLine = mGoalStep * 4 / 3; // Add 1/3 goal step
    // The chart area excludes the date-label strip, whose height mDateHeight is converted from dp
    // to pixels.
    int viewHeight = mGallery.getHeight() - ViewControlUtil.convertfromDP(getApplicationContext(),mDateHeight);
    int barHeight = step * viewHeight / stepMaxLine;

    return barHeight > viewHeight ? viewHeight : barHeight;
  }

  /**
   * Indexed by NORMAL_STEP for below the goal and GOAL_STEP for at or above it.
   */
  private int[] mColorArray = {
      R.color.health_below_goal,
      R.color.health_above_goal
  };

  private static final int NORMAL_STEP = 0;
  private static final int GOAL_STEP = 1;

  /**
   * Both sizes are in dp and shared with getYPosition and setGoalImage.
   */
  private int mDateHeight = 40;
  private int mGoalLineHeight = 10;

  /**
   * Positions the goal line at three quarters of the chart height above the date strip, matching
   * the bar scale in getYPosition. Sizes are worked out in dp. For a gallery 440 dp tall the chart
   * is 400 dp, so yPosition is 300 and the bottom margin is 300 + 40 - 5 = 335 dp, which centres
   * the 10 dp line. It needs the measured gallery height, so it runs from the layout listener.
   */
  private void setGoalImage() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewControlUtil.convertfromDP(getApplicationContext(),mGoalLineHeight));

    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    int y = ViewControlUtil.convertToDP(getApplicationContext(),mGallery.getHeight() - ViewControlUtil.convertfromDP(getApplicationContext(),mDateHeight));
    int yPosition = y * 3 / 4;
    // A gallery shorter than the date strip would give a negative offset.
    if (yPosition < 0) {
      yPosition = 0;
    }

    params.setMargins(0, 0, 0, ViewControlUtil.convertfromDP(getApplicationContext(),(yPosition + mDateHeight - mGoalLineHeight / 2)));

    mIvGoal.setLayoutParams(params);
  }

  /**
   * Fills the summary from the tag of the selected position's cached view, so that view must
   * already exist. Duration in ms is shown as whole minutes, so 90000 ms gives 1.5, printed as 2.
   * Distance is steps × sSTEP_WIDTH / 100 / 1000 to one decimal, so 5000 steps at a width of 70
   * show 3.5.
   */
  private void setPedoMeterView() {
    View view = (View) mAdapter.getItem(mGallery.getSelectedItemPosition());
    ActivityInfo info = (ActivityInfo) view.getTag();

    mTvSteps.setText(String.valueOf(info.mStep));

    int colorStr = ContextCompat.getColor(getApplicationContext(),mColorArray[info.mStep >= mGoalStep ? GOAL_STEP : NORMAL_STEP]);
    mTvSteps.setTextColor(colorStr);
    mTvStepText.setTextColor(colorStr);

    mTvDuration.setText(String.format(getResources().getConfiguration().locale, "%.0f",
        (float)info.mDuration/1000/60));

    mTvDistance.setText(String.format(getResources().getConfiguration().locale, "%.1f",
        info.mStep * ClassificationCodeUtil.sSTEP_WIDTH / 100f / 1000f));

    mTvDateInfo.setText(DateFormatter.getFullDay(info.mDate));
  }

  /**
   * Does the same work as setPedoMeterView but skips a position with no cached view yet, as when
   * onCreate calls it before the gallery has drawn.
   */
  private void setSelectedImage() {
    View view = (View) mAdapter.getItem(mGallery.getSelectedItemPosition());
    if (view != null) {
      ActivityInfo info = (ActivityInfo) view.getTag();

      mTvSteps.setText(String.valueOf(info.mStep));

      int colorStr = ContextCompat.getColor(getApplicationContext(),mColorArray[info.mStep >= mGoalStep ? GOAL_STEP : NORMAL_STEP]);
      mTvSteps.setTextColor(colorStr);
      mTvStepText.setTextColor(colorStr);

      mTvDuration.setText(String.format(getResources().getConfiguration().locale, "%.0f",
          (float)info.mDuration/1000/60));

      mTvDistance.setText(String.format(getResources().getConfiguration().locale, "%.1f",
          info.mStep * ClassificationCodeUtil.sSTEP_WIDTH / 100f / 1000f));

      mTvDateInfo.setText(DateFormatter.getFullDay(info.mDate));
    }
  }

  /**
   * Moves the highlight from the previous label to the new one. It defers the summary refresh to
   * mUpdate by setting the flag and timestamp. Nothing happens unless both the cached view and the
   * view passed in are non-null.
   */
  private AdapterView.OnItemSelectedListener mListener = new AdapterView.OnItemSelectedListener() {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      View v = (View) mAdapter.getItem(position);
      if (v != null) {
        if (view != null) {
          ActivityInfo info = (ActivityInfo) v.getTag();
          TextView tv = (TextView) view.findViewById(R.id.tv_date);
          tv.setBackgroundResource(R.drawable.img_spot);

          tv.setTextColor(Color.WHITE);
          if (mPreviousPosition >= 0) {
            View oldView = (View) mAdapter.getItem(mPreviousPosition);

            if (oldView != null) {
              TextView oldTv = (TextView) oldView.findViewById(R.id.tv_date);
              oldTv.setBackgroundResource(0);

              int colorStr = ContextCompat.getColor(getApplicationContext(),R.color.primary_text_default_material_light_40);
              oldTv.setTextColor(colorStr);
            }

          }
          mPreviousPosition = position;

          mNeedUpdate = true;
          mUpdateTime = System.currentTimeMillis();

          Logging.d("date:" + info.mDate + "// step:" + info.mStep + "// duration:" + info.mDuration);
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

  };

  /**
   * Polls every 250 ms and posts setSelectedImage once 500 ms have passed since the last
   * selection. During a fast fling each selection restamps mUpdateTime, so only the final position
   * triggers a refresh.
   */
  private Runnable mUpdate = new Runnable() {

    @Override
    public void run() {

      while (mIsThreadRun) {
        if (mNeedUpdate) {
          long time = System.currentTimeMillis() - mUpdateTime;
          if (time > 500) {

              runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setSelectedImage();
              }
            });

            mNeedUpdate = false;
          }
        }

        try {
          Thread.sleep(250);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

  };

  /**
   * Data is loaded before the adapter exists so the initial selection can target the newest day.
   * The goal is read before setAdapter so bars are never sized against a goal of 0. The layout
   * listener is registered before the gallery has a size and reloads once the bars can be
   * measured.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_health);

    setCheckPermission(false);
    setDefaultToolbar(getString(R.string.tone_n_talk_ios_activity_records));

    getActivityData();

    mThread = new Thread(mUpdate);
    mIsThreadRun = true;
    mThread.start();

    mGoalStep = PreferenceHelper.instance(getApplicationContext()).getPedoGoal();

    mRlNoContent = (RelativeLayout)findViewById(R.id.rl_no_record);

    // Consuming every touch stops the no-record overlay from passing gestures to the chart
    // underneath.
    mRlNoContent.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    mTvSteps = (TextView) findViewById(R.id.tv_steps);
    mTvStepText = (TextView) findViewById(R.id.tv_step_text);
    mTvDuration = (TextView) findViewById(R.id.tv_minute);
    mTvDistance = (TextView) findViewById(R.id.tv_distance);
    mTvDateInfo = (TextView) findViewById(R.id.tv_todays_activity);
    mTvGoal = (TextView) findViewById(R.id.tv_goal);
    mIvGoal = (ImageView) findViewById(R.id.iv_goal);
    mIvTrash = (ImageView) findViewById(R.id.iv_actionbar_trash);
    mIvTrash.setImageResource(R.drawable.ic_t_reset);
    mIvTrash.setContentDescription(getResources().getString(R.string.reset_activity_record));

    mGallery = (FlingGallery) findViewById(R.id.gallery);
    mGallery.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removed first so the reload and goal placement run only once.
            mGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            setGoalImage();
            mActivityData.clear();
            getActivityData();
            mAdapter.notifyDataSetChanged();
          }
        });

    mAdapter = new HealthAdapter(this);

    mGallery.setAdapter(mAdapter);

    // Selects the newest day, or the single placeholder when there is no data.
    if (mTotalDays == 0) {
      mGallery.setSelection(0);
    } else {
      mGallery.setSelection(mAdapter.getCount() - 1);
    }
    mGallery.setOnItemSelectedListener(mListener);

    mIvTrash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Request code 15 is the one onActivityResult checks for.
        new ActivityStarter(HealthActivity.this, ResetPedometerDialog.class, 15)
            .setTitle(getString(R.string.tone_n_talk_ios_reset_activity_records)).setSummary(
            getString(R.string.tone_n_talk_ios_reset_noti_activity_records)).start();
      }
    });

    mTvGoal.setText(String.format(getString(R.string.tone_n_talk_ios_pedometer_goal), mGoalStep));

    setSelectedImage();

    mGalleryLayout = (RelativeLayout) findViewById(R.id.rl_graph);
    if (mGalleryLayout != null) {
      StringBuilder contentDescriptionMsg = new StringBuilder(
                getResources().getString(R.string.tone_n_talk_ios_activity_records) +
                        " " +
                        getResources().getString(R.string.start_image));

      mGalleryLayout.setContentDescription(contentDescriptionMsg);
      mGallery.setContentDescription(contentDescriptionMsg);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mPresenter.registerOnActivityTrackerListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mPresenter.unRegisterOnActivityTrackerListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Lets mUpdate's loop end after its current sleep.
    mIsThreadRun = false;
  }

  /**
   * Any start of recording closes this screen.
   */
  @Override protected void recordingStatusChanged(boolean isRecording) {
    if (isRecording == true) {
      finish();
    }
  }

  @Override protected void headsetConnectionChanged() {

  }

  /**
   * The listener is registered only between onResume and onPause. The map is cleared because
   * getActivityData only adds entries.
   */
  @Override public void onPedometerDataUpdate() {
    if (mAdapter != null) {
      mActivityData.clear();
      getActivityData();
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * After a successful reset the cached views are dropped so stale tags are not reused, the data
   * is reloaded and the first position is selected.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // 15: request code of the reset dialog
    if (requestCode == 15 && resultCode == RESULT_OK) {
      mAdapter.clearViews();
      getActivityData();
      mAdapter.notifyDataSetChanged();

      mGallery.setSelection(0);
    }
  }

  @Override public void onActivityStatus(boolean success) {

  }
}
