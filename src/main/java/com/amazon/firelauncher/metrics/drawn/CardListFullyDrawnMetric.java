/*
 * Reports a card list page as fully drawn once its single data source is ready and layout has
 * reached the expected state, using the FullyDrawnMetric base class for images and reporting. The
 * constructor wraps the MagazineController and RecyclerView in the UI state and visible page
 * objects that the base class reads.
 */
package com.amazon.firelauncher.metrics.drawn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.sics.ISicsCache;

import java.util.Objects;

public class CardListFullyDrawnMetric extends FullyDrawnMetric {
    private static final String TAG = FireLog.getTag(CardListFullyDrawnMetric.class);

    private final @NonNull
    DataSource<LauncherCard> dataSource;

    public CardListFullyDrawnMetric(
            @NonNull final ContentChannel contentChannel,
            @NonNull final Context context,
            @NonNull final MagazineController magazineController,
            @NonNull final RecyclerView recyclerView,
            @NonNull final ImageSource<?, ?> imageSource,
            @NonNull final ISicsCache sicsCache,
            @NonNull final DataSource<LauncherCard> dataSource,
            @NonNull final DelayedMetricCallbackQueue delayedMetricCallbackQueue) {
        super(contentChannel, context,
                new MagazineControllerUiState(magazineController),
                new VisibleRecyclerViewPage(recyclerView),
                imageSource,
                sicsCache,
                delayedMetricCallbackQueue);
        this.dataSource = Objects.requireNonNull(dataSource);
    }

    @Override
    public void reportWhenReady() {
        // Example: with 4 items, layout counts as finished only once the first visible position is
        // above 0; with an empty data source it counts as finished at any position.
        final @NonNull VisiblePage.LayoutCallback layoutCallback = new VisiblePage.LayoutCallback() {
            @Override
            public boolean onLayout() {
                // Ready once the first visible position is past 0, or when the data source has no items.
                final boolean finishExpected = getVisiblePage().getFirstVisiblePosition() > 0 || dataSource.getItems().isEmpty();
                return finishExpected;
            }
        };

        // Both prerequisites go to reportWhenReadyInternal, and the data source one waits on the
        // same source whose items the layout check reads.
        reportWhenReadyInternal(new DataSourcePrerequisite(dataSource),
                new LayoutPrerequisite(layoutCallback));
    }
}
