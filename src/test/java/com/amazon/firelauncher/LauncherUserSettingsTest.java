/*
 * Drives the launcher's settings activity under Robolectric and checks that the static readers
 * `showDeliveries` and `showRecommendations` follow its two switches. Both start on; each switch
 * is then clicked through the preference list and both the switch state and the stored value are
 * checked. Before each test, the cached preferences instance is cleared so the application builds
 * it again. After each test, the cloud client configuration is cleared so the next application can
 * set it up.
 */
package com.amazon.firelauncher;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen switches Up Next and recommendations, and the values the
 * pages read follow the switches.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherUserSettingsTest {

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        final Field field = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, null);
    }

    /**
     * Runs before the activity is built, so the first settings read in the test makes a fresh
     * preferences instance instead of keeping one cached by an earlier test.
     */
    @Before
    public void resetPreferenceSingleton() throws Exception {
        final Field field = LauncherPreferenceManager.class.getDeclaredField("sharedPreferencesInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void switchesTurnUpNextAndRecommendationsOff() {
        final Application app = RuntimeEnvironment.getApplication();
        // With nothing stored yet, both settings read as on, so the clicks below start from known
        // defaults.
        assertTrue(LauncherUserSettings.showDeliveries(app));
        assertTrue(LauncherUserSettings.showRecommendations(app));

        // `setup()` takes the activity through create, start and resume, so the fragment and its
        // list view exist when they are looked up.
        final LauncherUserSettings activity = Robolectric.buildActivity(LauncherUserSettings.class,
                new Intent(app, LauncherUserSettings.class)).setup().get();
        final PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        final ListView list = fragment.getView().findViewById(android.R.id.list);

        clickPreference(list, LauncherUserSettings.SHOW_DELIVERIES_KEY);
        assertFalse(((SwitchPreference) fragment.findPreference(LauncherUserSettings.SHOW_DELIVERIES_KEY)).isChecked());
        assertFalse(LauncherUserSettings.showDeliveries(app));
        // The two switches use separate keys: turning deliveries off leaves recommendations on.
        assertTrue(LauncherUserSettings.showRecommendations(app));

        clickPreference(list, LauncherUserSettings.SHOW_RECS_KEY);
        assertFalse(LauncherUserSettings.showRecommendations(app));

        // A second click on the same switch turns it back on, so the click toggles the switch
        // rather than only clearing it.
        clickPreference(list, LauncherUserSettings.SHOW_DELIVERIES_KEY);
        assertTrue(LauncherUserSettings.showDeliveries(app));
    }

    /**
     * Scans the list adapter for a `SwitchPreference` with the key and clicks that row through the
     * list's item-click path, which the preference framework listens on to flip and store the
     * switch. Throws if no row matches, so a renamed key fails the test.
     */
    private static void clickPreference(final ListView list, final String key) {
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            if (item instanceof SwitchPreference && key.equals(((SwitchPreference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no switch " + key);
    }
}
