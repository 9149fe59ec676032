/*
 * Hosts the search app widget and detects a single tap on it without taking touches from the
 * widget. onInterceptTouchEvent feeds each event to a gesture detector, then leaves the
 * interception decision to the default behaviour. A tap-up calls the listener stored by
 * setListener. It also lets downward focus move out of the widget when the widget itself finds no
 * new target.
 */
package com.amazon.firelauncher.search;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.firecard.utility.FireLog;

public class SearchAppWidgetHostView extends AppWidgetHostView {
    private static final String TAG = FireLog.getTag(SearchAppWidgetHostView.class);

    /**
     * Created once in the constructor and fed only from onInterceptTouchEvent, so it sees events
     * headed for the widget's child views.
     */
    private GestureDetector gestureDetector;

    private SearchWidgetController.OnSearchOpenedListener listener = null;

    public SearchAppWidgetHostView(final Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reports the open on tap-up itself, without waiting for the detector's double-tap
                // timeout.
                onSingleTap();
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    public void setListener(final SearchWidgetController.OnSearchOpenedListener listener) {
        // Replaces any earlier listener; null turns tap reporting off.
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onInterceptTouchEvent: " + ev);
        }
        // The detector's result is ignored, and super decides interception, so taps still reach
        // the widget's own views.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    void onSingleTap() {
        // A tap with no listener set is silently ignored.
        if (listener != null) {
            listener.onSearchOpened();
        }
    }

    /**
     * When moving focus down finds no other view, or stays on the same view, the search is
     * handed to the parent so that focus can leave the hosted app widget.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        final View v = super.focusSearch(focused, direction);
        if (direction == View.FOCUS_DOWN && (v == null || v == focused)) {
            return getParent().focusSearch(this, direction);
        } else {
            // For directions other than down, the default result is returned even when it is null.
            return v;
        }
    }
}
