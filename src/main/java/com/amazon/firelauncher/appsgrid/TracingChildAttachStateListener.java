package com.amazon.firelauncher.appsgrid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.utils.Systrace;

import java.util.Objects;

/**
 * Listener that logs Systrace.tracePoint when the first app view
 * is attached to window.
 * It marks the immediate point of apps being attached after app grid is setup with apps.
 */
public class TracingChildAttachStateListener implements RecyclerView.OnChildAttachStateChangeListener {
    private final RecyclerView recyclerView;

    public TracingChildAttachStateListener(final RecyclerView recyclerView) {
        this.recyclerView = Objects.requireNonNull(recyclerView);
    }

    @Override
    public void onChildViewAttachedToWindow(final View child) {
        // Children that are not app views, with the tag absent or false, are ignored, and the
        // listener stays registered.
        if (isAppView(child)) {
            //After one app view is attached to window, then log systrace point, and unsubscribe the listener.
            Systrace.tracePoint("AppsGrid::appsAttached");
            // Because the listener removes itself, the trace point fires at most once per
            // registration.
            recyclerView.removeOnChildAttachStateChangeListener(this);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(final View child) {}

    private boolean isAppView(final View viewIcon)
    {
        if (viewIcon == null)
        {
            return false;
        }

        final Object tag = viewIcon.getTag(R.id.is_appview);
        // The tag must be a Boolean; any other type fails this cast.
        return tag != null && (boolean)tag;
    }
}
