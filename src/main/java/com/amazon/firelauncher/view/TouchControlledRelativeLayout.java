package com.amazon.firelauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.amazon.firecard.utility.FireLog;

/**
 * You can take a TouchControlledRelativeLayout the same way you'd take a RelativeLayout,
 * but it has the added functionality of letting you enable/disable touch event passing to its
 * children.
 * <p>
 * Intercepting is by default disabled, and you turn it on by calling enableInterceptTouchEvents().
 */

public class TouchControlledRelativeLayout extends RelativeLayout
{
    private static final String TAG = FireLog.getTag(TouchControlledRelativeLayout.class);

    // whether touch events are intercepted instead of passed to the children
    private boolean doInterceptTouch = false;

    public TouchControlledRelativeLayout(final Context context)
    {
        super(context);
    }

    public TouchControlledRelativeLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TouchControlledRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TouchControlledRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * This method performs a simple, but necessary duty: determine whether touch events are
     * allowed to pass down to the children views.
     *
     * @return a boolean stating whether to pass touch event to children (true for ignore, false otherwise)
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent, and
        // children that were handling it receive ACTION_CANCEL.
        return doInterceptTouch;
    }

    /**
     * Puts the layout into a state where touch events are intercepted and not passed to its
     * child views, so that onInterceptTouchEvent returns true.
     */
    public void enableInterceptTouchEvents()
    {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "enabling intercept touch event");
        }
        // Takes effect at the next intercept check, which may fall in the middle of a gesture.
        doInterceptTouch = true;
    }

    /**
     * Puts the layout into a state where touch events are passed to its child views, so that
     * onInterceptTouchEvent returns false.
     */
    public void disableInterceptTouchEvents()
    {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "disabling intercept touch event");
        }
        // Children receive touches again from the next event that reaches this layout.
        doInterceptTouch = false;
    }
}
