/*
 * Two tests over the launcher's card pipeline, each on an application with the card agent in place
 * and its own consumer client. The first pushes seven cards as a producer, with one item
 * suppressed, an ad content type paused and recommendations turned off. It then reads a FOR_YOU
 * data source limited to 4 and checks card order, item removal and the unserved ad. The second
 * nests two cards in an aggregate card and runs it through the first processor of the
 * item-suppression flow, checking that the suppressed item is left out.
 */
package com.amazon.firelauncher.templatedatasources;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.adItem;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.card;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firelauncher.CardDataSourceProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.channels.filters.SharedPrefRecommendationFilteringStrategy;
import com.amazon.firelauncher.itemsuppression.AdPauseManager;
import com.amazon.firelauncher.itemsuppression.SQLiteItemSuppressionTracker;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.target.data.repository.CardProcessor;
import com.amazon.firelauncher.target.data.repository.DaliItemSuppressionCardProcessorProvider;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Cards a producer gives the card agent become the launcher cards of a target, sorted,
 * limited and filtered; a paused ad is marked unserved and suppressed items are left out, also
 * from the nested cards of a For You tab's aggregate card.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceCardFeedTest {

    private LauncherApp app;
    private com.amazon.firecard.consumer.CardConsumerClient client;

    /**
     * The card agent must be started before the client is made, because the client binds to that
     * application.
     */
    @Before
    public void setUp() throws Exception {
        app = LauncherTestCards.startCardAgent();
        client = LauncherTestCards.consumerClient(app);
    }

    @After
    public void tearDown() throws Exception {
        // The client is torn down before the static reset, so the next test's application
        // configures the cloud client afresh.
        client.tearDown();
        LauncherTestCards.tearDown();
    }

    @Test
    public void producerCardsBecomeSortedLimitedFilteredLauncherCards() throws Exception {
        final CardProducerClient producer = CardProducerClient.create(app);
        final String pid = producer.getProducerId();
        // With recommendations off, the recommendation filter set below drops the "rec" card,
        // which at rank 0 would otherwise lead the list.
        LauncherPreferenceManager.getRestorableSharedPreferences(app).edit()
                .putBoolean("pref_recommendations", false).commit();
        final SQLiteItemSuppressionTracker tracker = (SQLiteItemSuppressionTracker) LauncherState.getItemSuppressionTracker();
        // Suppresses item i2b of card "second" from this producer, leaving i2a.
        tracker.addSuppression("second", pid, "i2b");
        AdPauseManager.getInstance(app).pause("ad-content");
        // Waits up to 5000 ms for the tracker's background write, so the suppression is stored
        // before the cards are read.
        assertTrue(tracker.waitForBgWorkComplete(5000));

        final Map<String, Object> rec = new HashMap<>();
        rec.put("IS_RECOMMENDATION_CARD", true);
        final Map<String, Object> ad = new HashMap<>();
        // A maximum expiry keeps the ad from expiring during the test.
        ad.put("AD_EXPIRY", Long.MAX_VALUE);
        // The content type matches the paused one, so the ad is marked rather than shown as
        // served.
        ad.put("CONTENT_TYPE", "ad-content");
        // The pushed order differs from rank order so that sorting is tested; "elsewhere" targets
        // LIBRARY and never reaches the FOR_YOU feed.
        producer.push(Arrays.asList(
                card(pid, "third", "FOR_YOU", 3, null, item("i3")),
                card(pid, "first", "FOR_YOU", 1, null, item("i1")),
                card(pid, "fourth", "FOR_YOU", 5, null, item("i4")),
                card(pid, "second", "FOR_YOU", 2, null, item("i2a"), item("i2b")),
                card(pid, "rec", "FOR_YOU", 0, rec, item("r")),
                card(pid, "ad", "FOR_YOU", 4, ad, adItem("a")),
                card(pid, "elsewhere", "LIBRARY", 0, null, item("l"))));
        Thread.sleep(200); // the pause is written on the item-suppression thread

        // The limit of 4 applies after filtering: with rec gone, the ranks are first 1, second 2,
        // third 3, ad 4 and fourth 5, so fourth falls off.
        final DataSource<LauncherCard> feed = CardDataSourceProvider.getDataSource("FOR_YOU",
                ContentChannels.FOR_YOU.getComparator(), 4, client,
                LauncherState.getLauncherCardFactory(), app);
        // The page's recommendation rule (the other page rules are CardFilterRulesTest's).
        feed.setFilters(new SharedPrefRecommendationFilteringStrategy().getCardFilters(app));
        feed.refreshItems();
        // The agent answers on its own threads, so the main looper is idled until the feed is
        // initialized and has items.
        LauncherTestCards.idleUntil(() -> feed.isInitialized() && feed.getCount() > 0);

        final List<String> ids = new ArrayList<>();
        for (LauncherCard card : feed.getItems()) {
            ids.add(card.getCardId());
        }
        assertEquals(Arrays.asList("first", "second", "third", "ad"), ids);
        // Card "second" was pushed with two items, and after i2b's suppression one is left.
        assertEquals(1, feed.getItem(1).getFirstTemplate().getItemCount());
        assertEquals("i2a", feed.getItem(1).getFirstTemplate().getImages().get(0).getId());
        // The paused ad stays at index 3 but is reported unserved, with USER_PAUSED as its reason.
        assertTrue(CardUtils.getMetricReportingInfo(feed.getItem(3)).isUnserved());
        assertEquals(UnservedAdSource.ReasonCode.USER_PAUSED.toString(), CardUtils.getMetricReportingInfo(feed.getItem(3)).getReasonUnserved());
    }

    @Test
    public void forYouTabAggregateCardLeavesOutSuppressedItemsOfItsNestedCards() throws Exception {
        final SQLiteItemSuppressionTracker tracker = (SQLiteItemSuppressionTracker) LauncherState.getItemSuppressionTracker();
        // The producer id "producer" matches the cards built below, so the suppression applies to
        // the nested card "second".
        tracker.addSuppression("second", "producer", "i2b");
        assertTrue(tracker.waitForBgWorkComplete(5000));
        final MetricReporter reporter = MetricReporterProvider.getMetricReporter(app);
        // The row card wraps "row"; the static data source holds the nested cards whose items are
        // checked.
        final AggregateLauncherCard aggregate = SimpleAggregateLauncherCard.create(
                SimpleLauncherItemCard.create(SimpleLauncherCard.create(card("producer", "row", "FOR_YOU", 0, null, item("r")), reporter)),
                new StaticDataSource(new ArrayList<>(Arrays.asList(
                        SimpleLauncherCard.create(card("producer", "first", "FOR_YOU", 1, null, item("i1")), reporter),
                        SimpleLauncherCard.create(card("producer", "second", "FOR_YOU", 2, null, item("i2a"), item("i2b")), reporter)))));

        // runBlocking waits for the first processor the flow emits, which is the one used below.
        final CardProcessor processor = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> FlowKt.first(new DaliItemSuppressionCardProcessorProvider(reporter, tracker).flow(), c));
        final List<String> shown = new ArrayList<>();
        for (ImageItem image : processor.processCard(aggregate).getFirstTemplate().getImages()) {
            shown.add(image.getId());
        }
        // The expected images come from the nested cards: i1, then i2a with i2b left out; the
        // row's "r" is not among them.
        assertEquals(Arrays.asList("i1", "i2a"), shown);
    }
}
