/*
 * Shows either a register prompt or a loading view above a card list, depending on whether an
 * account is registered and whether the observed adapter holds any content. The constructor
 * inflates and styles both views. initialize then hooks into the account cache and sets the
 * starting state, and setAdapter attaches the list adapter whose data observer hides or restores
 * the views as items arrive or leave. The loading view stays up for at most one minute, counted
 * from the later of application start and registration, after which a posted runnable hides it.
 * onDestroyView detaches both listeners and drops pending callbacks.
 */
package com.amazon.firelauncher.cardlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.view.FixedViewAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class FtueViewStateHelper {

    private final static String TAG = FireLog.getTag(FtueViewStateHelper.class);

    /**
     * Time out for loading display.
     */
    private static final long LOADING_TIME_OUT = TimeUnit.MINUTES.toMillis(1);

    /**
     * With a non-null parent, inflate attaches the layout and returns that parent, so this holds
     * the register_tab container whose visibility is toggled.
     */
    final View registerTab;

    /**
     * The Content loading [View] used when animations/content is being retrieved.
     */
    final View contentLoadingView;

    /**
     * When true, initialize, setAdapter and initLoadingScreen return early, and onDestroyView does
     * so after marking the helper destroyed.
     */
    private final boolean hasNoFtueViews;

    /**
     * One shared instance, so removeCallbacks can cancel the exact runnable that was posted; it
     * holds the helper only weakly.
     */
    private final Runnable loadingRunnable = new LoadingRunnable(this);

    /**
     * A [Handler] to be used when updating the UI.
     */
    private final Handler handler;

    /**
     * Registered adapter so that it can be unregistered.
     */
    private RecyclerView.Adapter adapter;

    private MapCache mapCache;

    /**
     * onItemRangeChanged is not overridden, so item updates that keep the count the same do not
     * change either view.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateVisibility();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateVisibility();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateVisibility();
        }

        private void updateVisibility() {
            if (hasContent()) {
                if (contentLoadingView.getVisibility() == View.VISIBLE) {
                    updateLoadingTabVisiblity(false);
                }
                if (registerTab.getVisibility() == View.VISIBLE) {
                    updateRegisterTabVisibility(false);
                }
            } else {
                // The register prompt returns only when the list has emptied, no account is
                // present and the tab is currently GONE.
                if (isUnregistered() && registerTab.getVisibility() == View.GONE) {
                    updateRegisterTabVisibility(true);
                }
            }
        }
    };

    /**
     * The change is posted to the main-looper handler before any view is touched.
     */
    private final MapCache.ChangeListener registrationChangeListener = new MapCache.ChangeListener() {
        @Override
        public void onChanged(final MapCache cache) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isUnregistered()) {
                        updateRegisterTabVisibility(!hasContent());
                    } else {
                        updateRegisterTabVisibility(false);
                        if (!hasContent()) {
                            // Storing this also makes getStartTime prefer the registration time,
                            // so later refreshes count the one-minute window from registration.
                            registrationTime = System.currentTimeMillis();
                            initLoadingScreen(registrationTime);
                        }
                    }
                }
            });
        }
    };

    /**
     * Milliseconds, as passed to initialize; compared with System.currentTimeMillis.
     */
    private long applicationStartTime;

    /**
     * Zero until a registration is observed with an empty list.
     */
    private long registrationTime;

    /**
     * Once set, a later initialize call no longer registers the cache listener.
     */
    private boolean isDestroyed;

    private void updateRegisterTabVisibility(boolean isVisible) {
        ViewUtils.setViewVisibility(isVisible, registerTab);
    }

    private void updateLoadingTabVisiblity(boolean isVisible) {
        ViewUtils.setViewVisibility(isVisible, contentLoadingView);
    }

    /**
     * Creates a new instance.
     */
    public FtueViewStateHelper(final Activity activity, final View rootView, final TextColorProvider foregroundTextColorProvider, final TextColorProvider loadingContentProvider, final TextColorProvider registerTextColorProvider) {
        this.registerTab = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.register_layout, (ViewGroup) rootView.findViewById(R.id.register_tab));
        this.contentLoadingView = rootView.findViewById(R.id.loading_view);
        // If the register View or the loading View is missing, FTUE handling is disabled.
        if (registerTab == null || contentLoadingView == null) {
            hasNoFtueViews = true;
        } else {
            hasNoFtueViews = false;
            ((Button) this.registerTab.findViewById(R.id.registerButton)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    AccountUtils.getMapAccess(activity).registerAccountWithUI(activity);
                }
            });
            final TextView registerText = (TextView) this.registerTab.findViewById(R.id.register_text);
            registerText.setTextColor(registerTextColorProvider.getTextColor(registerText.getContext()));
            final TextView noContentMessageText = (TextView) this.contentLoadingView.findViewById(R.id.loading_text);
            ViewHelper.setUpDivider(this.registerTab.findViewById(R.id.top_divider), foregroundTextColorProvider, R.integer.top_divider_alpha);
            noContentMessageText.setTextColor(loadingContentProvider.getTextColor(noContentMessageText.getContext()));
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Updates the state to show the unregistered or no content message.
     */
    public void initialize(final MapCache mapCache, final long startTime) {
        // Stored even when the method then returns early.
        this.applicationStartTime = startTime;
        if (hasNoFtueViews || isDestroyed) {
            return;
        }
        this.mapCache = mapCache;
        this.mapCache.registerListener(registrationChangeListener);
        initializeViews(getStartTime());
    }

    /**
     * Unregistered with an empty list shows the prompt; every other case hides it and lets
     * initLoadingScreen decide about the loading view. Before initialize there is no cache, so the
     * user counts as registered here.
     */
    public void initializeViews(long startTime) {
        // Set the visibility of the views
        if (isUnregistered() && !hasContent()) {
            updateRegisterTabVisibility(true);
        } else {
            updateRegisterTabVisibility(false);
            initLoadingScreen(startTime);
        }
    }

    /**
     * Initialize and decide the loading View
     * @param startTime Start time of message display. It can be registration time or application start time
     */
    private void initLoadingScreen(long startTime) {
        if (hasNoFtueViews) {
            return;
        }
        if (hasContent()) {
            // We've got content now, even if it Might not be what we're waiting for, so
            // stop waiting
            updateLoadingTabVisiblity(false);
            handler.removeCallbacks(loadingRunnable);
            return;
        }
        // Example: startTime 20 000 ms ago gives elapsedTime 20 000, so the view is shown and the
        // hide is posted for 60 000 − 20 000 = 40 000 ms; after 60 000 ms have passed it is hidden
        // at once.
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime > LOADING_TIME_OUT) {
            updateLoadingTabVisiblity(false);
        } else {
            updateLoadingTabVisiblity(true);
            // Removing first keeps at most one pending hide when this runs again.
            handler.removeCallbacks(loadingRunnable);
            handler.postDelayed(loadingRunnable, LOADING_TIME_OUT - elapsedTime);
        }
    }

    /**
     * Update state based on new content available.
     *
     * @param adapter A new [Adapter] that should be observed.
     */
    public void setAdapter(final RecyclerView.Adapter adapter) {
        if (hasNoFtueViews) {
            return;
        }
        // Unregistering an observer that is not registered throws IllegalStateException; that case
        // is only logged.
        if (this.adapter != null) {
            try {
                this.adapter.unregisterAdapterDataObserver(observer);
            } catch (IllegalStateException e) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Failed to unregister data observer", e);
                }
            }
        }
        // Checked before and after the swap. Example: null adapter (false) replaced by one with
        // items (true) runs initializeViews, which hides the prompt and the loading view.
        boolean previouslyHadContent = hasContent();
        this.adapter = adapter;
        // If the content state changed with the new adapter, refresh the views.
        if (previouslyHadContent != hasContent()) {
            initializeViews(getStartTime());
        }
        if (adapter == null) {
            return;
        }
        this.adapter.registerAdapterDataObserver(observer);
    }

    private long getStartTime() {
        // Returns whichever of the two times is later.
        return registrationTime > applicationStartTime ? registrationTime : applicationStartTime;
    }

    private boolean isUnregistered() {
        // A null cache counts as registered, so the prompt cannot appear before initialize.
        return mapCache != null && mapCache.getAccountId() == null;
    }

    private boolean hasContent() {
        if (adapter == null) {
            return false;
        }
        int count;
        // For a FixedViewAdapter only the non-fixed items count, so one holding nothing but fixed
        // views is treated as empty.
        if (adapter instanceof FixedViewAdapter) {
            count = ((FixedViewAdapter) adapter).getNonFixedViewCount();
        } else {
            count = adapter.getItemCount();
        }
        return count > 0;
    }

    public void onDestroyView() {
        // Set before the early return so a later initialize is ignored even without FTUE views.
        isDestroyed = true;
        if (hasNoFtueViews) {
            return;
        }
        if (mapCache != null) {
            mapCache.unregisterListener(registrationChangeListener);
        }
        if (adapter != null) {
            try {
                adapter.unregisterAdapterDataObserver(observer);
            } catch (IllegalStateException e) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Failed to unregister data observer", e);
                }
            }
        }
        // A null token removes every pending callback and message on this handler, including the
        // loading hide and any posted registration update.
        handler.removeCallbacksAndMessages(null);
    }

    private static final class LoadingRunnable implements Runnable {

        private final WeakReference<FtueViewStateHelper> ftueViewStateHelper;

        LoadingRunnable(final FtueViewStateHelper ftueViewStateHelper) {
            this.ftueViewStateHelper = new WeakReference<FtueViewStateHelper>(ftueViewStateHelper);
        }

        @Override
        public void run() {
            // The helper may already have been collected, in which case nothing is hidden.
            FtueViewStateHelper helper = ftueViewStateHelper.get();
            if (helper != null) {
                helper.updateLoadingTabVisiblity(false);
            }
        }
    }
}
