/*
 * Singleton that shows a one-time dialog telling that a long press edits the home screen, once per
 * account. showEducationDialog looks up the account id and checks a boolean in restorable
 * preferences under a key built from that id. If the key is unset, it shows the dialog, stores the
 * key and records a user-action metric. The dialog field is shared: a non-null value blocks a
 * second dialog, while the dismiss listener and tearDownDialog set it back to null.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricNames;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;

/**
 * Shows once per account a dialog telling that a long press on the home screen edits it.
 */
public final class EditModeEducationController {
    private static final String TAG = FireLog.getTag(EditModeEducationController.class);
    /**
     * The account id is appended, so account "abc" is marked under
     * EDIT_MODE_EDUCATION_DISPLAYED_abc.
     */
    private static final String COMPLETION_PREF_KEY_PREFIX = "EDIT_MODE_EDUCATION_DISPLAYED_";

    private static final EditModeEducationController INSTANCE = new EditModeEducationController();

    /**
     * The dialog on screen, or null when none is.
     */
    private AlertDialog dialog;

    private EditModeEducationController() {
    }

    public static EditModeEducationController getInstance() {
        return INSTANCE;
    }

    /**
     * @return the restorable preference key that marks the education shown for the account.
     */
    public String getCompletionPrefKey(final String accountId) {
        return COMPLETION_PREF_KEY_PREFIX + accountId;
    }

    /**
     * Shows the dialog unless no account is registered or the account has already seen it.
     */
    public void showEducationDialog(final Activity activity) {
        final String accountId = ((LauncherApp) activity.getApplication()).getMapCache().getAccountId();
        // Without an account there is no key to mark, and an open dialog is not stacked with a
        // second one.
        if (accountId == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        final String prefKey = getCompletionPrefKey(accountId);
        // A missing key reads as false, meaning not yet shown.
        if (LauncherPreferenceManager.getRestorableSharedPreferences(activity).getBoolean(prefKey, false)) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Showing edit mode education dialog");
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.launcher_edit_mode_education_title)
                .setMessage(R.string.launcher_edit_mode_education_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dismissed) {
                        // Clears the field only if it still holds this dialog, so an older
                        // dialog's dismissal does not clear a newer one.
                        if (dialog == dismissed) {
                            dialog = null;
                        }
                    }
                })
                .create();
        dialog.show();
        // The key is stored as soon as the dialog shows, so it counts as seen even if the user
        // never taps OK.
        saveEducationDisplayed(activity, prefKey);
        recordDisplayed(activity);
    }

    /**
     * Dismisses the dialog if it is showing.
     */
    public void tearDownDialog() {
        if (dialog != null) {
            final AlertDialog shown = dialog;
            // Clearing the field before dismissing makes the dismiss listener's check fail, so it
            // does nothing.
            dialog = null;
            shown.dismiss();
        }
    }

    /**
     * Marks the education as shown under {@code prefKey}.
     */
    public void saveEducationDisplayed(final Context context, final String prefKey) {
        Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(context)
                .edit().putBoolean(prefKey, true));
    }

    private static void recordDisplayed(final Context context) {
        try {
            MetricReporterProvider.getMetricReporter(context.getApplicationContext()).record(
                    new UserActionMetric(MetricsComponent.APPLICATION.toString(),
                            MetricNames.AppsGrid.EDIT_MODE_EDUCATION_POPUP_DISPLAYED));
        } catch (final MetricsValidationException e) {
            // A metric failure is passed to warnOrDie only after the dialog has shown and the key
            // has been stored.
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }
}
