// Stand-in for the recommendations library's intent generator. It opens the URI the service gave an item or a widget
// (an intent: URI, or a plain URI to view) and tags it with the ref tag under "REF_MARKER", as the launcher's own
// intents are.
package com.amazon.kindle.p13n.intent;

import android.content.Context;
import android.content.Intent;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

import java.net.URISyntaxException;

public final class IntentGenerator {
    public static final String METADATA_INTENT = "intent";
    static final String EXTRA_REF_MARKER = "REF_MARKER";

    private IntentGenerator() {}

    /** The item's intent; an item the service gave no intent cannot be opened. */
    public static Intent getIntent(final Context context, final Recommendation recommendation, final String refTag)
            throws PersonalizationException {
        final String uri = recommendation.getIntentUri();
        if (uri == null || uri.isEmpty()) {
            throw new PersonalizationException("No intent for recommendation " + recommendation.getAsin());
        }
        return toIntent(uri, refTag);
    }

    /** The widget's intent, or null when the service gave it none. */
    public static Intent getIntent(final Context context, final RecommendationsWidget widget, final String refTag)
            throws PersonalizationException {
        return widgetIntent(widget, METADATA_INTENT, refTag);
    }

    /** The widget's intent of that name, or null when the service gave it none. */
    public static Intent getNamedIntent(final IntentName intentName, final Context context,
                                        final RecommendationsWidget widget, final String refTag)
            throws PersonalizationException {
        return widgetIntent(widget, METADATA_INTENT + "." + intentName.name(), refTag);
    }

    private static Intent widgetIntent(final RecommendationsWidget widget, final String key, final String refTag)
            throws PersonalizationException {
        final Object uri = widget.getMetadataMap() == null ? null : widget.getMetadataMap().get(key);
        if (uri == null || uri.toString().isEmpty()) {
            return null;
        }
        return toIntent(uri.toString(), refTag);
    }

    private static Intent toIntent(final String uri, final String refTag) throws PersonalizationException {
        final Intent intent;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            throw new PersonalizationException("Bad intent URI " + uri + ": " + e.getMessage());
        }
        intent.putExtra(EXTRA_REF_MARKER, refTag);
        return intent;
    }
}
