/*
 * Drives the weather card producer end to end under Robolectric. setUp points the remote settings
 * client at a temporary folder and the weather source at a local WeatherServer holding DATA. Each
 * test syncs the settings it needs and sets up location state, then refresh() broadcasts a card
 * refresh and runs the queued WeatherRefreshService job. The posted cards are then read back
 * through the producer's card provider. System properties, the card agent and static singletons
 * are shared by the whole process, so setUp resets them and tearDown clears the properties and
 * stops the server.
 */
package com.amazon.heroshoveler.weather;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.accuweather.api.WeatherServer;
import com.amazon.firecard.arcus.ArcusClient;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.Targets;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A refresh broadcast queues work for the weather refresh service, which reads its key from the weather remote
 * settings, asks the weather service for the location's conditions and forecasts and posts the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest {
    /**
     * Producer id that goes into the refresh intent's extra and also selects the producer's card
     * URI in query() and cardIds.
     */
    private static final String PRODUCER = WeatherCardUpdater.PRODUCER_ID;
    /**
     * 4 << 16 is 262144; refresh() runs the queued work under this id, and the second test checks
     * that the permission request carries the same number.
     */
    private static final int WEATHER_REFRESH_JOB = 4 << 16;
    /**
     * Settings with the feature enabled and a non-empty key; WeatherServer answers 401 to any
     * request whose apikey is empty, and the last test shows that without a key no card is posted.
     */
    private static final String WEATHER_SETTINGS = "{\"enable\": true, \"value_accu_weather_api_key\": \"test-key\"}";

    /** Seattle near the device; 351409 is the location the weather card falls back to. */
    private static final String DATA = "{\"locations\": ["
            + "{\"key\": \"12345\", \"name\": \"Seattle\", \"area\": \"Washington\", \"country\": \"United States\","
            + " \"latitude\": 47.6, \"longitude\": -122.3,"
            + " \"current\": {\"weatherText\": \"Sunny\", \"weatherIcon\": 1, \"isDayTime\": true, \"temperature\": 21.5},"
            + " \"daily\": [{\"date\": \"2024-05-01T07:00:00-07:00\", \"minimum\": 10, \"maximum\": 25, \"dayIcon\": 1,"
            + "   \"nightIcon\": 33, \"dayRain\": 10, \"daySnow\": 0, \"nightRain\": 20, \"nightSnow\": 0},"
            + "  {\"date\": \"2024-05-02T07:00:00-07:00\", \"minimum\": 11, \"maximum\": 23, \"dayIcon\": 12,"
            + "   \"nightIcon\": 33, \"dayRain\": 70, \"daySnow\": 0, \"nightRain\": 20, \"nightSnow\": 0}],"
            + " \"hourly\": [{\"dateTime\": \"2024-05-01T08:00:00-07:00\", \"temperature\": 12, \"weatherIcon\": 2},"
            + "  {\"dateTime\": \"2024-05-01T09:00:00-07:00\", \"temperature\": 14, \"weatherIcon\": 2}]},"
            + "{\"key\": \"351409\", \"name\": \"Lakeside\", \"area\": \"Oregon\", \"country\": \"United States\","
            + " \"latitude\": 43.6, \"longitude\": -124.2,"
            + " \"current\": {\"weatherText\": \"Cloudy\", \"weatherIcon\": 7, \"isDayTime\": true, \"temperature\": 9},"
            + " \"daily\": [{\"date\": \"2024-05-01T07:00:00-07:00\", \"minimum\": 5, \"maximum\": 12, \"dayIcon\": 7,"
            + "   \"nightIcon\": 38, \"dayRain\": 40, \"daySnow\": 0, \"nightRain\": 50, \"nightSnow\": 0}],"
            + " \"hourly\": [{\"dateTime\": \"2024-05-01T08:00:00-07:00\", \"temperature\": 8, \"weatherIcon\": 7}]}]}";

    /**
     * A fresh folder for each test, removed afterwards, so settings files written by one test are
     * not served to the next.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Cast to ArcusClient for the settings cache and the feature config, so the test application
     * must implement that interface or those casts throw.
     */
    private Application app;
    /**
     * Started in setUp and stopped in tearDown; every test reads its weather from it.
     */
    private WeatherServer server;
    /**
     * Folder served as the remote configuration endpoint; syncSettings writes one JSON file per
     * config into it.
     */
    private File remoteSettings;

    /**
     * Order matters here: static state is reset before anything reads it, and both endpoint
     * properties are set before any sync or refresh can look them up.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProducerTestSupport.resetCardAgent();
        ProducerTestSupport.resetStatic(GreetingMessageOverride.class, "instance");
        // The remote configuration client keeps its managers per process; each test syncs its own settings.
        final Field managers = RemoteConfigurationManager.class.getDeclaredField("MANAGERS");
        // getDeclaredField finds MANAGERS whatever its access, setAccessible opens it to
        // reflection, and get(null) works because the field is static.
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        // Each test starts with an empty settings folder, so a config the test didn't sync has no
        // file to serve.
        remoteSettings = folder.newFolder();
        // The endpoint is the folder's file: URI; syncSettings puts files here under names taken
        // from the config ids.
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, remoteSettings.toURI().toString());
        // Port 0 lets the system pick a free port; endpoint() reports the port actually bound.
        server = WeatherServer.start(0);
        server.setData(DATA);
        // Set only after start, because the endpoint string carries the bound port.
        System.setProperty(AccuweatherSource.SERVICE_PROPERTY, server.endpoint());
    }

    /**
     * Clears setUp's properties and stops the server, so a later test in the same JVM can't reach
     * this test's server or settings folder.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(AccuweatherSource.SERVICE_PROPERTY);
        System.clearProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY);
        ProducerTestSupport.releaseApplication();
    }

    @Test
    public void weatherCardShowsTheDeviceLocationsConditionsAndForecastsAndOpensTheWeatherApp() throws Exception {
        // Synced before refresh, because refresh() waits only for the feature settings and not for
        // these.
        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER, WEATHER_SETTINGS);
        // Only coarse location is granted, which is enough here for the card to use the device
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocationServices(true);
        // The fix at 47.62, -122.35 is about 4 km from Seattle (47.6, -122.3) and over 400 km from
        // Lakeside (43.6, -124.2), so WeatherServer's nearest-location search picks Seattle.
        final Location device = new Location(LocationManager.NETWORK_PROVIDER);
        device.setLatitude(47.62);
        device.setLongitude(-122.35);
        // Without a timestamp the fix would carry time 0.
        device.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow location manager as if the network provider had reported it.
        shadowOf(locationManager()).simulateLocation(device);

        refresh();

        // The welcome feature is on here, since the third test has to turn it off, so the welcome
        // ids come back, in this order.
        assertEquals(Arrays.asList("welcome_online", "welcome_offline"), cardIds(app, PRODUCER));
        final JSONObject card = card("welcome_online");
        final JSONObject main = card.getJSONObject("mainTemplate");
        // The first location line joins the name and area from DATA.
        assertEquals("Seattle, Washington", main.getJSONObject("location").getJSONArray("lines").getString(0));
        // 21.5 °C now, 25 °C and 10 °C today, in the weather app's default unit (°F)
        assertEquals("[\"71°\",\"77°\",\"50°\"]", main.getJSONObject("temperature").getJSONArray("lines").toString());
        // The current weatherText "Sunny" comes back upper-cased.
        assertEquals("SUNNY", main.getString("weatherForecast"));
        // Seattle has two daily and two hourly entries in DATA, and all of them reach the card's
        // pages.
        assertEquals(2, card.getJSONObject("pages").getJSONArray("DAILY").length());
        assertEquals(2, card.getJSONObject("pages").getJSONArray("HOURLY").length());
        // with the permission and location services on, the card tells today's chance of rain instead of asking
        assertEquals("[\"10% rain\"]", main.getJSONObject("actionItem").getJSONArray("lines").toString());
        // With nothing to ask for, the action item carries no action of its own.
        assertFalse(main.getJSONObject("actionItem").has("primary"));
        final JSONObject open = card.getJSONObject("primary");
        assertEquals("com.amazon.weather", open.getString("componentPackage"));
        assertEquals("com.amazon.weather.WeatherTabletActivity", open.getString("componentClass"));
        // The extras carry the device's own coordinates (47.62, -122.35), not Seattle's 47.6,
        // -122.3; the 1e-6 tolerance keeps those apart.
        assertEquals(47.62, open.getJSONObject("extras").getDouble("show_temporary_location_latitude_extra"), 1e-6);
        assertEquals(-122.35, open.getJSONObject("extras").getDouble("show_temporary_location_longitude_extra"), 1e-6);
    }

    /**
     * With no permission and location services off, the card falls back to location 351409
     * (Lakeside) and its action asks for access: first the permission, then, once that is granted,
     * location services.
     */
    @Test
    public void withoutLocationTheCardAsksForThePermissionThenForLocationServices() throws Exception {
        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER, WEATHER_SETTINGS);
        // No fix is simulated and services are off, so there is no device position to look up.
        setLocationServices(false);

        refresh();
        JSONObject main = card("welcome_online").getJSONObject("mainTemplate");
        assertEquals("Lakeside, Oregon", main.getJSONObject("location").getJSONArray("lines").getString(0));
        // The ask is an intent to the launcher carrying the permission-request action.
        JSONObject ask = main.getJSONObject("actionItem").getJSONObject("primary");
        assertEquals("com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION", ask.getString("intentAction"));
        assertEquals("com.amazon.firelauncher.Launcher", ask.getString("componentClass"));
        // the launcher answers the request by queuing work for this service under its job id
        assertEquals(WeatherRefreshService.class.getName(),
                ask.getJSONObject("extras").getString("com.amazon.firelauncher.RESPONSE_SERVICE_CLASS"));
        // 262144, the same id under which refresh() runs the work.
        assertEquals(WEATHER_REFRESH_JOB, ask.getJSONObject("extras").getInt("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID"));

        // Permission is granted now, but location services stay off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        refresh();
        main = card("welcome_online").getJSONObject("mainTemplate");
        ask = main.getJSONObject("actionItem").getJSONObject("primary");
        // So the ask moves on to the one-step location activation screen.
        assertEquals("com.amazon.settings.location.OneStepLocationActivation", ask.getString("componentClass"));
    }

    /**
     * Turning the welcome feature off through the launcher's feature settings switches the
     * producer to the classic weather_* cards.
     */
    @Test
    public void withTheWelcomeFeatureOffTheClassicCardAndItsOfflineFormGoToTheHero() throws Exception {
        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER, WEATHER_SETTINGS);
        // syncSettings compares only this config's single top-level key, welcome_continue_v2, as
        // the text of the whole nested object.
        syncSettings(((ArcusClient) app).getWeblabFeatureArcusConfig(),
                "{\"welcome_continue_v2\": {\"ongoing_weblab\": null, \"configurations\": {\"C\": {\"enable\": false}}}}");
        // Taken before refresh, so a last-updated time at or after it shows that the card was
        // stamped during this refresh.
        final long before = System.currentTimeMillis();

        refresh();

        // With the feature off, the classic ids replace the welcome ones.
        assertEquals(Arrays.asList("weather_online", "weather_offline"), cardIds(app, PRODUCER));
        // Read as a plain column of the row rather than from the template.
        assertEquals(Targets.HERO_SHOVELER, column("weather_offline", "target"));
        final JSONObject offline = card("weather_offline");
        // This template holds location directly, with no mainTemplate wrapper; no permission is
        // granted in this test, so it shows the fallback Lakeside.
        assertEquals("Lakeside, Oregon", offline.getJSONObject("location").getJSONArray("lines").getString(0));
        // offline the card tells when it was last updated, and opens the weather app only once back online
        final JSONObject lastUpdated = offline.getJSONObject("actionItem");
        // The action item shows a last-updated label with a time.
        assertEquals("Last updated", lastUpdated.getString("stringFormat"));
        assertTrue(lastUpdated.getLong("time") >= before);
        final JSONObject open = lastUpdated.getJSONObject("primary");
        // The wrapper's class name comes from the serialized @class field; the weather app
        // activity sits in its baseAction.
        assertEquals("com.amazon.firecard.action.NetworkDependentAction", open.getString("@class"));
        assertEquals("com.amazon.weather.WeatherTabletActivity", open.getJSONObject("baseAction").getString("componentClass"));
    }

    /**
     * The settings enable the feature but give no key.
     */
    @Test
    public void withoutAWeatherKeyNoCardIsPosted() throws Exception {
        syncSettings(ProducerArcusConfigs.getInstance(app).WEATHER, "{\"enable\": true, \"sync_period_seconds\": 7200}");

        refresh();

        // An empty list: not even an offline card is posted, and refresh itself still completes.
        assertEquals(Arrays.asList(), cardIds(app, PRODUCER));
    }

    private void refresh() throws Exception {
        // the launcher's feature settings (the welcome form among them) are in use, as after its start
        final RemoteSettingsAccess features =
                ((ArcusClient) app).getArcusCache().getArcusAccess(((ArcusClient) app).getWeblabFeatureArcusConfig());
        // Fails after 30 s if welcome_continue_v2 never shows up, since that entry decides between
        // the welcome and the classic form.
        await("the launcher's feature settings", () -> features.getJsonObject("welcome_continue_v2", null) != null);
        // A refresh broadcast naming this producer; the same intent is handed to the queued work
        // below.
        final Intent refresh = new Intent("com.amazon.firecard.action.REFRESH_CARDS")
                .putExtra("com.amazon.firecard.key.PRODUCER_ID", PRODUCER);
        // The broadcast comes first, so that runQueuedWork can then run the WeatherRefreshService
        // work under WEATHER_REFRESH_JOB.
        broadcast(app, refresh);
        runQueuedWork(app, WeatherRefreshService.class, WEATHER_REFRESH_JOB, refresh);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Switches both the location setting and the network provider, since the simulated fix comes
     * from the network provider.
     */
    private void setLocationServices(final boolean on) {
        shadowOf(locationManager()).setLocationEnabled(on);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Serves the settings as the remote configuration service does, lets the app sync them in and waits until the
     * app's settings hold them.
     */
    private void syncSettings(final ArcusConfig config, final String json) throws Exception {
        // The file name is the part of the config id after its last ':'. An id like a:b:weather
        // gives weather.json; an id without ':' is used whole, because lastIndexOf gives -1 and
        // substring then starts at 0.
        final String id = config.getAppConfigId();
        Files.write(new File(remoteSettings, id.substring(id.lastIndexOf(':') + 1) + ".json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        // The sync must finish with SUCCESS within 30 s, or the test fails here.
        final RemoteSettingsAccess access = ((ArcusClient) app).getArcusCache().getArcusAccess(config);
        assertEquals(RemoteSettingsAccess.SyncResult.Status.SUCCESS, access.sync().get(30, TimeUnit.SECONDS).status());
        final JSONObject served = new JSONObject(json);
        await("settings of " + id + " in use", () -> {
            final JSONObject current = ((ConfigProvider) access).getCurrentConfiguration();
            // Every top-level served key must match; keys the settings in use hold beyond these
            // are ignored.
            for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                // Values are compared as strings, so a served null (JSONObject.NULL) matches an
                // absent key, because both print "null"; a null current configuration keeps the
                // wait going.
                if (current == null || !String.valueOf(served.opt(key)).equals(String.valueOf(current.opt(key)))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits (at most 30 s) until the condition holds; the settings come in on background threads. */
    private static void await(final String what, final Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so it returns at once when already true; otherwise each
        // round checks the deadline, runs main-looper work and sleeps 20 ms, which comes to about
        // 1500 rounds at most.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // Runs tasks waiting on the main looper, so callbacks posted there from background
            // threads are delivered while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The card's template, as the card agent holds it. */
    private JSONObject card(final String cardId) throws Exception {
        try (Cursor cursor = query(cardId)) {
            // presentation_data is a compressed blob; it is decompressed to JSON text before
            // parsing.
            final String content = Compression.decompress(cursor.getBlob(cursor.getColumnIndexOrThrow("presentation_data")));
            // The template is the second entry of the first array in that JSON.
            return new JSONArray(content).getJSONArray(0).getJSONObject(1);
        }
    }

    /**
     * Reads one raw column of the card's row, such as target, without decompressing the
     * presentation.
     */
    private String column(final String cardId, final String column) {
        try (Cursor cursor = query(cardId)) {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    /**
     * Selects the producer's row with the given card_id; the cursor is left on its first row, and
     * the caller must close it.
     */
    private Cursor query(final String cardId) {
        final Cursor cursor = app.getContentResolver().query(UriHelper.createUriForProducer(PRODUCER),
                null, "card_id=?", new String[]{cardId}, null);
        assertNotNull(cursor);
        // When the card is missing, the failure message lists the ids the producer did post.
        assertTrue("no card " + cardId + " in " + cardIds(app, PRODUCER), cursor.moveToFirst());
        return cursor;
    }
}
