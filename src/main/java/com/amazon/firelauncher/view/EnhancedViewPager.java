package com.amazon.firelauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose swiping can be turned off, and whose adapter can be set together with
 * the page to show first.
 */
public class EnhancedViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public EnhancedViewPager(final Context context) {
        super(context);
    }

    public EnhancedViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the adapter and shows the page at {@code index} without a scroll animation.
     */
    public void setAdapter(final PagerAdapter adapter, final int index) {
        setAdapter(adapter);
        if (index >= 0 && index < adapter.getCount()) {
            setCurrentItem(index, false);
        }
    }

    /**
     * Lets the user swipe between pages again.
     */
    public void enableScroll() {
        scrollEnabled = true;
    }

    /**
     * Stops the user from swiping between pages; pages can still be changed from code.
     */
    public void disableScroll() {
        scrollEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
