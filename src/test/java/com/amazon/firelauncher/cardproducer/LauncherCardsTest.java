/*
 * Checks that a refresh broadcast naming the launcher's producer makes its receiver queue work for
 * LauncherProducerService, and that running that work leaves the offline-message and parent cards
 * in the card agent. setUp boots a fresh card agent for the test's application, and tearDown frees
 * the per-process client configuration and work enqueuers for the next test.
 */
package com.amazon.firelauncher.cardproducer;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The launcher producer posts its own cards into the card agent when it is asked to refresh. */
@RunWith(RobolectricTestRunner.class)
public class LauncherCardsTest {
    /**
     * Used both to address the refresh and to read back the cards that producer holds.
     */
    private static final String PRODUCER = "com.amazon.firelauncher.launchercardproducer";
    /**
     * runQueuedWork fails unless a job for LauncherProducerService is pending under exactly this
     * id, 5 << 16 = 327680.
     */
    private static final int LAUNCHER_PRODUCER_JOB = (5 << 16);

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProducerTestSupport.resetCardAgent();
    }

    @After
    public void tearDown() throws Exception {
        ProducerTestSupport.releaseApplication();
    }

    @Test
    public void refreshPostsTheOfflineMessagesAndTheParentCards() throws Exception {
        final Intent refresh = new Intent("com.amazon.firecard.action.REFRESH_CARDS")
                .putExtra("com.amazon.firecard.key.PRODUCER_ID", PRODUCER);
        // broadcast idles the main looper, so the receiver has already enqueued its job by the
        // next line.
        broadcast(app, refresh);
        // The pending job is cancelled and the same refresh intent is handed to the service's
        // onHandleWork.
        runQueuedWork(app, LauncherProducerService.class, LAUNCHER_PRODUCER_JOB, refresh);

        final List<String> cards = cardIds(app, PRODUCER);
        // Only membership is checked: extra cards, or a different rank order, still pass.
        for (String expected : Arrays.asList("OFFLINE_MESSAGE_FOR_YOU", "OFFLINE_MESSAGE_BOOKS", "CONTINUE", "UP_NEXT_CONTINUE", "UP_NEXT_EXPLORE", "UP_NEXT_TRENDING")) {
            assertTrue(expected + " in " + cards, cards.contains(expected));
        }
    }
}
