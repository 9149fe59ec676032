/*
 * Decorator that, for an UninstallAction on a non-system App, gets the AppManager from the shared
 * grid state and requests the uninstall of that one app through a callback. It then reports an
 * uninstall-click metric and forwards the action. Other action types pass straight to the wrapped
 * executor. Items that fail the App or system-app check stop here and are not forwarded.
 */
package com.amazon.firelauncher.appsgrid.actions;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.GridItem;

import java.util.Collections;

public class UninstallActionExecutor extends GridPopupActionExecutorWrapper {
    private static final String TAG = FireLog.getTag(UninstallActionExecutor.class);
    private final AppsGrid.State appsGridState;
    private final AppsGridMetricsManager appsGridMetricsManager;

    /**
     * Uses the process-wide AppsGrid.State singleton; the package-private constructor lets a
     * different state be supplied.
     */
    public UninstallActionExecutor(GridPopupActionExecutor wrappedExecutor,
                                   AppsGridMetricsManager appsGridMetricsManager) {
        this(wrappedExecutor, AppsGrid.State.getInstance(), appsGridMetricsManager);
    }

    UninstallActionExecutor(GridPopupActionExecutor wrappedExecutor, AppsGrid.State appsGridState,
                            AppsGridMetricsManager appsGridMetricsManager) {
        super(wrappedExecutor);
        this.appsGridState = appsGridState;
        this.appsGridMetricsManager = appsGridMetricsManager;
    }

    @Override
    public void execute(GridPopupAction action) {
        if (action instanceof UninstallAction) {
            GridItem item = ((UninstallAction) action).getGridItem();
            // Only non-system apps can be uninstalled; other items are not passed on.
            if (!(item instanceof App) || ((App) item).isSystemApp()) {
                return;
            }
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Handling app uninstall");
            }

            final App app = (App)item;
            // The uninstall runs inside onReady, once the state supplies an AppManager; onError
            // only logs the exception.
            appsGridState.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
                @Override
                public void onReady(final AppManager appManager) {
                    appManager.uninstallApps(Collections.singletonList(app));
                }

                @Override
                public void onError(final Exception e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Unable to uninstall app", e);
                    }
                }
            });

            // Reported right after requesting the manager, without waiting for onReady or onError,
            // so it counts the click rather than a finished uninstall.
            appsGridMetricsManager.reportUninstallClicked();
        }

        super.execute(action);
    }
}
