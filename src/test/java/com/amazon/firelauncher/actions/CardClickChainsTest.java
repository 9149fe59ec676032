package com.amazon.firelauncher.actions;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.CloudProducerEventAction;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.deviceclient.CloudCardEventService;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.deviceclient.consumers.CardConsumerState;
import com.amazon.firecard.deviceclient.events.FireCardServiceEventSender;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template6;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherExtras;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.adapter.CacheableCardList;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.consumercontextv2.ConsumerContextTest;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;
import com.amazon.firelauncher.magazine.LaunchAnimation.NullLaunchAnimationDelegate;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.view.ScrimRemover;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A tapped card action goes down the click chain to the executor that handles it. On the
 * For You page (CardActionExecutorFactory) an intent action starts its activity stamped with the
 * page's target and the tap time, and a cloud producer event is queued for the cloud card event
 * service; on a For You cloud tab (DaliForYouActionExecutorFactory) the event is sent to the cloud
 * card service and an intent action carries the tab's target.
 */
@RunWith(RobolectricTestRunner.class)
public class CardClickChainsTest {
    /**
     * The account that the cloud-tab test signs in, and under which its customer attributes and
     * access token are stored.
     */
    private static final String ACCOUNT = "amzn1.account.clicks";
    /**
     * The only producer that like() addresses; the cloud test expects it as the first destination
     * of the received event.
     */
    private static final String PRODUCER = "com.example.cloudproducer";

    private LauncherApp app;

    /**
     * The setter ignores its argument and the getter always returns the null delegate, so a tap
     * launches without any animation delegate.
     */
    private final LaunchAnimationDelegator noAnimation = new LaunchAnimationDelegator() {
        @Override
        public void setLaunchAnimationDelegate(final LaunchAnimationDelegate launchAnimationDelegate) {
        }

        @Override
        public LaunchAnimationDelegate getLaunchAnimationDelegate() {
            return NullLaunchAnimationDelegate.INSTANCE;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = LauncherTestCards.startCardAgent();
        LauncherTestCards.setStatic(FireCardServiceEventSender.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        MapStandIn.clear();
        ProducerTestSupport.releaseApplication();
    }

    /** Taps an item whose primary action is the given one, as a card view binds it. */
    private void tap(final ActionExecutor executor, final Action action) throws Exception {
        // The item carries the given action as its primary action, and the template wraps that
        // item, because bindClickListener takes the template and the item together with the
        // action.
        final ImageItem item = new ImageItem.Builder("https://img/i.png", "https://img/s.png", "Item")
                .withId("item").withPrimaryAction(action).build();
        final Template template = new Template6.Builder().withItem(item).build();
        final View view = new View(app);
        ActionExecutor.bindClickListener(view, executor, action, template, item);
        // The click goes through the same listener a bound card view would have, so the executor
        // receives the action, template and item exactly as the binding passed them.
        view.performClick();
    }

    private static AndroidIntentAction open(final String intentAction) throws Exception {
        return new AndroidIntentAction.Builder(intentAction, AndroidIntentAction.LaunchMode.ACTIVITY, "Open").build();
    }

    private static CloudProducerEventAction like() throws Exception {
        return new CloudProducerEventAction.Builder(Collections.singletonList(PRODUCER), "application/json",
                "{\"liked\":true}", "Like").build();
    }

    private Intent startedActivity() throws Exception {
        // The activity may be started after the click returns, so the test polls until one
        // appears; peeking does not consume it, which leaves it for getNextStartedActivity to
        // return.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void forYouPageStartsIntentsAndQueuesProducerEvents() throws Exception {
        // The target id "FOR_YOU" is passed separately from the channel, and the data source is
        // looked up in LauncherState by the channel's own target id.
        final ActionExecutor executor = new CardActionExecutorFactory(app, "FOR_YOU", ContentChannels.FOR_YOU,
                LauncherState.getChannelDataSources().get(ContentChannels.FOR_YOU.getTargetId()), new ScrimRemover(),
                noAnimation).createActionExecutor();

        tap(executor, open("com.example.WATCH"));
        final Intent started = startedActivity();
        assertEquals("com.example.WATCH", started.getAction());
        // The targetId extra equals the string given to the factory, here "FOR_YOU", and not a
        // value read from the channel.
        assertEquals("FOR_YOU", started.getStringExtra("targetId"));
        assertTrue(started.hasExtra(LauncherExtras.ACTION_START_TIME));

        // The job count is read before the like tap, so the step from 0 to 1 comes from that tap
        // alone and not from the earlier intent tap.
        assertEquals(0, ProducerTestSupport.pendingJobs(app, CloudCardEventService.class).size());
        tap(executor, like());
        assertEquals(1, ProducerTestSupport.pendingJobs(app, CloudCardEventService.class).size());
    }

    @Test
    public void forYouCloudTabSendsProducerEventsToTheCloudAndStartsIntents() throws Exception {
        // try-with-resources closes the local server even when an assertion inside the block
        // fails.
        try (LocalConsumerApiServer server = new LocalConsumerApiServer()) {
            // Consumer API requests go to the local server's endpoint and SIS requests go to the
            // loopback host; tearDown clears both properties.
            System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
            System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
            // The country and marketplace attributes and an access token keyed by this app's
            // package are stored for ACCOUNT before sign-in, so the app reads them once the
            // account is signed in.
            MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
            MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
            MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "Atna|token");
            LauncherTestCards.signIn(app, ACCOUNT);
            // After the repository is reset, the test waits for the Registered consumer state, so
            // the like is sent only once the device is registered as a card consumer.
            ConsumerContextTest.resetRepository(app);
            idleUntil(() -> LauncherState.getDefaultContextRepository().getCardConsumerState()
                    instanceof CardConsumerState.Registered);

            // The cloud-tab factory gets an empty card list and the target id "FOR_YOU_ALL", which
            // the later intent tap is expected to carry.
            final ActionExecutor executor = new DaliForYouActionExecutorFactory(app, "FOR_YOU_ALL",
                    new CacheableCardList(Collections.<LauncherCard>emptyList()), new ScrimRemover(), noAnimation)
                    .createActionExecutor();

            tap(executor, like());
            // The event is read only after the server has recorded at least one, and it must name
            // PRODUCER as its first destination and carry the like's JSON unchanged as its payload
            // content.
            idleUntil(() -> !server.events().isEmpty());
            final JsonNode event = server.events().get(0);
            assertEquals(PRODUCER, event.path("destination").get(0).asText());
            assertEquals("{\"liked\":true}", event.path("payload").path("content").asText());

            // The same executor then handles an intent action, whose started activity carries the
            // tab's target id instead of the page's.
            tap(executor, open("com.example.READ"));
            final Intent started = startedActivity();
            assertEquals("com.example.READ", started.getAction());
            assertEquals("FOR_YOU_ALL", started.getStringExtra("targetId"));
        }
    }
}
