/*
 * Drives the producer-facing messenger of `LocalProviderService` and checks the result through the
 * consumer binder of `CardDeviceAgent`, which reads the cards stored by the card provider. `setUp`
 * resets the bootstrap state, installs the provider with default-only settings and binds both
 * services with their action intents. Each test sends `Message`s that carry a producer id and
 * either cards or card ids. The service stores them on its own thread, so `assertAgentCards` polls
 * `getCards` until the sorted card ids match or 5 seconds pass.
 */
package com.amazon.firecard.deviceagent.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.consumer.contract.CardAgentService;
import com.amazon.firecard.deviceagent.CardDeviceAgent;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;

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

/** LocalProviderService takes push, remove and replace messages; CardDeviceAgent answers getCards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalProviderServiceTest {
    private Application app;
    private Messenger messenger;
    private CardAgentService agent;

    @Before
    public void setUp() throws Exception {
        // The component holder and the private static bootstrap flag live for the whole process
        // and are reset so that each test bootstraps again.
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
        // Registers the app's package for the test's uid, so messages sent as that uid are
        // attributed to the app's package.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // The provider must exist with remote settings set before the services write or read
        // cards.
        Robolectric.setupContentProvider(CardProvider.class, "com.amazon.firecard.deviceagent.provider")
                .setRemoteSettings(new DefaultOnlyRemoteSettings());
        // Binding with the PRODUCER_BIND action yields the binder that the `Messenger` below
        // wraps, so `send` delivers into the service.
        final IBinder producerBinder = Robolectric.buildService(LocalProviderService.class).create().get()
                .onBind(new Intent("com.amazon.firecard.action.PRODUCER_BIND"));
        messenger = new Messenger(producerBinder);
        // Binding with the CONSUMER_BIND action yields the AIDL binder; `asInterface` turns it
        // into the `CardAgentService` the tests query.
        agent = CardAgentService.Stub.asInterface(Robolectric.buildService(CardDeviceAgent.class).create().get()
                .onBind(new Intent("com.amazon.firecard.action.CONSUMER_BIND")));
    }

    @Test
    public void pushRemoveAndReplaceMessages_changeTheCardsTheAgentServes() throws Exception {
        final String pid = app.getPackageName();
        // Message 819 adds p1 and p2 for the app's producer.
        send(cardsMessage(819, pid, card(pid, "p1"), card(pid, "p2")));
        assertAgentCards(Arrays.asList("p1", "p2"));

        // Message 1092 carries only the card ids under CARD_IDS and removes p1, leaving p2.
        final Message remove = message(1092, pid);
        remove.getData().putStringArray("com.amazon.firecard.key.CARD_IDS", new String[] {"p1"});
        send(remove);
        assertAgentCards(Collections.singletonList("p2"));

        // Message 1365 leaves only r1, so p2 is dropped even though the message does not name it.
        send(cardsMessage(1365, pid, card(pid, "r1")));
        assertAgentCards(Collections.singletonList("r1"));
    }

    @Test
    public void cardsOfAProducerTheCallerDoesNotOwn_areIgnored() throws Exception {
        // Registers uid myUid + 1 as com.example.producer. `setCallingUid` then makes the service
        // see that uid as the sender.
        final int otherUid = Process.myUid() + 1;
        shadowOf(app.getPackageManager()).setNameForUid(otherUid, "com.example.producer");
        shadowOf(app.getPackageManager()).setPackagesForUid(otherUid, "com.example.producer");
        ShadowBinder.setCallingUid(otherUid);
        try {
            // Names a producer the calling uid does not own, so no card is stored.
            send(cardsMessage(819, "com.example.victim", card("com.example.victim", "x")));
            // Names the caller's own producer but carries a card of another producer, and this
            // card is also not stored.
            send(cardsMessage(819, "com.example.producer", card("com.example.victim", "y")));
            // Both the producer id and the card's producer match the caller, so only "own" is
            // served.
            send(cardsMessage(819, "com.example.producer", card("com.example.producer", "own")));
            assertAgentCards(Collections.singletonList("own"));
        } finally {
            // Runs even if an assertion fails, so the faked calling uid does not leak into later
            // tests.
            ShadowBinder.reset();
        }
    }

    private void send(final Message message) throws Exception {
        messenger.send(message);
    }

    /** The service writes on its own worker thread, so the agent is polled until it serves the expected cards. */
    private void assertAgentCards(final List<String> expected) throws Exception {
        final long deadline = System.currentTimeMillis() + 5000;
        List<String> actual = agentCardIds();
        // Polls every 50 ms until the lists match or 5 seconds pass. The final `assertEquals` then
        // reports the last list read.
        while (!expected.equals(actual) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            actual = agentCardIds();
        }
        assertEquals(expected, actual);
    }

    private List<String> agentCardIds() throws Exception {
        final List<String> ids = new ArrayList<>();
        for (CardTransport transport : agent.getCards("TARGET")) {
            ids.add(transport.getCard().getCardId());
        }
        // Sorted so the comparison does not depend on the order the agent returns cards in. The
        // expected lists are already sorted.
        Collections.sort(ids);
        return ids;
    }

    private static Message message(final int what, final String producerId) {
        // `getData` creates the bundle when the message has none, so the producer id can be put
        // straight into it.
        final Message message = Message.obtain();
        message.what = what;
        final Bundle data = message.getData();
        data.putString("com.amazon.firecard.key.PRODUCER_ID", producerId);
        return message;
    }

    private static Message cardsMessage(final int what, final String producerId, final Card... cards) {
        final Message message = message(what, producerId);
        final ArrayList<CardTransport> transport = new ArrayList<>();
        for (Card card : cards) {
            transport.add(new CardTransport(card));
        }
        // Each card is wrapped in a `CardTransport` and the list is stored as parcelables under
        // the CARDS key.
        message.getData().putParcelableArrayList("com.amazon.firecard.key.CARDS", transport);
        return message;
    }

    private static Card card(final String producerId, final String cardId) throws Exception {
        // Card id and producer vary per call; target, payload and the last argument (1) are fixed.
        return new Card.Builder(producerId, cardId, "TARGET", "{}".getBytes("UTF-8"), 1).build();
    }
}
