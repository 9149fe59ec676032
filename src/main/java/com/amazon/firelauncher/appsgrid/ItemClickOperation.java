/*
 * Handles clicks, long clicks and uninstall clicks on apps-grid items. A click dispatches by item
 * type: apps are checked for being mounted, launched through an explicit launcher intent, animated
 * and reported to metrics; shortcuts are started through the apps helper and reported; folders go
 * to the subclass's displayFolder. A long click enlarges the icon, hides its badge count and
 * starts a drag, then, unless edit mode is on, shows the item's popup actions and restores the
 * icon and label when the popup closes. The nested LaunchHandler marks launched apps for five
 * seconds and refreshes the recycler view's adapter on each change so item views can reflect that
 * state.
 */
package com.amazon.firelauncher.appsgrid;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.TextState;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.BadgeEnabledGridItem;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;
import com.amazon.firelauncher.appsgrid.ui.LaunchingHandler;
import com.amazon.firelauncher.appsgrid.ui.drag.DragController;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Abstract only through displayFolder, so subclasses decide how a folder opens; the second
 * constructor lets them mark launches as coming from a folder, which changes the action source
 * sent with launch metrics.
 */
public abstract class ItemClickOperation
        implements AppsGridAdapter.OnClickOperation,
        AppsGridAdapter.OnLongClickOperation,
        AppsGridAdapter.OnUninstallClickOperation {

    private static final String TAG = FireLog.getTag(ItemClickOperation.class);
    private final LaunchHandler launchHandler;
    private final DragController dragController;
    private final LaunchAnimationDelegator launchAnimationDelegator;
    private final AppsGridMetricsManager appsGridMetricsManager;
    /**
     * Selects which of two action-source strings reportAppLaunchMetrics sends; the grid
     * constructor sets it to false.
     */
    private final boolean fromFolder;
    private final OnAppLaunchedListener onAppLaunchedListener;
    private final SDCardDialogController sdCardDialogController;
    private final GridPopupController gridPopupController;
    private final EditModeController editModeController;
    /**
     * Target of onUninstallClick, which forwards to it unchanged.
     */
    private final AppsGridAdapter.OnUninstallClickOperation uninstallClickOperation;
    private final LauncherAppsHelper launcherAppsHelper;

    /**
     * ItemClickOperation that's used when launching apps directly from the apps grid.
     */
    public ItemClickOperation(final DragController dragController,
                              final AppsGridMetricsManager appsGridMetricsManager,
                              final LaunchHandler launchHandler,
                              final LaunchAnimationDelegator launchAnimationDelegator,
                              final OnAppLaunchedListener listener,
                              final SDCardDialogController sdCardDialogController,
                              final GridPopupController gridPopupController,
                              final EditModeController editModeController,
                              final AppsGridAdapter.OnUninstallClickOperation uninstallClickOperation,
                              final LauncherAppsHelper launcherAppsHelper) {
        // Delegates with fromFolder set to false, so launches through this constructor are
        // reported with the grid action source.
        this(
                dragController,
                appsGridMetricsManager,
                launchHandler,
                launchAnimationDelegator,
                false,
                listener,
                sdCardDialogController,
                gridPopupController,
                editModeController,
                uninstallClickOperation,
                launcherAppsHelper);
    }

    /**
     * ItemClickOperation with an explicit flag telling whether apps are launched from a folder.
     */
    public ItemClickOperation(final DragController dragController,
                              final AppsGridMetricsManager appsGridMetricsManager,
                              final LaunchHandler launchHandler,
                              final LaunchAnimationDelegator launchAnimationDelegator,
                              final boolean fromFolder,
                              final OnAppLaunchedListener onAppLaunchedListener,
                              final SDCardDialogController sdCardDialogController,
                              final GridPopupController gridPopupController,
                              final EditModeController editModeController,
                              final AppsGridAdapter.OnUninstallClickOperation uninstallClickOperation,
                              final LauncherAppsHelper launcherAppsHelper) {
        // Throws NullPointerException at construction if any of these eight collaborators is null,
        // so later calls use them without checks.
        Objects.requireNonNull(dragController);
        Objects.requireNonNull(appsGridMetricsManager);
        Objects.requireNonNull(launchHandler);
        Objects.requireNonNull(launchAnimationDelegator);
        Objects.requireNonNull(onAppLaunchedListener);
        Objects.requireNonNull(sdCardDialogController);
        Objects.requireNonNull(gridPopupController);
        Objects.requireNonNull(launcherAppsHelper);
        this.dragController = dragController;
        this.launchHandler = launchHandler;
        this.launchAnimationDelegator = launchAnimationDelegator;
        this.appsGridMetricsManager = appsGridMetricsManager;
        this.fromFolder = fromFolder;
        this.onAppLaunchedListener = onAppLaunchedListener;
        this.sdCardDialogController = sdCardDialogController;
        this.gridPopupController = gridPopupController;
        this.editModeController = editModeController;
        this.uninstallClickOperation = uninstallClickOperation;
        this.launcherAppsHelper = launcherAppsHelper;
    }

    @Override
    public void onClick(
            final View gridItemView,
            final GridItem gridItem) {

        // The label is built only when INFO logging is on and is passed through
        // RuntimeUtils.obscure; a null item logs "null" and then matches none of the branches
        // below, so nothing else happens.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            String itemLabel = "null";
            if (gridItem != null) {
                itemLabel = RuntimeUtils.obscure(gridItem.label);
            }
            FireLog.i(TAG, "onClick hit for item: " + itemLabel);
        }

        // Dispatch is by runtime type; an item that is not an App, LauncherShortcutInfo or Folder
        // is ignored.
        if (gridItem instanceof App) {
            App app = (App) gridItem;

            // The only case where items are unmounted is when they are on SDCard
            // Though the SDCard has lost its availability
            // If we have an un-mounted item, then we need to prompt the user
            if (!app.isMounted()) {
                Log.wtf(TAG, "An unmounted app was clicked, showing SDCardError, path to item: " + RuntimeUtils.obscure(app.apkFile));
                // Returning here means an unmounted app gets no intent, animation, launching mark
                // or metrics, only the SD card error dialog.
                sdCardDialogController.showSDCardError();
                return;
            }

            final Intent intent = generateLaunchIntent(app);

            // launchApp catches its own launch failures, so the animation and metrics below still
            // run when startActivity threw.
            launchApp(gridItemView.getContext(), app, intent);
            this.launchAnimationDelegator.getLaunchAnimationDelegate().animateLaunch();
            // Metrics read the view's parent and layout params; any RuntimeException there is
            // caught inside, so a metrics failure cannot block the launch.
            reportAppLaunchMetrics(gridItemView, app, intent);
        } else if (gridItem instanceof LauncherShortcutInfo) {
            final LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo)gridItem;
            // Shortcuts go through the helper rather than an intent built here, and get no launch
            // animation or launching mark.
            this.launcherAppsHelper.startShortcut(shortcutInfo);

            reportShortcutClickMetrics(gridItemView, shortcutInfo);
        } else if (gridItem instanceof Folder) {
            final Folder folder = (Folder) gridItem;
            // How the folder is shown is left to the subclass.
            displayFolder(folder);
        }
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent for the app's component, the same form used to open
     * an app's entry activity, with the start flags shared with DefaultActionExecutor.
     */
    private static Intent generateLaunchIntent(
            final App app) {

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(app.getComponentName());

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
        return intent;
    }

    /**
     * Only ActivityNotFoundException and SecurityException are caught; they are logged and the
     * listener is not notified. setAppLaunching runs after the try either way, so the app is
     * marked launching even when the start failed.
     */
    private void launchApp(final Context context, final App app, final Intent intent) {
        try {
            context.startActivity(intent);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                String appLabel = "null";
                if (app != null) {
                    appLabel = RuntimeUtils.obscure(app.packageName + "-" + app.activityName);
                }
                FireLog.i(TAG, "Launched " + appLabel + " with intent " + RuntimeUtils.obscure(intent.toString()));
            }

            // Reached only when startActivity returned without throwing.
            onAppLaunchedListener.onAppLaunched(app);
        } catch (ActivityNotFoundException | SecurityException exception) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                String appLabel = "null";
                if (app != null) {
                    appLabel = RuntimeUtils.obscure(app.packageName + "-" + app.activityName);
                }
                FireLog.e(TAG, "Could not launch activity " + appLabel, exception);
            }
        }
        launchHandler.setAppLaunching(app);
    }

    /**
     * Takes the item's adapter position from its GridLayoutManager layout params and passes it
     * with the grid's layout manager so the metrics manager can place the item. The casts expect
     * the view to sit directly in a RecyclerView using a GridViewLayoutManager; a
     * ClassCastException or NullPointerException there is a RuntimeException and is only logged.
     */
    private void reportAppLaunchMetrics(
            final View gridItemView,
            final App appItem,
            final Intent intent) {

        try {
            final RecyclerView recyclerView = (RecyclerView)gridItemView.getParent();
            final GridViewLayoutManager layoutManager = (GridViewLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) gridItemView.getLayoutParams();
            final int position = layoutParams.getViewLayoutPosition();
            final Context context = gridItemView.getContext().getApplicationContext();

            final String actionSource;
            // fromFolder picks one of two fixed action-source values sent with the launch.
            if (this.fromFolder) {
                actionSource = "af";
            } else {
                actionSource = "ag";
            }

            this.appsGridMetricsManager.reportAppLaunch(
                    context,
                    appItem,
                    actionSource,
                    layoutManager,
                    position);

            // A launch of the package the metrics manager recognises as the shop app is reported a
            // second time through its own call.
            if (this.appsGridMetricsManager.isShopApp(appItem.packageName)) {
                this.appsGridMetricsManager.reportShopLaunchFromLauncher();
            }
        } catch (RuntimeException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report metrics for app launch (row, column, page)", ex);
            }
        }
    }

    /**
     * Same position lookup as for app launches, but without the RecyclerView or layout manager
     * casts, so only the layout params must be GridLayoutManager.LayoutParams.
     */
    private void reportShortcutClickMetrics(
            final View gridItemView,
            final LauncherShortcutInfo shortcut) {

        try {
            final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) gridItemView.getLayoutParams();
            final int position = layoutParams.getViewLayoutPosition();
            final Context context = gridItemView.getContext().getApplicationContext();

            this.appsGridMetricsManager.reportShortcutLaunch(
                    context,
                    shortcut,
                    position);
        } catch (RuntimeException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to report metrics for shortcut click (row, column, page)", ex);
            }
        }
    }

    @Override
    public void onLongClick(final View view, final GridItem item) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling item long click for App options popup");
        }

        // The image view is cast to SmallCoverStateContainer, so an item layout whose
        // grid_item_image is another view type fails here with ClassCastException.
        final View icon = view.findViewById(R.id.grid_item_image);
        final View label = view.findViewById(R.id.grid_item_text);
        final SmallCoverStateContainer notificationDot = (SmallCoverStateContainer) icon;
        // The count state is fetched once so the same object can be removed when the drag starts
        // and reapplied when the icon returns to normal.
        final TextState notificationCount = notificationDot.getStateFactory().getCountState();

        boolean badgeExists = false;
        BadgeEnabledGridItem badgeItem = null;
        if (item instanceof BadgeEnabledGridItem) {
            badgeItem = (BadgeEnabledGridItem) item;
        }
        // A badge counts only for BadgeEnabledGridItem items with a count above zero; a count of 0
        // leaves the badge state untouched in both listener callbacks.
        if (badgeItem != null && badgeItem.getBadgeCount() > 0) {
            badgeExists = true;
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean finalBadgeExists = badgeExists;

        // Zero duration makes the scale to 1.2 immediate; the real work is in the listener, whose
        // start callback runs before its end callback.
        icon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animator) {
                        if (notificationDot != null && finalBadgeExists) {
                            notificationDot.removeState(notificationCount);
                        }
                        // The drag starts at once, before the edit-mode check, so dragging works
                        // whether or not the popup is shown.
                        dragController.startDrag(view);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        // Edit mode is read from LauncherState at the moment the animation ends,
                        // not from the controller passed to the constructor.
                        final EditModeController editModeController = LauncherState.getEditModeController();

                        // Don't show popup when we're in edit mode
                        if (editModeController.isEditMode()) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "In edit mode -- not showing popup");
                            }
                            // Restores the icon immediately, since no popup will be shown whose
                            // dismissal would do it.
                            animateToNormalState();
                            return;
                        }

                        gridPopupController.showAsAnchored(view.getContext(), view.findViewById(R.id.grid_item_image), item.getPopupActions());
                        // This dismiss listener is the only place that restores the icon, label
                        // and badge when the popup path is taken.
                        gridPopupController.registerOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(final PopupMenu menu) {
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(TAG, "App options popup dismissed");
                                }
                                animateToNormalState();
                            }
                        });
                        // The label fades out over 100 ms after a 100 ms delay;
                        // animateToNormalState fades it back with the same timing.
                        label.animate().alpha(0f).setDuration(100).setStartDelay(100).setListener(null);
                    }

                    // Undoes the long-press look: icon scale back to 1 over 200 ms, label alpha
                    // back to 1, and the count badge reapplied only if onAnimationStart removed
                    // it.
                    private void animateToNormalState() {
                        // Clearing the listener stops the restore animation from re-entering
                        // onAnimationStart, which would start another drag and hide the badge
                        // again.
                        icon.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(null);
                        label.animate().alpha(1f).setDuration(100).setStartDelay(100).setListener(null);
                        if (notificationDot != null && finalBadgeExists) {
                            notificationDot.applyState(notificationCount);
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {
                    }
                });

    }

    @Override
    public void onUninstallClick(final View view, final GridItem item) {
        // Forwards to the injected uninstall operation with the same view and item.
        uninstallClickOperation.onUninstallClick(view, item);
    }

    /**
     * Called by onClick for Folder items.
     */
    protected abstract void displayFolder(final Folder folder);

    /**
     * Tracks just-launched apps so item views can ask isBeingLaunched; every change triggers a
     * full notifyDataSetChanged on whatever adapter the recycler view currently has.
     */
    public static class LaunchHandler implements LaunchingHandler {
        /**
         * Membership depends on App's equals and hashCode; launching an app already present keeps
         * a single entry.
         */
        private final Set<App> launchingApps = new HashSet<>();
        /**
         * Bound to the main looper so the delayed removal and its adapter refresh run on the UI
         * thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final RecyclerView view;

        public LaunchHandler(final RecyclerView view) {
            this.view = view;
        }

        public void setAppLaunching(final App app){
            launchingApps.add(app);

            final RecyclerView.Adapter adapter = view.getAdapter();
            // No adapter attached means nothing to refresh; the app is still recorded.
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }

            // Each call schedules its own removal 5000 ms later; since the set holds one entry per
            // app, a second launch of the same app at 3 s is cleared by the first timer at 5 s,
            // not at 8 s.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchingApps.remove(app);

                    final RecyclerView.Adapter adapter = view.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 5000);
        }

        /**
         * Clears all apps currently marked as launching.
         *
         * Even without this call, each app stops being marked as launching after a fixed delay.
         */
        public void clear(){
            // Pending removals are not cancelled; when they fire they find nothing to remove but
            // still refresh the adapter.
            launchingApps.clear();
        }

        public boolean isAnythingLaunching(){
            return !launchingApps.isEmpty();
        }

        @Override
        public boolean isBeingLaunched(App gridItem) {
            return launchingApps.contains(gridItem);
        }
    }

    /**
     * Notified by launchApp only after a start that did not throw.
     */
    static interface OnAppLaunchedListener {
        void onAppLaunched(App launchedApp);
    }

    /**
     * No-op listener for callers that need no launch callback but must pass a non-null one.
     */
    public static class DefaultOnAppLaunchedListener implements OnAppLaunchedListener {

        @Override
        public void onAppLaunched(App launchedApp) {
            // do nothing
        }
    }

}
