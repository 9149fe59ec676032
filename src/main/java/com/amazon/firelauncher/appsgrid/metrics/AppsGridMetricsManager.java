package com.amazon.firelauncher.appsgrid.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;
import com.amazon.firelauncher.metrics.IntervalTracker;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;
import com.amazon.firemetrics.UserActionMetric;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages application metrics (timing, usage)
 */
public class AppsGridMetricsManager {
    /**
     * Keys for the separate intervals timed by intervalTracker. Each start/stop pair must use the
     * same key.
     */
    enum TimerKey {
        AppsGridLoad,
        AppsGridDatabaseLoad,
        AppsGridNullIconBinder,
    }

    public static final String GRID = "ag";
    public static final String FOLDER = "af";
    public static final String FOLDER_ITEM = "agf";
    /**
     * Threshold in milliseconds for blank-icon durations. Only durations strictly above it are
     * reported, so 7000 is dropped and 7001 is sent.
     */
    public static final int APPS_GRID_ICON_BUFFER = 7000;

    private final Context context;
    private final IntervalTracker<TimerKey> intervalTracker = new IntervalTracker<>();
    private final MetricReporter minervaMetricReporter;
    /**
     * Package names read from R.array.appsgrid_sysapp_order, filtered by prefix in the
     * constructor. Only these packages get package-level launch and missing-icon metrics.
     */
    private final Set<String> amazonApps = new HashSet<>();
    private static final String TAG = FireLog.getTag(AppsGridMetricsManager.class);

    /**
     * Apps Grid Type
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public AppsGridMetricsManager(Context context) {
        // Looks up the default reporter. The two-argument constructor lets a different reporter be
        // passed in.
        this(context, MetricReporterProvider.getMetricReporter(context.getApplicationContext()));
    }

    public AppsGridMetricsManager(Context context, MetricReporter minervaMetricReporter) {
        // Keeps the application context rather than the caller's, so a caller's shorter-lived
        // context is not retained.
        this.context = context.getApplicationContext();
        this.minervaMetricReporter = minervaMetricReporter;

        // Each entry is split on "-" and only the text before the first hyphen is kept as the
        // package name. For example, "a.b-x" yields "a.b". The prefix test runs on the whole
        // entry, which gives the same answer because the prefix lies before any hyphen.
        final List<String> sysappOrder = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.appsgrid_sysapp_order)));
        for (String s : sysappOrder) {
            String[] values = s.split("-");
            if (s.startsWith("com.amazon") || s.startsWith("com.audible")) {
                // Guards against split returning an empty array.
                if (values.length > 0) {
                    amazonApps.add(values[0]);
                }
            }
        }
    }

    /**
     * Report the number of content deliveries present on the Launcher.
     * @param count the number of content deliveries
     */
    public void reportContentDeliveriesCount(int count) {
        recordStatusMinervaMetric(MetricsComponent.HOME, "DELIVERY_COUNT",  count);
    }

    /**
     * Report the Apps Grid count metrics (app count, folder count, and average apps in folders)
     * @param gridItems All grid items on the Apps Grid.
     */
    public void reportAppsGridCountMetrics(List<GridItem> gridItems) {
        int appCount = 0;
        int folderCount = 0;
        int appsInFolder = 0;

        // Top-level items that are neither App nor Folder are not counted. Only App items directly
        // inside a folder are counted, and nothing below that one level is examined.
        for(GridItem item: gridItems) {
            if(item instanceof App) {
                appCount++;
                continue;
            }
            if(item instanceof Folder) {
                Folder folder = (Folder) item;
                folderCount++;
                for(GridItem i: folder.items) {
                    if (i instanceof App) {
                        appsInFolder++;
                        // Apps inside folders also count toward the total app count, so APPS_COUNT
                        // covers every app in the grid.
                        appCount++;
                    }
                }
            }
        }

        // With no folders, the float division would give NaN, so folder metrics are skipped
        // entirely. For example, 10 apps across 4 folders reports an average of 2.5.
        if(folderCount != 0) {
            reportFolderCount(folderCount);
            reportAppsInFoldersAverage(appsInFolder/ (float) folderCount);
        }

        // The app count is always reported, even when it is zero.
        reportAppCount(appCount);
    }

    private void reportAppCount(int count) {
        recordStatusMinervaMetric(MetricsComponent.APPSGRID, "APPS_COUNT",  count);
    }

    private void reportFolderCount(int count) {
        recordStatusMinervaMetric(MetricsComponent.APPSGRID, "FOLDER_COUNT",  count);
    }

