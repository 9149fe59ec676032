/*
 * Builds recommendation contexts for recency-based decks, one per widget info, and only for
 * registered users. A context is either deserialized from the "recs_prefs" shared preferences
 * under cachedRecContextKey or rebuilt from getAsins() through createRecContext and written back.
 * The cache holds one entry per key rather than per widget info, so on the cached path every
 * widget info receives the same stored context. clearCachedContext removes the entry, so the next
 * non-refresh call rebuilds it.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firehome.recency.RecencySource;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.kindle.p13n.model.RecommendationsContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The superclass to construct recommendations decks based on recencies of content.
 */
public abstract class RecencyBasedRecommendationsDeck extends PznRecommendationsDeck {
    private static final String TAG = FireLog.getTag(RecencyBasedRecommendationsDeck.class);
    /**
     * Not read in this class. It is exposed to subclasses.
     */
    protected final RecencySource recencySource;
    /**
     * Private preferences file that holds the serialized cached context under cachedRecContextKey.
     */
    private final SharedPreferences sharedPref;
    private final LauncherRecommendationsDeckInfos.DeckType deckType;
    /**
     * Single cache slot for this deck. Decks constructed with the same key read and overwrite each
     * other's cached context.
     */
    private final String cachedRecContextKey;

    /**
     * Takes its metric reporter from MetricReporterProvider. The package-private constructor below
     * accepts one directly.
     */
    protected RecencyBasedRecommendationsDeck(Context context,
            LauncherRecommendationsManager recoManager, IntentGeneratorWrapper intentGeneratorWrapper,
            RemoteConfiguration globalRemoteConfig, Set<WidgetInfo> widgetInfos, String namespace,
            RecencySource recencySource, LauncherRecommendationsDeckInfos.DeckType deckType, String cachedRecContextKey) {
        this(context, recoManager, intentGeneratorWrapper, globalRemoteConfig,
                MetricReporterProvider.getMetricReporter(context), widgetInfos, namespace,
                recencySource, deckType, cachedRecContextKey);
    }

    RecencyBasedRecommendationsDeck(Context context, LauncherRecommendationsManager recoManager,
            IntentGeneratorWrapper intentGeneratorWrapper, RemoteConfiguration globalRemoteConfig,
            MetricReporter metricReporter, Set<WidgetInfo> widgetInfos, String namespace,
            RecencySource recencySource, LauncherRecommendationsDeckInfos.DeckType deckType, String cachedRecContextKey) {
        super(context, recoManager, intentGeneratorWrapper, globalRemoteConfig, metricReporter,
                widgetInfos, namespace, deckType);

        this.recencySource = recencySource;
        this.sharedPref = context.getSharedPreferences("recs_prefs", Context.MODE_PRIVATE);
        this.deckType = deckType;
        this.cachedRecContextKey = cachedRecContextKey;
    }

    /**
     * Supplies the ASINs for a freshly built context. It is called only when the cache is bypassed
     * or empty.
     */
    protected abstract List<String> getAsins();

    @Override
    public List<RecommendationsContext> getRecContexts(UserInfo userInfo, boolean shouldRefresh) {
        List<RecommendationsContext> recommendationsContexts = null;
        if (userInfo.isRegisteredUser()) {
            Collection<WidgetInfo> widgetInfosForCurrentUser = getWidgetInfos().values();

            recommendationsContexts = new ArrayList<>(widgetInfosForCurrentUser.size());
            for (WidgetInfo widgetInfo : widgetInfosForCurrentUser) {
                try {
                    // Any exception here, whether from deserialization, createRecContext or the
                    // preference commit, is caught per widget so the remaining widgets still get
                    // contexts.
                    RecommendationsContext context = readOrCreateNewContext(shouldRefresh, widgetInfo);
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        // Source ASINs are passed through RuntimeUtils.obscure before being
                        // logged.
                        FireLog.i(TAG, String.format("%s: generated RecommendationsContext for ASIN(s) %s", deckType,
                                RuntimeUtils.obscure(context.getSourceAsins())));
                    }
                    recommendationsContexts.add(context);
                } catch (Exception ex) {
                    // If one widget group ends up being broken, we don't want other widgets to be impacted,
                    // Log the exception and continue to next widget group.
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, String.format("%s: unable to create recommendations context for widget group: %s",
                                deckType, widgetInfo.getName()), ex);
                    }
                }
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Current user is not registered. No recommendation context returned.");
            }
            recommendationsContexts = Collections.emptyList();
        }

        return recommendationsContexts;
    }

    /**
     * Uses the cache only when shouldRefresh is false and an entry exists. Otherwise it rebuilds
     * the context from getAsins() and stores it. Exceptions propagate to getRecContexts.
     */
    private RecommendationsContext readOrCreateNewContext(boolean shouldRefresh, WidgetInfo widgetInfo) throws Exception {
        RecommendationsContext context = null;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "shouldRefresh: " + shouldRefresh);
        }
        if (!shouldRefresh) {
            // Returns null when nothing has been stored yet or after clearCachedContext, which
            // forces the rebuild below.
            String cachedString = sharedPref.getString(cachedRecContextKey, null);
            if (cachedString != null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Construct and return recommendationContext based on cached asins.");
                }
                // If deserialization throws, the stale entry is left in place and this widget is
                // skipped by the caller.
                return serializationHelper.readObject(cachedString, RecommendationsContext.class);
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Construct recommendationContext based on asins from recency source and store it to disk.");
        }
        // getAsins() is called again for each widget info that reaches this point.
        context = createRecContext(widgetInfo, getAsins());
        // Overwrites the single cache entry. For example, with two widget infos and shouldRefresh
        // true, both contexts are rebuilt and only the second one remains stored.
        PreferenceUtils
                .commit(sharedPref.edit().putString(cachedRecContextKey,
                        serializationHelper.writeObjectAsString(context)));
        return context;
    }

    public void clearCachedContext() {
        // After this, the next call with shouldRefresh false finds no entry and rebuilds the
        // context from getAsins().
        PreferenceUtils.commit(sharedPref.edit().remove(cachedRecContextKey));
    }
}
