package com.amazon.heroshoveler.weather;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.accuweather.api.WeatherServer;
import com.amazon.firecard.arcus.ArcusClient;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.cardproducer.LauncherProducerService;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.heroshoveler.weather.accuweather.AccuweatherSource;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * When the hero (weather) card is posted, kept and taken down: the remote switch takes the cards down, a new
 * account is greeted on the card until it is removed, and fresh weather is kept on a routine refresh while the global
 * sync fetches it again, the same sync that refreshes the launcher producer's cards (the producers' sync refresh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeroCardTest.RecordingJobScheduler.class)
public class HeroCardTest {
    private static final String PRODUCER = WeatherCardUpdater.PRODUCER_ID;
    private static final String LAUNCHER_PRODUCER = "com.amazon.firelauncher.launchercardproducer";
    private static final int WEATHER_REFRESH_JOB = 4 << 16;
    private static final int LAUNCHER_PRODUCER_JOB = 5 << 16;
    private static final String WEATHER_ON = "{\"enable\": true, \"value_accu_weather_api_key\": \"test-key\"}";

    /** Keeps the work enqueued with each job, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobInfo> JOBS = new ArrayList<>();
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(final JobInfo job, final JobWorkItem work) {
            JOBS.add(job);
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private WeatherServer server;
    private File remoteSettings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProducerTestSupport.resetCardAgent();
        ProducerTestSupport.resetStatic(GreetingMessageOverride.class, "instance");
        // The remote configuration client keeps its managers per process; each test syncs its own settings.
        final Field managers = RemoteConfigurationManager.class.getDeclaredField("MANAGERS");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        remoteSettings = folder.newFolder();
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, remoteSettings.toURI().toString());
        server = WeatherServer.start(0);
        server.setData(lakeside(9));
        System.setProperty(AccuweatherSource.SERVICE_PROPERTY, server.endpoint());
        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER, WEATHER_ON);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(AccuweatherSource.SERVICE_PROPERTY);
        System.clearProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY);
        ProducerTestSupport.releaseApplication();
    }

    @Test
    public void switchedOffRemotelyTheCardsAreTakenDown() throws Exception {
        refresh(new Intent("com.amazon.firecard.action.REFRESH_CARDS"));
        assertEquals(Arrays.asList("welcome_online", "welcome_offline"), cardIds(app, PRODUCER));

        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER,
                "{\"enable\": false, \"value_accu_weather_api_key\": \"test-key\"}");
        refresh(new Intent("com.amazon.firecard.action.REFRESH_CARDS"));

        assertEquals(Collections.emptyList(), cardIds(app, PRODUCER));
    }

    @Test
    public void aNewAccountIsWelcomedUntilItIsRemoved() throws Exception {
        refresh(new Intent("com.amazon.dcp.sso.action.account.added"));
        assertEquals("Welcome", mainTemplate().getString("greetingMessageOverride"));

        refresh(new Intent("com.amazon.dcp.sso.action.account.removed"));
        assertEquals("", mainTemplate().getString("greetingMessageOverride"));
    }

    @Test
    public void aRoutineRefreshKeepsFreshWeatherButTheGlobalSyncFetchesItAndRefreshesTheLauncherCards()
            throws Exception {
        refresh(new Intent("com.amazon.firecard.action.REFRESH_CARDS"));
        assertEquals("48°", temperatureNow());
        server.setData(lakeside(20));

        refresh(new Intent("com.amazon.firecard.action.REFRESH_CARDS"));
        assertEquals("48°", temperatureNow());

        refresh(new Intent("com.amazon.intent.SYNC"));
        assertEquals("68°", temperatureNow());
        runQueuedWork(LauncherProducerService.class, LAUNCHER_PRODUCER_JOB);
        assertTrue(cardIds(app, LAUNCHER_PRODUCER).contains("CONTINUE"));
    }

    /** The default location, as the weather service has it, at the given temperature in °C. */
    private static String lakeside(final int celsius) {
        return "{\"locations\": [{\"key\": \"351409\", \"name\": \"Lakeside\", \"area\": \"Oregon\","
                + " \"country\": \"United States\", \"latitude\": 43.6, \"longitude\": -124.2,"
                + " \"current\": {\"weatherText\": \"Cloudy\", \"weatherIcon\": 7, \"isDayTime\": true,"
                + " \"temperature\": " + celsius + "},"
                + " \"daily\": [{\"date\": \"2024-05-01T07:00:00-07:00\", \"minimum\": 5, \"maximum\": 25,"
                + "   \"dayIcon\": 7, \"nightIcon\": 38, \"dayRain\": 40, \"daySnow\": 0, \"nightRain\": 50,"
                + "   \"nightSnow\": 0}],"
                + " \"hourly\": [{\"dateTime\": \"2024-05-01T08:00:00-07:00\", \"temperature\": 8,"
                + "   \"weatherIcon\": 7}]}]}";
    }