    private void reportAppsInFoldersAverage(float count) {
        recordStatusMinervaMetric(MetricsComponent.APPSGRID, "APPS_IN_FOLDER",  count);
    }

    /**
     * Report a user launched an application via the Launcher.
     * @param context the context to use to report the metric
     * @param app the app launched by the user
     * @param type the Apps Grid Type (root view, folder view, etc.)
     * @param layoutManager the GridViewLayoutManager used to access the root/folder page
     * @param viewPosition the position within the GridView
     */
    public void reportAppLaunch(Context context, App app, @Type String type, GridViewLayoutManager layoutManager, int viewPosition) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Reporting App Launch metric for app: " + RuntimeUtils.obscure(app));
        }
        // Do not report app launch if the view position is invalid
        if (viewPosition == -1) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "View position is not valid, skip reporting App Launch metric");
            }
            return;
        }

        // Row and column are reported 1-based. If the layout manager counts from 0, position 0
        // becomes row 1, column 1.
        int uiRow = layoutManager.getRow(viewPosition) + 1;
        int uiCol = layoutManager.getCol(viewPosition) + 1;

        // OPEN is recorded for every app launch. The package-level engagement metric below is
        // limited to the listed packages.
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID,"OPEN");

        reportAmazonAppLaunch(context, type, app, uiRow, uiCol);
    }

    /**
     * Report amazon app launches only (non-anonymous metric)
     */
    private void reportAmazonAppLaunch(Context context, @Type String type, App app, int uiRow, int uiCol) {
        // Only report the launch of Amazon packages
        if (!amazonApps.contains(app.packageName)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("App: %s is not amazon app, skip reporting non-anonymous App Launch metric", RuntimeUtils.obscure(app)));
            }
            return;
        }

        final EngagementMetric engagementMetric = new EngagementMetric(context, "App Launch", MetricsComponent.APPSGRID.toString());
        // Builds type_row_col; for example, type "af", row 2, column 3 gives "af_2_3".
        final String itemPosition = String.format("%1$s_%2$s_%3$s", type, uiRow, uiCol);
        engagementMetric.setItemPosition(itemPosition);
        engagementMetric.setContentId(app.packageName);

        // A validation failure here is only logged. The shared record helpers pass it to
        // RuntimeUtils.warnOrDie instead.
        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (MetricsValidationException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report app launch metric for " + app);
            }
        }
    }

    /**
     * Report a user launched a shortcut via the Launcher.
     * @param context the context to use to report the metric
     * @param shortcut the shortcut launched by the user
     */
    public void reportShortcutLaunch(Context context, LauncherShortcutInfo shortcut, int viewPosition) {
        // Do not report shortcut launch if the view position is invalid
        if (viewPosition == -1) {
            return;
        }

        // OPEN is shared with app launches, so it counts both kinds of launch; SHORTCUT_LAUNCHED
        // separates out the shortcuts.
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID,"OPEN");
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID,"SHORTCUT_LAUNCHED");

        // No package filter and no item position apply here. Every shortcut launch reports its
        // package as the content id.
        EngagementMetric engagementMetric = new EngagementMetric(context, "App Launch", MetricsComponent.APPSGRID.toString());
        engagementMetric.setAsinLinkParams("shortcut");
        engagementMetric.setContentId(shortcut.getPackageName());

        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (MetricsValidationException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report shortcut launch metric for " + shortcut);
            }
        }
    }

    /**
     * Starts an Interval Stopwatch representing the Apps Grid load time.
     */
    public void reportAppGridStartLoad() {
        intervalTracker.startTimer(TimerKey.AppsGridLoad);
    }

    /**
     * Stops an Interval Stopwatch representing the Apps Grid load time.
     */
    public void reportAppsGridStopLoad() {
        // A null result means no matching start was recorded, so nothing is reported.
        final Long millis = intervalTracker.stopTimer(TimerKey.AppsGridLoad);
        if (millis != null) {
            recordEventMinervaMetricWithDuration(MetricsComponent.APPSGRID, "LOAD_TIME", millis);
        }
    }

    /**
     * Starts an Interval Stopwatch representing the Apps Grid load time from Database.
     */
    public void reportAppGridStartDatabaseLoad() {
        intervalTracker.startTimer(TimerKey.AppsGridDatabaseLoad);
    }

    /**
     * Stops an Interval Stopwatch representing the Apps Grid load from database time.
     */
    public void reportAppsGridStopDatabaseLoad() {
        final Long millis = intervalTracker.stopTimer(TimerKey.AppsGridDatabaseLoad);
        if (millis != null) {
            recordEventMinervaMetricWithDuration(MetricsComponent.APPSGRID, "LOAD_TIME_DB", millis);
        }
    }

    /**
     * Start an Interval Stopwatch representing the null iconBinder duration found in Apps Grid
     */
    public void reportAppsGridStartIconBinderNull() {
        intervalTracker.startTimer(TimerKey.AppsGridNullIconBinder);
    }

    /**
     * Stops an Interval Stopwatch representing the null iconBinder duration found in Apps Grid.
     * Duration threshold is filtered here.
     */
    public void reportAppsGridStopIconBinderNull() {
        final Long millis = intervalTracker.stopTimer(TimerKey.AppsGridNullIconBinder);
        // Short blank-icon intervals, up to APPS_GRID_ICON_BUFFER, are dropped here rather than by
        // the caller.
        if (millis != null && millis > APPS_GRID_ICON_BUFFER) {
            recordEventMinervaMetricWithDuration(MetricsComponent.APPSGRID, "APP_ICON_BLANK_TIME", millis);
        }
    }

    /**
     * Reports that user launched the shop from the launcher
     */
    public void reportShopLaunchFromLauncher() {
        recordUserActionMinervaMetric(MetricsComponent.SHOP, "SHOP_AMAZON");
    }

    /**
     * Report an app icon is missing on the launcher.
     * Amazon app package name will be reported. Non-Amazon app package name will be shown as NON_AMAZON_PKG.
     * @param packageName name for the package with missing icon
     */
    public void reportMissingAppIcon(String packageName) {
        final EventMetric eventMetric = new EventMetric(MetricsComponent.APPS.toString(),"APP_ICON_MISSING");
        // Package names outside the list are replaced by the placeholder, so only listed packages
        // appear in this metric.
        String producId = amazonApps.contains(packageName) ? packageName:"NON_AMAZON_PKG";
        eventMetric.addProducer(producId);
        try {
            minervaMetricReporter.record(eventMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Reports Utility foldercreation
     */
    public void reportUtilityFolderCreated(){
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"UTILITY_FOLDER_CREATED");
    }

    /**
     * Reports Amazon Apps folder creation
     */
    public void reportAmazonAppsFolderCreated(){
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"AMAZON_APPS_FOLDER_CREATED");
        recordEngagementMinervaMetric(MetricsComponent.APPSGRID,"AMAZON_APPS_FOLDER_CREATED");
    }

    /**
     * Reports Utility foldercreation Failed
     */
    public void reportUtilityFolderCreationFailed(){
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"UTILITY_FOLDER_CREATION_FAILED");
    }

    /**
     * Reports Amazon Apps folder creation Failed
     */
    public void reportAmazonAppsFolderCreationFailed() {
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"AMAZON_APPS_FOLDER_CREATION_FAILED");
    }

    /**
     * Reports System folder creation
     */
    public void reportSystemFolderCreated(){
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"SYSTEM_FOLDER_CREATED");
    }

    /**
     * Reports Folder created in Edit Mode
     */
    public void reportFolderCreated(){
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"FOLDER_CREATED_EDIT_MODE");
        // Every edit-mode creation, rearrangement or move also counts as one drag, so
        // ITEM_DRAGGED_EDIT_MODE is at least the sum of those events.
        reportItemDragged();
    }

    /**
     * Reports Items re-arranged in Apps Grid in edit mode
     */
    public void reportAppsGridRearranged() {
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"APPS_GRID_REARRANGED_EDIT_MODE");
        reportItemDragged();
    }

    /**
     * Reports Items re-arranged in Apps Grid in edit mode with same placement
     */
    public void reportAppsGridRearrangedSamePlacement() {
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"APPS_GRID_REARRANGED_SAME_PLACEMENT");
        reportItemDragged();
    }

    /**
     * Reports individual item dragged
     */
    public void reportItemDragged() {
        recordEngagementMinervaMetric(MetricsComponent.APPSGRID,"ITEM_DRAGGED_EDIT_MODE");
    }

    /**
     * Reports item moved to different folder
     */
    public void reportItemMovedToDifferentFolder() {
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"ITEM_MOVED_TO_DIFFERENT_FOLDER_EDIT_MODE");
        reportItemDragged();
    }

    /**
     * Reports apps grid popup displayed
     */
    public void reportAppsGridPopupDisplayed() {
        recordEventMinervaMetric(MetricsComponent.APPSGRID,"POPUP_DISPLAYED");
        // Showing the popup also counts as a long press.
        reportItemLongPressed();
    }

    /**
     * Reports individual item long pressed
     */
    public void reportItemLongPressed() {
        recordEngagementMinervaMetric(MetricsComponent.APPSGRID,"ITEM_LONG_PRESSED_EDIT_MODE");
    }

    /**
     * Reports when Apps Grid is modified
     */
    public void reportAppsGridModified() {
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID, "APPS_GRID_MODIFIED");
    }

    /**
     * Reports App Grid is reset due to apps order list change
     */
    public void reportAppsGridResetDueToAppsOrderChange() {
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID, "ORDER_CHANGE_RESET");
    }

    public void reportUninstallClicked() {
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID, "UNINSTALL_CLICKED_EDIT_MODE");
    }

    /**
     * Reports grid popup option clicked
     */
    public void reportGridPopupAction(String metricName) {
        // metricName is passed straight through as the action name, so the caller chooses it.
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID, metricName);
    }

    public void reportEditModeStarted() {
        recordUserActionMinervaMetric(MetricsComponent.APPSGRID, "EDIT_MODE_STARTED");
    }

    /**
     * Report when removal of shortcut from home is clicked
     * @param context context to report metric from
     * @param shortcut the shortcut to remove from home
     */
    public void reportRemoveShortcutClicked(Context context, LauncherShortcutInfo shortcut) {
        // Records an anonymous user action and an engagement metric carrying the shortcut's
        // package as producer id.
        recordUserActionMinervaMetric(MetricsComponent.DELIVERIES, "Shortcut_Remove_From_Home");

        EngagementMetric engagementMetric = new EngagementMetric(context, "Shortcut_Remove_From_Home", MetricsComponent.DELIVERIES.toString());
        engagementMetric.setCardProducerId(shortcut.getPackageName());

        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (MetricsValidationException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report shortcut remove action metric for " + shortcut);
            }
        }
    }

    /**
     * Report if user adds a shortcut to home.
     * @param context context to report metric from
     * @param shortcut the shortcut to add
     */
    public void reportAddShortcutClicked(Context context, LauncherShortcutInfo shortcut) {
        recordUserActionMinervaMetric(MetricsComponent.DELIVERIES, "Shortcut_Add_To_Home");

        EngagementMetric engagementMetric = new EngagementMetric(context, "Shortcut_Add_To_Home", MetricsComponent.DELIVERIES.toString());
        engagementMetric.setCardProducerId(shortcut.getPackageName());

        try {
            minervaMetricReporter.record(engagementMetric);
        } catch (MetricsValidationException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report shortcut add action metric for " + shortcut);
            }
        }
    }

    /**
     * Event with duration. (Like load time)
     */
    private void recordEventMinervaMetricWithDuration(final MetricsComponent metricsComponent, String eventName, long duration) {
        // The duration is in milliseconds, as returned by intervalTracker.stopTimer.
        final EventMetric eventMetric = new EventMetric(metricsComponent.toString(), eventName).addDuration(duration);

        try {
            minervaMetricReporter.record(eventMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Event without duration
     */
    private void recordEventMinervaMetric(final MetricsComponent metricsComponent, String eventName) {
        final EventMetric eventMetric = new EventMetric(metricsComponent.toString(), eventName);

        try {
            minervaMetricReporter.record(eventMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private void recordUserActionMinervaMetric(final MetricsComponent metricsComponent, final String action) {
        UserActionMetric userActionMetric = new UserActionMetric(metricsComponent.toString(), action);

        try {
            minervaMetricReporter.record(userActionMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Takes a double so integer counts and the float folder average share one path.
     */
    private void recordStatusMinervaMetric(final MetricsComponent metricsComponent, final String action, final double value) {
        StatusMetric statusMetric = new StatusMetric(metricsComponent.toString(), action, value);

        try {
            minervaMetricReporter.record(statusMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private void recordEngagementMinervaMetric(final MetricsComponent metricsComponent, final String metricName) {
        // Uses the stored application context, unlike the launch and shortcut methods, which use
        // the context passed by the caller.
        EngagementMetric metric = new EngagementMetric(context, metricName, metricsComponent.toString());
        try {
            minervaMetricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    public boolean isShopApp(String packageName) {
        // Exact match only; no other package counts as the shop app.
        return "com.amazon.windowshop".equals(packageName);
    }
}
