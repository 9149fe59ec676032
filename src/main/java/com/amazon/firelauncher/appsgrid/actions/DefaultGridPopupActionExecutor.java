/*
 * Innermost executor of the chain: it reports one metric for each popup action it receives and
 * does nothing else. It finds the metric name by looking up the action's simple class name.
 */
package com.amazon.firelauncher.appsgrid.actions;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;

import java.util.HashMap;
import java.util.Map;

public class DefaultGridPopupActionExecutor implements GridPopupActionExecutor {
    private static final String TAG = FireLog.getTag(DefaultGridPopupActionExecutor.class);

    private final AppsGridMetricsManager appsGridMetricsManager;

    /**
     * Keyed by simple class name, so a subclass of a listed action has a different key and gets no
     * metric.
     */
    private final Map<String, String> actionToMetricName = new HashMap<String, String>() {{
        put(AppInfoAction.class.getSimpleName(), "APPINFO_POPUP_ACTION");
        put(UninstallAction.class.getSimpleName(), "UNINSTALL_POPUP_ACTION");
        put(EditHomeAction.class.getSimpleName(), "EDIT_MODE_POPUP_ACTION");
        put(RemoveAction.class.getSimpleName(), "REMOVE_POPUP_ACTION");
    }};

    public DefaultGridPopupActionExecutor(AppsGridMetricsManager appsGridMetricsManager) {
        this.appsGridMetricsManager = appsGridMetricsManager;
    }

    @Override
    public void execute(GridPopupAction action) {
        if (action == null) {
            RuntimeUtils.wtfOrDie(TAG, "Cannot execute null action");
        } else {
            String metricName = actionToMetricName.get(action.getClass().getSimpleName());
            // A null lookup means the type is not in the map. The method returns before reporting,
            // so no metric with a null name is sent.
            if (metricName == null) {
                String message = String.format("Unsupported action type: %s, do not report grid popup action metric", action.getClass());
                RuntimeUtils.wtfOrDie(TAG, message);
                return;
            }
            appsGridMetricsManager.reportGridPopupAction(metricName);
        }
    }
}