    /** Sends the broadcast and runs the work the weather producer's receiver queued for its service with it. */
    private void refresh(final Intent intent) throws Exception {
        // the launcher's feature settings (the welcome form among them) are in use, as after its start
        final RemoteSettingsAccess features =
                ((ArcusClient) app).getArcusCache().getArcusAccess(((ArcusClient) app).getWeblabFeatureArcusConfig());
        await("the launcher's feature settings", () -> features.getJsonObject("welcome_continue_v2", null) != null);
        RecordingJobScheduler.JOBS.clear();
        RecordingJobScheduler.WORK.clear();
        broadcast(app, intent);
        runQueuedWork(WeatherRefreshService.class, WEATHER_REFRESH_JOB);
    }

    /** Hands the work a receiver queued for the service, under the service's job id, to the service. */
    private static void runQueuedWork(final Class<? extends Service> service, final int jobId) throws Exception {
        Intent work = null;
        for (int i = 0; i < RecordingJobScheduler.JOBS.size(); i++) {
            if (RecordingJobScheduler.JOBS.get(i).getService().getClassName().equals(service.getName())) {
                assertEquals(jobId, RecordingJobScheduler.JOBS.remove(i).getId());
                work = RecordingJobScheduler.WORK.remove(i).getIntent();
                break;
            }
        }
        assertNotNull("no work queued for " + service.getSimpleName(), work);
        ProducerTestSupport.handle(service, work);
    }

    private String temperatureNow() throws Exception {
        return mainTemplate().getJSONObject("temperature").getJSONArray("lines").getString(0);
    }

    /** The main template of the online card, as the card agent holds it. */
    private JSONObject mainTemplate() throws Exception {
        try (Cursor cursor = app.getContentResolver().query(UriHelper.createUriForProducer(PRODUCER),
                null, "card_id=?", new String[]{"welcome_online"}, null)) {
            assertTrue("no online card in " + cardIds(app, PRODUCER), cursor != null && cursor.moveToFirst());
            final String content = Compression.decompress(cursor.getBlob(cursor.getColumnIndexOrThrow("presentation_data")));
            return new JSONArray(content).getJSONArray(0).getJSONObject(1).getJSONObject("mainTemplate");
        }
    }

    /**
     * Serves the settings as the remote configuration service does, lets the app sync them in and waits until the
     * app's settings hold them.
     */
    private void syncSettings(final ArcusConfig config, final String json) throws Exception {
        final String id = config.getAppConfigId();
        Files.write(new File(remoteSettings, id.substring(id.lastIndexOf(':') + 1) + ".json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        final RemoteSettingsAccess access = ((ArcusClient) app).getArcusCache().getArcusAccess(config);
        // settings changed on the service are fetched at once, as after the sync interval
        access.clearThrottle();
        assertEquals(RemoteSettingsAccess.SyncResult.Status.SUCCESS, access.sync().get(30, TimeUnit.SECONDS).status());
        final JSONObject served = new JSONObject(json);
        await("settings of " + id + " in use", () -> {
            final JSONObject current = ((ConfigProvider) access).getCurrentConfiguration();
            for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                if (current == null || !String.valueOf(served.opt(key)).equals(String.valueOf(current.opt(key)))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits (at most 30 s) until the condition holds; the settings come in on background threads. */
    private static void await(final String what, final Callable<Boolean> condition) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
