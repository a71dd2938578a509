/*
 * Binds rows of a voice memo database cursor to list items that show a name, duration, date,
 * delete checkbox and playing animation. When the database has no duration or date, bindView reads
 * the value from the audio file and saves it back to the database, except in record mode. Selected
 * cursor positions are kept in mWillBeDeletePosition. select, selectAll, deselectAll and
 * toggleChoiceMode change that list, and deleteSelectedContact uses it before requerying the
 * database. The constructor registers the adapter with the Presenter for recording status changes,
 * and it stays registered until unRegisterListener is called.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSelectItemListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class VoiceMemoListAdapter extends CursorAdapter implements OnRecordingStatusChangedListener {

    /**
     * Notified through onSelect after each select call; it may be null.
     */
    OnSelectItemListener mSelectListener;
    private Context mContext = null;
    private FileManager mFileManager = null;
    private Presenter mPresenter = null;
    private boolean mIsRecordMode = false;
    private boolean mIsEditMode = false;
    /**
     * Scratch Date that bindView reuses to format each row's timestamp.
     */
    private Date mDate = null;
    private boolean mIsAnimationRun = false;
    /**
     * Cursor position of the last clicked row; in record mode only this row shows the playing
     * indicator. It starts at -1, so no row matches until a click.
     */
    private int mPlayPosition = -1;
    /**
     * Cursor positions marked for deletion, in the order they were selected; they refer to rows of
     * the current cursor.
     */
    private ArrayList<Integer> mWillBeDeletePosition;
    private OnClickVoiceMemoList mOnClickVoicieMemo;
    private LayoutInflater mInflater;

    public VoiceMemoListAdapter(Context context, Cursor c, OnSelectItemListener listener) {
        super(context, c, 0);

        mContext = context;
        mInflater = LayoutInflater.from(context);

        mFileManager = FileManager.getInstance(mContext);
        mPresenter = Presenter.getInstance(mContext);
        mSelectListener = listener;
        mWillBeDeletePosition = new ArrayList();
        // Registered so that any recording start or stop redraws the rows; unRegisterListener
        // undoes this.
        mPresenter.registerOnRecordingStatusChangedListener(this);

        mDate = new Date();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView attaches a holder to every inflated view, so recycled rows always carry one.
        final VoiceMemoHolder holder = (VoiceMemoHolder) view.getTag();
        // Captured as final so the click listeners below report the position this row was bound
        // to.
        final int position = cursor.getPosition();
        String fileName = cursor.getString(cursor.getColumnIndex(DataBaseManager.getInstance(mContext).getDBColumnName()));

        String temp = StringUtil.getFileName(context, fileName);
        holder.voiceMemoName.setText(temp);
        int durationColumnIndex = cursor.getColumnIndex(DataBaseManager.getInstance(mContext).getDBColumnDuration());
        if (durationColumnIndex >= 0) {
            String durationDB = cursor.getString(durationColumnIndex);

            // A stored duration is shown as is; in record mode the stored value is shown even when
            // empty, which skips reading the file.
            if (StringUtil.checkString(durationDB) || mIsRecordMode) {
                holder.voiceMemoDuration.setText(durationDB);
            } else {
                // The length is read from the file but saved only when positive, so a failed read
                // is tried again on the next bind while its formatted value is still shown.
                int durationValue = mFileManager.getDuration(fileName);
                String durationFormat = DateFormatter.getDurationTimeFormatForVoiceMemo(durationValue);
                if (durationValue > 0) {
                    DataBaseManager.getInstance(mContext).updateDBDuration(fileName, durationFormat);
                }
                holder.voiceMemoDuration.setText(durationFormat);
            }
        } else {
            Logging.d("duration Index fail");
        }

        int dateColumnIndex = cursor.getColumnIndex(DataBaseManager.getInstance(mContext).getDBColumnDate());
        if (dateColumnIndex >= 0) {

            long dateData = cursor.getLong(dateColumnIndex);
            // A zero date means none was stored; outside record mode the file's date is saved, so
            // later binds read it from the database. Example: stored 0 → file date is saved to the
            // database, and dateData takes that time.
            if (dateData == 0 && !mIsRecordMode) {
                mDate = mFileManager.getDate(fileName);
                DataBaseManager.getInstance(mContext).updateDBDate(fileName, mDate.getTime());
                dateData = mDate.getTime();
            }

            mDate.setTime(dateData);
            String dateFormat = DateFormatter.getDateTimeFormatForRecording(mDate);

            // A date of zero or less leaves the field blank instead of formatting it.
            if (dateData > 0) {
                holder.voiceMemoDate.setText(dateFormat);
            } else {
                holder.voiceMemoDate.setText("");
            }
        } else {
            Logging.d("date Index fail");
        }
        // The checkbox state comes only from the selection list, so a recycled view never keeps
        // another row's check.
        holder.voiceMemoCheck.setChecked(mWillBeDeletePosition.contains(position));

        // Only the first bind of a freshly inflated view forces the three texts visible; isShow
        // then stays true for that view.
        if (!holder.isShow) {
            holder.voiceMemoName.setVisibility(View.VISIBLE);
            holder.voiceMemoDuration.setVisibility(View.VISIBLE);
            holder.voiceMemoDate.setVisibility(View.VISIBLE);
        }
        // While recording, every row and its checkbox are disabled.
        toggleView(holder, !mIsRecordMode);

        // Example: in record mode with mPlayPosition 2, row 2 shows the indicator, animated when
        // mIsAnimationRun is true and blank otherwise; row 3 hides it.
        if (mIsRecordMode && position == mPlayPosition) {
            holder.voicePlaying.setVisibility(View.VISIBLE);
            if (mIsAnimationRun) {
                holder.voicePlaying.setBackgroundResource(R.drawable.voice_memo_play_anim);
                ((AnimationDrawable) holder.voicePlaying.getBackground()).start();
            } else {
                holder.voicePlaying.setBackgroundResource(0);
            }
        } else {
            holder.voicePlaying.setVisibility(View.GONE);
        }

        if (mIsEditMode) {
            holder.voiceMemoCheck.setVisibility(View.VISIBLE);
        } else {
            holder.voiceMemoCheck.setVisibility(View.GONE);
        }

        holder.listViewItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                mOnClickVoicieMemo.onLongClickVoiceMemoListItem(position);
                return false;
            }
        });
        holder.listViewItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row is stored before the callback, so the next redraw in record mode
                // marks this row as playing.
                mPlayPosition = position;
                if (mOnClickVoicieMemo != null) {
                    mOnClickVoicieMemo.onClickVoiceMemoListItem(position);
                }
            }
        });
        // The checkbox fires the same callback as the row but leaves mPlayPosition unchanged.
        holder.voiceMemoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickVoicieMemo != null) {
                    mOnClickVoicieMemo.onClickVoiceMemoListItem(position);
                }
            }
        });
        holder.isShow = true;
    }

    public void deleteSelectedContact() {
        // After sorting and reversing, positions are visited from highest to lowest; e.g. [1, 4,
        // 3] becomes [4, 3, 1].
        Collections.sort(mWillBeDeletePosition);
        Collections.reverse(mWillBeDeletePosition);

        Cursor cursor = getCursor();

        for (Integer selectedPosition : mWillBeDeletePosition) {
            cursor.moveToPosition(selectedPosition);

            String fileName = cursor.getString(cursor.getColumnIndex(DataBaseManager.getInstance(mContext).getDBColumnName()));
            mFileManager.deleteFile(fileName);
        }

        // The old cursor is closed and replaced by a fresh query of all rows, so the list shows
        // the result of the deletions.
        cursor.close();

        changeCursor(DataBaseManager.getInstance(mContext).getAllColumns());
        Toast.makeText(mContext.getApplicationContext(), R.string.tone_n_talk_ios_removed_voice_memo, Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mWillBeDeletePosition.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no cursor set, the list reports zero rows.
        if (getCursor() == null) {
            return 0;
        } else {
            return super.getCount();
        }
    }

    public boolean getIsEditMode() {
        return mIsEditMode;
    }

    public boolean isSelectAll() {
        // Returns false for an empty list, even though zero selections equals zero rows.
        return getCount() == mWillBeDeletePosition.size() && getCount() > 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_voice_recorder, parent, false);

        // The holder stores the child views so bindView skips repeated lookups; isShow false marks
        // the view as never bound.
        if (view != null) {
            VoiceMemoHolder holder = new VoiceMemoHolder();
            holder.listViewItemLayout = (RelativeLayout) view.findViewById(R.id.voice_memo_item);
            holder.voiceMemoName = (TextView) view.findViewById(R.id.text_voice_memo_name);
            holder.voiceMemoDuration = (TextView) view.findViewById(R.id.text_voice_memo_duration);
            holder.voiceMemoDate = (TextView) view.findViewById(R.id.text_voice_memo_date);
            holder.voiceMemoCheck = (CheckBox) view.findViewById(R.id.text_voice_memo_check);
            holder.voicePlaying = (ImageView) view.findViewById(R.id.iv_play_anim);
            holder.isShow = false;
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public void onRecordingStatusChanged(boolean isRecording) {
        // Only redraws; bindView reads mIsRecordMode and mIsAnimationRun, which other methods set.
        notifyDataSetChanged();
    }

    public void select(int position) {
        // Toggles the position through a list of strings: current selections are copied as text,
        // the position is added if absent or removed if present, and the list is rebuilt in that
        // order. Example: [2, 5] with select(5) gives [2]; select(3) then gives [2, 3].
        ArrayList<String> temp = new ArrayList();
        String tempPos = Integer.valueOf(position).toString();
        for (Integer index : mWillBeDeletePosition) {
            temp.add(index.toString());
        }

        if (!temp.contains(tempPos)) {
            temp.add(tempPos);
        } else {
            temp.remove(tempPos);
        }
        mWillBeDeletePosition.clear();
        for (String index : temp) {
            mWillBeDeletePosition.add(Integer.valueOf(index));
        }
        notifyDataSetChanged();
        // Only select notifies this listener; selectAll, deselectAll and toggleChoiceMode do not.
        if (mSelectListener != null) {
            mSelectListener.onSelect();
        }
    }

    public void selectAll() {
        mWillBeDeletePosition.clear();
        // Marks every position from 0 to getCount() - 1; with three rows the list becomes [0, 1,
        // 2].
        for (int i = 0; i < getCount(); i++) {
            mWillBeDeletePosition.add(Integer.valueOf(i));
        }
        notifyDataSetChanged();
    }

    public int selectedCount() {
        return mWillBeDeletePosition.size();
    }

    /**
     * setIsEditMode, setIsEditModeWithoutAnim and setIsRecordMode do not redraw; callers must
     * refresh the list themselves.
     */
    public void setIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    public void setIsEditModeWithoutAnim(boolean isEditMode) {
        mIsEditMode = isEditMode;
        mIsAnimationRun = false;
    }

    public void setIsRecordMode(boolean isRecordMode) {
        mIsRecordMode = isRecordMode;
        // Entering record mode also sets the animation flag, and leaving it clears the flag.
        mIsAnimationRun = isRecordMode;
    }

    public void setOnClickVoiceMemoListener(OnClickVoiceMemoList listener) {
        mOnClickVoicieMemo = listener;
    }

    public void startAnimation() {
        mIsAnimationRun = true;
        notifyDataSetChanged();
    }

    public void stopAnimation() {
        mIsAnimationRun = false;
        notifyDataSetChanged();
    }

    public void toggleChoiceMode() {
        mIsEditMode = !mIsEditMode;
        // Switching edit mode in either direction drops all selections.
        mWillBeDeletePosition.clear();
        notifyDataSetChanged();
    }

    public void toggleView(VoiceMemoHolder holder, boolean isEnable) {
        holder.listViewItemLayout.setEnabled(isEnable);
        holder.voiceMemoName.setEnabled(isEnable);
        holder.voiceMemoDuration.setEnabled(isEnable);
        holder.voiceMemoDate.setEnabled(isEnable);
        holder.voiceMemoCheck.setEnabled(isEnable);
    }

    public void unRegisterListener() {
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
    }

    public interface OnClickVoiceMemoList {
        void onClickVoiceMemoListItem(int position);

        void onLongClickVoiceMemoListItem(int position);
    }

    private static class VoiceMemoHolder implements BaseViewAdapter.Holder {

        public RelativeLayout listViewItemLayout;
        public TextView voiceMemoName;
        public TextView voiceMemoDuration;
        public TextView voiceMemoDate;
        public CheckBox voiceMemoCheck;
        public ImageView voicePlaying;
        public boolean isShow;
    }
}
