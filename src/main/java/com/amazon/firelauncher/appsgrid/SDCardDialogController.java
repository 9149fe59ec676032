/*
 * Shows a dialog when an app can't be used because of the removable storage state. showSDCardError
 * starts a background StorageCheckTask unless an earlier one is still pending. The task calls
 * RemovableStorageState.isMounted off the main thread. Its onPostExecute picks the error type and
 * tag from the result, shows an AlertDialogFragment through the fragment manager, and records a
 * metric using the tag as the reason. The fragment rebuilds its dialog from the error type stored
 * in its arguments. onSaveInstanceState cancels a pending check so that no dialog is shown after
 * the state is saved.
 */
package com.amazon.firelauncher.appsgrid;

import amazon.fluid.app.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.actions.AppstoreAction;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Controller for all SDCard(s) related dialogs which are displayed from Apps Grid.
 */
public class SDCardDialogController
{
    /**
     * Each tag is used both as the fragment tag and as the metric reason; this one goes with the
     * not-mounted case, the next with the mounted-but-unusable case.
     */
    public static final String CARD_REMOVED_TAG = "card_removed";
    public static final String CARD_NOT_READY_TAG = "card_not_ready";

    private static final String TAG = FireLog.getTag(SDCardDialogController.class);

    // Error types understood by AlertDialogFragment
    private static final int SDCARD_NOT_MOUNTED = 0;
    private static final int SDCARD_COULD_NOT_BE_USED = 1;

    private final RemovableStorageState storageState;
    private final FragmentManager fragmentManager;
    /**
     * Held weakly and replaced whenever a new check starts; a cleared reference is treated the
     * same as a finished task.
     */
    private Reference<StorageCheckTask> storageCheckTask;
    private final MetricReporter metricReporter;


    SDCardDialogController(final RemovableStorageState storageState,
                    final FragmentManager fragmentManager, final MetricReporter metricReporter)
    {
        this.storageState = Objects.requireNonNull(storageState);
        this.fragmentManager = Objects.requireNonNull(fragmentManager);
        // Starts as an empty reference so showSDCardError can call get() without a null check.
        storageCheckTask = new WeakReference<>(null);
        this.metricReporter = metricReporter;
    }

