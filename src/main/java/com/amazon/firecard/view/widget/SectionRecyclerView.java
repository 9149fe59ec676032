package com.amazon.firecard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.library.ExpansionStateResponder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list of rows of a library section. Tells its listeners when the section expands or
 * collapses.
 */
public class SectionRecyclerView extends RecyclerView implements ExpandingAggregateView {

    private final CopyOnWriteArrayList<ExpandStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public SectionRecyclerView(Context context) {
        super(context);
    }

    public SectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getChildView(int index) {
        return getChildAt(index);
    }

    @Override
    public int size() {
        return getChildCount();
    }

    @Override
    public void addExpandStateChangeListener(ExpandStateChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeExpandStateChangeListener(ExpandStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The layout manager the section layouts name: the rows in a column, their visible positions
     * looked up through {@link LinearVisibilityLayoutManager} for the row impressions.
     */
    public static class RowLayoutManager extends LinearLayoutManager implements LinearVisibilityLayoutManager {
        public RowLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
    }

    /**
     * Tells every listener the section's new expansion state.
     */
    public void notifyStateChange(ExpansionStateResponder.State state) {
        for (ExpandStateChangeListener listener : listeners) {
            listener.onStateChange(state);
        }
    }
}
