package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amazon.firecard.utility.FireLog;

/**
 * Implementation of the drag recycler for a list with 'stacked' items, aka each item is off of
 * another.
 */
public class ListDragRecyclerView extends BaseDragRecyclerView {
    private static final String TAG = FireLog.getTag(ListDragRecyclerView.class);

    public ListDragRecyclerView(final Context context) {
        super(context);
    }

    public ListDragRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListDragRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls the recycler view.
     *
     * @param whereLocation where the scroll should happen: 1 scrolls up, 2 scrolls down, anything else does nothing.
     */
    @Override
    protected void scrollRecyclerView(final int whereLocation) {
        // The layout manager must be a LinearLayoutManager or a subclass of it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (whereLocation == 1) {
            // Steps one item above the first visible one; at the top nothing happens.
            final int prevPos = layoutManager.findFirstVisibleItemPosition() - 1;
            if (prevPos < 0) {
                return;
            }

            smoothScrollToPosition(prevPos);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "drag scroll up");
            }
        } else if (whereLocation == 2) {
            // Drag handling is paused before the bounds check, so it is paused even when the list
            // is already at its end.
            dragController.disableFor(400);

            final int nextPos = layoutManager.findLastVisibleItemPosition() + 1;
            // The last valid position is the item count minus one.
            if (nextPos > getAdapter().getItemCount() - 1) {
                return;
            }

            smoothScrollToPosition(nextPos);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "drag scroll down");
            }
        }
    }
}
