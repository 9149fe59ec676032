package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.search.SearchAppWidgetManager;

import java.lang.ref.WeakReference;

public class SearchWidgetHostLayout extends FrameLayout {
    private final static String TAG = FireLog.getTag(SearchWidgetHostLayout.class);

    /**
     * Holding the state weakly does not keep it alive. Once it is collected, the report shows
     * "null_state".
     */
    private WeakReference<SearchAppWidgetManager.SearchAppWidgetState> widgetState;

    public SearchWidgetHostLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * This constructor is required to inflate this view from an xml file.
     */
    @SuppressWarnings("unused")
    public SearchWidgetHostLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchWidgetHostLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Sets the widget state for debugging purposes.
     * @param widgetState state of the widget as SearchAppWidgetState instance
     */
    public void setWidgetState(SearchAppWidgetManager.SearchAppWidgetState widgetState) {
        this.widgetState = new WeakReference<>(widgetState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any exception is rethrown as a RuntimeException that keeps the original as its cause.
        // The message adds the widget state and a dump of the view tree.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            // This is reported when setWidgetState was never called.
            String widgetState = "placeholder";
            if (this.widgetState != null) {
                final SearchAppWidgetManager.SearchAppWidgetState state = this.widgetState.get();
                widgetState = state == null ? "null_state" : state.toString();
            }

            final String msg = String.format("Unexpected exception while measuring SearchHostLayout with search bar widget state %s. Layout: %s", widgetState, dumpChildren(this));

            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, msg);
            }

            // Rethrow with the widget state and the layout in the message.
            throw new RuntimeException(msg, e);
        }
    }

    /**
     * Returns a string representation of the view and its children if they are view groups.
     *
     * @param view A view.
     * @return A string representation of the view and its children.
     */
    private static String dumpChildren(View view) {
        // Output looks like "class X:id { child | child } ". A leaf shows only its class and id.
        // An id of NO_ID shows as "no_id", and recursion depth follows the depth of the view tree.
        if (view == null) return "null";
        String viewClass = view.getClass().toString();
        String viewId = "no_id";
        final int id = view.getId();
        if (id != View.NO_ID) {
            try {
                viewId = view.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException notFound) {
                viewId = Integer.toString(id);
            }
        }
        StringBuilder builder = new StringBuilder(viewClass + ":" + viewId);
        if (view instanceof ViewGroup) {
            builder.append(" { ");
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                builder.append(dumpChildren(group.getChildAt(i)));
                if (i < childCount - 1) {
                    builder.append(" | ");
                }
            }
            builder.append(" } ");
        }
        return builder.toString();
    }
}
