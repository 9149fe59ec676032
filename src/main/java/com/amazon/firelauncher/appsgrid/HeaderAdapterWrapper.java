/*
 * Wraps a RecyclerView adapter that also supports dragging and puts one header row at position 0
 * in front of its items. Every position is shifted by one between the two coordinate spaces:
 * wrapper position p maps to inner index p - 1, and inner changes seen by the data observer are
 * forwarded at index + 1. The header has its own view type, created and bound by the HeaderBinder,
 * and a fixed item id. Drag operations aimed at the header are ignored, refused or warned about,
 * while everything else is delegated to the inner adapter.
 */
package com.amazon.firelauncher.appsgrid;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.appsgrid.ui.drag.DragAdapter;

public class HeaderAdapterWrapper<Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> & DragAdapter>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragAdapter {
    private static final String TAG = FireLog.getTag(HeaderAdapterWrapper.class);
    /**
     * Fixed id for the header row; an inner item with this same id would be treated as the header
     * by the id-based methods below.
     */
    private static final long HEADER_ID = 32767L;

    private final Adapter adapter;
    private final HeaderBinder headerBinder;

    public HeaderAdapterWrapper(Adapter adapter, HeaderBinder headerBinder) {
        this.adapter = adapter;
        this.headerBinder = headerBinder;

        // Infer stable IDs from the provided adapter
        setHasStableIds(adapter.hasStableIds());
        // Forwards each inner change notification with positions shifted past the header, so
        // RecyclerView updates the matching rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(getRecyclerViewIndex(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(getRecyclerViewIndex(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(getRecyclerViewIndex(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are reported one row at a time; for a 2-item move from inner 3 to inner 7,
                // this notifies 4 to 8 and then 5 to 9.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(getRecyclerViewIndex(fromPosition) + i, getRecyclerViewIndex(toPosition) + i);
                }
            }
        });
    }

    public Adapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is recognized only by view type, so an inner view type equal to
        // headerBinder.getViewType() would be created as a header.
        if (viewType == headerBinder.getViewType()) {
            return headerBinder.createViewHolder(parent);
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 is the header; any other position p binds inner item p - 1, so wrapper
        // position 5 binds inner index 4.
        if (position != 0) {
            adapter.onBindViewHolder(viewHolder, getAdapterIndex(position));
        } else {
            headerBinder.bindViewHolder(viewHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerBinder.getViewType();
        } else {
            return adapter.getItemViewType(getAdapterIndex(position));
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return HEADER_ID;
        } else {
            return adapter.getItemId(getAdapterIndex(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty inner adapter still yields a count of 1.
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getPositionForId(long id) {
        if (id == HEADER_ID) {
            return 0;
        } else {
            // The inner position is shifted by one, while NO_POSITION from the inner adapter
            // passes through unchanged.
            return getRecyclerViewIndex(((DragAdapter) adapter).getPositionForId(id));
        }
    }

    @Override
    public void moveItem(int fromIndex, int toIndex) {
        // Any move involving the header row is dropped without a warning; both indices are
        // converted to inner indices before delegating.
        if (fromIndex != 0 && toIndex != 0) {
            ((DragAdapter) adapter).moveItem(getAdapterIndex(fromIndex), getAdapterIndex(toIndex));
        }
    }

    @Override
    public void setItemMoving(long itemId, boolean isMoving) {
        if (itemId == HEADER_ID) {
            // The header has no moving state, so the request goes to warnOrDie instead of the
            // inner adapter.
            RuntimeUtils.warnOrDie(TAG, "trying to move the header");
        } else {
            ((DragAdapter) adapter).setItemMoving(itemId, isMoving);
        }
    }

    @Override
    public boolean isItemMoving(long itemId) {
        if (itemId == HEADER_ID) {
            RuntimeUtils.warnOrDie(TAG, "trying to check if header is moving");
            return false;
        } else {
            return ((DragAdapter) adapter).isItemMoving(itemId);
        }
    }

    @Override
    public boolean isItemMovable(long itemId) {
        if (itemId == HEADER_ID) {
            // Keeps a drag from ever starting on the header row.
            return false;
        } else {
            return ((DragAdapter) adapter).isItemMovable(itemId);
        }
    }

    @Override
    public long addItem(Object items) {
        // Added items go straight to the inner adapter, and the id it returns is passed back
        // unchanged.
        return ((DragAdapter) adapter).addItem(items);
    }

    @Override
    public void removeItem(long itemId) {
        if (itemId == HEADER_ID) {
            RuntimeUtils.warnOrDie(TAG, "trying to remove the header");
        } else {
            ((DragAdapter) adapter).removeItem(itemId);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Header holders are unbound through the binder; every other holder is recycled by the
        // inner adapter.
        if (holder.getItemViewType() == headerBinder.getViewType()) {
            headerBinder.unbindViewHolder(holder);
        } else {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attach and detach callbacks are not forwarded for the header holder.
        if (holder.getItemViewType() != headerBinder.getViewType()) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != headerBinder.getViewType()) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    private int getRecyclerViewIndex(int index) {
        // NO_POSITION, which is -1, is returned as is, so it is never shifted into the valid index
        // 0.
        if (index == RecyclerView.NO_POSITION) {
            return index;
        }

        return index + 1;
    }

    /**
     * Public so callers can turn a RecyclerView position into an inner index; position 0, the
     * header, maps to -1, which equals NO_POSITION.
     */
    public int getAdapterIndex(int index) {
        if (index == RecyclerView.NO_POSITION) {
            return index;
        }

        return index - 1;
    }
}
