package com.amazon.firelauncher.itemsuppression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.itemsuppression.db.AdPauseDao;
import com.amazon.firelauncher.itemsuppression.db.ItemSuppressionDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * "Not interested": the item's suppression and the ad pause are written to the database, so a
 * restarted launcher still hides the item and still pauses the ad's content.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemSuppressionPersistenceTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /** The application and these singletons are made once per process; the next test's application makes them again. */
    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
        reset("com.amazon.firelauncher.itemsuppression.AdPauseManager");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void suppressionAndAdPauseSurviveRestart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ItemSuppressionTracker tracker = LauncherState.getItemSuppressionTracker();
        tracker.addSuppression("card-1", "com.example.producer", "item-7");
        AdPauseManager.getInstance(app).pause("B00CONTENT");
        assertTrue(((SQLiteItemSuppressionTracker) tracker).waitForBgWorkComplete(5000));
        // The pause is written on the same background thread as the suppressions.
        assertTrue(((SQLiteItemSuppressionTracker) SQLiteItemSuppressionTracker.create(app)).waitForBgWorkComplete(5000));

        // A restart: new objects over the same database.
        final ItemSuppressionTracker restarted = SQLiteItemSuppressionTracker.create(app);
        assertEquals(Collections.singleton("item-7"),
                restarted.getItemSuppressionIdsForCard("com.example.producer", "card-1"));
        assertTrue(restarted.getItemSuppressionIdsForCard("com.example.producer", "card-2").isEmpty());
        final AdPauseDao pauses = new AdPauseDao(app);
        assertTrue(pauses.isContentIdPaused("B00CONTENT"));
        assertFalse(pauses.isContentIdPaused("B00OTHER"));
    }

    @Test
    public void adPauseIsStoredAfterTheDatabaseIsRebuilt() {
        final Application app = RuntimeEnvironment.getApplication();
        final AdPauseDao pauses = new AdPauseDao(app);
        pauses.insert("B00BEFORE");
        // A corruption met elsewhere deletes the database; the next access opens a new one.
        assertTrue(ItemSuppressionDbHelper.getInstance(app)
                .handleDbRebuildWorthyException(new SQLiteDatabaseCorruptException("corrupt")));

        pauses.insert("B00AFTER");
        assertTrue(pauses.isContentIdPaused("B00AFTER"));
    }
}
