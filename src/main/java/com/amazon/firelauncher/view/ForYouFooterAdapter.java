package com.amazon.firelauncher.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firelauncher.OnVisibilityChangedListener;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.cardlist.CardListAdapter;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for adding a fixed view to the Cardlist adapter for the Registration button for the
 * ForYou page.
 */
public class ForYouFooterAdapter extends BaseFixedViewAdapter<CardListAdapter.CardViewHolder, CardListAdapter>
        implements OnVisibilityChangedListener {
    private static final String TAG = FireLog.getTag(ForYouFooterAdapter.class);

    /**
     * Moves footer show/hide from the MapCache callback onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * compareAndSet keeps the observer registered at most once, even though create and the
     * MapCache listener can both ask for it.
     */
    private AtomicBoolean isAdapterDataObserverRegistered = new AtomicBoolean(false);
    private final List<OnVisibilityChangedListener> visibilityChangedListeners = new ArrayList<>();

    private final Context context;
    private final MapCache mapCache;

    /**
     * The footer update is posted to the main thread, but observer (un)registration happens at
     * once on the calling thread. Observing is needed only while no account is present.
     */
    private final MapCache.ChangeListener registrationChangeListener = new MapCache.ChangeListener() {
        @Override
        public void onChanged(final MapCache cache) {
            boolean isRegistered = cache.getAccountId() != null;

            // Disable the Footer if either the account is Registered OR there aren't any cards.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    testAndSetDisabledFlag(isRegistered);
                }
            });

            // Unregister AdapterDataObserver when the account is registered,
            // register it otherwise.
            if (isRegistered) {
                unregisterObserver();
            } else {
                registerObserver();
            }
        }
    };

    /**
     * Only the full onChanged() is overridden, so range notifications from the card list do not
     * re-check the footer. The account id is read fresh each time.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            testAndSetDisabledFlag(mapCache.getAccountId() != null);
        }
    };

    /**
     * Adds the register button fixed view to the cardlist adapter and returns a wrapped ForYoufooterAdapter
     * associated with the cardlist adapter.
     *
     * @param adapter     The CardlistAdapter to that gets the registration view
     * @param mapCache    Access to the account id for this device
     * @param activity    Reference to the current Activity so that we can get information to register
     */
    public static ForYouFooterAdapter create(final CardListAdapter adapter,
                                                 final MapCache mapCache,
                                                 final Activity activity,
                                                 final AccessibilityManager accessibilityManager) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Creating ForYou channel adpater");
        }

        ForYouFooterAdapter footerAdapter = new ForYouFooterAdapter(activity, adapter, mapCache);

        footerAdapter.addFixedView(FOOTER_ID, new ViewBuilder() {
            private TextView registerText;
            private Button registerButton;

            @Override
            public View createView(final ViewGroup parent) {
                View itemRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_layout,
                        parent, false);
                registerText = itemRow.findViewById(R.id.register_text);
                registerButton = itemRow.findViewById(R.id.registerButton);
                return itemRow;
            }

            @Override
            public void bindView(final View container) {
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Starts account registration from the activity passed to create.
                        AccountUtils.getMapAccess(activity).registerAccountWithUI(activity);
                    }
                });

                // Checked on every bind, so the text is focusable only while touch exploration is
                // on.
                if (accessibilityManager.isTouchExplorationEnabled()) {
                    registerText.setFocusable(true);
                    registerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    registerText.setFocusable(false);
                    registerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        }, new FixedViewAdapter.FixedPosition() {
            @Override
            public int getPosition(int viewCount, final Map<String, InternalFixedViewBuilder> positions) {
                // Always the last slot. For example, viewCount 5 gives 4.
                return viewCount - 1;
            }
        });

        mapCache.registerListener(footerAdapter.registrationChangeListener);

        /**
         * If the account is not registered, register observer so we can detect if the page
         * transitions from being empty to having items or vice versa. The existence of items and
         * registration are both checked by testAndSetDisabledFlag() and if either say the
         * registration button should be disabled, it is.
        */
        if (mapCache.getAccountId() == null) {
            footerAdapter.registerObserver();
        }

        // Check if we need to disable the flag on creation
        footerAdapter.testAndSetDisabledFlag(mapCache.getAccountId() != null);
        return footerAdapter;
    }

    private ForYouFooterAdapter(final Context context,
                                    final CardListAdapter adapter,
                                    final MapCache mapCache) {
        super(adapter, TAG);
        this.context = context;
        this.mapCache = mapCache;

        InconsistencyDiagnostics.log(this, "ctor, wraps " + InconsistencyDiagnostics.identity(adapter));
    }

    /**
     * Callers must call this separately. tearDown here only clears the visibility listeners.
     */
    public void unregisterListeners() {
        this.mapCache.unregisterListener(registrationChangeListener);
        unregisterObserver();
    }

    @Override
    public void onVisibilityChanged(final boolean foregrounded) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onVisibilityChanged isVisible: " + foregrounded);
        }

        for (OnVisibilityChangedListener listener : visibilityChangedListeners) {
            listener.onVisibilityChanged(foregrounded);
        }
    }

    /**
     * Check whether we should show the Footer by looking at if we're registered or whether
     * there is at least one item in the set of cards we pulled.
     */
    private synchronized void testAndSetDisabledFlag(final boolean isRegistered) {
        boolean isRestricted = isRegistered || unwrap().getItemCount() < 1;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Footer is restricted = %b, hiding/showing accordingly", isRestricted));
        }

        if (isRestricted) {
            // Hide the register view from the app
            hideView(FOOTER_ID);
        } else {
            // Show the register view to the app
            showView(FOOTER_ID);
        }
    }

    private void registerObserver() {
        if (isAdapterDataObserverRegistered.compareAndSet(false, true)) {
            unwrap().registerAdapterDataObserver(adapterDataObserver);
        }
    }

    private void unregisterObserver() {
        if (isAdapterDataObserverRegistered.compareAndSet(true, false)) {
            unwrap().unregisterAdapterDataObserver(adapterDataObserver);
        }
    }

    @Override
    public void tearDown() {
        super.tearDown();
        visibilityChangedListeners.clear();
    }
}
