/*
 * Shows an explanation dialog built from the title, message, permissions and request code stored
 * in the fragment's arguments. OK hands the permissions to the system request with that code. The
 * cancel button or cancelling the dialog instead reports a result to the activity in which every
 * permission is denied, so the activity's callback sees the same request code on each path.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

/**
 * Explains why a permission is needed, then asks for it. The answer reaches the activity's
 * {@link ActivityCompat.OnRequestPermissionsResultCallback}; dismissing the explanation answers
 * it as denied.
 */
public class PermissionDialogFragment extends DialogFragment {
    private static final String REQUEST_CODE_KEY = "REQUEST_CODE";
    private static final String TITLE_KEY = "TITLE";
    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String PERMISSIONS_KEY = "PERMISSIONS";

    /**
     * Everything is kept in the arguments bundle rather than in fields, so a fragment the system
     * recreates can rebuild the dialog and its answers.
     */
    public static PermissionDialogFragment newInstance(final int requestCode, final int titleResId,
                                                       final int messageResId, final String[] permissions) {
        final PermissionDialogFragment fragment = new PermissionDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE_KEY, requestCode);
        args.putInt(TITLE_KEY, titleResId);
        args.putInt(MESSAGE_KEY, messageResId);
        args.putStringArray(PERMISSIONS_KEY, permissions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(TITLE_KEY))
                .setMessage(args.getInt(MESSAGE_KEY))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Uses the stored request code, so the system's answer arrives with the
                        // same code a denial would carry.
                        ActivityCompat.requestPermissions(getActivity(),
                                args.getStringArray(PERMISSIONS_KEY), args.getInt(REQUEST_CODE_KEY));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        reportDenied();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The base class runs first. The cancellation, for example by the back key, is then
        // reported as a denial.
        super.onCancel(dialog);
        reportDenied();
    }

    private void reportDenied() {
        final Activity activity = getActivity();
        // If the activity does not implement the callback, nothing is reported.
        if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            final String[] permissions = getArguments().getStringArray(PERMISSIONS_KEY);
            final int[] results = new int[permissions.length];
            // Gives one entry per permission, each PERMISSION_DENIED; two permissions give an
            // array of two denials, matching the shape of a real result.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                    .onRequestPermissionsResult(getArguments().getInt(REQUEST_CODE_KEY), permissions, results);
        }
    }
}
