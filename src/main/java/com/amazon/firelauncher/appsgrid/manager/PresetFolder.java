package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.DefaultAppsGridWeblabState;
import com.amazon.firelauncher.appsgrid.SystemAppOrder;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Creates a preset system folder (such as the utilities or Amazon apps folder) and fills it with the apps
 * that the default apps grid configuration assigns to it.
 */
public class PresetFolder {
    public static final String WAS_AMAZON_APPS_TITLE_UPDATED = "WAS_AMAZON_APPS_TITLE_UPDATED";
    public static final String WAS_UTILITY_TITLE_UPDATED = "WAS_UTILITY_TITLE_UPDATED";
    public static final String AMAZON_APPS_FOLDER = "amazon apps";
    public static final String AMAZON_APPS_FOLDER_ID = "AMAZON_APPS_FOLDER_ID";
    public static final String UTILITIES_FOLDER = "utilities";
    public static final String UTILITY_FOLDER_ID = "UTILITY_FOLDER_ID";
    private final String TAG = FireLog.getTag(PresetFolder.class);
    private final FolderManager folderManager;
    private final AppsGridMetricsManager appsGridMetricsManager;
    private final AppIconUtils appIconUtils;
    private final FolderIconUpdater folderIconUpdater;
    private final Context context;
    private final DefaultAppsGridWeblabState defaultAppsGridWeblabState;

    private final FolderType folderType;

    public PresetFolder(final Context context,
                         final DefaultAppsGridWeblabState defaultAppsGridWeblabState,
                         final FolderManager folderManager,
                         final AppsGridMetricsManager appsGridMetricsManager,
                         final AppIconUtils appIconUtils,
                         final FolderIconUpdater folderIconUpdater,
                        final FolderType folderType) {
        this.context = context;
        this.defaultAppsGridWeblabState = defaultAppsGridWeblabState;
        this.folderManager = folderManager;
        this.appsGridMetricsManager = appsGridMetricsManager;
        this.appIconUtils = appIconUtils;
        this.folderIconUpdater = folderIconUpdater;
        this.folderType = folderType;
    }

