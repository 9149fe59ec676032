/*
 * Holds one process-wide LauncherRecommendationsManager, created lazily as a
 * WrappedRecommendationsManager around the p13n RecommendationsManager, or replaced through the
 * setter. Most wrapper methods pass straight through. sync first checks whether server actions are
 * allowed on the current network and turns outcomes into QueryResults.
 * pruneRecommendationsIfNeeded prunes once, guarded by a flag in the "recs_prefs" shared
 * preferences.
 */
package com.amazon.firelauncher.reccardproducer;

import amazon.os.Build;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.reccardproducer.utils.NetworkUtils;
import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;
import com.amazon.kindle.p13n.service.RecommendationsManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Singleton controller providing access to the implementation of LauncherRecommendationsManager
 */
public class RecommendationsManagerProvider {
    private static LauncherRecommendationsManager instance;

    private RecommendationsManagerProvider() {}

    /**
     * @return An instance of the implementation of LauncherRecommendationsManager
     */
    public static LauncherRecommendationsManager getInstance(Context context) {
        // Only the first call uses its context; later calls return the stored instance, including
        // one installed by setRecommendationsManagerInstance.
        if (instance == null) {
            instance = new WrappedRecommendationsManager(context);
        }
        return instance;
    }

    /**
     * Sets the implementation of LauncherRecommendationsManager being used by this class.
     * @param instance Instance of an implementation of LauncherRecommendationsManager
     */
    public static void setRecommendationsManagerInstance(LauncherRecommendationsManager instance) {
        // Setting null makes the next getInstance build a fresh wrapper.
        RecommendationsManagerProvider.instance = instance;
    }

    /**
     * Class which implements LauncherRecommendationsManager. Exists as a facade for the actual RecommendationsManager
     */
    static class WrappedRecommendationsManager implements LauncherRecommendationsManager {
        private static final String TAG = FireLog.getTag(WrappedRecommendationsManager.class);
        private final Context context;

        private final RecommendationsManager wrappedRecsManager;
        private final SharedPreferences sharedPref;

        WrappedRecommendationsManager(Context context) {
            // Uses the p13n singleton. The second constructor lets a RecommendationsManager be
            // supplied directly.
            this(context, RecommendationsManager.getInstance(context));
        }

        WrappedRecommendationsManager(Context context, RecommendationsManager wrappedRecsManager) {
            this.wrappedRecsManager = wrappedRecsManager;
            this.context = context;
            this.sharedPref = context.getSharedPreferences("recs_prefs", Context.MODE_PRIVATE);
        }

        @Override
        public Map<RecommendationsContext, RecommendationsWidgetGroup> getRecommendations(
                Collection<RecommendationsContext> recommendationsContexts,
                CustomerContext customerContext,
                boolean forceRefresh) throws PersonalizationException {
            return wrappedRecsManager.getRecommendations(recommendationsContexts, customerContext,
                    forceRefresh);
        }

        @Override
        public Map<RecommendationsContext, RecommendationsWidgetGroup> submitFeedback(
                Collection<Feedback> collection, CustomerContext customerContext)
                throws PersonalizationException {
            return wrappedRecsManager.submitFeedback(collection, customerContext);
        }

        @Override
        public QueryResult sync() {
            // When blocked, the result is ABORTED with reason "NO_NETWORK" if the network type
            // string equals "NO_NETWORK", and "METERED" for any other type.
            if (!NetworkUtils.serverActionAllowedOnCurrentNetwork(context)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Not uploading rec feedback, server actions not "
                            + "allowed on this network");
                }
                return DefaultQueryResults.aborted(NetworkUtils.getNetworkType(context).equals(
                        "NO_NETWORK") ? "NO_NETWORK"
                        : "METERED");
            }
            try {
                // true maps to SUCCESSFUL with count 0 and false to FAILED with reason
                // "SERVICE_FAILURE_UNKNOWN". Any exception maps to FAILED with reasons from
                // Metrics.reasonsForServiceException.
                return wrappedRecsManager.sync()
                        ? DefaultQueryResults.success()
                        : DefaultQueryResults.failure("SERVICE_FAILURE_UNKNOWN");
            } catch (Exception ex) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unable to sync recs feedback with server.", ex);
                }
                return DefaultQueryResults.failure(ex);
            }
        }

        @Override
        public void clearUserData(CustomerContext customerContext) throws PersonalizationException {
            wrappedRecsManager.clearUserData(customerContext);
        }

        @Override
        public boolean pruneRecommendationsIfNeeded(CustomerContext customerContext)
                throws PersonalizationException {
            // Prunes only when isFireOS7 is true and recs_pruned is still false. If
            // pruneRecommendations throws, the flag is never written, so a later call tries again.
            if (isFireOS7() && !sharedPref.getBoolean(
                    "recs_pruned", false)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Making a one-time prune of recommendations");
                }
                // Passes an empty set to pruneRecommendations.
                wrappedRecsManager.pruneRecommendations(Collections.emptySet(), customerContext);
                // Written only after the prune returns, so true is returned just on the call that
                // pruned.
                PreferenceUtils.commit(sharedPref.edit()
                        .putBoolean("recs_pruned", true));
                return true;
            }
            return false;
        }

        protected boolean isFireOS7() {
            // True only when Build.VERSION.SDK_INT equals Android P's version code, 28.
            return Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P;
        }
    }
}
