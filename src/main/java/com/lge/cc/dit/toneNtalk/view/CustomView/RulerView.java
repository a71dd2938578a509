/*
 * Draws a row of step-count labels over the ImageView's own image. Every constructor calls init,
 * which builds the paints once. onDraw then resizes the label text to the content width, paints
 * two white rectangles, and places 55 labels from 3000 to 30000 in steps of 500.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class RulerView extends ImageView {
	private float mMinPedo = 3000;
	private float mUnit = 500.0f;
	private float mImageMargin = 2.8f;
	private float mImageWithUnit = 285;
	private float mTextPositionRatio = 0.6f;
	private float mAmountOfRuler = 28;
	private float mMaxFontWithImageWidth = 8000;
	private Paint mPnt;
	private Paint mPntWhite;
	private Paint mPntBackground;
	private Paint mPntLine;

	private int mFontSize;
	private float mRatio;
	private int mWindowsWidth;

	public RulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public RulerView(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Reads the argument as dip and returns it multiplied by the display density, in pixels.
	 */
	private double getDPFromPixels(int pixels) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
	}

	private void init() {
		// Holds the full screen width in pixels, which onDraw adds to its rectangle edges.
		this.mWindowsWidth = this.getResources().getDisplayMetrics().widthPixels;

		this.mPntWhite = new Paint();
		this.mPntWhite.setColor(Color.WHITE);

		this.mRatio = 1f;
		this.mFontSize = 12;
		this.mPnt = new Paint();
		this.mPnt.setAntiAlias(true);
		this.mPnt.setColor(Color.BLACK);
		this.mPnt.setTextAlign(Paint.Align.CENTER);
		this.mPnt.setTextSize((float) this.getDPFromPixels((int) (this.mFontSize * this.mRatio)));

		this.mPntBackground = new Paint();
		this.mPntBackground.setColor(Color.rgb(242, 244, 246));

		this.mPntLine = new Paint();
		this.mPntLine.setColor(Color.BLACK);
		this.mPntLine.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing before layout, since the positions below all scale with width and height.
		if (this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}

		float w = this.getWidth();
		float h = this.getHeight();
		float pl = this.getPaddingLeft();
		w = w - (pl + this.getPaddingRight());

		// Text size grows with the content width. At w=1600, 1600/8000*12 gives 2.4, truncated to
		// 2. Any width under about 667 gives 0.
		int scaledFontSize = (int) ((w / this.mMaxFontWithImageWidth) * this.mFontSize);
		this.mPnt.setTextSize((float) this.getDPFromPixels(scaledFontSize));

		// The integer half of the screen width is added after scaling the margin.
		float firstRulerPosition = (this.mImageMargin / this.mImageWithUnit) * w + this.mWindowsWidth / 2;
		canvas.drawRect(0, 0, firstRulerPosition, h, this.mPntWhite);
		canvas.drawRect(w + this.mWindowsWidth / 4, 0, this.mImageWithUnit * w, h, this.mPntWhite);

		// step labels along the ruler
		for (int idx = 0; idx < (this.mAmountOfRuler * 2 - 1); idx++) {
			// Label idx sits (2.8+5*idx)/285 of the way across the content, offset by the left
			// padding. For example, idx 2 shows 4000 at 12.8/285 of w.
			float rulerPosX = (this.mImageMargin + idx * 5) / this.mImageWithUnit * w + pl;
			// Text is centred on rulerPosX because init set the text alignment to CENTER.
			canvas.drawText(
				String.valueOf((int) (this.mMinPedo + (this.mUnit * idx))),
				rulerPosX, this.mTextPositionRatio * h,
				this.mPnt);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
