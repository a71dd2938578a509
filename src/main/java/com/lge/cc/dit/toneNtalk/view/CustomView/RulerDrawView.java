package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler the user drags to pick a value. Long marks with a label stand every perMark,
 * short marks half way between; the value under the centre line snaps to half a mark and stays
 * within min..max.
 */
public class RulerDrawView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private float mValue = 0;
    private float mMin = 0;
    private float mMax = 0;
    private float mPerMark = 1;
    /**
     * Value under the centre line while dragging, before snapping.
     */
    private float mPosition = 0;
    private float mLastX = 0;
    private float mMarkSpace;
    private Paint mPntLine;
    private Paint mPntText;
    private Paint mPntCenter;
    private OnValueChangeListener mListener = null;

    public RulerDrawView(Context context) {
        super(context);
        init();
    }

    public RulerDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void init() {
        mMarkSpace = dp(20);

        mPntLine = new Paint();
        mPntLine.setColor(Color.BLACK);
        mPntLine.setStrokeWidth(dp(1));

        mPntText = new Paint();
        mPntText.setAntiAlias(true);
        mPntText.setColor(Color.BLACK);
        mPntText.setTextAlign(Paint.Align.CENTER);
        mPntText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        mPntCenter = new Paint();
        mPntCenter.setColor(Color.RED);
        mPntCenter.setStrokeWidth(dp(2));
    }

    public void setValue(float value, float min, float max, float perMark) {
        mMin = min;
        mMax = max;
        mPerMark = perMark;
        mValue = snap(value);
        mPosition = mValue;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private float snap(float value) {
        float unit = mPerMark / 2;
        float snapped = mMin + Math.round((value - mMin) / unit) * unit;
        return Math.max(mMin, Math.min(mMax, snapped));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the ruler left moves larger values under the centre line.
                mPosition += (mLastX - event.getX()) / mMarkSpace * (mPerMark / 2);
                mPosition = Math.max(mMin, Math.min(mMax, mPosition));
                mLastX = event.getX();
                float value = snap(mPosition);
                if (value != mValue) {
                    mValue = value;
                    if (mListener != null) {
                        mListener.onValueChange(mValue);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPosition = mValue;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float unit = mPerMark / 2;
        if (getWidth() == 0 || getHeight() == 0 || unit <= 0) {
            return;
        }

        float centerX = getWidth() / 2f;
        float h = getHeight();
        int count = Math.round((mMax - mMin) / unit);
        for (int i = 0; i <= count; i++) {
            float x = centerX + (mMin + i * unit - mPosition) / unit * mMarkSpace;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            if (i % 2 == 0) {
                canvas.drawLine(x, 0, x, h * 0.4f, mPntLine);
                canvas.drawText(String.valueOf((int) (mMin + i * unit)), x, h * 0.8f, mPntText);
            } else {
                canvas.drawLine(x, 0, x, h * 0.2f, mPntLine);
            }
        }
        canvas.drawLine(centerX, 0, centerX, h * 0.5f, mPntCenter);
    }
}
