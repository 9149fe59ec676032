/*
 * Reports first and last visible item positions for the UpNext main carousel as one running count
 * across its sections. The outer list gives the visible section, the item ranges of every earlier
 * section are summed from their own CarouselImageStates, and the position inside that section's
 * nested carousel is added. States are cached per id in CarouselStates and built on first request
 * from the template's carousel properties.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * CarouselImageState for the UpNext main carousel, counting item positions across its sections.
 */
public class UpNextMainCarouselImageState extends CarouselImageState {
    private static final String TAG = FireLog.getTag(UpNextMainCarouselImageState.class);

    private final Context context;

    // The data source backing the UpNext sections
    private final DataSource<LauncherCard> upNextDataSource;
    private final CarouselStates carouselStates;

    /**
     * Returns the cached state for id, creating it on a miss; creation returns null when the
     * template has no CarouselProperties, and otherwise uses the landscape visible count as
     * atfCount and the UpNext data source from LauncherState.
     */
    public static CarouselImageState get(
            final CarouselStates carouselStates, final Context context, final String id,
            final int templateId
    ) {
        return carouselStates.get(id, CarouselImageState.class, new CarouselStates.StateFactory<>() {
            @Override
            public CarouselImageState create(final String id) {
                final CarouselProperties properties = CarouselProperties.TEMPLATES.get(templateId);
                if (properties == null) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Carousel template should have a CarouselProperty for its CarouselImageState creation.");
                    }
                    return null;
                }
                return new UpNextMainCarouselImageState(
                        id, properties.getLandscapeVisibleCount(context), context,
                        LauncherState.getUpNextDataSourcesManager().getUpNextDataSource(),
                        CarouselStates.getInstance()
                );
            }
        });
    }

    public UpNextMainCarouselImageState(
            final String id, final int atfCount, final Context context,
            final DataSource<LauncherCard> upNextDataSource, final CarouselStates carouselStates
    ) {
        super(id, atfCount);

        this.context = context;
        this.upNextDataSource = upNextDataSource;
        this.carouselStates = carouselStates;
    }

    /**
     * Find the first visible carousel item
     * @param mainRecyclerViewLayoutManager the linear layout manager of UpNext carousel
     */
    @Override
    protected int findFirstVisibleItemPosition(final LinearLayoutManager mainRecyclerViewLayoutManager,
            final RecyclerView recyclerView) {
        // This position is a section index in the outer list, not an item index.
        final int sectionIndex = mainRecyclerViewLayoutManager.findFirstVisibleItemPosition();
        final View firstVisibleSection = mainRecyclerViewLayoutManager.findViewByPosition(sectionIndex);

        // The section view is not laid out, so no item position can be derived.
        if (firstVisibleSection == null) {
            return RecyclerView.NO_POSITION;
        }

        final int countCarouselItemsBeforeVisibleSection = countCarouselItemsBeforeVisibleSection(sectionIndex, "first");

        // Find the first visible carousel item.
        final CarouselRecyclerView carousel = firstVisibleSection.findViewById(R.id.item_list);
        if (carousel != null) {
            // Example: two earlier sections each covering range 0 to 4 add 10, and a nested first
            // visible position of 3 gives 13.
            return countCarouselItemsBeforeVisibleSection + carousel.getLayoutManager().findFirstVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * Find the last visible carousel item
     * @param mainRecyclerViewLayoutManager the linear layout manager of UpNext carousel
     */
    @Override
    protected int findLastVisibleItemPosition(final LinearLayoutManager mainRecyclerViewLayoutManager,
            final RecyclerView recyclerView) {
        // Same steps as findFirstVisibleItemPosition, starting from the last visible section.
        final int sectionIndex = mainRecyclerViewLayoutManager.findLastVisibleItemPosition();
        final View lastVisibleSection = mainRecyclerViewLayoutManager.findViewByPosition(sectionIndex);

        if (lastVisibleSection == null) {
            return RecyclerView.NO_POSITION;
        }

        final int countCarouselItemsBeforeVisibleSection = countCarouselItemsBeforeVisibleSection(sectionIndex, "last");

        // Find the last visible carousel item.
        final CarouselRecyclerView carousel = lastVisibleSection.findViewById(R.id.item_list);
        if (carousel != null) {
            return countCarouselItemsBeforeVisibleSection + carousel.getLayoutManager().findLastVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    private int countCarouselItemsBeforeVisibleSection(final int sectionIndex, final String positionType) {
        // Count the carousel items in the sections before the visible section.
        int hiddenCarouselItems = 0;
        // Bounded by the data source size, so a section index beyond the loaded cards counts only
        // the cards that exist.
        for (int i = 0; i < Math.min(upNextDataSource.getItems().size(), sectionIndex); i++) {
            // Compute the number of visible items in this section
            final int templateId = upNextDataSource.getItem(i).getFirstTemplate().getTemplateId();
            // Each section's state is keyed by its first template's id as a string.
            final CarouselImageState state = CarouselImageState.get(
                    carouselStates, context, String.valueOf(templateId), templateId
            );
            final int start = state.getVisibleRangeStart();
            final int end = state.getVisibleRangeEnd();
            // Range ends are inclusive, so a range of 2 to 6 adds 5.
            hiddenCarouselItems += (end - start) + 1;
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("There are %d items before the %s visible section", hiddenCarouselItems, positionType));
        }

        return hiddenCarouselItems;
    }
}
