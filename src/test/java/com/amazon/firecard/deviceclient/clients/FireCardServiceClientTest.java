/*
 * Runs the device's cloud card client in Robolectric against a LocalConsumerApiServer. setUp
 * points ConsumerApiRequestFactory at that server through a system property, sets a test account
 * on MapStandIn, adds a system shared library name to the shadow package manager and initializes
 * FireCardServiceClientConfiguration for target HOME. The test seeds two HOME cards, asks
 * ConsumerApiClient for them, then sends one event through DefaultFireCardServiceClient's suspend
 * sendEvents. tearDown undoes each of these steps, clearing the static configuration by
 * reflection, so the next test in the process starts unconfigured. App answers the ArcusCache
 * service lookup with no app configs.
 */
package com.amazon.firecard.deviceclient.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amazon.firecard.Card;
import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.consumerapi.model.v1.Event;
import com.amazon.firecard.consumerapi.model.v1.SendEventsInput;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.SimpleRemoteSettings;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The launcher's cloud client refreshes a target and sends events to the cloud card service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FireCardServiceClientTest.App.class)
public class FireCardServiceClientTest {

    /** Serves the remote settings the way the launcher's application does. */
    public static final class App extends Application {
        /**
         * One settings object built from the builder's defaults, handed back for every ArcusConfig
         * that is asked about.
         */
        private final RemoteSettingsAccess settings = new SimpleRemoteSettings.Builder().build();

        @Override
        public Object getSystemService(final String name) {
            // Only the ArcusCache service name gets the anonymous cache; any other name falls
            // through to the normal Application lookup.
            if (ArcusCache.SERVICE_NAME.equals(name)) {
                return new ArcusCache() {
                    @Override
                    public List<ArcusConfig> getAppConfigs() {
                        // An empty list, so code that walks the app configs finds none.
                        return Collections.emptyList();
                    }

                    @Override
                    public RemoteSettingsAccess getArcusAccess(final ArcusConfig config) {
                        return settings;
                    }
                };
            }
            return super.getSystemService(name);
        }
    }

    private LocalConsumerApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalConsumerApiServer();
        // Set before either client is obtained in the test, so requests built from the property
        // reach the local server.
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
        MapStandIn.setAccount("amzn1.account.TEST");
        // Makes the shadow package manager report this shared library as present on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        try {
            // Arguments are build, client and version strings plus the single target HOME that the
            // test later refreshes.
            FireCardServiceClientConfiguration.initialize(RuntimeEnvironment.getApplication(), "build", "client", "1",
                    Collections.singleton("HOME"));
        } catch (IllegalStateException alreadyInitialized) {
            // Initialized once per process, as in the app.
        }
    }

    @After
    public void tearDown() throws Exception {
        // The client configuration is set once per process; the launcher's application sets its own in later tests.
        final java.lang.reflect.Field configuration = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        configuration.setAccessible(true);
        configuration.set(null, null);
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        MapStandIn.setAccount(null);
        server.close();
    }

    @Test
    public void targetIsRefreshedAndEventsAreSent() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        server.putCards("HOME", Arrays.asList(
                new Card.Builder("CloudProducer", "c1", "HOME", "{}".getBytes("UTF-8"), 1).build(),
                new Card.Builder("CloudProducer", "c2", "HOME", "{}".getBytes("UTF-8"), 2).build()));
        // commit() writes synchronously, so the consumer_registered flag is already stored when
        // the client is obtained and makes its first request.
        app.getSharedPreferences("cloud_cards", 0).edit().putBoolean("consumer_registered", true).commit();

        // Refreshes HOME with event id "e1" and a null last argument; the assertion expects both
        // seeded cards back in the order they were put, c1 then c2.
        final GetCardsResponse cards = ConsumerApiClient.getInstance(app)
                .getCardsForTarget("HOME", CardProducer.Event.REFRESH_TARGET, "e1", null);
        assertEquals(Arrays.asList("c1", "c2"),
                Arrays.asList(cards.getCards().get(0).getCardId(), cards.getCards().get(1).getCardId()));

        final SendEventsInput input = SendEventsInput.builder()
                .events(Collections.singletonList(Event.builder().type(Event.Type.PRODUCER_CUSTOM)
                        .destination(Collections.singletonList("CloudProducer")).build()))
                .build();
        // sendEvents is a suspend function, so from Java it is called with the continuation that
        // runBlocking supplies, and runBlocking holds the test thread until the call completes.
        final FireCardServiceResponse<?> sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> DefaultFireCardServiceClient.getInstance(app).sendEvents(input, continuation));
        // sent.toString() is the failure message, so a response other than Success shows what came
        // back.
        assertTrue(sent.toString(), sent instanceof FireCardServiceResponse.Success);
        // Reads the first event the server recorded as JSON and checks that the destination sent
        // in the input arrived unchanged.
        assertEquals("CloudProducer", server.events().get(0).path("destination").get(0).asText());
    }
}
