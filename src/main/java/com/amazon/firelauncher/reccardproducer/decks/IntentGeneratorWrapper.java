/*
 * Declares the intent-building calls the deck code needs as an interface, so the forwarding
 * default or another implementation can be passed in. Each method takes a reference tag string and
 * may throw PersonalizationException.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.intent.IntentName;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

/**
 * Wrapper interface around {@link com.amazon.kindle.p13n.intent.IntentGenerator}.
 */
public interface IntentGeneratorWrapper {
    Intent getIntent(@NonNull Context context, @NonNull Recommendation product, @NonNull String refTag) throws PersonalizationException;

    Intent getIntent(@NonNull Context context, @NonNull RecommendationsWidget widget, @NonNull String refTag) throws PersonalizationException;

    /**
     * The template transformer calls this with IntentName.EDITORIAL for editorial actions and
     * upsell footers.
     */
    Intent getNamedIntent(@NonNull IntentName intentName, @NonNull Context context, @NonNull RecommendationsWidget widget, @NonNull String refTag) throws PersonalizationException;
}
