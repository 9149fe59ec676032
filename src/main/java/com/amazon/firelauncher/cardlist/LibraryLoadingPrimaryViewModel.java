/*
 * Shows the loading view and runs its dot animation while the library is loading with no content
 * received, and hides it and stops the dots in every other population state. onCreate registers a
 * population-state listener and applies the current state once; each state change repeats the same
 * update, and onDestroy unregisters the listener. All other lifecycle callbacks do nothing.
 */
package com.amazon.firelauncher.cardlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.view.LoadingDotsView;
import com.amazon.firelauncher.view.ViewModel;

/**
 * View model which manages the State of the Loading view of the Pablo-Library sections.
 */
public class LibraryLoadingPrimaryViewModel implements ViewModel {
    private static final String TAG = FireLog.getTag(LibraryLoadingPrimaryViewModel.class);
    private final LibraryState libraryState;
    private final Handler mainHandler;
    private final View loadingView;
    private final LoadingDotsView loadingDots;

    /**
     * Views are looked up once from the root view, so this must be built after the view exists.
     */
    public LibraryLoadingPrimaryViewModel(final View rootView, final LibraryState libraryState) {
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.loadingDots = rootView.findViewById(R.id.loading_dots);
        this.libraryState = libraryState;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        // Do nothing
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    @Override
    public void onPause() {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        this.libraryState.unregisterPopulationStateListener(populationStateListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Do nothing
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Do nothing
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registered before the first manual update, so a change that happens in between still
        // triggers its own update.
        this.libraryState.registerPopulationStateListener(populationStateListener);
        // Manually update initial state.
        updateLoadingViewVisibility();
    }

    private void updateLoadingViewVisibility() {
        // The state is read on the calling thread and captured; the view work is posted to the
        // main looper, so it runs on the main thread whichever thread the listener fires on. Each
        // posted update applies its own snapshot, in the order they were posted.
        final boolean isLoading = LibraryState.PopulationState.LOADING_NO_CONTENT_RECEIVED == libraryState.getCurrentPopulationState();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Starting loading dots animation");
                    }
                    loadingDots.startAnimation();
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Stopping loading dots animation");
                    }
                    loadingDots.stopAnimation();
                }
                ViewUtils.setViewVisibility(isLoading, loadingView);
            }
        });
    }

    /**
     * As a field it is initialized before any constructor body runs, and the same instance is used
     * to register and to unregister.
     */
    final LibraryState.PopulationStateListener populationStateListener = new LibraryState.PopulationStateListener() {
        @Override
        public void onStateChange(final LibraryState.PopulationState newState) {
            updateLoadingViewVisibility();
        }
    };
}
