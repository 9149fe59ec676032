/*
 * Wraps a card list adapter with the library page's fixed views: a toggle at the top, a chain of
 * messages after it, a reorder button at the end, and four loading views stacked just before that
 * button. RelativePositionBuilder makes each position a function of the current view count and of
 * whether neighbouring views are shown. Because of this, hiding a view moves the views chained
 * after it instead of leaving a gap. create must add views in dependency order, since a relative
 * position can only refer to an id that is already registered.
 */
package com.amazon.firelauncher.view;

import android.app.Activity;
import android.util.SparseArray;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardlist.CardListAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LibraryAdapter extends BaseFixedViewAdapter<CardListAdapter.CardViewHolder, CardListAdapter> {
    private static final String TAG = FireLog.getTag(LibraryAdapter.class);

    public static final String OFFLINE_MESSAGE_ID = "OFFLINE_MESSAGE";

    public static final String NO_DOWNLOADED_ID = "NO_DOWNLOADED";

    public static final String EMPTY_LIBRARY_MESSAGE_ID = "EMPTY_LIBRARY";

    public static final String REGISTER_MESSAGE_ID = "REGISTER_MESSAGE";

    public static final String LIBRARY_REORDER_BUTTON_ID = "LIBRARY_REORDER";

    public static final String DOWNLOADED_TOGGLE_ID = "DOWNLOADED_TOGGLE";

    public static final String PARENTAL_CONTROL_EMPTY_MESSAGE_ID = "PARENTAL_CONTROL_EMPTY";

    private LibraryAdapter(final CardListAdapter adapter) {
        super(adapter, TAG);
    }

    /**
     * Keeps its own id-to-position map so that later views can be placed before or after earlier
     * ones; positions are computed again on every call, never cached.
     */
    private static class RelativePositionBuilder {
        private final Map<String, FixedViewAdapter.FixedPosition> positions = new HashMap<>();

        /**
         * Tracks only slots made by at, so a duplicate absolute or end-relative slot is refused;
         * relative positions are not checked here.
         */
        private final SparseArray<String> absolutePositions = new SparseArray<>();

        /**
         * Asked at computation time whether a reference view is displayed, so show and hide calls
         * take effect on the next position lookup.
         */
        private final FixedViewAdapter<?, ?> adapter;

        public RelativePositionBuilder(final FixedViewAdapter<?, ?> adapter) {
            this.adapter = adapter;
        }

        /**
         * Place a view at an absolute (non relative) position. If the position is less than zero then
         * this represents a position relative to the end of the item list. For example -1 designates
         * the last position, -2, second to last etc.
         */
        private FixedViewAdapter.FixedPosition at(final int index, final String id) {
            // Make sure the position is not already occupied.
            String occupiedBy = absolutePositions.get(index);
            // Reusing an index, such as calling at(0, ...) twice, throws IllegalStateException.
            if (occupiedBy != null) {
                throw new IllegalStateException(String.format("Adding %s to position %d already occupied by %s",
                        id, index, occupiedBy));
            }
            absolutePositions.put(index, id);
            FixedViewAdapter.FixedPosition position;
            // Negative indexes are counted from the end: with viewCount 10, index -1 gives 9 and
            // -2 gives 8.
            if (index < 0) {
                position = new FixedViewAdapter.FixedPosition() {
                    @Override
                    public int getPosition(final int viewCount,
                                           final Map<String, FixedViewAdapter.InternalFixedViewBuilder> positions)
                    {
                        return viewCount + index;
                    }
                };
            } else {
                position = new FixedViewAdapter.FixedPosition() {
                    @Override
                    public int getPosition(int viewCount, Map<String, FixedViewAdapter.InternalFixedViewBuilder> positions) {
                        return index;
                    }
                };
            }

            this.positions.put(id, position);
            return position;
        }

        public FixedViewAdapter.FixedPosition before(final String refId, final String id) {
            return from(refId, -1, id);
        }

        public FixedViewAdapter.FixedPosition after(final String refId, final String id) {
            return from(refId, +1, id);
        }

        /**
         * Offsets from the reference only while it is displayed. With the toggle at 0 and shown,
         * after(toggle, register) gives 0+1=1; with the toggle hidden it gives 0, so the register
         * message takes its place.
         */
        private FixedViewAdapter.FixedPosition from(final String refId, final int index, final String id) {
            FixedViewAdapter.FixedPosition referenceP = positions.get(refId);
            // The reference must already have a position here, so adding a view before its
            // reference throws IllegalArgumentException.
            if (referenceP == null) {
                throw new IllegalArgumentException(id + " not registered");
            }
            FixedViewAdapter.FixedPosition position = new FixedViewAdapter.FixedPosition() {
                @Override
                public int getPosition(final int viewCount,
                                       final Map<String, FixedViewAdapter.InternalFixedViewBuilder> positions)
                {
                    return referenceP.getPosition(viewCount, positions) + (adapter.isViewDisplayed(refId) ? index : 0);
                }
            };
            this.positions.put(id, position);
            return position;
        }
    }

    /**
     * Iterate over the secondary load ids.
     */
    public static Iterator<String> secondaryLoadIds() {
        // Yields SECONDARY_LOAD_0 through SECONDARY_LOAD_3, four ids in all; remove is not
        // supported.
        return new Iterator<String>() {
            private int current = 0;

            @Override
            public boolean hasNext() {
                return current < 4;
            }

            @Override
            public String next() {
                return "SECONDARY_LOAD_" + current++;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static LibraryAdapter create(final CardListAdapter adapter,
                                                 final DownloadedToggleViewModel toggleState,
                                                 final Activity activity) {
        // The builder holds the new adapter so relative positions can check which views are
        // displayed.
        LibraryAdapter libraryAdapter = new LibraryAdapter(adapter);
        RelativePositionBuilder positions = new RelativePositionBuilder(libraryAdapter);

        libraryAdapter.addFixedView(DOWNLOADED_TOGGLE_ID, new DownloadedToggleViewBuilder(toggleState),
                positions.at(0, DOWNLOADED_TOGGLE_ID));

        // TOP MESSAGING
        libraryAdapter.addFixedView(REGISTER_MESSAGE_ID, new RegisterMessageViewBuilder(activity),
                positions.after(DOWNLOADED_TOGGLE_ID, REGISTER_MESSAGE_ID));

        // Offline message
        libraryAdapter.addFixedView(OFFLINE_MESSAGE_ID, new OfflineMessageViewBuilder()
                , positions.after(REGISTER_MESSAGE_ID,
                        OFFLINE_MESSAGE_ID));

        // Continues the message chain: each message sits one slot after the previous message when
        // that message is shown, otherwise in the same slot.
        libraryAdapter.addFixedView(PARENTAL_CONTROL_EMPTY_MESSAGE_ID,
                new ParentalControlEmptyViewBuilder(), positions.after(OFFLINE_MESSAGE_ID,
                        PARENTAL_CONTROL_EMPTY_MESSAGE_ID));

        libraryAdapter.addFixedView(NO_DOWNLOADED_ID,
                new NoDownloadedMessageViewBuilder(), positions.after(PARENTAL_CONTROL_EMPTY_MESSAGE_ID,
                        NO_DOWNLOADED_ID));

        libraryAdapter.addFixedView(EMPTY_LIBRARY_MESSAGE_ID, new EmptyLibraryMessageViewBuilder(),
                positions.after(NO_DOWNLOADED_ID,
                        EMPTY_LIBRARY_MESSAGE_ID));

        // The re-order button is placed at the end, secondary loads are inserted before it
        libraryAdapter.addFixedView(LIBRARY_REORDER_BUTTON_ID, new LibraryRearrangeButtonViewBuilder(activity),
                positions.at(-1, LIBRARY_REORDER_BUTTON_ID));

        // SPINNERS

        String insertionPoint = LIBRARY_REORDER_BUTTON_ID;
        // Each loading view is placed before the one added just before it. With viewCount 10 and
        // all views shown, the reorder button is at 9, SECONDARY_LOAD_0 at 8, SECONDARY_LOAD_1 at
        // 7, and so on down to 6 and 5.
        for (Iterator<String> iterator = secondaryLoadIds(); iterator.hasNext(); ) {
            String id = iterator.next();
            // Only the last id, SECONDARY_LOAD_3, gets true, because the iterator has no more ids
            // after it.
            libraryAdapter.addFixedView(id, new LibraryLoadingSecondaryViewBuilder(!iterator.hasNext()),
                    positions.before(insertionPoint, id));
            insertionPoint = id;
        }

        return libraryAdapter;
    }
}
