/*
 * Shows the register message when the map cache has no account id and hides it once one exists.
 * The constructor declares a registration trigger and onCreate registers it; registration changes
 * and onResume both re-run the check. The public constructor pulls the map cache from the
 * application object, while the package constructor takes it directly.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.services.MapCache;

/**
 * Manages visibility of "register" view in library view.
 */
public class RegisterMessageViewModel extends BaseHideableViewModel {

    private static final String TAG = FireLog.getTag(RegisterMessageViewModel.class);

    private final MapCache mapCache;

    /**
     * @param context A context.
     * @param display An object for showing and hiding views.
     */
    public RegisterMessageViewModel(final Context context, final HideableViews display) {
        this(display, ((LauncherApp) context.getApplicationContext()).getMapCache());
    }

    /*
     * package-scoped constructor taking the map cache directly
     */
    RegisterMessageViewModel(final HideableViews hideableViews, final MapCache mapCache) {
        super(hideableViews);
        this.mapCache = mapCache;

        triggerVisibilityOnRegistration(mapCache);
    }

    /**
     * Registers the visibility triggers.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        registerListeners();
    }

    @Override
    public void onResume() {
        this.updateVisibility();
    }

    @Override
    protected void onUpdateVisibility() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateVisibility of registration message.");
        }
        final HideableViews hideableViews = getHideableViews();
        // A null account id is the only condition checked; for example, a device with an account
        // id hides the message regardless of network state.
        if (mapCache.getAccountId() == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Showing register message.");
            }
            hideableViews.showView("REGISTER_MESSAGE");
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Hiding register message.");
            }
            hideableViews.hideView("REGISTER_MESSAGE");
        }
    }
}
