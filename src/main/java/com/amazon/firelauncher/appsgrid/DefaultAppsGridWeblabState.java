/*
 * Chooses which resource arrays define the default apps grid: the system app order, the utilities
 * folder and the Amazon apps folder. Each lookup first applies any local weblab override, then
 * reads the current treatment from DefaultAppsGridToggle and maps it to a DefaultAppsGridState
 * whose array ids are resolved against the application resources. A single instance is shared
 * through getInstance, and when an override changes the treatment it also asks the AppManager to
 * reset the grid if the app order changed.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.NewUserTracker;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppsGrid.State;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.manager.AppManager.AppManagerProvider;
import com.amazon.firelauncher.appsgrid.manager.PresetFolder;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.config.features.DefaultAppsGridToggle;
import com.amazon.firelauncher.weblab.OverrideWeblabController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stores the states and the lists.
 * It fetches the weblabState from weblab treatment.
 */
public class DefaultAppsGridWeblabState {
    private static final String TAG = FireLog.getTag(DefaultAppsGridWeblabState.class);

    /**
     * The one weblab whose override is looked up in getWeblabOverride.
     */
    private static final Weblab activeWeblab = DefaultAppsGridToggle.DEFAULT_APPS_GRID_WEBLAB;

    private final Context context;
    private final WeblabController weblabController;
    private final SharedPreferences sharedPref;
    private final NewUserTracker newUserTracker;
    private final AppsGridMetricsManager appsGridMetricsManager;
    private final DefaultAppsGridToggle defaultAppsGridToggle;

    /**
     * Lazily created singleton; the context and controller passed to later getInstance calls are
     * ignored once it exists.
     */
    private static DefaultAppsGridWeblabState INSTANCE = null;

    // Guarded with synchronized so that only one instance is created.
    public static synchronized DefaultAppsGridWeblabState getInstance(final Context context, final WeblabController weblabController) {
        if (INSTANCE == null) {
            INSTANCE = new DefaultAppsGridWeblabState(context, weblabController);
        }
        return INSTANCE;
    }



    private DefaultAppsGridWeblabState(final Context context, final WeblabController weblabController) {
        this(context, weblabController,
                LauncherPreferenceManager.getRestorableSharedPreferences(context),
                NewUserTracker.getInstance(context),
                State.getInstance().getMetricsManager(context),
                LauncherApp.getDefaultAppsGridToggle(context));
    }

    /**
     * Takes every dependency explicitly; the private constructor above fills them from the
     * launcher's shared preferences, user tracker, metrics manager and toggle.
     */
    DefaultAppsGridWeblabState(final Context context,
                               final WeblabController weblabController,
                               final SharedPreferences sharedPref,
                               final NewUserTracker newUserTracker,
                               final AppsGridMetricsManager appsGridMetricsManager,
                               final DefaultAppsGridToggle defaultAppsGridToggle) {
        this.context = context;
        this.sharedPref = sharedPref;
        this.weblabController = weblabController;
        this.newUserTracker = newUserTracker;
        this.appsGridMetricsManager = appsGridMetricsManager;
        this.defaultAppsGridToggle = defaultAppsGridToggle;
    }

    /**
     * Recomputes the state on every call, so an override applied since the last call changes the
     * returned order; for T1 the order comes from default_appsgrid_sysapp_order_T1.
     */
    public List<String> getSystemApps() {
        return getWeblabState().getSysAppOrder(context.getApplicationContext().getResources());
    }

    /**
     * Get apps for the folder.
     * @param folderType: the folder type.
     * @return the apps listed for the folder.
     */
    public List<String> getAppsInFolder(PresetFolder.FolderType folderType) {
        // Only the two folder types below have lists; any other type throws
        // IllegalArgumentException rather than returning an empty list.
        switch (folderType) {
            case UTILITIES_FOLDER:
                return getAppsInUtilitiesFolder();
            case AMAZON_APPS_FOLDER:
                return getAppsInAmazonAppsFolder();
            default: throw new IllegalArgumentException ("Invalid folder type: " + folderType);
        }
    }

