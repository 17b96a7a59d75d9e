/*
 * Blocks user swipes by declining touch handling whenever paging is off, while page changes made
 * from code still go through.
 */
package com.dorriren.BluPoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages change only by code (the bottom tabs) while paging is disabled. */
public class NoSwipePager extends ViewPager {

    /**
     * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled = true;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, the && short-circuits, so super never sees the gesture and no drag
        // starts.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting also leaves touches to the child views of the current page.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
