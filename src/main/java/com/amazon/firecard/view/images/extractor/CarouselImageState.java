package com.amazon.firecard.view.images.extractor;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselStateRecyclerView;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Per-carousel record of the visible and available position ranges, scroll offset and furthest
 * position. It is shared through CarouselStates, so views and extractors read the same values.
 */
public class CarouselImageState implements CarouselStates.CarouselState {

    private static final String TAG = FireLog.getTag(CarouselImageState.class);

    private final String id;

    /**
     * Index 0 is the start and index 1 the end; both are inclusive adapter positions.
     */
    private final int[] visibleRange = new int[2];
    private final int[] availableRange = new int[2];

    private int scrollOffset;
    private int atfCount;

    private int furthestScrolledPosition = 0;

    /**
     * Copy-on-write lets listeners register or unregister from inside onUpdate without breaking
     * iteration. Registering the same listener twice keeps one entry.
     */
    private final Set<CarouselImageStateUpdateListener> listeners = new CopyOnWriteArraySet<>();

    public static CarouselImageState get(final CarouselStates states,
                                         final Context context,
                                         final String id,
                                         final Template template) {
        return get(states, context, id, template.getTemplateId());
    }

    public static CarouselImageState get(final CarouselStates carouselStates,
                                         final Context context,
                                         final String id,
                                         final int desiredTemplateId) {
        final Context appContext = context.getApplicationContext();
        // The factory runs only when no state exists for id. After that, desiredTemplateId is
        // ignored and the existing state is returned.
        return carouselStates.get(id, CarouselImageState.class, new CarouselStates.StateFactory<CarouselImageState>() {
            @Override
            public CarouselImageState create(final String id) {
                final CarouselProperties carouselPropertiesForTemplate
                        = CarouselProperties.TEMPLATES.get(desiredTemplateId);
                if (carouselPropertiesForTemplate == null) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Carousel template should have a CarouselProperty for its " +
                                "CarouselImageState creation.");
                    }
                    // CarouselStates stores this null and returns it, and the next get for the
                    // same id calls the factory again.
                    return null;
                }

                // The landscape visible count becomes both atfCount and the initial visible and
                // available end, whatever the orientation.
                return new CarouselImageState(id, carouselPropertiesForTemplate
                        .getLandscapeVisibleCount(appContext));
            }
        });
    }

    /**
     * Creates an initial carousel image state (in terms of scroll position and visible/available ranges) for the
     * carousel templates.
     *
     * @param id               of the carousel, which must match the id of the carousel templates in their views.
     * @param visibleRangeEnd  the end image index (right-side position) for the initial visible range.
     */
    protected CarouselImageState(final String id, final int visibleRangeEnd) {
        // With visibleRangeEnd 4, atfCount is 4 and both the visible and available ranges are
        // 0..4.
        this(id, visibleRangeEnd, 0, visibleRangeEnd, 0, visibleRangeEnd);
    }


    /**
     * Creates an carousel image state (in terms of scroll position and visible/available ranges) for the carousel
     * templates with the given parameters.
     *
     * @param id                    of the carousel, which must match the id of the carousel templates in their views
     * @param atfCount              the number of "above the fold" count for the carousel
     * @param visibleRangeStart     the start image index (left-side position) for the initial visible range
     * @param visibleRangeEnd       the end image index (right-side position) for the initial visible range
     * @param availableRangeStart   the start image index (left-side position) for the initial available range
     * @param availableRangeEnd     the end image index (right-side position) for the initial available range
     */
    protected CarouselImageState(final String id, final int atfCount, final int visibleRangeStart,
                                 final int visibleRangeEnd, int availableRangeStart,
                                 final int availableRangeEnd) {
        this.id = id;
        visibleRange[0] = visibleRangeStart;
        visibleRange[1] = visibleRangeEnd;
        availableRange[0] = availableRangeStart;
        availableRange[1] = availableRangeEnd;
        this.atfCount = atfCount;
    }

    /**
     * Register a listener to receive notifications regarding updates in the visible and available ranges for a
     * carousel.
     *
     * @param listener to register
     */
    public void registerListener(final CarouselImageStateUpdateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Unregister a listener from receiving notifications regarding updates in the visible and available ranges for a
     * carousel.
     *
     * @param listener to unregister
     */
    public void unregisterListener(final CarouselImageStateUpdateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * To be used for on render when you would like to reset the image state to its initial range and scroll offset.
     * Will not fire an update.
     */
    public void resetCarouselScrollPosition() {
        // Set scroll offset and visible/available window to default positions.
        scrollOffset = 0;
        visibleRange[0] = 0;
        // After a reset the available range equals the visible range, with no buffer, and
        // listeners are not told.
        visibleRange[1] = atfCount;
        availableRange[0] = 0;
        availableRange[1] = atfCount;
        furthestScrolledPosition = 0;
    }

    /**
     * Updates visible and available range positions for a carousel bound to a {@link CarouselStateRecyclerView}
     * with this Carousel State. The available range for an update consists of the view's buffer image count of
     * positions before and after the current visible range, inclusive.
     *
     * @param carouselStateRecyclerView the latest configuration for a carousel recycler view.
     */
    public void update(final CarouselStateRecyclerView carouselStateRecyclerView) {
        // Only a LinearLayoutManager can report positions; any other manager leaves all state
        // untouched.
        if (!(carouselStateRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "RecyclerView not an instance of LinearLayoutManager.");
            }
            return;
        }

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) carouselStateRecyclerView.getLayoutManager();
        // Getting the first and last visible images and their locations so that we can compare with last cached range.
        final int visibleStart = findFirstVisibleItemPosition(linearLayoutManager, carouselStateRecyclerView);
        final int visibleEnd = findLastVisibleItemPosition(linearLayoutManager, carouselStateRecyclerView);

        // With nothing laid out, for example an empty adapter, every field keeps its old value.
        if (visibleStart == RecyclerView.NO_POSITION || visibleEnd == RecyclerView.NO_POSITION) {
            return;
        }

        final RecyclerView.ViewHolder viewHolder = carouselStateRecyclerView
                .findViewHolderForAdapterPosition(visibleStart);
        // Returning here also skips the scroll offset and range updates.
        if (viewHolder == null) {
            return;
        }

        // Calculate and store the scroll offset of the first visible view in the RecyclerView.
        scrollOffset = linearLayoutManager.getDecoratedLeft(viewHolder.itemView) - carouselStateRecyclerView
                .getPaddingLeft();

        // Check if the visible range has changed so we can notify our listeners if the available window needs changing.
        final boolean visibleRangeHasChanged = visibleStart != visibleRange[0] || visibleEnd != visibleRange[1];

        // Always update the image visibility bounds for the images least recently displayed to match the most recent
        // display. Doing this here, prior to any of the others listeners being notified, will ensure that other
        // carousels viewed at the same time will have an up to date range for the images they are displaying.
        visibleRange[0] = visibleStart;
        visibleRange[1] = visibleEnd;

        if (visibleRange[0] == 0) {
            // atfCount follows the visible end only while the first item is visible, so a later
            // reset restores what the first screen showed.
            atfCount = visibleRange[1];
        }

        // Set the available range with proper bounds checking.
        final int imageBufferCount = carouselStateRecyclerView.getBufferImageCount();
        // With visible 3..6, buffer 2 and 20 items, available is 1..8. With visible 0..3 and 5
        // items it is 0..4. With 0 items the end clamps to 0.
        final int updatedAvailableRangeStart = Math.max(0, visibleStart - imageBufferCount);
        final int updatedAvailableRangeEnd = Math.min(visibleEnd + imageBufferCount,
                Math.max(0, linearLayoutManager.getItemCount() - 1));

        // Check whether any changes have been made that would necessitate updating the available range.
        final boolean availableRangeHasChanged = visibleRangeHasChanged ||
                (availableRange[0] != updatedAvailableRangeStart ||
                        availableRange[1] != updatedAvailableRangeEnd);

        // The change flag above was computed from the old values, so it must stay ahead of these
        // writes.
        availableRange[0] = updatedAvailableRangeStart;
        availableRange[1] = updatedAvailableRangeEnd;
        //Update and track the furthest position reached in scrolling.
        furthestScrolledPosition = Math.max(furthestScrolledPosition, visibleEnd);

        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            final String carouselImageRangeUpdate = String.format(Locale.US,
                    "Visible (%d, %d) and available (%d, %d) ranges updated for template: %s",
                    visibleStart, visibleEnd, availableRange[0], availableRange[1], id);
            FireLog.v(TAG, carouselImageRangeUpdate);
        }

        // If the last set of updated availability ranges was different from the registered ones, then we need to
        // notify our listeners of the new carousel view bounds.
        if (availableRangeHasChanged) {
            // Listeners run synchronously on this thread after every field is written, so they
            // read the new ranges.
            for (CarouselImageStateUpdateListener listener : listeners) {
                listener.onUpdate();
            }
        }

    }

    /**
     * Retrieve the start index of the visible range for the carousel.
     *
     * @return the start visible index
     */
    public int getVisibleRangeStart() {
        return visibleRange[0];
    }

    /**
     * Retrieve the end index of the visible range for the carousel.
     *
     * @return the end visible index
     */
    public int getVisibleRangeEnd() {
        return visibleRange[1];
    }

    /**
     * Retrieve the start index of the available range for the carousel.
     *
     * @return the start available index
     */
    public int getAvailableRangeStart() {
        return availableRange[0];
    }

    /**
     * Retrieve the end index of the available range for the carousel.
     *
     * @return the end available index
     */
    public int getAvailableRangeEnd() {
        return availableRange[1];
    }

    /**
     * Retrieve the touch scroll offset of the carousel.
     *
     * @return the touch scroll offset
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Returns the furthest position scrolled for the carousel.
     * @return the furthest scrolled to position.
     */
    public int getFurthestScrolledPosition() {
        return furthestScrolledPosition;
    }

    /**
     * Resets the furthest scrolled to position back to the end of the visible range.
     */
    public void resetFurthestScrolledPosition() {
        // Resets to the current visible end, not to zero.
        furthestScrolledPosition = getVisibleRangeEnd();
    }

    /**
     * Returns the position of the first visible item. We need to handle the case
     * of disabled clipToPadding on carouselStateRecyclerView differently because {@link LinearLayoutManager}
     * doesn't support the retrieval of the first visible item position on its own.
     *
     * @param carouselStateRecyclerView current state recycler view
     * @return position of the first visible item
     */
    protected int findFirstVisibleItemPosition(final LinearLayoutManager linearLayoutManager,
                                               final RecyclerView carouselStateRecyclerView) {
        if (carouselStateRecyclerView.getClipToPadding()) {
            return linearLayoutManager.findFirstVisibleItemPosition();
        }

        int firstVisibleChild = 0;
        while (firstVisibleChild < linearLayoutManager.getChildCount()) {
            final View child = linearLayoutManager.getChildAt(firstVisibleChild);
            // A child counts once any part lies right of the view's left edge, padding included.
            // Children without an adapter position are skipped.
            if (linearLayoutManager.getDecoratedRight(child) > 0) {
                if (carouselStateRecyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                    return carouselStateRecyclerView.getChildAdapterPosition(child);
                }
            }
            firstVisibleChild++;
        }
        // No qualifying child gives NO_POSITION, which makes update() return early.
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns the position of the last visible item. We need to handle the case
     * of disabled clipToPadding on carouselStateRecyclerView differently because {@link LinearLayoutManager}
     * doesn't support the retrieval of the last visible item position on its own.
     *
     * @param carouselStateRecyclerView the configuration for a carousel recycler view
     * @return position of the last visible item
     */
    protected int findLastVisibleItemPosition(final LinearLayoutManager linearLayoutManager,
                                              final RecyclerView carouselStateRecyclerView) {
        if (carouselStateRecyclerView.getClipToPadding()) {
            return linearLayoutManager.findLastVisibleItemPosition();
        }

        // Mirrors the first-visible scan from the last child, testing the left edge against the
        // layout manager's width.
        int lastVisibleChild = linearLayoutManager.getChildCount() - 1;
        while (lastVisibleChild >= 0) {
            final View child = linearLayoutManager.getChildAt(lastVisibleChild);
            if (linearLayoutManager.getDecoratedLeft(child) < linearLayoutManager.getWidth()) {
                if (carouselStateRecyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                    return carouselStateRecyclerView.getChildAdapterPosition(child);
                }
            }
            lastVisibleChild--;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Notification for carousel image state updates regarding the visible and available ranges for the carousel.
     */
    public interface CarouselImageStateUpdateListener {

        /**
         * Notifies listeners that the visible and/or available ranges for a carousel have been updated
         */
        void onUpdate();

    }
}
