package com.amazon.firelauncher;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.tutorial.TutorialType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataInputBuilder;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A restore through the manifest's backup agent wipes the apps
 * database, keeps the restorable preferences, drops the ones that must not come back, syncs the
 * apps again and records the restore as complete. (The framework helpers' byte copying is native
 * code that does not run under Robolectric, so the restore is fed an empty data set.)
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Before
    public void resetSingletons() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        setStatic(AppDbOpenHelper.class, "instance", null);
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void restoreWipesTheAppsDbKeepsRestorablePrefsAndCompletes() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String alexaDone = TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName();
        final SharedPreferences prefs = app.getSharedPreferences("com.amazon.firelauncher_preferences", 0);
        prefs.edit().putBoolean(LauncherUserSettings.SHOW_DELIVERIES_KEY, false)
                .putInt("APPS_CRASH_COUNT", 3).putInt(alexaDone, 3).commit();
        final File appsDb = app.getDatabasePath("apps_db");
        AppDbOpenHelper.getInstance(app).getWritableDatabase();
        assertTrue(appsDb.exists());

        final BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        final ParcelFileDescriptor newState = ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, newState);
        assertEquals(BackupAgent.RESTORE_STATE_STARTED, BackupAgent.getRestoreState(app));
        assertFalse(appsDb.exists());

        agent.onRestoreFinished();
        assertEquals(BackupAgent.RESTORE_STATE_COMPLETE, BackupAgent.getRestoreState(app));
        assertFalse(prefs.getBoolean(LauncherUserSettings.SHOW_DELIVERIES_KEY, true));
        assertFalse(prefs.contains("APPS_CRASH_COUNT"));
        assertFalse(prefs.contains(alexaDone));
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
