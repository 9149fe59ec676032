/*
 * Counts impressions of individual items inside one horizontally scrolling section, on top of the
 * base impression handler. When a child view whose view builder is an ImpressionNotifier attaches,
 * the handler keeps weak references to that section's aggregate card, view and notifier, plus its
 * adapter position, and subscribes to the notifier. Notifier callbacks, a runnable posted after
 * attach, and startTracking all end in one shared listener. That listener checks that the view is
 * still attached and visible, maps the index to a child card and calls addImpression with the
 * section's position. resetAllImpressions clears only that section's children from the
 * click-stream map.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.ImpressionNotifier;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firelauncher.cardlist.CardListAdapter;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.MetricReporter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForYouImpressionMetricsHandler extends ImpressionMetricsHandler {
    private static final String TAG = FireLog.getTag(ForYouImpressionMetricsHandler.class);

    // For You shoveler specific data - needed for impression calculations
    private WeakReference<AggregateLauncherCard> shovelerCardRef;
    /**
     * The card, view and notifier references are weak so that a section scrolled away or rebuilt
     * is not kept alive by this handler, and all of them are replaced together on each qualifying
     * attach.
     */
    private WeakReference<View> shovelerViewRef;
    private WeakReference<ImpressionNotifier> impressionNotifierRef;

    /**
     * Shared end point for every impression index; it silently drops the index if no section has
     * been attached yet, a referent was collected, the view has no parent, the card has no
     * children or the view fails the visibility threshold.
     */
    private final ImpressionNotifier.Listener impressionListener = new ImpressionNotifier.Listener() {
        @Override
        public void onImpressed(final int impressionIndex) {
            if (shovelerViewRef == null || shovelerCardRef == null) {
                return;
            }

            final View shovelerView = shovelerViewRef.get();
            final AggregateLauncherCard card = shovelerCardRef.get();

            if (shovelerView == null || shovelerView.getParent() == null
                    || card == null || card.getItems().isEmpty()
                    || !visibleCardFinder.viewMeetsVisibilityThreshold(shovelerView)) {
                return;
            }

            final List<LauncherCard> children = card.getItems();

            if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US,
                        "LAUNCHER-14704: onImpressed(view=%s, card={id=%s, producer=%s, createdAt=%d, children=%d}, position=%d)",
                        shovelerView, card.getCardId(), card.getProducerId(),
                        toMillis(card.getCreateTime()), children.size(), impressionIndex));
            }

            // The index is checked against the live child list, e.g. with 5 children an index of 5
            // or -1 goes to warnOrDie instead of get(). The position passed on is the section's
            // adapter position, not the child index.
            if (impressionIndex >= 0 && impressionIndex < children.size()) {
                final LauncherCard impressedCard = children.get(impressionIndex);
                addImpression(impressedCard, shovelerPosition);
            } else {
                RuntimeUtils.warnOrDie(TAG, String.format(Locale.US,
                        "LAUNCHER-14704: Impression index %d out of bounds (size=%d)",
                        impressionIndex, children.size()));
            }
        }
    };

    /**
     * Adapter position of the most recently attached section; it stays 0 until the first attach.
     */
    private int shovelerPosition = 0;

    public ForYouImpressionMetricsHandler(final Context context,
                                          final ContentChannel channel,
                                          final DataSource<LauncherCard> rootDataSource,
                                          final List<MagazineController.MagazinePageSpec> pageSpecs,
                                          final MetricReporter minervaMetricReporter,
                                          final VisibleCardFinder visibleCardFinder) {
        super(context, channel, rootDataSource, pageSpecs, minervaMetricReporter, visibleCardFinder,
                ImageExtractorFactory.DEFAULT);
    }

    @Override
    protected void startTracking(final int position) {
        // The base call runs first and isTrackingImpressions is read after it; the notifier's
        // current index is then replayed so an item already showing when tracking starts is
        // counted without waiting for a new callback.
        super.startTracking(position);
        if (isTrackingImpressions) {
            if (impressionNotifierRef != null) {
                final ImpressionNotifier impressionNotifier = impressionNotifierRef.get();
                if (impressionNotifier != null) {
                    final int impressionIndex = impressionNotifier.getImpressionIndex();
                    if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "LAUNCHER-14704: startTracking(impressionIndex=" + impressionIndex + ")");
                    }
                    impressionListener.onImpressed(impressionIndex);
                }
            }
        }
    }

    @Override
    protected void resetAllImpressions() {
        super.resetAllImpressions();
        // Rather than looking at all of the cards, we just reset the childrens' impression
        // status. This is an optimization to greatly reduce the size of the for loop.
        if (shovelerCardRef == null) {
            return;
        }

        final AggregateLauncherCard sectionCard = shovelerCardRef.get();
        if (sectionCard == null) {
            return;
        }

        final List<? extends LauncherCard> children = sectionCard.getItems();
        for (LauncherCard child : children) {
            // The key is the producer id followed directly by the card id, with the leading ""
            // forcing string concatenation; e.g. producer "p" and card "7" give "p7".
            clickStreamImpressionMap.remove("" + child.getProducerId() + child.getCardId());
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View v) {
        super.onChildViewAttachedToWindow(v);

        // A null result means the view holder is not a card view holder, and such views are
        // ignored.
        final CardListAdapter.CardViewHolder cardViewHolder = Wrapper.Unwrapper.unwrap(CardListAdapter.CardViewHolder.class, recyclerViews.getChildViewHolder(v));
        if (cardViewHolder == null) {
            return;
        }

        final ViewBuilder viewBuilder = cardViewHolder.viewBuilder;
        if (!(viewBuilder instanceof ImpressionNotifier)) {
            return;
        }

        final int position = recyclerViews.getChildAdapterPosition(v);
        // A negative position or one past the end of the data source is ignored before getItem is
        // called.
        if (position < 0 || position >= dataSource.getCount()) {
            return;
        }

        final LauncherCard card = dataSource.getItem(position);
        if (!card.isAggregate()) {
            RuntimeUtils.warnOrDie(TAG, "Expected aggregate card at position " + position + ", got " + card.getClass().getSimpleName());
            return;
        }

        final AggregateLauncherCard sectionCard = (AggregateLauncherCard) card;

        // Save some state, just what is needed per section
        shovelerCardRef = new WeakReference<>(sectionCard);
        shovelerPosition = position;
        shovelerViewRef = new WeakReference<>(v);

        // Persist the reference to the notifier to use to get the impression index at a later point.
        final ImpressionNotifier impressionNotifier = (ImpressionNotifier) viewBuilder;
        // Wraps the shared listener for this notifier only; callbacks from a notifier whose
        // section is no longer the latest are dropped by the identity check.
        final ImpressionNotifier.Listener sectionListener = new ImpressionNotifier.Listener() {
            @Override
            public void onImpressed(final int impressionIndex) {
                // Only the most recently attached section's notifier is followed.
                if (impressionNotifierRef != null && impressionNotifierRef.get() == impressionNotifier) {
                    impressionListener.onImpressed(impressionIndex);
                }
            }
        };
        // The reference is stored right after the listener is set, and the guard reads it at call
        // time, so the first callback already passes the check.
        impressionNotifier.setImpressionListener(sectionListener);
        impressionNotifierRef = new WeakReference<>(impressionNotifier);

        if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.INFO)) {
            final List<LauncherCard> children = sectionCard.getItems();
            FireLog.i(TAG, String.format(Locale.US,
                    "LAUNCHER-14704: onChildAttachedToWindow(view=%s, card={id=%s, producer=%s, createdAt=%d, children=%d}, impressionIndex=%d)",
                    v, sectionCard.getCardId(), sectionCard.getProducerId(),
                    toMillis(sectionCard.getCreateTime()), children.size(),
                    impressionNotifier.getImpressionIndex()));
            FireLog.i(TAG, "LAUNCHER-14704: Posting impression");
        }

        // Attempt to post so that we can get the accurate position within a shoveler
        v.post(new Runnable() {
            @Override
            public void run() {
                final int impressionIndex = impressionNotifier.getImpressionIndex();
                if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "LAUNCHER-14704: Running posted impression, new index is " + impressionIndex);
                }
                // The deferred read goes through sectionListener rather than the shared listener,
                // so if another section attached before this runnable ran, the stale index is
                // discarded.
                sectionListener.onImpressed(impressionIndex);
            }
        });
    }

    private long toMillis(final Date date) {
        // A missing create time logs as 0 rather than failing the debug log line.
        return date == null ? 0 : date.getTime();
    }

    @Override
    protected void addImpression(final LauncherCard card, final int position) {
        // Cards whose id is exactly "HERO_SHOVELER" never reach the base handler; every other card
        // is forwarded unchanged.
        if(card.getCardId().equals("HERO_SHOVELER") ) {
            return;
        }
        super.addImpression(card, position);
    }
}
