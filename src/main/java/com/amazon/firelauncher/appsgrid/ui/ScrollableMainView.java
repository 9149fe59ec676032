/*
 * Implements ScrollObservable by forwarding every call to the child GridView with id
 * favorites_page, so listeners and scroll requests act on that grid rather than on this frame.
 * Each method looks the child up again on each call and uses the cast result without a null check,
 * so that GridView must already be in the hierarchy before any method runs.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;

public class ScrollableMainView extends FrameLayout implements ScrollObservable
{
    public ScrollableMainView(@NonNull final Context context)
    {
        super(context);
    }

    public ScrollableMainView(@NonNull final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollableMainView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void registerOnScrollListener(final OnScrollListener _onScrollListener)
    {
        // Listeners are attached to the grid itself, so they report the grid's scrolling, not this
        // container's.
        final GridView gridView = (GridView) findViewById(R.id.favorites_page);
        gridView.registerOnScrollListener(_onScrollListener);
    }

    @Override
    public void unregisterOnScrollListener(final OnScrollListener _onScrollListener)
    {
        final GridView gridView = (GridView) findViewById(R.id.favorites_page);
        gridView.unregisterOnScrollListener(_onScrollListener);
    }

    @Override
    public void scrollTo(final int _x, final int _y)
    {
        // Redirecting scrollTo moves the grid's content while this frame stays in place.
        final GridView gridView = (GridView) findViewById(R.id.favorites_page);
        gridView.scrollTo(_x, _y);
    }

    @Override
    public int getScroll()
    {
        final GridView gridView = (GridView) findViewById(R.id.favorites_page);
        return gridView.getScroll();
    }
}