    /**
     * Updates the title of a previously created preset folder, once.
     * @return returns true if the title was updated, false otherwise
     */
    public boolean updateTitle() {
        // The main folder's id is the default for the lookup, so getting it back means no preset
        // folder id was stored for this type.
        final Long id = folderManager.getMainFolder().uniqueId.longValue();
        final Long folderId = LauncherPreferenceManager.getRestorableSharedPreferences(context).getLong(folderType.getFolderIdKey(), id);
        final String title = folderType.getFolderTitle(context.getResources());
        // Long.equals compares values; == on the boxed ids would compare references.
        if (folderId.equals(id)) {
            // no id was found
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("updateTitle: %s folder id was not present, not updating title", title));
            }
            return false;
        }

        final String wasUpdatedKey = folderType.getTitleUpdatedKey();
        // create() resets this flag to false and this method sets it to true, so each created
        // folder is renamed at most once.
        if (LauncherPreferenceManager.getRestorableSharedPreferences(context).getBoolean(wasUpdatedKey, false)) {
            // the title was already updated
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("updateTitle: %s folder title was already updated, not updating title", title));
            }
            return false;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateTitle: updating Folder title to - " + title);
        }

        folderManager.setFolderTitle(new Folder.FolderId(folderId), title);

        // update the preference that we have done this already. This is the only case that this method returns true - that its updated the title.
        Utils.commitPreferenceEdit( LauncherPreferenceManager.getRestorableSharedPreferences(context).edit().putBoolean(wasUpdatedKey, true));

        return true;
    }

    /**
     *
     * @return if folder was successfully created, the created folder is returned. Else, null is returned
     */
    public Folder create() {
        // collect the apps that belong in this folder
        final List<App> appsOrderedList = getApps();
        // An empty match returns null without reporting a failure metric, unlike a failed creation
        // below.
        if (appsOrderedList == null || appsOrderedList.isEmpty()) {
            // no apps found - don't install this folder
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "appsOrderedList is empty, not creating folder");
            }
            return null;
        }

        final String label = this.folderType.getFolderTitle(this.context.getResources());
        // The preset folder is always placed in the main folder.
        final Folder folder = makeSystemFolder(folderManager.getMainFolder().uniqueId, appsOrderedList, label);

        if (folder != null) {
            // then we successfully created the folder. Lets update it and record some metrics.
            reportFolderCreatedMetrics();

            // update the state of SystemAppOrder
            int systemAppsHash = defaultAppsGridWeblabState.getSystemApps().hashCode();
            SystemAppOrder.updateState(this.context, systemAppsHash);

            // take the folders id and lets bind that to our key.
            Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(this.context)
                    .edit()
                    .putLong(folderType.getFolderIdKey(), folder.uniqueId.longValue())
                    .putBoolean(folderType.getTitleUpdatedKey(), false));
        } else {
            // failed to create the folder
            reportFolderCreationFailedMetrics();
        }

        return folder;
    }

    /**
     * Result follows the configured order. Each name matches an installed app by package or
     * activity name, first match only. Names with no installed app are skipped, and a name listed
     * twice adds the same app twice. Cost is names times installed apps.
     */
    private List<App> getApps() {
        // get the ordered list of app package names
        final List<String> appsPackageName = defaultAppsGridWeblabState.getAppsInFolder(folderType);
        if (appsPackageName == null || appsPackageName.isEmpty()) {
            return Collections.emptyList();
        }

        final List<App> orderedApps = new ArrayList<>();

        // ok. now we need to turn our app package names into apps from the grid
        final Collection<App> installedApps = this.folderManager.getGridApps();
        for (final String packageName : appsPackageName) {
            // apps are added in the order of the configured list
            for (final App app : installedApps) {
                if (app.packageName.equals(packageName) || app.activityName.equals(packageName)) {
                    orderedApps.add(app);
                    break;
                }
            }
        }

        return orderedApps;
    }

    /**
     * Creates a system folder containing the specified apps
     *
     * @param containerId the id of the folder's parent container
     * @param sourceApps the apps in the new folder: their order in the list will be their order in the folder. There must be at least 2 apps.
     * @param label the user-visible label of the folder
     *
     * @return the created folder. Will return null if an error occurred.
     */
    private Folder makeSystemFolder(final Folder.FolderId containerId,
                                            final List<App> sourceApps,
                                            final String label) {

        // One matched app returns null here, so create() reports a creation failure for it.
        if (sourceApps.size() < 2) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Source apps fewer than required for creating a system folder, aborting folder creation");
            }
            return null;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("makeSystemFolder, containerId: %s, label: %s, sourceApps: %s",
                    containerId, label, App.buildAppIdMap(sourceApps).keySet()));
        }

        // The icon file is written only after the transaction succeeds, so a failed creation
        // leaves no icon.
        final Folder newFolder = new Folder(label, this.appIconUtils.makeUniqueIconPath());

        if (!folderManager.makeSystemFolderInOneTransaction(containerId, sourceApps, newFolder)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Failed to create system folder, id:" + newFolder.uniqueId);
            }
            return null;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Created system folder, id:" + newFolder.uniqueId);
        }

        // create the icon file
        folderIconUpdater.updateFolderIcon(newFolder.uniqueId);

        // This is the generic system folder metric; create() adds the type-specific one.
        appsGridMetricsManager.reportSystemFolderCreated();

        return newFolder;
    }

    private void reportFolderCreatedMetrics() {
        // There is no default branch, so a new FolderType would report no metric until a case is
        // added.
        switch (this.folderType) {
            case UTILITIES_FOLDER: {
                this.appsGridMetricsManager.reportUtilityFolderCreated();
                break;
            }
            case AMAZON_APPS_FOLDER: {
                this.appsGridMetricsManager.reportAmazonAppsFolderCreated();
                break;
            }
        }
    }

    private void reportFolderCreationFailedMetrics() {
        switch (this.folderType) {
            case UTILITIES_FOLDER: {
                this.appsGridMetricsManager.reportUtilityFolderCreationFailed();
                break;
            }
            case AMAZON_APPS_FOLDER: {
                this.appsGridMetricsManager.reportAmazonAppsFolderCreationFailed();
                break;
            }
        }
    }

    /**
     * Each type carries its title resource and the two preference keys that create() and
     * updateTitle() share.
     */
    public enum FolderType {
        UTILITIES_FOLDER(R.string.appsgrid_utilities_folder_name, UTILITY_FOLDER_ID, WAS_UTILITY_TITLE_UPDATED),
        AMAZON_APPS_FOLDER(R.string.appsgrid_amazon_apps_folder_name, AMAZON_APPS_FOLDER_ID, WAS_AMAZON_APPS_TITLE_UPDATED);

        private final int folderNameId;
        private final String folderIdKey;
        private final String titleUpdatedKey;

        FolderType(final int folderNameId, final String folderIdKey,final String titleUpdatedKey) {
            this.folderNameId = folderNameId;
            this.folderIdKey = folderIdKey;
            this.titleUpdatedKey = titleUpdatedKey;
        }

        public String getFolderTitle(final Resources resources) {
            return resources.getString(folderNameId);
        }

        public String getFolderIdKey() {
            return folderIdKey;
        }

        public String getTitleUpdatedKey() {
            return titleUpdatedKey;
        }
    }
}
