package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;

/**
 * Dialog screen with a title, a summary, an optional edit field and OK/Cancel buttons. A subclass
 * fills the fields in initView, which runs after the layout is set and before the fields are
 * shown, and answers the buttons in ClickConfirmButton and ClickCancelButton.
 */
public abstract class BaseDialogActivity extends BaseActivity {

    protected String mStrTitle = null;
    protected String mStrSummary = null;
    protected String mStrEditText = null;
    protected boolean mIsCancelBtnShow = false;
    protected boolean mIsTitleShow = true;
    protected Button mBtnOk = null;
    protected Button mBtnCancel = null;
    protected TextView mTvInfo = null;
    protected EditText mEditText = null;

    private boolean mIsDialogOverRecordingActivity = false;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                ClickConfirmButton();
            } else if (v.getId() == R.id.btn_cancel) {
                ClickCancelButton();
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onCheckTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected abstract void initView();

    protected abstract void ClickConfirmButton();

    protected abstract void ClickCancelButton();

    /**
     * Called on every change of the edit field shown by setEditDialog.
     */
    protected void onCheckTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the edit field, filled with mStrEditText, and the info line under it.
     */
    protected void setEditDialog() {
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setVisibility(View.VISIBLE);
        mTvInfo.setVisibility(View.VISIBLE);
        mEditText.setText(mStrEditText);
        mEditText.setSelection(mEditText.length());
    }

    /**
     * A dialog shown over the recording screen stays open when a recording starts.
     */
    protected void setDialogOverRecordingActivity(boolean isOverRecordingActivity) {
        mIsDialogOverRecordingActivity = isOverRecordingActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mTvInfo = (TextView) findViewById(R.id.tv_dialog_info);
        mEditText = (EditText) findViewById(R.id.et_dialog_edit);
        mBtnOk.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);

        mStrEditText = getIntent().getStringExtra(getString(R.string.dialog_edittext));

        initView();

        TextView title = (TextView) findViewById(R.id.tv_dialog_title);
        title.setText(mStrTitle);
        title.setVisibility(mIsTitleShow && !TextUtils.isEmpty(mStrTitle) ? View.VISIBLE : View.GONE);

        TextView summary = (TextView) findViewById(R.id.tv_dialog_summary);
        summary.setText(mStrSummary);
        summary.setVisibility(TextUtils.isEmpty(mStrSummary) ? View.GONE : View.VISIBLE);

        mBtnCancel.setVisibility(mIsCancelBtnShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void headsetConnectionChanged() {
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording && !mIsDialogOverRecordingActivity) {
            finish();
        }
    }
}
