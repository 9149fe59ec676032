/*
 * Exercises the cloud card refresh path end to end: a local consumer API server holds the cloud
 * cards, and the card provider shows what reached the agent. `setUp` clears the process-wide
 * singletons and bootstrap state, points the request factory at the server, sets an account,
 * initializes the client configuration once, marks the consumer registered and puts cards c1 and
 * c2 on HOME. The tests reach the cards through `refreshTarget`, through heartbeat syncs run the
 * way the framework would run them, and through a push message to the message handler service.
 * They check the HOME card ids in rank order, or the retry job scheduled when only a metered
 * network is up. Work runs on a worker thread, and the push test polls the provider.
 */
package com.amazon.firecard.deviceclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.firecard.Card;
import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.deviceclient.cards.CloudProducerRegistry;
import com.amazon.firecard.deviceclient.clients.AdmClient;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.deviceclient.clients.ServiceAdmMessageHandler;
import com.amazon.firecard.deviceclient.csf.DeviceClientSyncAdapter;
import com.amazon.firecard.deviceclient.csf.DeviceClientSyncService;
import com.amazon.firecard.deviceclient.csf.TargetHeartbeatSyncContract;
import com.amazon.firecard.deviceclient.jobs.NetworkRetryJobService;
import com.amazon.firecard.deviceclient.state.ConsumerState;
import com.amazon.firecard.deviceclient.state.MapAccountInfo;
import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.SimpleRemoteSettings;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The cloud card producer refreshes a target from the cloud card service into the card
 * agent, and without an unmetered network schedules the refresh to run again; the heartbeat syncs
 * of the manifest's sync adapter and a producer sync push bring the service's cards into the agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudCardRefreshTest.App.class)
public class CloudCardRefreshTest {

    /** Serves the remote settings the way the launcher's application does, with the feature on. */
    public static final class App extends Application {
        /**
         * A single settings object with "enable" true, returned for every app config requested.
         */
        private final RemoteSettingsAccess settings = new SimpleRemoteSettings.Builder()
                .withBoolean("enable", true)
                .build();

