/*
 * Robolectric tests of the card path from a producer app through CardProducerClient into
 * CardProvider and out to a CardConsumerClient, and of ProducerActionService's routing of messages
 * by profile. setUp first clears the CDA's static bootstrap state, maps the test's uid to its own
 * package, registers CardProvider under its authority with default-only remote settings, then
 * creates the consumer. Stored cards are read through cardIds, which waits on a latch for the
 * consumer's asynchronous answer. tearDown tears down the consumer and resets the shadow binder,
 * whose calling uid one test changes.
 */
package com.amazon.firecard.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.ConsumerEventListener;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A producer writes cards through CardProducerClient into CardProvider and a consumer reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardProducerClientTest {
    private Application app;
    private CardConsumerClient consumer;

    @Before
    public void setUp() throws Exception {
        // Runs before CardProvider is set up, so no component or bootstrapped flag left by an
        // earlier test in this process carries over.
        resetCda();
        app = RuntimeEnvironment.getApplication();
        // Both the name and the package list for the test's uid resolve to this app, so a lookup
        // of the caller's package by uid finds it.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Robolectric.setupContentProvider(CardProvider.class, "com.amazon.firecard.deviceagent.provider")
                .setRemoteSettings(new DefaultOnlyRemoteSettings());
        consumer = CardConsumerClient.createClient(app, true);
    }

    @After
    public void tearDown() {
        consumer.tearDown();
        ShadowBinder.reset();
    }

    @Test
    public void pushReplaceAndDelete_reachConsumerPerTargetAndNotifyIt() throws Exception {
        final CardProducerClient producer = CardProducerClient.create(app);
        final String pid = producer.getProducerId();
        // A copy-on-write list, because the listener may be called on a thread other than the one
        // that reads the list.
        final List<String> added = new CopyOnWriteArrayList<>();
        // A count of one: the first onAdded for TARGET_A releases the await; later calls leave the
        // count at zero.
        final CountDownLatch addedLatch = new CountDownLatch(1);
        consumer.addEventListener("TARGET_A", new ConsumerEventListener() {
            @Override
            public void onAdded(final List<Card> cards, final Long batchId, final boolean isLastEvent) {
                for (Card card : cards) {
                    added.add(card.getCardId());
                }
                addedLatch.countDown();
            }
        });

        // One push carries cards for two targets; each target's query returns only its own card.
        producer.push(Arrays.asList(card(pid, "a1", "TARGET_A"), card(pid, "b1", "TARGET_B")));
        assertEquals(Collections.singletonList("a1"), cardIds("TARGET_A"));
        assertEquals(Collections.singletonList("b1"), cardIds("TARGET_B"));
        assertTrue(addedLatch.await(5, TimeUnit.SECONDS));
        assertTrue(added.contains("a1"));

        // After replaceAll with just a TARGET_A card, TARGET_B is empty too, so replacement covers
        // all of this producer's cards, not only the targets named in the new list.
        producer.replaceAll(Collections.singletonList(card(pid, "a2", "TARGET_A")));
        assertEquals(Collections.singletonList("a2"), cardIds("TARGET_A"));
        assertEquals(Collections.emptyList(), cardIds("TARGET_B"));

        // Deletion is by card id alone, with no target given.
        producer.delete(Collections.singletonList("a2"));
        assertEquals(Collections.emptyList(), cardIds("TARGET_A"));
    }

    @Test
    public void cardOfAPackageThatDoesNotOwnItsProducerId_isRefused() throws Exception {
        // A uid one above the test's own, named and owned by a different package.
        final int otherUid = Process.myUid() + 1;
        shadowOf(app.getPackageManager()).setNameForUid(otherUid, "com.example.producer");
        shadowOf(app.getPackageManager()).setPackagesForUid(otherUid, "com.example.producer");
        // Every binder call now appears to come from otherUid, so the producer created next acts
        // as com.example.producer.
        ShadowBinder.setCallingUid(otherUid);
        final CardProducerClient producer = CardProducerClient.create(app);

        // Accepted: the card's producer id matches the calling package; the next push names
        // another package's id and must throw CardProducerClientException.
        producer.push(Collections.singletonList(card("com.example.producer", "own", "TARGET_A")));
        try {
            producer.push(Collections.singletonList(card("com.example.victim", "foreign", "TARGET_A")));
            fail("card of a foreign producer accepted");
        } catch (CardProducerClientException expected) {
            // refused by the CDA
        }
        // Reset before reading, so the consumer's query is made as the test's own uid rather than
        // otherUid.
        ShadowBinder.reset();
        assertEquals(Collections.singletonList("own"), cardIds("TARGET_A"));
    }

    @Test
    public void actionServiceMessage_goesToTheCdaOfTheProfileItNames() throws Exception {
        final List<Integer> received = new ArrayList<>();
        // Records each message's what value on the main looper; it takes the place of the CDA
        // service binder below.
        final Messenger cda = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                received.add(msg.what);
            }
        });
        // Bind calls connect at once and the named LocalProviderService component returns cda's
        // binder.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.amazon.firelauncher",
                "com.amazon.firecard.deviceagent.service.LocalProviderService"), cda.getBinder());
        final ProducerActionService service = Robolectric.buildService(ProducerActionService.class).create().get();

        // what 1 names this profile and what 2 names the next profile id; only 1 is expected to
        // arrive, so a message naming another profile never reaches this binder.
        service.onHandleIntent(new Intent().putExtra(ProducerActionService.EXTRA_MESSAGE, Message.obtain(null, 1))
                .putExtra(ProducerActionService.EXTRA_PROFILE_ID, MultipleProfileHelper.myProfileId()));
        service.onHandleIntent(new Intent().putExtra(ProducerActionService.EXTRA_MESSAGE, Message.obtain(null, 2))
                .putExtra(ProducerActionService.EXTRA_PROFILE_ID, MultipleProfileHelper.myProfileId() + 1));
        // Runs the main looper's queued messages, so the handler has processed whatever was sent
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(1), received);
    }

    /**
     * Waits up to five seconds for the consumer's answer and fails with the target's name if none
     * comes; ids are sorted so the provider's return order does not matter.
     */
    private List<String> cardIds(final String target) throws Exception {
        final List<String> ids = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        consumer.getCards(target, cards -> {
            for (Card card : cards) {
                ids.add(card.getCardId());
            }
            done.countDown();
        });
        assertTrue("no answer for " + target, done.await(5, TimeUnit.SECONDS));
        Collections.sort(ids);
        return ids;
    }

    static Card card(final String producerId, final String cardId, final String target) throws Exception {
        return new Card.Builder(producerId, cardId, target, "{}".getBytes("UTF-8"), 1).build();
    }

    /**
     * Clears CdaAppComponentHolder and sets the private static bootstrapped field of
     * CdaAndroidBootstrap back to false by reflection.
     */
    static void resetCda() throws Exception {
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
    }
}
