/*
 * Mirrors a downloaded/all toggle in cached fields and forces it to the downloaded view while the
 * network is down. State lives in the toggle selection, the enabled flag and a saved pre-loss
 * selection; the toggle view may be attached later through setToggle, which pushes the cached
 * state into it. Connectivity is re-checked in onResume, when the view becomes visible, and
 * whenever the wifi listener registered in onCreate fires; tearDown, reached from onDestroy,
 * unregisters that listener and drops pending posts. Saved instance state carries all three values
 * across recreation.
 */
package com.amazon.firelauncher.view;

import amazon.fluid.widget.DownloadedToggle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.network.NetworkState;

/**
 * ViewModel controlling the DownloadedToggle.
 * Caches the toggle's state and switches the toggle to downloaded while there is no
 * network connection.
 */
public class CachedDownloadedToggleViewModel implements ViewModel, DownloadedToggleViewModel {
    private static final String TAG = FireLog.getTag(CachedDownloadedToggleViewModel.class);

    /**
     * Null until setToggle runs and again after tearDown, so every write to the view is guarded
     * and the cached fields stay the source of truth.
     */
    private DownloadedToggleWrapper downloadedToggle;
    private String toggleSelection = "ALL";
    private boolean isEnabled = true;
    private final Context context;
    private final Handler mainHandler;
    private final NetworkState networkState;

    private final Runnable evaluateConnectivityRunnable;

    /**
     * Null means no connectivity loss is being handled; otherwise it holds the selection to put
     * back on reconnect.
     */
    private String selectionBeforeConnectivityLoss = null;

    public CachedDownloadedToggleViewModel(Context context, NetworkState networkState) {
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.networkState = networkState;
        evaluateConnectivityRunnable = new Runnable() {
            @Override
            public void run() {
                evaluateConnectivity();
            }
        };
    }

