/*
 * Recommendations deck fixed to the single EmptyLibrary widget: it passes PznRecommendationsDeck a
 * default intent generator wrapper, the context's metric reporter, a one-element widget set, an
 * identifier string and the EMPTY_LIBRARY deck type, so only the manager and remote configuration
 * vary per caller.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.Collections;

public class EmptyLibraryDeck extends PznRecommendationsDeck {
    public EmptyLibraryDeck(Context context, LauncherRecommendationsManager launcherRecommendationsManager, RemoteConfiguration remoteConfiguration) {
        super(
                context,
                launcherRecommendationsManager,
                new DefaultIntentGeneratorWrapper(),
                remoteConfiguration,
                MetricReporterProvider.getMetricReporter(context),
                Collections.singleton(WidgetInfo.EmptyLibrary),
                "com.amazon.firelauncher.reccardproducer.emptylibrary",
                LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
    }
}
