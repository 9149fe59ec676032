/*
 * Records library impressions at two levels. Ordinary cards attached to the outer list go to the
 * inherited impression tracking. Each section card instead gets a SectionInfo, stored in
 * sectionMap by data source position, which watches its inner SectionRecyclerView. A SectionInfo
 * keeps lastVisibleRow, the highest inner row seen so far, which can rise when inner children
 * attach, when the section expands, when outer scrolling goes idle and when tracking starts. On
 * reporting, the base class reports its own impressions first, and then each section reports one
 * impression per inner card up to that row; resetting clears every section back to -1.
 */
package com.amazon.firelauncher.metrics;

import amazon.fluid.widget.DownloadedToggle;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.widget.ExpandingAggregateView;
import com.amazon.firecard.view.widget.SectionRecyclerView;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LibraryCardDataSource;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryImpressionMetricsHandler extends ImpressionMetricsHandler {

    private static final String TAG = FireLog.getTag(LibraryImpressionMetricsHandler.class);

    /**
     * Keyed by the card's data source position rather than by section id, so a different card that
     * arrives at the same position replaces the existing entry.
     */
    private Map<Integer, SectionInfo> sectionMap = new HashMap<>();

    public LibraryImpressionMetricsHandler(Context context,
                                           ContentChannel channel,
                                           DataSource<LauncherCard> dataSource,
                                           List<MagazineController.MagazinePageSpec> magazinePageSpecs,
                                           MetricReporter minervaMetricReporter,
                                           VisibleCardFinder visibleCardFinder) {
        super(context, channel, dataSource, magazinePageSpecs,
                minervaMetricReporter, visibleCardFinder, ImageExtractorFactory.DEFAULT);
    }

    @Override
    public void onChildViewAttachedToWindow(final View view) {
        // Views of type DownloadedToggle are skipped before any position lookup, so they never
        // produce an impression.
        if (view instanceof DownloadedToggle) {
            return;
        }

        setLastAcceptedCardPosition();

        // The child position is shifted down by one before it indexes the data source, so list
        // position 5 maps to card 4 and list position 0 becomes -1, which is dropped below.
        int adapterPosition = recyclerViews.getChildAdapterPosition(view) - 1;
        if (adapterPosition < 0 || adapterPosition >= dataSource.getCount()) {
            return;
        }

        LauncherCard card = dataSource.getItem(adapterPosition);
        // Only a section card shown in the template_96 view gets section tracking; a section card
        // in any other view is counted as a single card in the else branch.
        if (LibraryCardDataSource.SectionCardUtils.isSectionCard(card) && view.getId() == R.id.template_96) {
            SectionRecyclerView sectionRecyclerView =
                    (SectionRecyclerView)view.findViewById(R.id.library_child_container);
            if (sectionRecyclerView == null) {
                // If warnOrDie returns, this section is simply left untracked.
                RuntimeUtils.warnOrDie(TAG, "No section recycler view found");
                return;
            }

            // -1 means no inner row has been seen, so a new section reports nothing until one of
            // its rows becomes visible.
            int lastVisibleRow = -1;
            SectionInfo sectionInfo = sectionMap.get(adapterPosition);
            if (sectionInfo != null) {
                // The old entry's listeners are removed first so the previous inner list stops
                // driving a SectionInfo that is about to leave the map.
                sectionInfo.cleanUpListeners();

                // Transfer state if the section matches
                if (sectionInfo.getSectionId().equals(CardImpressionFactory.idForCard(card))) {
                    lastVisibleRow = sectionInfo.getLastVisibleRow();
                }
            }
            // The constructor samples the visible rows at once and registers its listeners, so
            // counting starts as soon as the section attaches.
            sectionMap.put(adapterPosition, new SectionInfo(adapterPosition, (AggregateLauncherCard) card,
                    sectionRecyclerView, lastVisibleRow));
        } else {
            addImpression(card, adapterPosition);
        }
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Sections are re-sampled only when outer scrolling comes to rest.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            updateSectionVisibility();
        }
    }

    private void updateSectionVisibility() {
        for (SectionInfo sectionInfo : sectionMap.values()) {
            sectionInfo.updateLastVisibleRow();
        }
    }

    @Override
    protected void reportImpressions() {
        // Outer card impressions go out before section rows, and sections report in the HashMap's
        // unspecified order.
        super.reportImpressions();
        for (SectionInfo sectionInfo : sectionMap.values()) {
            sectionInfo.reportImpressions();
        }
    }

    @Override
    protected void resetAllImpressions() {
        // After the reset, a section's next report covers only rows seen from then on.
        super.resetAllImpressions();
        for (SectionInfo sectionInfo : sectionMap.values()) {
            sectionInfo.resetVisibleRow();
        }
    }

    @Override
    protected int getLastAcceptedCardPosition() {
        // Shifted by one to match the offset applied to child positions, so the result can be
        // compared directly with a section's sectionPos.
        return super.getLastAcceptedCardPosition() - 1;
    }

    @Override
    protected void startTracking(int lastAcceptedCardPosition) {
        super.startTracking(lastAcceptedCardPosition);
        //If we are tracking impressions, we want to make sure that we catch cards that
        //were in the section if it is already inflated
        if (isTrackingImpressions) {
            updateSectionVisibility();
        }
    }

    /**
     * Tracks one section card: its position, an id for matching when the card reattaches, a weak
     * reference to the inner list so the map does not stop that view from being collected, and
     * lastVisibleRow, the highest inner row index seen.
     */
    final class SectionInfo {

        private final int sectionPos;
        private final String sectionId;
        private final AggregateLauncherCard sectionCard;
        private final Reference<SectionRecyclerView> sectionRecyclerViewRef;
        private int lastVisibleRow;

        SectionInfo(int sectionPos, AggregateLauncherCard sectionCard, SectionRecyclerView sectionRecyclerView, int lastVisibleRow) {
            sectionId = CardImpressionFactory.idForCard(sectionCard);
            this.sectionPos = sectionPos;
            this.sectionCard = sectionCard;
            this.sectionRecyclerViewRef = new WeakReference<SectionRecyclerView>(sectionRecyclerView);
            this.lastVisibleRow = lastVisibleRow;
            // Field initializers for both listeners run before this constructor body, so neither
            // listener is null when it is registered here.
            updateLastVisibleRow();
            sectionRecyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
            sectionRecyclerView.addExpandStateChangeListener(drawerStateChangeListener);
        }

        private void cleanUpListeners() {
            SectionRecyclerView sectionRecyclerView = sectionRecyclerViewRef.get();
            // Once the inner view has been collected there is nothing to detach from.
            if (sectionRecyclerView == null) {
                return;
            }

            sectionRecyclerView.removeOnChildAttachStateChangeListener(childAttachStateChangeListener);
            sectionRecyclerView.removeExpandStateChangeListener(drawerStateChangeListener);
        }

        /**
         * Each inner row that attaches may raise lastVisibleRow.
         */
        private final RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener =
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        updateLastVisibleRow();
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {

                    }
                };

        private final ExpandingAggregateView.ExpandStateChangeListener drawerStateChangeListener =
                new ExpandingAggregateView.ExpandStateChangeListener() {
                    @Override
                    public void onStateChange(final ExpansionStateResponder.State expandState) {
                        String metricTitle = null;
                        // Only expand and collapse produce a metric; any other state leaves
                        // metricTitle null, and nothing is recorded.
                        switch (expandState) {
                            case EXPANDED:
                                updateLastVisibleRow();
                                metricTitle = "Section Expand";
                                break;
                            case COLLAPSED:
                                // Collapsing re-samples every section in the map, not only this
                                // one.
                                updateSectionVisibility();
                                metricTitle = "Section Collapse";
                                break;
                        }

                        if (metricTitle != null) {
                            CardEngagementMetric guide = new CardEngagementMetric(metricTitle, getOuterHandler().context,
                                    getOuterHandler().channel, sectionCard, sectionPos);
                            try {
                                minervaMetricReporter.record(guide);
                            } catch (MetricsValidationException e) {
                                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric: " + metricTitle, e);
                            }
                        }
                    }
                };

        void updateLastVisibleRow() {
            SectionRecyclerView sectionRecyclerView = sectionRecyclerViewRef.get();
            if (sectionRecyclerView == null) {
                return;
            }

            // No sampling happens while tracking is off or when the section lies past the last
            // accepted position; with a last accepted position of 3, a section at position 4 is
            // ignored.
            if (!isTrackingImpressions || sectionPos > getLastAcceptedCardPosition()) {
                return;
            }

            int highestSeenPos = visibleCardFinder.findHighestVisibleDataSourcePosition(sectionRecyclerView);
            // The value only grows: if rows 0 to 4 were seen and the list scrolls back so that row
            // 2 is the highest visible, lastVisibleRow stays 4.
            if (highestSeenPos <= lastVisibleRow) {
                return;
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Row " + highestSeenPos + " in section " + sectionPos + " " + "impressed");
            }
            lastVisibleRow = highestSeenPos;
        }

        void reportImpressions() {
            SectionRecyclerView sectionRecyclerView = sectionRecyclerViewRef.get();
            // A section whose inner view has been collected reports nothing, even if rows were
            // seen.
            if (sectionRecyclerView == null) {
                return;
            }

            List<LauncherCard> cards = sectionCard.getItems();
            // Reports inner cards 0 through lastVisibleRow, capped by the item count; with
            // lastVisibleRow 2 and five items, items 0, 1 and 2 are recorded with positions "0",
            // "1" and "2", and with -1 none are.
            for (int i = 0; i < cards.size() && i <= lastVisibleRow && i < cards.size(); i++) {
                EngagementMetric metric = new CardEngagementMetric("Card Impression",
                        getOuterHandler().context, getOuterHandler().channel, cards.get(i), sectionPos);
                metric.setItemPosition(Integer.toString(i));
                try {
                    minervaMetricReporter.record(metric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }
            }
        }

        String getSectionId() {
            return sectionId;
        }

        void resetVisibleRow() {
            lastVisibleRow = -1;
        }

        int getLastVisibleRow() {
            return lastVisibleRow;
        }

        /**
         * Lets the anonymous listeners reach the outer handler's context and channel.
         */
        final LibraryImpressionMetricsHandler getOuterHandler() {
            return LibraryImpressionMetricsHandler.this;
        }
    }
}