    /**
     * Called by every public lookup; it may write the toggle and trigger a grid reset as a side
     * effect before returning the state.
     */
    private DefaultAppsGridState getWeblabState() {
        // If weblab override exists, override what's stored in DefaultAppsGridToggle (and refresh the
        // Apps Grid default order)
        handleWeblabOverrideIfNecessary();

        // Read after the override step so that a newly applied override is already reflected in
        // the treatment mapped here.
        final Weblab.Treatment treatment = defaultAppsGridToggle.getTreatment(weblabController);
        final DefaultAppsGridState defaultAppsGridState = getWeblabStateFromTreatment(treatment);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "DefaultAppsGridState is: " + defaultAppsGridState.toString());
        }
        return defaultAppsGridState;
    }

    /**
     * Only applies the weblab override when it differs from what's already set for the
     * DEFAULT_APPS_GRID_WEBLAB, and then resets the grid if the apps order changed.
     */
    private void handleWeblabOverrideIfNecessary() {
        Weblab.Treatment providedTreatment = getWeblabOverride();
        // No override means the toggle's own treatment is used unchanged.
        if (providedTreatment != null) {
            // Treatments are enum constants, so identity comparison is enough; when the override
            // already matches, nothing is written and the grid is not reset, so repeated lookups
            // with a steady override do no extra work.
            if (providedTreatment != defaultAppsGridToggle.getTreatment(weblabController)) {
                defaultAppsGridToggle.overrideTreatment(providedTreatment);
                // The reset runs through the AppManager callback rather than here, and a failure
                // to obtain the AppManager is only logged, so the toggle keeps the override even
                // if the grid was not reset.
                State.getInstance().runWithAppManager(new AppManagerProvider.ProviderCallback() {
                    @Override
                    public void onReady(final AppManager appManager) {
                        appManager.resetGridIfAppsOrderChanged();
                    }

                    @Override
                    public void onError(final Exception e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Could not reset grid with updated default apps grid state", e);
                        }
                    }
                });
            }
        }
    }

    Weblab.Treatment getWeblabOverride() {
        return OverrideWeblabController.getWeblabOverride(context, activeWeblab);
    }

    private List<String> getAppsInUtilitiesFolder() {
        return getWeblabState().getAppsInUtilitiesFolder(context.getApplicationContext().getResources());
    }

    private List<String> getAppsInAmazonAppsFolder() {
        return getWeblabState().getAppsInAmazonAppsFolder(context.getApplicationContext().getResources());
    }

    DefaultAppsGridState getWeblabStateFromTreatment(Weblab.Treatment treatment) {
        // Mapping: null and C give DISABLED, T1 gives T1_ENABLED, T2 gives T2_ENABLED; any other
        // treatment constant throws IllegalArgumentException.
        if (treatment == null) {
            return DefaultAppsGridState.DISABLED;
        }
        switch (treatment) {
            case C:
                return DefaultAppsGridState.DISABLED;
            case T1:
                return DefaultAppsGridState.T1_ENABLED;
            case T2:
                return DefaultAppsGridState.T2_ENABLED;
            default:
                throw new IllegalArgumentException("invalid treatment: " + treatment);
        }
    }

    /**
     * Contains the lists for default apps grid.
     */
    public enum DefaultAppsGridState {
        /**
         * DISABLED has no Amazon apps folder array, so its folder lookup returns an empty list; T1
         * and T2 share the utilities folder array and differ in app order and Amazon apps folder.
         */
        DISABLED(R.array.appsgrid_sysapp_order, R.array.appsgrid_sysapp_utilities_folder, null),
        T1_ENABLED(R.array.default_appsgrid_sysapp_order_T1, R.array.default_appsgrid_utilities_folder, R.array.default_appsgrid_amazon_apps_folder_T1),
        T2_ENABLED(R.array.default_appsgrid_sysapp_order_T2, R.array.default_appsgrid_utilities_folder, R.array.default_appsgrid_amazon_apps_folder_T2);

        private final int sysAppsResourceId;
        private final int utilitiesFolderResourceId;
        private final @Nullable Integer amazonAppsFolderResourceId;

        DefaultAppsGridState(final @ArrayRes int sysAppsResourceId,
                             final @ArrayRes int utilitiesFolderResourceId,
                             final @ArrayRes @Nullable Integer amazonAppsFolderResourceId) {
            this.sysAppsResourceId = sysAppsResourceId;
            this.utilitiesFolderResourceId = utilitiesFolderResourceId;
            this.amazonAppsFolderResourceId = amazonAppsFolderResourceId;
        }

        public List<String> getSysAppOrder(final Resources resources) {
            // Arrays.asList returns a fixed-size view, so callers cannot add or remove entries
            // from these lists.
            return Arrays.asList(resources.getStringArray(this.sysAppsResourceId));
        }

        public List<String> getAppsInAmazonAppsFolder(final Resources resources) {
            if (this.amazonAppsFolderResourceId == null) {
                // Collections.EMPTY_LIST is immutable and shared, so this result cannot be
                // modified either.
                return Collections.EMPTY_LIST;
            }
            return Arrays.asList(resources.getStringArray(this.amazonAppsFolderResourceId));
        }

        public List<String> getAppsInUtilitiesFolder(final Resources resources) {
            return Arrays.asList(resources.getStringArray(this.utilitiesFolderResourceId));
        }
    }
}