        @Override
        public Object getSystemService(final String name) {
            // Only the remote settings cache name is answered here; every other service name goes
            // to the platform's normal lookup.
            if (ArcusCache.SERVICE_NAME.equals(name)) {
                return new ArcusCache() {
                    @Override
                    public List<ArcusConfig> getAppConfigs() {
                        // No app configs are listed, yet `getArcusAccess` answers any config it is
                        // given.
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
    private Application app;
    private CardProvider provider;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device client keeps process-wide singletons; each test starts them on its own app.
        for (Class<?> type : Arrays.asList(CloudCardRefreshService.class, CardProducer.class, ConsumerApiClient.class,
                ConsumerApiRequestFactory.class, ConsumerState.class, AdmClient.class, MapAccountInfo.class,
                CloudProducerRegistry.class)) {
            // Each listed class keeps a static field named `instance`; setting it to null makes
            // the next `getInstance` build it anew on this test's app.
            final Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
        // The provider is set up before the refresh runs, since the refreshed cards are written to
        // it and `cardIds` reads from it.
        provider = Robolectric.setupContentProvider(CardProvider.class, "com.amazon.firecard.deviceagent.provider");

        server = new LocalConsumerApiServer();
        // Requests go to the local server's endpoint rather than the real service. `tearDown`
        // clears the property.
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
        MapStandIn.setAccount("amzn1.account.TEST");
        // Registers this shared library name with the package manager for the device client.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        try {
            // The configuration can only be set once per process. A second call throws
            // `IllegalStateException`, which is ignored, and `tearDown` resets the field.
            FireCardServiceClientConfiguration.initialize(app, "build", "client", "1", Collections.singleton("HOME"));
        } catch (IllegalStateException alreadyInitialized) {
            // Initialized once per process, as in the app.
        }
        // `commit` writes synchronously, so the flag is already set when the refresh starts.
        DeviceClientSharedPrefs.getInstance(app).edit().putBoolean("consumer_registered", true).commit();
        // On HOME, c1 has rank 1 and c2 has rank 2, so `cardIds` returns them as c1, c2.
        server.putCards("HOME", Arrays.asList(
                new Card.Builder("CloudProducer", "c1", "HOME", "{\"t\":1}".getBytes("UTF-8"), 1).build(),
                new Card.Builder("CloudProducer", "c2", "HOME", "{\"t\":2}".getBytes("UTF-8"), 2).build()));
    }

    @After
    public void tearDown() throws Exception {
        // The client configuration is set once per process; the launcher's application sets its own in later tests.
        final java.lang.reflect.Field configuration = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        // The field is nulled so the next test, or the launcher's application, can initialize the
        // configuration again.
        configuration.setAccessible(true);
        configuration.set(null, null);
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        MapStandIn.setAccount(null);
        // Stops the local server and clears the account after the properties are cleared.
        server.close();
    }

    @Test
    public void targetRefreshLandsTheCloudCardsInTheAgent() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);

        // With Wi-Fi connected the call returns SUCCESS and the server's HOME cards are stored.
        assertEquals(CallResult.SUCCESS, onWorkerThread(() -> CloudCardRefreshService.getInstance(app).refreshTarget("HOME")));

        assertEquals(Arrays.asList("c1", "c2"), cardIds("HOME"));
    }

    @Test
    public void withoutAnUnmeteredNetworkTheRefreshWaitsForOne() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        // On a mobile connection the refresh returns NO_WIFI and stores nothing.
        assertEquals(CallResult.NO_WIFI, onWorkerThread(() -> CloudCardRefreshService.getInstance(app).refreshTarget("HOME")));

        assertEquals(Collections.emptyList(), cardIds("HOME"));
        final List<JobInfo> retries = new ArrayList<>();
        // Keeps only pending jobs of `NetworkRetryJobService`. Exactly one must exist, requiring
        // an unmetered network and carrying the REFRESH_TARGET event and the HOME target in its
        // extras.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (NetworkRetryJobService.class.getName().equals(job.getService().getClassName())) {
                retries.add(job);
            }
        }
        assertEquals(1, retries.size());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, retries.get(0).getNetworkType());
        assertEquals("REFRESH_TARGET", retries.get(0).getExtras().getString(NetworkRetryJobService.KEY_EVENT));
        assertEquals("HOME", retries.get(0).getExtras().getString("TARGET"));
    }

    @Test
    public void heartbeatSyncsOfTheManifestsAdapterBringTheServiceCards() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);

        final Bundle heartbeat = new Bundle();
        heartbeat.putString("__action", TargetHeartbeatSyncContract.HEARTBEAT_SYNC_ACTION);
        // A plain heartbeat sync brings both cards that `setUp` put on the server.
        sync(heartbeat);
        assertEquals(Arrays.asList("c1", "c2"), cardIds("HOME"));

        // The server's HOME cards become a single CLOUD-sourced c3.
        server.putCards("HOME", Collections.singletonList(
                new Card.Builder("CloudProducer", "c3", "HOME", "{\"t\":3}".getBytes("UTF-8"), 1)
                        .withProducerSource(Card.ProducerSource.CLOUD).build()));
        final Bundle targetHeartbeat = new Bundle();
        targetHeartbeat.putString("__action", TargetHeartbeatSyncContract.TARGET_HEARTBEAT_SYNC_ACTION);
        targetHeartbeat.putString("TARGETS", "HOME");
        // A target heartbeat sync for HOME leaves only c3 in the agent, so c1 and c2 are dropped.
        sync(targetHeartbeat);
        assertEquals(Collections.singletonList("c3"), cardIds("HOME"));
    }

    @Test
    public void producerSyncPushBringsThatProducersCards() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // HOME now holds cards of two producers, and the push below names only OtherProducer.
        server.putCards("HOME", Arrays.asList(
                new Card.Builder("CloudProducer", "c1", "HOME", "{\"t\":1}".getBytes("UTF-8"), 1).build(),
                new Card.Builder("OtherProducer", "o1", "HOME", "{\"t\":2}".getBytes("UTF-8"), 2).build()));

        // As the push library delivers a message: to the handler service the receiver names.
        Robolectric.buildService(ServiceAdmMessageHandler.class,
                new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("eventId", "e1")
                        .putExtra("type", "SYNC_FROM_PRODUCERS").putExtra("producerIds", "OtherProducer"))
                .create().startCommand(0, 1);

        // The push is handled asynchronously. The loop polls every 100 ms for up to 100 rounds (10
        // seconds) and stops as soon as any card appears.
        for (int i = 0; i < 100 && cardIds("HOME").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Only o1 arrives, so CloudProducer's c1 was not fetched for this push.
        assertEquals(Collections.singletonList("o1"), cardIds("HOME"));
    }

    /**
     * Runs the sync as the framework does: only where the manifest holds a syncable provider for
     * the authority the adapter of the sync service names.
     */
    private void sync(final Bundle extras) throws Exception {
        final PackageManager packageManager = app.getPackageManager();
        // Reads the android.content.SyncAdapter metadata XML declared on the sync service in the
        // manifest.
        final XmlResourceParser xml = packageManager.getServiceInfo(new ComponentName(app, DeviceClientSyncService.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(packageManager, "android.content.SyncAdapter");
        // Skips the start-document event, so the attribute read below comes from the first
        // element.
        while (xml.getEventType() != XmlResourceParser.START_TAG) {
            xml.next();
        }
        final String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
        final ProviderInfo syncProvider = packageManager.resolveContentProvider(authority, 0);
        // Fails, naming the authority, unless the manifest declares a syncable provider for it.
        assertTrue(authority, syncProvider != null && syncProvider.isSyncable);

        // The service keeps one adapter per process; this test's application builds it.
        final Field adapter = DeviceClientSyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        // The adapter is a static field set by the service's `onCreate`; nulling it first makes
        // the service build a new adapter on this test's application.
        adapter.set(null, null);
        Robolectric.buildService(DeviceClientSyncService.class).create();
        // `onPerformSync` runs on a worker thread with the extras and the authority from the
        // metadata, and a null provider client.
        onWorkerThread(() -> {
            ((DeviceClientSyncAdapter) adapter.get(null)).onPerformSync(new Account("default", "amazon.account"),
                    extras, authority, null, new SyncResult());
            return null;
        });
    }

    /** Events are handled off the main thread, as the job services that deliver them do. */
    private static <T> T onWorkerThread(final Callable<T> work) throws Exception {
        // Each call uses a new single-thread executor. `get` blocks until the work ends and
        // rethrows a failure wrapped in `ExecutionException`.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private void setNetwork(final int type) {
        // Sets a connected active network of the given type. `TYPE_WIFI` lets the refresh run, and
        // `TYPE_MOBILE` yields NO_WIFI.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    private List<String> cardIds(final String target) {
        final List<String> ids = new ArrayList<>();
        // Sorted by the rank column, so ids come back in rank order rather than insertion order.
        try (Cursor cursor = provider.query(UriHelper.createUriForTarget(target), null, null, null, "rank")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndexOrThrow("card_id")));
            }
        }
        return ids;
    }
}
