/*
 * Shows the settings screen and exposes static readers for its two boolean switches. The readers
 * go through the shared restorable preferences, so overrides set there affect the result. The
 * activity loads a layout, puts a PrefsFragment into its content container, and in onStart turns
 * the title view into an action bar whose navigation button closes the screen. The fragment loads
 * the preference XML and replaces the deliveries switch title and summary each time it is created
 * or resumed.
 */
package com.amazon.firelauncher;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazon.firecard.utility.FireLog;

/**
 * This displays/manages the Settings activity.
 *
 */
public class LauncherUserSettings extends AppCompatActivity {

    private static final String TAG = FireLog.getTag(LauncherUserSettings.class);

    public static final String SHOW_RECS_KEY = "pref_recommendations";
    public static final boolean SHOW_RECS_DEFAULT_VALUE = true;
    public static final String SHOW_DELIVERIES_KEY = "pref_show_deliveries";
    public static final String SHOW_DELIVERIES_DEFAULT_VALUE_KEY = "pref_show_deliveries_default_val";
    public static final boolean SHOW_DELIVERIES_DEFAULT_VALUE = true;

    /**
     * Returns true when the key was never written and has no override.
     */
    public static boolean showDeliveries(final Context context) {
        return getBooleanSetting(context, SHOW_DELIVERIES_KEY, SHOW_DELIVERIES_DEFAULT_VALUE);
    }

    public static boolean showRecommendations(final Context context) {
        return getBooleanSetting(context, SHOW_RECS_KEY, SHOW_RECS_DEFAULT_VALUE);
    }

    /**
     * PreferenceFragment saves switch changes to the default shared preferences, which is the same
     * store the restorable wrapper reads. Toggles made on this screen therefore show up here.
     */
    private static boolean getBooleanSetting(final Context context, final String prefName, final boolean defValue) {
        final LauncherPreferenceManager.LauncherSharedPreferences uPrefs = LauncherPreferenceManager.getRestorableSharedPreferences(context);
        return uPrefs.getBoolean(prefName, defValue);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings);
        // replace discards any fragment already in R.id.content, so only one PrefsFragment is
        // shown.
        getFragmentManager().beginTransaction().replace(R.id.content, new PrefsFragment()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        final CharSequence title = getTitle();
        final Toolbar titleView = (Toolbar) findViewById(R.id.user_settings_title);
        // When either the title or the toolbar is missing, nothing is set up and no navigation
        // handler is attached.
        if (title != null && titleView != null) {
            titleView.setTitle(title);
            setSupportActionBar(titleView);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleView.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View content) {
                    // Closing the activity returns to whatever screen started it.
                    finish();
                }
            });
        }


    }

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onCreate");
            }

            addPreferencesFromResource(R.xml.preferences_fragment);
            // Called from both onCreate and onResume, so the fixed strings are applied again after
            // every resume.
            updateDeliveriesPref();
        }

        @Override
        public void onResume() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onResume");
            }
            super.onResume();
            updateDeliveriesPref();
        }

        /**
         * Sets up the deliveries label and description
         */
        private void updateDeliveriesPref() {

            // The XML must declare a SwitchPreference with this key. If it is missing, the next
            // line throws NullPointerException, and a different preference type throws
            // ClassCastException.
            SwitchPreference showDeliveriesSwitchPreference = (SwitchPreference) findPreference(SHOW_DELIVERIES_KEY);
            // These strings replace whatever title and summary the XML defines.
            showDeliveriesSwitchPreference.setSummary(R.string.pref_show_up_next_on_home_summary_treatment_c);
            showDeliveriesSwitchPreference.setTitle(R.string.pref_show_up_next_on_home_title_treatment_c);
        }
    }
}