    /**
     * Check if the SD card is present or not and present the user with and
     * appropriate dialog message if the SD card is not available.
     */
    void showSDCardError()
    {
        StorageCheckTask task = storageCheckTask.get();
        // A new check starts only when there is none, or the last one has finished or was
        // cancelled; calls made while a check is pending do nothing, so repeated taps produce one
        // dialog per check.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled()) {
            //make sure only one storageCheckTask exists at a time
            task = new StorageCheckTask(storageState, fragmentManager, metricReporter);
            task.execute();
            storageCheckTask = new WeakReference<>(task);
        }
    }

    /**
     * Writes nothing to the bundle; the method only stops a pending check.
     */
    void onSaveInstanceState(final Bundle unused)
    {
        final StorageCheckTask task = storageCheckTask.get();
        // cancel(false) doesn't interrupt an isMounted call already running, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so no dialog or metric follows.
        if (task != null)
        {
            // if we're checking for sdcard errs and the *display* activity dies, the check will never display anything anyway, so just cancel it
            task.cancel(false);
        }
    }

    /**
     * Dialog presented to the user when SD card is unavailable.
     * An instance of this class must be created through factory method
     * {@link AlertDialogFragment#newInstance}. If removable storage is not
     * mounted, this dialog offers an "OK" option and an option to download
     * the apps again from the Appstore. Otherwise it only presents an "OK" option.
     */
    public static class AlertDialogFragment extends DialogFragment
    {
        /**
         * Argument key; keeping the type in the arguments lets the fragment rebuild the same
         * dialog when the framework recreates it.
         */
        private static final String ERROR_TYPE = "error_type";

        public static AlertDialogFragment newInstance(final int errorType) {
            // Only the two error constants are accepted; any other value throws before a fragment
            // is created.
            if (!(errorType == SDCARD_NOT_MOUNTED || errorType == SDCARD_COULD_NOT_BE_USED)) {
                throw new IllegalArgumentException("Unknown errorType: " + errorType);
            }

            final AlertDialogFragment dialogFragment = new AlertDialogFragment();
            final Bundle args = new Bundle();
            args.putInt(ERROR_TYPE, errorType);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The hosting activity serves as the context for the dialog builder and for the store
            // action below.
            final Context context = getActivity();
            final Resources resources = context.getResources();
            // Any stored type other than SDCARD_NOT_MOUNTED falls through to the single-button
            // dialog at the end.
            if (getArguments().getInt(ERROR_TYPE) == SDCARD_NOT_MOUNTED) {
                return new AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.sdcard_removed_popup_title))
                    .setMessage(resources.getString(R.string.sdcard_removed_popup_text))
                    .setNeutralButton(resources.getString(R.string.sdcard_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    })
                    .setPositiveButton(resources.getString(R.string.sdcard_download_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (dialog != null) {
                                // Builds the store action from its fixed identifier and runs it
                                // with the activity context before the dialog is closed.
                                final AppstoreAction osdAction = AppstoreAction.create("APPSTORE_LAUNCH_SDCARD");
                                osdAction.execute(context);
                                dialog.cancel();
                            }
                        }
                    })
                    .create();
            }

            // Reached for SDCARD_COULD_NOT_BE_USED, where storage is mounted but the app still
            // can't be used, so only an OK button is offered.
            return new AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.sdcard_dexopt_popup_title))
                .setMessage(resources.getString(R.string.sdcard_dexopt_popup_text))
                .setPositiveButton(resources.getString(R.string.sdcard_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                })
                .create();
        }
    }

    private static class StorageCheckTask extends AsyncTask<Void, Void, Boolean> {
        private final RemovableStorageState storageState;
        /**
         * Held weakly so that a check outliving its activity doesn't keep that activity's fragment
         * manager alive.
         */
        private final WeakReference<FragmentManager> fragmentManagerRef;

        private final MetricReporter metricReporter;


        private StorageCheckTask(final RemovableStorageState storageState, final FragmentManager fm,
                                 final MetricReporter metricReporter)
        {
            this.storageState = storageState;
            this.fragmentManagerRef = new WeakReference<>(fm);
            this.metricReporter = metricReporter;
        }

        @Override
        protected Boolean doInBackground(final Void... ignore)
        {
            // Runs on the AsyncTask worker thread, because the storage check queries system
            // services and, on newer platforms, uses reflection.
            return storageState.isMounted();
        }

        @Override
        protected void onPostExecute(final Boolean isRemovableStorageMounted)
        {
            final String dialogTag;
            final int dialogErrorType;
            //In case activity that had called this gets destroyed during the
            //storage mount check, reference to its fragmentManager can't be used.
            final FragmentManager fragmentManager = fragmentManagerRef.get();
            if (fragmentManager == null)
            {
                if (FireLog.isLoggable(TAG, Log.INFO))
                {
                    FireLog.i(TAG, "fragmentManager found null while showing SDCardError");
                }
                return;
            }

            // true means storage is mounted, so the card is present but unusable; false means it
            // is absent or unmounted. Example: a card that was ejected gives false, which leads to
            // CARD_REMOVED_TAG and SDCARD_NOT_MOUNTED.
            if(isRemovableStorageMounted) {
                dialogTag = SDCardDialogController.CARD_NOT_READY_TAG;
                dialogErrorType = SDCARD_COULD_NOT_BE_USED;
            } else {
                dialogTag = SDCardDialogController.CARD_REMOVED_TAG;
                dialogErrorType = SDCARD_NOT_MOUNTED;
            }
            final DialogFragment dialogFragment = AlertDialogFragment.newInstance(dialogErrorType);
            dialogFragment.show(fragmentManager, dialogTag);
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "displaying " + dialogTag + " message dialog");
            }

            // Recorded only after the dialog is shown; the early return above skips both the
            // dialog and the metric.
            reportMetric(dialogTag);
        }

        private void reportMetric(final String dialogTag)
        {

            // The event name is fixed, so the reason added next is the only field that tells the
            // two dialogs apart.
            EventMetric eventMetric = new EventMetric(MetricsComponent.APPSGRID.toString(), "SHOW_APP_UNAVAILABLE_DIALOG");

            eventMetric.addReason(dialogTag);


            try {
                metricReporter.record(eventMetric);
            } catch (MetricsValidationException e) {
                // A validation failure is passed to warnOrDie rather than thrown out of
                // onPostExecute.
                RuntimeUtils.warnOrDie(TAG,  "Exception when reporting metric", e);
            }
        }
    }

}
