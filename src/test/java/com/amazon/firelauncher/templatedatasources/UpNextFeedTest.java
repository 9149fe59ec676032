/*
 * Two tests on the Up Next sources, each on an application with the card agent in place and its
 * own consumer client. The first pushes four explore cards, including a paused ad for slot 0 and
 * an ad for slot 1, and builds an UpNextDataSourcesManager over the access object. It checks ad
 * placement, the reporting that moves to the card standing in the paused ad's slot, and a refresh
 * broadcast to the launcher's producer. The second pushes two continue cards sharing an ASIN and
 * checks that a deduping filter refuses an explore card with that ASIN, still after one continue
 * card is deleted.
 */
package com.amazon.firelauncher.templatedatasources;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.adItem;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.card;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firelauncher.CardDataSourceProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.channels.DefaultCardComparator;
import com.amazon.firelauncher.channels.filters.PrioritizedCompositeDataSourceDedupingFilter;
import com.amazon.firelauncher.itemsuppression.AdPauseManager;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firelauncher.utils.CardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Up Next feed. Ads take their slots among the explore cards (a paused ad is left out and
 * hands its slot's reporting to the card there), and an empty Up Next asks the launcher's card
 * producer to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class UpNextFeedTest {

    private LauncherApp app;
    private com.amazon.firecard.consumer.CardConsumerClient client;

    @Before
    public void setUp() throws Exception {
        // The card agent is started first, because the client binds to this application.
        app = LauncherTestCards.startCardAgent();
        client = LauncherTestCards.consumerClient(app);
        // The manager's shared sources live for the process; each test builds them on its own app.
        for (String name : Arrays.asList("continueDataSource", "exploreDataSource", "trendingDataSource")) {
            // Clearing the three shared sources makes the manager build new ones bound to this
            // test's application and client.
            LauncherTestCards.setStatic(UpNextDataSourcesManager.class, name, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        client.tearDown();
        LauncherTestCards.tearDown();
    }

    /** The way the launcher's state hands the manager its per-target sources. */
    private final LauncherState.DataSourceAccess access = new LauncherState.DataSourceAccess() {
        // Every source is built over the test's client, with a card factory the manager picks for
        // the target and that receives this access object in turn.
        @Override
        public DataSource<LauncherCard> getDataSource(final String targetId,
                final java.util.Comparator<LauncherCard> comparator, final int limitSize) {
            return CardDataSourceProvider.getDataSource(targetId, comparator, limitSize,
                    client,
                    UpNextDataSourcesManager.getCardFactory(targetId, this, MetricReporterProvider.getMetricReporter(app)),
                    app);
        }
    };

    @Test
    public void adsTakeTheirSlotsAndAnEmptyFeedAsksTheProducerToRefresh() throws Exception {
        final CardProducerClient producer = CardProducerClient.create(app);
        final String pid = producer.getProducerId();
        // Ads with this content type are left out of the feed.
        AdPauseManager.getInstance(app).pause("paused-content");
        final Map<String, Object> slot0 = new HashMap<>();
        slot0.put("AD_EXPIRY", Long.MAX_VALUE);
        // Slot index 0 with the paused content type: this ad is dropped, and its slot reporting
        // moves to the card there.
        slot0.put("AD_SLOT_INDEX", 0);
        slot0.put("CONTENT_TYPE", "paused-content");
        final Map<String, Object> slot1 = new HashMap<>();
        slot1.put("AD_EXPIRY", Long.MAX_VALUE);
        // Slot index 1 places this ad second among the explore cards.
        slot1.put("AD_SLOT_INDEX", 1);
        producer.push(Arrays.asList(
                card(pid, "e1", Targets.UP_NEXT_EXPLORE, 1, null, item("e1")),
                card(pid, "e2", Targets.UP_NEXT_EXPLORE, 2, null, item("e2")),
                card(pid, "paused-ad", Targets.UP_NEXT_EXPLORE, 3, slot0, adItem("p")),
                card(pid, "ad", Targets.UP_NEXT_EXPLORE, 4, slot1, adItem("a"))));
        // The launcher's own producer is known to the card agent, with nothing for Up Next.
        final String launcherProducer = "com.amazon.firelauncher.launchercardproducer";
        // The FOR_YOU card makes the launcher producer known to the agent while it has no Up Next
        // cards.
        CardProducerClient.create(app, launcherProducer).push(Collections.singletonList(
                card(launcherProducer, "other", "FOR_YOU", 1, null, item("o"))));
        Thread.sleep(200); // the pause is written on the item-suppression thread

        final UpNextDataSourcesManager manager = new UpNextDataSourcesManager(app, access);
        // The manager's explore source is read after the first refresh has been started.
        manager.triggerFirstRefresh();
        final DataSource<LauncherCard> explore = manager.getExploreDataSource();
        // Four cards were pushed and the paused ad is dropped, leaving three.
        LauncherTestCards.idleUntil(() -> explore.getCount() == 3);

        final List<String> ids = new ArrayList<>();
        for (LauncherCard card : explore.getItems()) {
            ids.add(card.getCardId());
        }
        // e1 and e2 keep rank order, and the slot-1 ad sits between them at index 1.
        assertEquals(Arrays.asList("e1", "ad", "e2"), ids);
        // The paused ad's slot is reported on the card that stands there instead.
        assertEquals("slot-p", CardUtils.getMetricReportingInfo(explore.getItem(0)).getSlotName());
        assertTrue(CardUtils.getMetricReportingInfo(explore.getItem(0)).isUnserved());

        // The broadcasts are read only after the Up Next source is initialized.
        LauncherTestCards.idleUntil(() -> manager.getUpNextDataSource().isInitialized());
        boolean refreshAsked = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The flag accumulates over all broadcasts, so any one refresh intent for the launcher
            // producer sets it.
            refreshAsked |= "com.amazon.firecard.action.REFRESH_CARDS".equals(intent.getAction())
                    && launcherProducer.equals(intent.getStringExtra("com.amazon.firecard.key.PRODUCER_ID"));
        }
        assertTrue("the launcher producer was not asked to refresh", refreshAsked);
    }

    @Test
    public void anAsinSharedByTwoContinueCardsIsDedupedUntilBothAreGone() throws Exception {
        final String launcherProducer = "com.amazon.firelauncher.launchercardproducer";
        final CardProducerClient producer = CardProducerClient.create(app, launcherProducer);
        final Map<String, Object> shared = new HashMap<>();
        // Both continue cards carry the same ASIN, and the explore card below carries it too.
        shared.put("ASINS", "B00SHARED");
        producer.push(Arrays.asList(
                card(launcherProducer, "c1", Targets.CONTINUE_CONTENT, 1, shared, item("c1")),
                card(launcherProducer, "c2", Targets.CONTINUE_CONTENT, 2, shared, item("c2"))));
        // A limit of -1 is passed, and the test expects both continue cards in the source.
        final DataSource<LauncherCard> continueCards = access.getDataSource(Targets.CONTINUE_CONTENT,
                DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1);
        // The filter is built over the continue source, so its verdicts follow what that source
        // holds.
        final PrioritizedCompositeDataSourceDedupingFilter filter =
                new PrioritizedCompositeDataSourceDedupingFilter(Targets.CONTINUE_CONTENT, continueCards);
        continueCards.refreshItems();
        LauncherTestCards.idleUntil(() -> continueCards.getCount() == 2);
        final LauncherCard explore = SimpleLauncherCard.create(
                card(launcherProducer, "e1", Targets.UP_NEXT_EXPLORE, 1, shared, item("e1")),
                MetricReporterProvider.getMetricReporter(app));
        // The explore card shares an ASIN with the continue cards, so it is refused.
        assertFalse(filter.shouldAllow(explore));

        // One of the two continue cards goes; the other still holds the ASIN.
        producer.delete(Collections.singletonList("c1"));
        LauncherTestCards.idleUntil(() -> continueCards.getCount() == 1);
        // c2 still holds the ASIN, so the explore card stays refused.
        assertFalse(filter.shouldAllow(explore));
    }
}