    @Override
    public void setToggle(final DownloadedToggleWrapper downloadedToggle) {
        this.downloadedToggle = downloadedToggle;

        // User taps become "ALL" or "DOWNLOADED" in the cache before the subclass hook sees them.
        this.downloadedToggle.setOnToggleListener(new DownloadedToggle.OnToggleListener() {
            @Override
            public void onToggle(DownloadedToggle view, boolean isAllChecked) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Downloaded toggle selection changed. isAllChecked = %b", isAllChecked));
                }
                toggleSelection = isAllChecked ? "ALL" : "DOWNLOADED";
                onToggleChanged(toggleSelection);
            }
        });

        // Applies state cached before the view existed, such as a disconnect handled while no
        // toggle was attached.
        this.downloadedToggle.setEnabled(isEnabled);
        checkToggle(this.downloadedToggle, toggleSelection);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public String getSelection() {
        return toggleSelection;
    }

    @Override
    public void tearDown() {
        // Detaching the listener first keeps the old view from calling back into this model after
        // teardown.
        if (downloadedToggle != null) {
            downloadedToggle.setOnToggleListener(null);
            downloadedToggle = null;
        }
        toggleSelection = null;
        isEnabled = false;
        selectionBeforeConnectivityLoss = null;
        networkState.removeWifiStateListener(wifiStateListener);
        mainHandler.removeCallbacks(evaluateConnectivityRunnable);
    }

    private static void checkToggle(DownloadedToggleWrapper downloadedToggle, String selection) {
        // Any selection other than "ALL" maps to the downloaded button, e.g. "DOWNLOADED" checks
        // DOWNLOADED_BUTTON_ID.
        int selectedId = selection.equals("ALL")
            ? DownloadedToggle.ALL_BUTTON_ID
            : DownloadedToggle.DOWNLOADED_BUTTON_ID;
        downloadedToggle.check(selectedId);
    }

    // Constants for Bundles
    private static final String ISENABLED = "DOWNLOADED_TOGGLE_ENABLED";
    private static final String SELECTION = "DOWNLOADED_TOGGLE_SELECTION";
    private static final String SELECTION_BEFORE_CONNECTIVITY_CHANGE = "DOWNLOADED_TOGGLE_BEFORE_CONNECTIVITY_LOSS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ISENABLED)) {
                setEnabled(savedInstanceState.getBoolean(ISENABLED));
            }

            if (savedInstanceState.containsKey(SELECTION)) {
                setSelection(savedInstanceState.getString(SELECTION));
            }

            // getString yields null when the key is absent, which correctly means no loss was in
            // progress.
            this.selectionBeforeConnectivityLoss = savedInstanceState.getString(SELECTION_BEFORE_CONNECTIVITY_CHANGE);
        }

        // Registered only after restoring state, so a callback evaluates against the restored
        // saved selection.
        networkState.addWifiStateListener(wifiStateListener);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Connectivity may have changed while paused, so it is re-evaluated on every resume.
        evaluateConnectivity();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        tearDown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ISENABLED, isEnabled);
        outState.putString(SELECTION, toggleSelection);
        outState.putString(SELECTION_BEFORE_CONNECTIVITY_CHANGE, selectionBeforeConnectivityLoss);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            evaluateConnectivity();
        }
    }

    /**
     * Empty hook for subclasses; called with the new selection string.
     */
    protected void onToggleChanged(String toggleSelection) {}

    private void setSelection(String selection) {
        // Repeated identical selections are ignored; after tearDown the null selection lets any
        // value through.
        if (this.toggleSelection == null || !this.toggleSelection.equals(selection)) {
            this.toggleSelection = selection;
            if (downloadedToggle != null) {
                checkToggle(downloadedToggle, selection);
            } else {
                // Without a view there is no toggle callback, so the hook is invoked directly to
                // report the change.
                onToggleChanged(selection);
            }
        }
    }

    void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        if (downloadedToggle != null) {
            this.downloadedToggle.setEnabled(isEnabled);
        }
    }

    private void evaluateConnectivity() {
        // Asks NetworkState directly rather than trusting which wifi event fired, so both listener
        // callbacks share this one check.
        boolean isConnected = networkState.isConnected();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Network connected: %s.", isConnected));
        }

        if (!isConnected) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Not connected to network, disabling downloaded toggle and setting to downloaded");
            }

            // Save the selection before disconnecting if we haven't already.
            // This keeps the selection from before the connectivity loss even when
            // several disconnect events arrive back to back.
            if (selectionBeforeConnectivityLoss == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Saving toggle selection before losing connectivity to %s", getSelection()));
                }

                // Example: user is on "ALL" and two disconnect events arrive; the first saves
                // "ALL", the second sees it non-null and keeps it, while the selection becomes
                // "DOWNLOADED".
                selectionBeforeConnectivityLoss = getSelection();
            }

            setEnabled(false);
            // The view is disabled first so the forced downloaded state cannot be toggled back
            // while offline.
            setSelection("DOWNLOADED");
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Connected to network, enabling downloaded toggle");
            }

            setEnabled(true);

            if (selectionBeforeConnectivityLoss != null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Restoring toggle selection to %s", selectionBeforeConnectivityLoss));
                }

                // Continuing the example, reconnecting restores "ALL" and clears the saved value,
                // so a later loss saves afresh; with nothing saved the toggle is only re-enabled.
                setSelection(selectionBeforeConnectivityLoss);
                selectionBeforeConnectivityLoss = null;
            }
        }
    }

    final NetworkState.WifiStateListener wifiStateListener = new NetworkState.WifiStateListener() {
        @Override
        public void onConnected() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Wifi connected.");
            }

            // The check runs as a post on the main looper, and tearDown removes any such post
            // still queued.
            mainHandler.post(evaluateConnectivityRunnable);
        }

        @Override
        public void onDisabled() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Wifi disabled.");
            }

            mainHandler.post(evaluateConnectivityRunnable);
        }
    };
}
