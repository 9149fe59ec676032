package com.amazon.firelauncher;

import android.app.Application;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A backup through the manifest's backup agent holds the preferences
 * and the apps database, and after a wipe a restore brings them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupAgentRoundTripTest.ShadowFileBackupHelperBase.class)
public class BackupAgentRoundTripTest {

    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        ReflectionHelpers.setStaticField(AppDbOpenHelper.class, "instance", null);
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() {
        ReflectionHelpers.setStaticField(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void backupThenRestoreBringsBackThePreferencesAndTheAppsDbRows() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // The agent starts the apps grid, whose first sync writes the database and preferences.
        AppsGrid.State.getInstance().getAppManager().get().awaitFullInitialization();
        final SharedPreferences prefs = LauncherPreferenceManager.getRestorableSharedPreferences(app);
        // The user has seen the edit-mode education. Nothing listens to this preference; changing
        // one such as pref_show_deliveries sets off card loading that rewrites the same file from
        // other threads while it is copied.
        final String educationShown = EditModeEducationController.getInstance().getCompletionPrefKey("amzn1.account.t10");
        EditModeEducationController.getInstance().saveEducationDisplayed(app, educationShown);
        final ContentValues folder = new ContentValues();
        folder.put("label", "Games");
        folder.put("path_to_icon", "games.png");
        folder.put("uid", 7);
        AppDbOpenHelper.getInstance(app).getWritableDatabase().insertOrThrow("folders", null, folder);

        final BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, data, state(app, "backup"));
        final BackupDataInputBuilder backup = BackupDataInputBuilder.newBuilder();
        for (final BackupDataEntity entity : shadowOf(data).getEntities()) {
            backup.addEntity(entity);
        }

        // The wipe: the preference and the folder are gone.
        prefs.edit().remove(educationShown).commit();
        AppDbOpenHelper.getInstance(app).getWritableDatabase().delete("folders", "uid = ?", new String[] {"7"});

        agent.onRestore(backup.build(), 1, state(app, "restore"));
        // As the framework does after onRestore: the preferences the helpers wrote are reloaded.
        // (The sync of onRestoreFinished then drops a folder without apps, so the rows are read here.)
        agent.reloadSharedPreferences();

        assertTrue(prefs.getBoolean(educationShown, false));
        try (Cursor c = AppDbOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT label FROM folders WHERE uid = ?", new String[] {"7"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Games", c.getString(0));
        }
    }

    private static ParcelFileDescriptor state(final Application app, final String name) throws IOException {
        return ParcelFileDescriptor.open(new File(app.getCacheDir(), name),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /**
     * The framework file helpers copy the bytes in native code, which does not run under
     * Robolectric; this copies them in Java: each existing file becomes one entity under its key
     * (into Robolectric's BackupDataOutput), and a restored entity is written back to its file.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {

        @Implementation
        protected static void performBackup_checked(final ParcelFileDescriptor oldState, final BackupDataOutput data,
                final ParcelFileDescriptor newState, final String[] files, final String[] keys) {
            try {
                for (int i = 0; i < files.length; i++) {
                    final File file = new File(files[i]);
                    if (file.exists()) {
                        final byte[] bytes = Files.readAllBytes(file.toPath());
                        data.writeEntityHeader(keys[i], bytes.length);
                        data.writeEntityData(bytes, bytes.length);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Implementation
        protected boolean writeFile(final File file, final BackupDataInputStream in) {
            try {
                final byte[] bytes = new byte[in.size()];
                for (int n = 0; n < bytes.length; ) {
                    n += in.read(bytes, n, bytes.length - n);
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                return true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
