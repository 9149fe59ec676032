/*
 * Runs drag and drop on a RecyclerView grid: a drag starts from a grid view or enters with outside
 * data, pushes reorder the adapter, hovering over another item can merge the two, and auto-scroll
 * zones sit at the top and bottom edges. Pointer coordinates come in through onDrag, which checks
 * the scroll zones, cancels merges at the screen edges and then passes the point to
 * ItemDragHelper. The helper calls back through the Delegate methods to push, merge, cancel merges
 * and find the view under the pointer. The shared state is the dragged item id (-1 when no drag is
 * active), the dragged data, the current merge target and the views RecyclerView is still
 * animating. onDragEnd waits until those animations finish, then reports the outcome to the
 * DragDelegate and to every DragEventListener.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DragController implements ItemDragHelper.Delegate {
    private static final String TAG = FireLog.getTag(DragController.class);
    private final RecyclerView recyclerView;
    private final ImageView overlay;
    private final ItemDragHelper itemDragHelper;
    /**
     * True while the pointer is in a scroll zone, so onItemLeave is sent once on leaving the zone
     * and again at drop if the item is still there.
     */
    private volatile boolean itemInScrollZone;
    private final int dragScrollZoneTopSizePx;
    private final int dragScrollZoneBottomSizePx;
    private DragDelegate dragDelegate;
    /**
     * -1 means no active drag; onDrag ignores input and reset skips the adapter cleanup while it
     * holds that value.
     */
    private long draggedViewId = -1;
    private ScrollZoneHandler scrollZoneHandler;
    /**
     * Adapter position the dragged item was last pushed to; onDragEnd passes it to onItemMoved.
     */
    private int endPosition = -1;
    /**
     * Chooses the drop callback: false gives onItemSettled, true gives onItemMoved plus listener
     * onDrop.
     */
    private boolean itemMovedFromInitialPosition = false;
    /**
     * Item views that the ItemAnimator is currently moving or removing; pushes and merges onto
     * them are ignored, and onDragEnd waits for the set to empty.
     */
    private final Set<View> movingItems = new HashSet<>();
    private Collection<DragEventListener> eventListeners = new ArrayList<>();
    private Object draggedData;
    /**
     * Item currently chosen as the merge target, or null; a non-null value at drop means the drop
     * is a merge.
     */
    private View mergeView;
    private boolean disabled;
    private DragAnimator animator;
    /**
     * Copy of animator taken at startDrag and reset, so setDragAnimator during a drag changes only
     * later drags.
     */
    private DragAnimator activeAnimator;
    private final DragLayer dragLayer;

    /**
     * Defaults are a 160 px top scroll zone, a 50 px bottom zone, a 40 px push threshold and a 150
     * ms push delay for ItemDragHelper.
     */
    public DragController(RecyclerView recyclerView) {
        this(recyclerView, 160, 50, 40, 150L);
    }

    public DragController(RecyclerView recyclerView, float dragScale) {
        this(recyclerView, 160, 50, 40, 150L, new DragAnimator(DragLayer.findDragLayer(recyclerView), dragScale));
    }

    public DragController(RecyclerView recyclerView, int dragScrollZoneTopSizePx, int dragScrollZoneBottomSizePx, int dragPushThresholdPx, long dragPushDelayMs) {
        this(recyclerView, dragScrollZoneTopSizePx, dragScrollZoneBottomSizePx, dragPushThresholdPx, dragPushDelayMs, new DragAnimator(DragLayer.findDragLayer(recyclerView)));
    }

    public DragController(RecyclerView recyclerView, int dragScrollZoneTopSizePx, int dragScrollZoneBottomSizePx, int dragPushThresholdPx, long dragPushDelayMs, DragAnimator animator) {
        this.recyclerView = recyclerView;
        this.dragScrollZoneTopSizePx = dragScrollZoneTopSizePx;
        this.dragScrollZoneBottomSizePx = dragScrollZoneBottomSizePx;
        this.dragLayer = DragLayer.findDragLayer(recyclerView);
        this.overlay = dragLayer.getDragOverlay();
        this.activeAnimator = animator;
        this.animator = animator;
        this.itemDragHelper = new ItemDragHelper(recyclerView, this, dragPushThresholdPx, dragPushDelayMs);

        // Replaces the RecyclerView's item animator so movingItems and the merge target follow the
        // grid's move and remove animations.
        recyclerView.setItemAnimator(new ItemAnimator());
    }

    /**
     * Choose your own animator
     */
    public void setDragAnimator(DragAnimator animator) {
        this.animator = animator;
    }

    /**
     * Scrolling RecyclerView controller
     */
    public void setScrollZoneHandler(ScrollZoneHandler scrollZoneHandler) {
        this.scrollZoneHandler = scrollZoneHandler;
    }

    public void setDragDelegate(DragDelegate delegate) {
        this.dragDelegate = delegate;
    }


    public void addEventListener(DragEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    public void removeEventListener(DragEventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    public void onDrag(int x, int y) {
        // A drag must be in progress; the scroll and edge checks run before the helper sees the
        // point, so a merge cancelled at an edge is not acted on.
        if (!disabled && draggedViewId != -1l) {
            scrollIfNecessaryOnDragAndDrop(y);
            stopMergeOnScreenEdges(x, y);
            itemDragHelper.onDragOver(x, y);
        }
    }

    /**
     * On apps grid, when a dragged item touches the screen edges, merging should be stopped.
     */
    private void stopMergeOnScreenEdges(int x, int y) {
        // A 20 px band at each side edge: with a width of 1000, only x < 20 or x > 980 qualifies.
        if (x < 20 || x > recyclerView.getWidth() - 20) {
            // The merge is only dropped while the pointer is still over its target; the target is
            // then pushed instead, so the dragged item takes its place.
            if (mergeView != null && mergeView == recyclerView.findChildViewUnder(x, y)) {
                View lastMergeView = mergeView;
                itemDragHelper.cancelMerge();
                onPushItem(lastMergeView);
            }
        }
    }

    /**
     * External API to add the dragged item to the adapter and
     * start dragging it.
     */
    public void onDragEnter(Object data) {
        itemDragHelper.onEnter();
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // The adapter creates the item for the outside data and returns its id, which becomes the
        // dragged id.
        draggedViewId = adapter.addItem(data);
        adapter.setItemMoving(draggedViewId, true);
        draggedData = data;
        mergeView = null;
        endPosition = adapter.getPositionForId(draggedViewId);
        // Forced to true so a drop after entering from outside always reports onItemMoved.
        itemMovedFromInitialPosition = true;
        if (dragDelegate != null) {
            dragDelegate.onEnter(draggedData);
        }
    }

    /**
     * External API to remove the dragged item from the adapter
     */
    public void onDragLeave() {
        itemDragHelper.onLeave();
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // Clears the moving flag before removing the item, so the adapter doesn't keep state for
        // an id that no longer exists.
        adapter.setItemMoving(draggedViewId, false);
        adapter.removeItem(draggedViewId);
        if (scrollZoneHandler != null) {
            scrollZoneHandler.onItemLeave();
        }
    }

    public void onDragEnd() {
        // Runs once straight away; while item animations are running it re-posts itself every 50
        // ms until movingItems is empty.
        new Runnable() {
            @Override
            public void run() {
                if (movingItems.isEmpty()) {
                    doDragEnd();
                } else {
                    // Wait until we are not animating items before doing the rest
                    recyclerView.postDelayed(this, 50);
                }
            }
        }.run();
    }
    /**
     * Drag operation has finished, we need to clean up properly:
     * on drop, we may need to animate from the drag image back to the item
     */
    private void doDragEnd() {
        // Null when the dragged item has no bound view, which sends the drop to the last branch.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(draggedViewId);
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        if (mergeView != null) {
            // item is dropping on another item.
            activeAnimator.animateMerge(mergeView, new Runnable() {
                      @Override
                      public void run() {
                         // In the uninstall flow the dragged item's view is looked up again after
                         // the animation and restored, because it may have been rebound meanwhile.
                         if (activeAnimator.isUninstallFlow()){
                             RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(draggedViewId);
                             if (viewHolder != null){
                                 animateViewsToInitialState(viewHolder);
                             }
                         }

                        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setItemMoving(draggedViewId,false);
                        }
                      }
                  }
            );
        } else if (viewHolder != null) {
            // item is dropping back to its original position.
            float dropScale = 1.0f;
            if (activeAnimator.isUninstallFlow()){
                // The uninstall flow drops at 1.2 scale instead of 1.0.
                dropScale = 1.2f;
            }
            activeAnimator.animateDragEnd(viewHolder.itemView,
                new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) {
                            DragAdapter adapter = (DragAdapter)recyclerAdapter;
                            adapter.setItemMoving(draggedViewId, false);
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(draggedViewId);
                            // The holder is looked up again after the animation; if the view is
                            // gone, notifyItemChanged rebinds the item so it does not stay hidden.
                            if (viewHolder != null)
                            {
                                viewHolder.itemView.setVisibility(View.VISIBLE);
                                if (activeAnimator.isUninstallFlow()){
                                   // A folder gets the full restore of scale and text alpha; other
                                   // items only have their alpha reset.
                                   if (draggedData instanceof Folder){
                                       animateViewsToInitialState(viewHolder);
                                   }else{
                                       viewHolder.itemView.setAlpha(1f);
                                   }
                                }
                            }
                            else
                            {
                                recyclerAdapter.notifyItemChanged(adapter.getPositionForId(draggedViewId));
                            }
                        }
                    }
                }
                ,dropScale);
        } else {
            // Item is dropping on the current location.
            overlay.setImageBitmap(null);
            // No view to animate: the overlay image is cleared and the item is rebound in place at
            // once.
            adapter.setItemMoving(draggedViewId,false);
            int position = adapter.getPositionForId(draggedViewId);
            recyclerView.getAdapter().notifyItemChanged(position);
        }

        // Runs right after the drop animation has started, not when it finishes.
        itemDragHelper.onDrop();

        if (itemInScrollZone && scrollZoneHandler != null) {
            scrollZoneHandler.onItemLeave();
        }

        if (dragDelegate != null) {
            // Read now, before listeners are told; for a merge, listeners get the dragged position
            // and the target's position.
            int finalPosition = adapter.getPositionForId(draggedViewId);
            if (mergeView != null) {
                int mergePosition = recyclerView.getChildAdapterPosition(mergeView);
                dragDelegate.onMerge(draggedData, mergeView.getTag(R.id.appsgrid_drag));
                for (DragEventListener listener : eventListeners) {
                    listener.onMerge(finalPosition, mergePosition);
                }

                // Cleared only after both notifications, because they need the target view and its
                // tag.
                mergeView = null;
            } else if (!itemMovedFromInitialPosition){
                dragDelegate.onItemSettled(draggedData);
            } else {
                dragDelegate.onItemMoved(draggedData, endPosition);

                for (DragEventListener listener : eventListeners) {
                    listener.onDrop(finalPosition);
                }
            }
        }
    }

    /**
     * Undoes drag styling: full alpha at once, the image scaled back to 1 over 200 ms, and the
     * label faded in over 100 ms after a 100 ms delay.
     */
    private void animateViewsToInitialState(final RecyclerView.ViewHolder viewHolder)
    {
        if (FireLog.isLoggable(TAG, Log.INFO)){
            FireLog.i(TAG, "Animating view holders items to initial state.");
        }

        viewHolder.itemView.setAlpha(1f);

        View gridItemImage = viewHolder.itemView.findViewById(R.id.grid_item_image);
        if (gridItemImage != null){
            gridItemImage.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .setListener(null);
        }

        viewHolder.itemView.findViewById(R.id.grid_item_text).animate()
                .alpha(1f)
                .setDuration(100)
                .setStartDelay(100)
                .setListener(null);
    }

    /**
     * We are pushing an item and need to move the data model of the adapter
     */
    @Override
    public void onPushItem(View view) {
        // Moves the dragged item to the pushed view's position. Example: dragged item at 5, pushed
        // view at 2 gives moveItem(5, 2), endPosition 2, and listeners get onDraggedItem(2).
        long id = recyclerView.getChildItemId(view);
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // Items that cannot move and views still animating are skipped, so a push never targets a
        // slot that is still being moved.
        if (adapter.isItemMovable(id) && !movingItems.contains(view)) {
            int position = adapter.getPositionForId(id);
            int draggedPosition = adapter.getPositionForId(draggedViewId);
            // The flag is set only when the target differs from the previous end position.
            if (endPosition != position){
                    itemMovedFromInitialPosition = true;

            }
            endPosition=position;
            adapter.moveItem(draggedPosition, position);

            for (DragEventListener listener : eventListeners) {
                listener.onDraggedItem(endPosition);
            }
        }
    }

    /**
     * We are hovering over another item and may want to merge them
     */
    @Override
    public void onMergeItem(View view) {
        long id = recyclerView.getChildItemId(view);
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // A merge needs a movable, non-animating target and the delegate's approval; otherwise the
        // hover becomes a push.
        if (adapter.isItemMovable(id) && !movingItems.contains(view)) {
            if (dragDelegate != null && dragDelegate.canMerge(draggedData, view.getTag(R.id.appsgrid_drag))) {
                // The merge-start animation plays before mergeView is set, and listeners then get
                // onDragOver with the dragged and target positions.
                activeAnimator.animateMergeStart(view);
                mergeView = view;

                int draggedPosition = adapter.getPositionForId(draggedViewId);
                int mergePosition = recyclerView.getChildAdapterPosition(mergeView);
               for (DragEventListener listener : eventListeners) {
                    listener.onDragOver(draggedPosition, mergePosition);
                }
           } else {
                onPushItem(view);
            }
        }
    }

    /**
     * We have finished the animation of cancelling a hover request over another item
     */
    @Override
    public void onCancelMerge(View view) {
        activeAnimator.animateMergeCancel(view);
        mergeView = null;

        // After a cancelled merge each listener gets the dragged item's current position, as if it
        // had been pushed there.
        for (DragEventListener listener : eventListeners) {
            DragAdapter adapter = ((DragAdapter)recyclerView.getAdapter());
            listener.onDraggedItem(adapter.getPositionForId(draggedViewId));
        }
    }

    /**
     * Convenience method for {@link androidx.recyclerview.widget.RecyclerView#findChildViewUnder(float, float)}
     */
    @Override
    public View getViewUnder(int x, int y) {
        // Empty space still pushes: a point before the first item moves the dragged item to the
        // front, and a point past the last item moves it to the end. A header at position 0
        // redirects the push to position 1. A point outside the delegate's bounds returns null
        // even when a view is under it.
        View view = recyclerView.findChildViewUnder(x, y);
        if (view == null) {
            RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(0);
            RecyclerView.ViewHolder lastHolder = recyclerView.findViewHolderForAdapterPosition(recyclerView.getAdapter().getItemCount() - 1);

            if (firstHolder != null && firstHolder.getItemId() != draggedViewId && beforeFirstItem(x, y, firstHolder.itemView)) {
                onPushItem(firstHolder.itemView);
            } else if (lastHolder != null && lastHolder.getItemId() != draggedViewId && pastLastItem(x, y, lastHolder.itemView)) {
                onPushItem(lastHolder.itemView);
            }
        } else if (isHeader(view)){
            RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(1);
            if (firstHolder != null) {
                onPushItem(firstHolder.itemView);
            }
        }

        if (dragDelegate != null && !dragDelegate.isWithinBounds(x, y)) {
            return null;
        }

        return view;
    }

    /**
     * A header is a view that cannot move with adapter position 0, or -1 when it has no position.
     */
    private boolean isHeader(View view) {
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        return view != null &&
                !adapter.isItemMovable(recyclerView.getChildItemId(view))
                && recyclerView.getChildAdapterPosition(view) <= 0;
    }

    @Override
    public boolean canPushLeft(View view) {
        // Left pushes apply only to views after the dragged item in adapter order, and right
        // pushes only to views before it, so a push always moves the dragged item toward the view.
        return dragDelegate != null &&
                dragDelegate.canPushHorizontal() &&
                recyclerView.getChildAdapterPosition(view) > ((DragAdapter)recyclerView.getAdapter()).getPositionForId(draggedViewId);
    }

    @Override
    public boolean canPushRight(View view) {
        return dragDelegate != null &&
                dragDelegate.canPushHorizontal() &&
                recyclerView.getChildAdapterPosition(view) < ((DragAdapter)recyclerView.getAdapter()).getPositionForId(draggedViewId);
    }

    @Override
    public boolean canPushUp(View view) {
        // Up pushes apply only to views before the dragged item and down pushes only to views
        // after it, and only when the delegate allows vertical pushes.
        return dragDelegate != null &&
                dragDelegate.canPushVertical() &&
                recyclerView.getChildAdapterPosition(view) < ((DragAdapter)recyclerView.getAdapter()).getPositionForId(draggedViewId);
    }

    @Override
    public boolean canPushDown(View view) {
        return dragDelegate != null &&
                dragDelegate.canPushVertical() &&
                recyclerView.getChildAdapterPosition(view) > ((DragAdapter)recyclerView.getAdapter()).getPositionForId(draggedViewId);
    }

    /*
     * An item never merges with itself
     */
    @Override
    public boolean canMerge(View view) {
        // Compares by reference: a view whose tag is the dragged object itself is refused before
        // the delegate is asked.
        Object tagObject = view.getTag(R.id.appsgrid_drag);
	 if (tagObject == draggedData ){
	 	return false;
	 } else if (dragDelegate != null) {
            return dragDelegate.canMerge(draggedData, tagObject);
	 }

        return false;
    }

    @Override
    public void onLeavingPressBoundary() {
        dragDelegate.onLeavingPressBoundary();
    }


    /**
     * @return true if this position is past the last item
     */
    private boolean pastLastItem(int x, int y, View lastItem) {
        // True below the last item, or beside it to the right and below its top. Example: top 400,
        // bottom 600, right 300 gives true for (350, 450) and false for (350, 350).
        if (y > lastItem.getBottom()) {
            return true;
        } else if (x > lastItem.getRight() && y > lastItem.getTop()) {
            return true;
        }

        return false;
    }

    /**
     * @return true if this position if before the first item
     */
    private boolean beforeFirstItem(int x, int y, View firstItem) {
        // True above the first item, or beside it to the left and above its bottom.
        if (y < firstItem.getTop()) {
            return true;
        } else if (x < firstItem.getLeft() && y < firstItem.getBottom()) {
            return true;
        }

        return false;
    }

    /**
     * Starts dragging the given item view if dragging is allowed
     */
    public void startDrag(View view) {
        // Returns without changing state when dragging is off or another drag is already under way
        // in the drag layer.
        if (!dragDelegate.isDragEnabled()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Dragging is disabled");
            }

            return;
        }

        if (dragLayer.isDragging()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "There is already something being dragged");
            }

            return;
        }

        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // The id, animator and moved flag are reset before the movable check, so a refused view
        // still replaces the previous drag id.
        draggedViewId = recyclerView.getChildItemId(view);
        activeAnimator = animator;
        itemMovedFromInitialPosition = false;
        if (view != null && adapter.isItemMovable(draggedViewId)) {
            draggedData = view.getTag(R.id.appsgrid_drag);

            // If the pointer is already up, the press is reported as settled and no drag starts.
            if (!dragLayer.isPointerDown()) {
                if (dragDelegate != null) {
                    dragDelegate.onItemSettled(draggedData);
                }

                return;
            }

            endPosition=adapter.getPositionForId(draggedViewId);
            mergeView = null;
            activeAnimator.animateDragStart(view);
            adapter.setItemMoving(draggedViewId, true);

            for (DragEventListener listener : eventListeners) {
                listener.onDragStart(endPosition);
            }

	     /*
		* The press boundary of the dragged item is its hit rect shrunk by a
		* configurable fraction of its width and height.
		*/
            	Rect viewRect = new Rect();
            	view.getHitRect(viewRect);
	     // Example: a 200×200 hit rect with a threshold of 0.1 is inset 20 px on each side,
	     // leaving 160×160.
	     viewRect.inset (
		(int)(viewRect.width() * BuildTypeBasedDebugSettings.getInstance().getAppsGridItemPressBoundaryThreshold()), 
		(int)(viewRect.height() * BuildTypeBasedDebugSettings.getInstance().getAppsGridItemPressBoundaryThreshold())
		);		
            itemDragHelper.setSourceViewBoundary(viewRect);
	     
            dragLayer.startDrag(draggedData);        }
    }

    private void scrollIfNecessaryOnDragAndDrop(int pointY) {
        if (scrollZoneHandler != null) {
            // The top zone is checked first, so a point that falls in both zones scrolls up.
            if (isInTopOfAppsGrid(pointY )) {
                itemInScrollZone = true;
                scrollZoneHandler.onItemOverTop();
            } else if (isInBottomOfAppsGrid(pointY)) {
                itemInScrollZone = true;
                scrollZoneHandler.onItemOverBottom();
            } else {
                if (itemInScrollZone) {
                    itemInScrollZone = false;
                    scrollZoneHandler.onItemLeave();
                }
            }
        }
    }

    private boolean isInTopOfAppsGrid(int pointY) {
        return pointY < dragScrollZoneTopSizePx;
    }

    private boolean isInBottomOfAppsGrid(int pointY) {
        // Example: height 1200 and bottom zone 50 give y > 1150.
        return pointY > recyclerView.getHeight() - dragScrollZoneBottomSizePx;
    }

    /**
     * Disable drag and drop for a time in millis
     */
    public void disableFor(int disableDuration) {
        // While disabled, onDrag drops all input; any hovered merge is cancelled, and after the
        // delay the animator is enabled again and the helper is told the item left.
        disabled = true;
        if (mergeView != null) {
            activeAnimator.animateMergeCancel(mergeView);
            mergeView = null;
        }

        activeAnimator.disable();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                disabled = false;
                activeAnimator.enable();
                itemDragHelper.onLeave();
            }
        }, disableDuration);
    }

    /**
     * Reset the whole state
     */
    public void reset() {
        boolean dragOccurring = false;
        DragAdapter adapter = (DragAdapter)recyclerView.getAdapter();
        // Adapter and animator state are cleared only when a drag id is set, and onCancelled is
        // sent only in that case; the overlay and the drag layer are always cleared.
        if (draggedViewId != -1l) {
            adapter.setItemMoving(draggedViewId, false);
            draggedViewId = -1l;
            activeAnimator = animator;
            dragOccurring = true;
        }

        dragLayer.getDragOverlay().setImageBitmap(null);
        dragLayer.cancelDrag();
        if (dragOccurring) {
            dragDelegate.onCancelled();
        }

        itemDragHelper.cancelMerge();
    }

    public boolean isDragging() {
        return dragLayer.isDragging();
    }

    private class ItemAnimator extends DefaultItemAnimator {
        @Override
        public void onMoveStarting(RecyclerView.ViewHolder item) {
            // A pending merge-cancel animation is finished before RecyclerView moves a view, so a
            // view being moved does not keep a half-finished merge-cancel animation.
            activeAnimator.finishMergeCancel();
            movingItems.add(item.itemView);
        }

        @Override
        public void onMoveFinished(RecyclerView.ViewHolder item) {
            movingItems.remove(item.itemView);
        }

        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder item) {
            movingItems.add(item.itemView);

            // A merge target that is being removed is forgotten, so the drop does not try to merge
            // into it.
            if (mergeView == item.itemView) {
                mergeView = null;
                activeAnimator.cancelMerge(item.itemView);
            }

        }

        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            movingItems.remove(item.itemView);
            // After a removal animation the helper is told the item entered again, so it restarts
            // hover tracking over the new layout.
            itemDragHelper.onEnter();
        }
    }
}
