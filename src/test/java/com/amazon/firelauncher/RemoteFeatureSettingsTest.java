package com.amazon.firelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;

import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firelauncher.config.features.RemoteDrawerFilterCache;
import com.amazon.firelauncher.config.features.RemoteSearchHintCache;
import com.amazon.firelauncher.config.features.RemoteUpNextItemsPerSectionCache;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Remote feature settings (survey p3a, "Remote feature configuration from Arcus JSON"), served by the
 * remote-settings stand-in and read through the application's own caches: the unified-search hint of a
 * target is the configured string while no restriction the settings name is on, and null for a target
 * the settings leave out or while restricted; the drawer filter follows "filterEnable"; the Up Next item
 * limit of a section is the configured one, and the default of the section where the section or its
 * limit is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeatureSettingsTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private LauncherApp app;
    private File remoteSettings;

    @BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        setStatic("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration", "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        setStatic(LauncherPreferenceManager.class.getName(), "sharedPreferencesInstance", null);
        // The settings client and the restriction manager are kept per process; each test starts them afresh.
        final Field managers = RemoteConfigurationManager.class.getDeclaredField("MANAGERS");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        remoteSettings = folder.newFolder();
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, remoteSettings.toURI().toString());
        app = (LauncherApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY);
        setStatic("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration", "instance", null);
        setStatic(ApplicationRestrictionManager.class.getName(), "instance", null);
    }

    @Test
    public void searchHintIsShownForAConfiguredTargetUntilARestrictionTheSettingsNameIsOn() throws Exception {
        sync(app.getExternalArcusConfigs().unifiedSearch(), "{\"unified_search\": {\"ongoing_weblab\": null,"
                + " \"restrictions\": [\"BOOKS_BLOCKED\"],"
                + " \"configurations\": {\"C\": {\"Home\": {\"search_string\": {\"base\": \"Search\", \"en-US\": \"Ask for a game\"}},"
                + " \"Library\": {}}}}}");
        final RemoteSearchHintCache hints = app.getSearchHintCache();
        await("search hint loaded", () -> hints.searchHint(app, "Home") != null);

        assertEquals("Ask for a game", hints.searchHint(app, "Home"));
        // A target the settings leave out, or name without a string, has no hint.
        assertNull(hints.searchHint(app, "Recent"));
        assertNull(hints.searchHint(app, "Library"));

        // The device's app restrictions turn on the one the settings name, as the launcher's start registers them.
        final Bundle restrictions = new Bundle();
        restrictions.putBoolean("BOOKS_BLOCKED", true);
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
                .setApplicationRestrictions(app.getPackageName(), restrictions);
        app.registerApplicationListeners();
        await("restrictions read", () -> ApplicationRestrictionManager.getInstance().isInitialized());
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        await("hint hidden while restricted", () -> hints.searchHint(app, "Home") == null);
        assertFalse(hints.isHintSet("Home"));
    }

    @Test
    public void drawerFilterAndUpNextLimitsFollowTheSettingsAndFallBackToTheSectionDefaults() throws Exception {
        sync(app.getWeblabFeatureArcusConfig(), "{"
                + "\"drawer_filter\": {\"ongoing_weblab\": null, \"configurations\": {\"C\": {\"filterEnable\": false}}},"
                + "\"upnext\": {\"ongoing_weblab\": null, \"configurations\": {\"C\": {"
                + "\"UP_NEXT_CONTINUE\": {\"item_limit\": 4}, \"UP_NEXT_TRENDING\": {}}}}}");
        final RemoteDrawerFilterCache drawer = app.getDrawerFilterCache();
        final RemoteUpNextItemsPerSectionCache upNext = app.getUpNextItemsPerSectionCache();
        await("settings loaded", () -> !drawer.isFilterOn() && upNext.getLimit("UP_NEXT_CONTINUE") == 4);

        // A section named without a limit, and one left out, take the section's default.
        assertEquals(5, upNext.getLimit("UP_NEXT_TRENDING"));
        assertEquals(16, upNext.getLimit("UP_NEXT_EXPLORE"));
    }

    /** Serves the settings document of the configuration and syncs it, as the app's periodic sync does. */
    private void sync(final ArcusConfig config, final String json) throws Exception {
        final String id = config.getAppConfigId();
        Files.write(new File(remoteSettings, id.substring(id.lastIndexOf(':') + 1) + ".json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
        final RemoteSettingsAccess access = app.getArcusCache().getArcusAccess(config);
        assertEquals(RemoteSettingsAccess.SyncResult.Status.SUCCESS, access.sync().get(30, TimeUnit.SECONDS).status());
        final JSONObject served = new JSONObject(json);
        await("settings of " + id + " in use", () -> {
            final JSONObject current = ((ConfigProvider) access).getCurrentConfiguration();
            for (final java.util.Iterator<String> keys = served.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                if (current == null || !String.valueOf(served.opt(key)).equals(String.valueOf(current.opt(key)))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Runs the main looper (bounded) until the condition holds, at most 30 s. */
    private static void await(final String what, final Callable<Boolean> condition) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void setStatic(final String className, final String name, final Object value) throws Exception {
        final Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
