package com.amazon.firelauncher.weblab.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.weblab.DelayedWeblabController;
import com.amazon.firelauncher.weblab.HeaderHideRevealWeblab;
import com.amazon.firelauncher.weblab.OverrideWeblabSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Experiments: the app's weblab controller chain starts with the default treatments; a weblab sync
 * (the sync adapter the sync service binds) reads the treatments from the experiment service, and
 * the feature switch behind a gated weblab follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class WeblabTreatmentSyncTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper's due tasks (bounded) and sleeps until the condition holds or 20 s pass. */
    private static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
        final ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            for (int t = 0; t < 200 && !main.isIdle(); t++) {
                main.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean registered(final WeblabController controller, final String name) {
        for (final Weblab weblab : controller.getWeblabs()) {
            if (name.equals(weblab.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void syncedTreatmentsFlowThroughControllerChainToFeatureSwitch() throws Exception {
        final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        // The experiment service hands out treatment T1 for the header weblab and opens its gate.
        final File treatments = new File(app.getFilesDir(), "weblab_treatments.json");
        try (FileOutputStream out = new FileOutputStream(treatments)) {
            out.write("{\"FIRELAUNCHER_518293\":\"T1\",\"FIRELAUNCHER_518380\":\"T1\"}".getBytes(StandardCharsets.UTF_8));
        }
        Settings.Global.putString(app.getContentResolver(), "mobile_weblab_treatments_url", treatments.toURI().toString());

        final WeblabController controller = app.getWeblabController();
        assertTrue("weblabs never registered", waitFor(() -> controller.isInitialized()
                && registered(controller, HeaderHideRevealWeblab.ACTIVE_WEBLAB.getName())));

        // The sync service's adapter runs the sync the launcher asks for when a feature changes.
        Robolectric.buildService(WeblabSyncService.class).create();
        final java.lang.reflect.Field adapterField = WeblabSyncService.class.getDeclaredField("syncAdapter");
        adapterField.setAccessible(true);
        final WeblabSyncAdapter adapter = (WeblabSyncAdapter) adapterField.get(null);
        final Bundle extras = new Bundle();
        extras.putString("__action", WeblabSyncUtils.ACTION_FEATURE_CHANGED);
        final SyncResult result = new SyncResult();
        adapter.onPerformSync(new Account("default", "com.amazon.account"), extras, WeblabSyncUtils.WEBLAB_AUTHORITY,
                null, result);
        assertEquals(0, result.stats.numIoExceptions);

        // The whole chain now answers the synced treatment, and the gated feature switch is on.
        assertEquals(Weblab.Treatment.T1, controller.getTreatmentAndRecordTrigger(HeaderHideRevealWeblab.ACTIVE_WEBLAB));
        assertTrue(HeaderHideRevealWeblab.getInstance(controller).isTreatmentEnabled());
    }

    @Test
    public void initListenerAddedBeforeAFailedControllerAcquisitionIsStillCalled() throws Exception {
        // The real controller is acquired on the executor; here its provider fails.
        final List<Runnable> queued = new ArrayList<>();
        final WeblabController controller = DelayedWeblabController.create(RuntimeEnvironment.getApplication(),
                unit -> 0L, queued::add, () -> {
                    throw new IllegalStateException("no weblab controller");
                });
        final AtomicBoolean initialized = new AtomicBoolean();
        controller.addInitializationListener(initializedController -> initialized.set(true));

        for (int i = 0; i < queued.size(); i++) {
            queued.get(i).run();
        }

        assertTrue("init listener never called", initialized.get());
    }

    @Test
    public void anOverrideWithAnEmptyTreatmentLeavesTheOtherOverridesReadable() {
        final OverrideWeblabSharedPrefs prefs = OverrideWeblabSharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.updateWeblabOverride("FIRELAUNCHER_1=,FIRELAUNCHER_2=T1");
        try {
            assertEquals("T1", prefs.getWeblabTreatmentFromOverrides("FIRELAUNCHER_2"));
        } finally {
            prefs.updateWeblabOverride(null);
        }
    }
}
