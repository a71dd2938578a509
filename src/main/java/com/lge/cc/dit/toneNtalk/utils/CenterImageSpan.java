/*
 * Draws an image span's drawable vertically centred in its text line. draw estimates the line
 * height from the canvas height and the paint's font metrics, picks the line that holds the
 * baseline y, and moves the drawable to the middle of that line. getCachedDrawable supplies the
 * drawable and calls ImageSpan.getDrawable again only when the weak reference is empty or was
 * cleared.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Returns the weakly cached drawable, or fetches a new one and caches it when there is no
     * reference yet or it was collected.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        // save and restore bracket the translate, so the offset does not carry into later drawing
        // on the same canvas.
        canvas.save();

        int fontTop = paint.getFontMetricsInt().top;
        int fontBottom = paint.getFontMetricsInt().bottom;
        int lineNumber = Math.max(1, canvas.getHeight() / (fontBottom - fontTop));
        // Integer division happens before widening to float, so leftover pixels are dropped.
        float lineSizeWithSpacing = canvas.getHeight() / lineNumber;
        // The bounds' bottom edge is used as the height, which matches the real height only when
        // the bounds start at 0.
        int drawableSize = b.getBounds().bottom;
        int originalPosition = (int) (y / lineSizeWithSpacing);
        // Example: canvas height 300 with font top -40 and bottom 10 gives 6 lines of 50; with a
        // 30 px drawable and y 120, originalPosition is 2 and transY is 100 + (50 - 30) / 2 = 110.
        float transY = (originalPosition * lineSizeWithSpacing) + ((lineSizeWithSpacing - drawableSize) / 2);

        Log.d("CenterImageSpan", "top : " + fontTop + " fontBottom : " + fontBottom + " lineNumber : " + lineNumber + " lineSizeWithSpacing : " + lineSizeWithSpacing + " drawableSize : " + drawableSize + " originalPosition : " + originalPosition + " transY : " + transY);

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
