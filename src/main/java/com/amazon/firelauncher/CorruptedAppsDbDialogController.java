/*
 * Responds to an exception handed in by the caller, using counters kept in SharedPreferences, and
 * can delete the apps database file owned by AppDbOpenHelper. The first call after a reset only
 * rethrows. The next call resets the crash count and, unless the apps grid was marked modified,
 * deletes the database file and reports a mitigation metric before rethrowing. Metrics go through
 * the Parent interface of the calling activity, and the nested dialog can perform the same
 * deletion when its button is pressed.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;

class CorruptedAppsDbDialogController {
    private static final String TAG = FireLog.getTag(CorruptedAppsDbDialogController.class);
    private final Exception exception;
    private final Context context;
    private final FragmentManager fragmentManager;
    private final SharedPreferences sharedPrefs;

    CorruptedAppsDbDialogController(
            final Exception exception,
            final Context context,
            final SharedPreferences sharedPrefs,
            final FragmentManager fragmentManager) {

        this.exception = exception;
        this.context = context;
        this.sharedPrefs = sharedPrefs;
        this.fragmentManager = fragmentManager;
    }

    void showIfApplicable(final Parent parentActivity) {
        showIfApplicable(CorruptedAppsDbDialog.getInstance(exception), parentActivity);
    }

    @VisibleForTesting
    void showIfApplicable(final CorruptedAppsDbDialog dialogFragment, final Parent parentActivity) {
        // A dialog fragment that is still added means an earlier mitigation is under way, so this
        // call only logs and does not throw.
        if (isDialogAlreadyShown()) {
            FireLog.i(TAG, "Mitigation already started. Dialog still shown.");
        } else if (incrementCrashCount() <= 1) {
            FireLog.i(TAG, "Single crash instance. Just throwing exception.");
            throw new RuntimeException(exception);
        } else {
            resetCrashCount();
            possiblyPerformMitigation(dialogFragment, parentActivity);
        }
    }

    private void possiblyPerformMitigation(final CorruptedAppsDbDialog dialogFragment, final Parent parentActivity) {
        // WAS_APPSGRID_MODIFIED defaults to false, so a missing flag leads to deleting the
        // database.
        if (wasGridModified()) {
            FireLog.i(TAG, "Grid modified. Not performing mitigation, and just throwing exception.");
            parentActivity.reportCrashAndMitigationNotPerformedMetric();
            throw new RuntimeException(exception);
        } else {
            final int mitigationCount = incrementMitigationCount();
            // Requires the fragment to have arguments. getInstance always sets them, but a
            // fragment passed to the test overload must have them too. The count is stored so the
            // dialog's click handler can report it.
            dialogFragment.getArguments().putInt("MITIGATION_COUNT_KEY", mitigationCount);
            FireLog.i(TAG, "Grid unmodified. Performing mitigation without showing dialog.");
            // The file is deleted before the metric is reported and the exception thrown.
            deleteDatabaseFile();
            parentActivity.reportMitigationPerformedMetric(false, mitigationCount);
            throw new RuntimeException(exception);
        }
    }

    @VisibleForTesting
    void deleteDatabaseFile() {
        AppDbOpenHelper.getInstance(context.getApplicationContext()).deleteDatabaseFile();
    }

    private boolean wasGridModified() {
        return sharedPrefs.getBoolean("WAS_APPSGRID_MODIFIED", false);
    }

    private int incrementMitigationCount() {
        final int appsMitigationCount = sharedPrefs.getInt("APPS_MITIGATION_COUNT", 0) + 1;
        // commit writes synchronously, so the new count is stored before the caller goes on to
        // throw.
        sharedPrefs.edit().putInt("APPS_MITIGATION_COUNT", appsMitigationCount).commit();
        return appsMitigationCount;
    }

    private int incrementCrashCount() {
        final int appsCrashCount = sharedPrefs.getInt("APPS_CRASH_COUNT", 0) + 1;
        // Uses commit for the same reason: the incremented crash count must be stored before the
        // possible throw that follows.
        sharedPrefs.edit().putInt("APPS_CRASH_COUNT", appsCrashCount).commit();
        return appsCrashCount;
    }

    private void resetCrashCount() {
        sharedPrefs.edit().putInt("APPS_CRASH_COUNT", 0).commit();
    }

    private boolean isDialogAlreadyShown() {
        // Looks the dialog up by the tag "CorruptedAppsDbDialog". A fragment that is found but no
        // longer added counts as not shown.
        final Fragment dialog = fragmentManager.findFragmentByTag("CorruptedAppsDbDialog");
        return dialog != null && dialog.isAdded();
    }

    /**
     * Implemented by the hosting activity. The dialog checks for it with instanceof before acting.
     */
    interface Parent {

        void reportCrashAndMitigationNotPerformedMetric();

        void reportMitigationPerformedMetric(final boolean isPerformedWithDialog, final int mitigationCount);
    }

    public static class CorruptedAppsDbDialog extends DialogFragment {

        /**
         * Stores the exception as a Serializable argument so the click handler can rethrow it, and
         * fragment arguments survive the fragment being recreated.
         */
        private static CorruptedAppsDbDialog getInstance(final Exception exception) {
            final CorruptedAppsDbDialog corruptedAppsDbDialog = new CorruptedAppsDbDialog();

            final Bundle args = new Bundle();
            args.putSerializable("EXCEPTION_KEY", exception);

            corruptedAppsDbDialog.setArguments(args);
            return corruptedAppsDbDialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Context context = getActivity();
            final Resources resources = context.getResources();
            final AlertDialog dialog =
                    new AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.popup_header))
                            .setMessage(resources.getString(R.string.popup_description))
                            .setNeutralButton(
                                    resources.getString(R.string.popup_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, final int i) {
                                            FireLog.i(TAG, "Dialog accepted. Performing mitigation.");
                                            final Activity activity = getActivity();
                                            // If the activity does not implement Parent, the click
                                            // deletes nothing and reports nothing.
                                            if (activity instanceof CorruptedAppsDbDialogController.Parent) {
                                                AppDbOpenHelper.getInstance(activity.getApplicationContext()).deleteDatabaseFile();
                                                ((CorruptedAppsDbDialogController.Parent) activity).reportMitigationPerformedMetric(true, getArguments().getInt("MITIGATION_COUNT_KEY"));
                                                throw new RuntimeException((Exception) getArguments().getSerializable("EXCEPTION_KEY"));
                                            }
                                        }
                                    }).create();
            // Touches outside the dialog do not dismiss it. Other ways of cancelling, such as the
            // back key, are not turned off here.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
