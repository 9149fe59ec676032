/*
 * Forwards each of the three IntentGeneratorWrapper calls unchanged to the matching static
 * IntentGenerator method, returning its Intent and letting PersonalizationException propagate.
 * Because callers such as RecWidgetTransformer receive an IntentGeneratorWrapper instance instead
 * of calling the static methods, another implementation can be passed in their place.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.intent.IntentGenerator;
import com.amazon.kindle.p13n.intent.IntentName;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

/**
 * Simple implementation that forwards all calls to {@link IntentGenerator}.
 */
public class DefaultIntentGeneratorWrapper implements IntentGeneratorWrapper {
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Recommendation product, @NonNull String refTag) throws PersonalizationException {
        return IntentGenerator.getIntent(context, product, refTag);
    }

    @Override
    public Intent getIntent(@NonNull Context context, @NonNull RecommendationsWidget widget, @NonNull String refTag) throws PersonalizationException {
        return IntentGenerator.getIntent(context, widget, refTag);
    }

    @Override
    public Intent getNamedIntent(@NonNull IntentName intentName, @NonNull Context context, @NonNull RecommendationsWidget widget, @NonNull String refTag) throws PersonalizationException {
        // The named variant asks for a specific intent of the widget, such as EDITORIAL, which the
        // template transformer uses for editorials and upsell footers.
        return IntentGenerator.getNamedIntent(intentName, context, widget, refTag);
    }
}
