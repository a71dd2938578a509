/*
 * Gallery subclass whose constructors pass straight through to Gallery.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FlingGallery extends Gallery {

    public FlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingGallery(Context context) {
        super(context);
    }

    public void setProtectScrollingOnPosition(int position) {

    }

    /**
     * True when the later event e2 lies to the right of e1, meaning the finger moved rightward.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

        return e2.getX() > e1.getX();
    }
}
