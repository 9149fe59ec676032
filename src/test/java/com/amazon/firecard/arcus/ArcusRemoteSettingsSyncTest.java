/*
 * Checks that a remote settings access built over one app config first serves the baseline values
 * of its config holder, and after a sync serves the values read from the remote endpoint. The
 * endpoint system property points at a temporary folder, so a successful sync depends on a JSON
 * file in it whose name matches the last segment of the app config id. `startAccess` builds the
 * cache, registers a listener and waits for `onReady` before returning. Its two latches are the
 * state shared with the tests, which then wait for `onSettingsChanged` on the second latch.
 */
package com.amazon.firecard.arcus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArcusRemoteSettingsSyncTest {
    /**
     * Each test gets fresh directories under this folder, and JUnit deletes them after the test,
     * so one test's remote files never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Baseline settings of the app config, as the launcher's holders build them. */
    private static final class BaselineHolder extends ArcusConfigHolder {
        BaselineHolder() {
            super("ArcusRemoteSettingsSyncTest");
        }

        @Override
        protected JSONObject constructBaseline() throws JSONException {
            // Both keys are set here and again in the remote file with other values (hello/60
            // against bonjour/30), so each assertion shows which source is being served.
            return new JSONObject().put("greeting", "hello").put("refresh_minutes", 60);
        }

        @Override
        protected List<ArcusConfigHolder.Segment> constructSegment() {
            // With no segments, the baseline alone decides the values served before any sync.
            return Collections.emptyList();
        }
    }

    /**
     * Count of one: the first `onReady` releases waiters, and any later call leaves the latch at
     * zero.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Released by the first `onSettingsChanged`, which the success test expects once the synced
     * values differ from the baseline.
     */
    private final CountDownLatch changed = new CountDownLatch(1);

    @After
    public void tearDown() {
        // The endpoint is a JVM-wide system property, so it is cleared after every test to keep it
        // from leaking into later tests in the same process.
        System.clearProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY);
    }

    @Test
    public void baselineSettingsAreReplacedBySyncedOnes() throws Exception {
        File remote = folder.newFolder();
        // The file is named SyncTest.json to match the last segment of the app config id passed to
        // `startAccess` below.
        Files.write(new File(remote, "SyncTest.json").toPath(),
                "{\"greeting\":\"bonjour\",\"refresh_minutes\":30}".getBytes(StandardCharsets.UTF_8));
        // The endpoint is the folder's file: URI, so the sync reads from local disk rather than
        // the network.
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, remote.toURI().toString());
        RemoteSettingsAccess access = startAccess("arn:aws:remote-config:us-west-2:000000000000:appConfig:SyncTest");
        assertEquals("hello", access.getString("greeting", null));
        assertEquals(60L, access.getLong("refresh_minutes", 0L));

        // The future is bounded at 10 seconds: `get` throws `TimeoutException` instead of hanging
        // if the sync never completes.
        RemoteSettingsAccess.SyncResult result = access.sync().get(10, TimeUnit.SECONDS);

        assertEquals(RemoteSettingsAccess.SyncResult.Status.SUCCESS, result.status());
        assertTrue(result.settingsHaveChanged());
        // Waiting on the latch with a timeout keeps the test correct whether the listener runs
        // before or after the future completes.
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals("bonjour", access.getString("greeting", null));
        assertEquals(30L, access.getLong("refresh_minutes", 0L));
    }

    @Test
    public void failedSyncKeepsTheBaseline() throws Exception {
        // The folder is new and empty, so nothing exists there for the MissingTest config and the
        // sync has nothing to fetch.
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, folder.newFolder().toURI().toString());
        RemoteSettingsAccess access = startAccess("arn:aws:remote-config:us-west-2:000000000000:appConfig:MissingTest");

        RemoteSettingsAccess.SyncResult result = access.sync().get(10, TimeUnit.SECONDS);

        assertEquals(RemoteSettingsAccess.SyncResult.Status.FAILURE, result.status());
        assertFalse(result.settingsHaveChanged());
        // After the failed sync the baseline greeting is still served, and no change was reported.
        assertEquals("hello", access.getString("greeting", null));
    }

    private RemoteSettingsAccess startAccess(String appConfigId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The third constructor argument is null, as in this test setup.
        ArcusConfig config = new ArcusConfig(appConfigId, new BaselineHolder(), null);
        // The cache gets a single-thread serial executor and exactly one config, the one the
        // access is asked for below.
        DefaultArcusCache cache = new DefaultArcusCache(app,
                SerialExecutor.Factory.newSingleThreadExecutor(Executors.defaultThreadFactory()),
                null, Collections.singletonList(config));
        RemoteSettingsAccess access = cache.getArcusAccess(config);
        access.addSettingsListener(new RemoteSettingsListener() {
            @Override
            public void onReady() {
                ready.countDown();
            }

            @Override
            public void onSettingsChanged() {
                changed.countDown();
            }
        });
        // Blocks until the cache is ready, so the callers' reads before `sync` see the loaded
        // baseline. If it is not ready within 5 seconds, the assertion fails the test.
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        return access;
    }
}
