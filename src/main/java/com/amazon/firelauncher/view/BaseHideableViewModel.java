package com.amazon.firelauncher.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides a basic implementation for a view model that controls the visibility of a hideable
 * view.
 *
 * This class is responsible for the following:
 * <ul>
 *     <li>Subclasses can use {@link #triggerVisibilityOnRegistration}, {@link #triggerVisibilityOnPopulationStateChange},
 *     {@link #triggerVisibilityOnDisplayChange} and {@link #triggerVisibilityOnDataSourceChange}
 *     to alert this class that the visibility has possibly changed. These triggers are registered onCreate.</li>
 *     <li>On creation, the visibility of the view is immediately checked. Subclasses implement
 *     {@link #onUpdateVisibility} and update the visibility in {@link HideableViews} for their views.</li>
 *     <li>New {@link HideableViews} are set with {@link #setHideableViews}.
 *     Subclasses can override {@link #onHideableViewsChanged} to take action.</li>
 * </ul>
 *
 * Remember to call onCreate during lifecycle creation and onDestroy during teardown.
 */
public abstract class BaseHideableViewModel implements HideableViewModel {
    /**
     * Derived from the runtime class, so log lines carry the concrete subclass's name rather than
     * this base class.
     */
    private final String tag;

    /**
     * Handles {@link MapCache} changes.
     */
    @SuppressWarnings("WeakerAccess")
    private class RegistrationChangeTrigger implements VisibilityChangeTrigger {
        private final MapCache mapCache;
        /**
         * Kept in a field so that register and unregister pass the same listener instance.
         */
        private final MapCache.ChangeListener listener = new MapCache.ChangeListener() {
            @Override
            public void onChanged(MapCache mapCache) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "Handling registration change");
                }
                updateVisibility();
            }
        };

        public RegistrationChangeTrigger(MapCache mapCache) {
            this.mapCache = mapCache;
        }

        @Override
        public void register() {
            // Each callback goes through updateVisibility, so it may arrive on any thread.
            mapCache.registerListener(listener);
        }

        @Override
        public void unregister() {
            mapCache.unregisterListener(listener);
        }
    }

    /**
     * Handles {@link LibraryState.PopulationState} changes.
     */
    private class PopulationStateTrigger implements VisibilityChangeTrigger {
        private final LibraryState libraryState;
        private final LibraryState.PopulationStateListener listener = new LibraryState.PopulationStateListener() {
            @Override
            public void onStateChange(LibraryState.PopulationState newState) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "Handling population state change: " + newState);
                }
                updateVisibility();
            }
        };

        public PopulationStateTrigger(LibraryState libraryState) {
            this.libraryState = libraryState;
        }

        @Override
        public void register() {
            libraryState.registerPopulationStateListener(listener);
        }

        @Override
        public void unregister() {
            libraryState.unregisterPopulationStateListener(listener);
        }
    }

    /**
     * Handles display changes of a view in {@link HideableViews}.
     */
    private class DisplayChangeTrigger implements VisibilityChangeTrigger {
        private final String id;
        private final HideableViews.Listener listener = new HideableViews.Listener() {
            @Override
            public void onDisplayChanged(String id, boolean shown) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, String.format("View %s displayed = %b", id, shown));
                }
                updateVisibility();
            }
        };
        private HideableViews hideableViews;
        /**
         * Records that the owner asked for registration, even when there were no views to attach
         * to. This lets reregister attach to views set later, and keeps it from reattaching after
         * unregister.
         */
        private boolean registered;

        public DisplayChangeTrigger(String id) {
            this.id = id;
        }

        @Override
        public void register() {
            // Set before the null check, so a later setHideableViews still attaches this listener.
            registered = true;
            // Remembers the exact instance the listener went onto, so unregister detaches from
            // that one and not from whatever the outer field holds by then.
            hideableViews = BaseHideableViewModel.this.hideableViews;
            if (hideableViews == null) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "Hideable view is null. Listener registration skipped.");
                }
                return;
            }
            hideableViews.registerListener(id, listener);
        }

        @Override
        public void unregister() {
            // Cleared even when nothing was attached, so later view changes stay detached.
            registered = false;
            if (hideableViews != null) {
                hideableViews.unregisterListener(id, listener);
            }
        }

        /**
         * All the listeners need to be reregistered when the {@link HideableViews} change.
         */
        private void reregister() {
            // Reads the outer field, so setHideableViews must assign it before calling this.
            HideableViews hideableViews = BaseHideableViewModel.this.hideableViews;
            if (registered) {
                // Remove any old listeners.
                if (this.hideableViews != null) {
                    this.hideableViews.unregisterListener(id, listener);
                }
                // Register new ones.
                if (hideableViews != null) {
                    hideableViews.registerListener(id, listener);
                }
            }
            // Updated even when not registered, so unregister never touches views this trigger did
            // not attach to.
            this.hideableViews = hideableViews;
        }
    }

    /**
     * Handles changes to data sources.
     */
    private class DataSourceTrigger implements VisibilityChangeTrigger {
        private final DataSource<LauncherCard> dataSource;
        private final DataSource.DataSourceListener<LauncherCard> listener = new DataSource.DataSourceListener<LauncherCard>() {
            @Override
            public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
                // Every kind of data change leads to a full visibility check; the callback
                // arguments are not used.
                updateVisibility();
            }

            @Override
            public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard newItem, int newItemIndex) {
                updateVisibility();
            }

            @Override
            public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard oldItem, int oldItemIndex) {
                updateVisibility();
            }

            @Override
            public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem,
                                  int oldItemIndex, int newItemIndex) {
                updateVisibility();
            }
        };

        public DataSourceTrigger(DataSource<LauncherCard> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public void register() {
            dataSource.registerListener(listener);

        }

        @Override
        public void unregister() {
            dataSource.unregisterListener(listener);
        }
    }

    /**
     * A source of changes that may require a visibility update.
     */
    protected interface VisibilityChangeTrigger {
        void register();
        void unregister();
    }

    /**
     * Bound to the main looper, so posted updates always run on the main thread.
     */
    private final Handler mainHandler;
    /**
     * One shared instance, so removeCallbacks in onDestroy can drop every pending posted update.
     */
    private final Runnable updateVisibilityRunnable;
    private final List<VisibilityChangeTrigger> visibilityChangeTriggers = new LinkedList<>();
    private final List<DisplayChangeTrigger> displayChangeTriggers = new LinkedList<>();
    private HideableViews hideableViews;

    public BaseHideableViewModel(final HideableViews hideableViews) {
        this.tag = FireLog.getTag(getClass());
        this.mainHandler = new Handler(Looper.getMainLooper());
        updateVisibilityRunnable = new Runnable() {
            @Override
            public void run() {
                // Skip the update while there are no hideable views.
                if (BaseHideableViewModel.this.hideableViews == null) {
                    if (FireLog.isLoggable(tag, Log.INFO)) {
                        FireLog.i(tag, "Hideable view is null. Visibility not updated.");
                    }
                    return;
                }

                // Update the visibility.
                onUpdateVisibility();
            }
        };
        this.hideableViews = hideableViews;
    }

    /**
     * Handles {@link MapCache} changes.
     */
    @SuppressWarnings("WeakerAccess")
    protected void triggerVisibilityOnRegistration(MapCache mapCache) {
        // Triggers are only registered by registerListeners. Ones added after onCreate stay
        // inactive until that runs again.
        visibilityChangeTriggers.add(new RegistrationChangeTrigger(mapCache));
    }

    /**
     * Handles {@link LibraryState.PopulationState} changes.
     */
    protected void triggerVisibilityOnPopulationStateChange(LibraryState libraryState) {
        visibilityChangeTriggers.add(new PopulationStateTrigger(libraryState));
    }

    /**
     * Handles display changes of {@code id}.
     */
    protected void triggerVisibilityOnDisplayChange(String id) {
        DisplayChangeTrigger trigger = new DisplayChangeTrigger(id);
        visibilityChangeTriggers.add(trigger);
        // Also kept in its own list so setHideableViews can move its listener to the new views.
        displayChangeTriggers.add(trigger);
    }

    /**
     * Handles data source changes.
     */
    protected void triggerVisibilityOnDataSourceChange(DataSource<LauncherCard> dataSource) {
        visibilityChangeTriggers.add(new DataSourceTrigger(dataSource));
    }

    /**
     * Uses the {@link VisibilityChangeTrigger}.
     */
    protected void triggerVisibilityOn(VisibilityChangeTrigger changeTrigger) {
        visibilityChangeTriggers.add(changeTrigger);
    }

    @Override
    public void setHideableViews(HideableViews hideableViews) {
        HideableViews oldHideableViews = this.hideableViews;
        // Must be assigned before the reregister loop, which reads this field.
        this.hideableViews = hideableViews;

        // If the display change listener is registered, update the registration.
        for (DisplayChangeTrigger trigger : displayChangeTriggers) {
            // Moves listeners onto the new views before the visibility update below, so the update
            // sees the listeners already attached. A null value detaches them and keeps them
            // detached.
            trigger.reregister();
        }

        // Update any new visibility state that might need to be sent to the hidden view.
        onHideableViewsChanged(oldHideableViews, hideableViews);
    }

    /**
     * Returns the on-screen {@link HideableViews} this viewModel manages
     */
    @SuppressWarnings("WeakerAccess")
    protected final HideableViews getHideableViews() {
        return hideableViews;
    }

    /**
     * The {@link HideableViews} have changed. Subclasses can take action here.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onHideableViewsChanged(HideableViews oldHideableViews, HideableViews newHideableViews) {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "Hideable views changed.");
        }
        updateVisibility();
    }

    /**
     * Updates the visibility, synchronously on the main thread and otherwise by posting
     * the update to the main thread.
     */
    @SuppressLint("WrongThread")
    @SuppressWarnings("WeakerAccess")
    protected final void updateVisibility() {
        // On the main thread the update runs at once and in order with the caller. Posting the
        // same runnable from other threads queues one run per post.
        if (Utils.isMainThread()) {
            updateVisibilityRunnable.run();
        } else {
            mainHandler.post(updateVisibilityRunnable);
        }
    }

    /**
     * Updates the visibility in {@code hideableViews}. This method is called on the main thread.
     */
    @SuppressWarnings("WeakerAccess")
    protected abstract void onUpdateVisibility();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are attached before the first check, so a change during or after it still
        // triggers another update.
        registerListeners();
        updateVisibility();
    }

    @SuppressWarnings("WeakerAccess")
    protected void registerListeners() {
        for (VisibilityChangeTrigger trigger : visibilityChangeTriggers) {
            trigger.register();
        }
    }

    @Override
    public void onDestroy() {
        for (VisibilityChangeTrigger trigger : visibilityChangeTriggers) {
            trigger.unregister();
        }
        // Drops updates already posted from other threads, so onUpdateVisibility does not run from
        // them after teardown.
        mainHandler.removeCallbacks(updateVisibilityRunnable);
    }

    // No-ops
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}
