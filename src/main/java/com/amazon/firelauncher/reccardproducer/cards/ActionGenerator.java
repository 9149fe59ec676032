package com.amazon.firelauncher.reccardproducer.cards;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.R;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.firelauncher.reccardproducer.decks.IntentGeneratorWrapper;
import com.amazon.firelauncher.reccardproducer.utils.ContentException;
import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates primary and secondary action intents for a recommendations card from an
 * Android rec.
 */
public class ActionGenerator {
    public static final String AUDIBLE_METRICS_KEY = "source";
    public static final String AUDIBLE_METRICS_MAG_REC = "mag_rec";

    private final Context context;
    private final IntentGeneratorWrapper intentGeneratorWrapper;

    /**
     * @param context A context used to launch the rec intent.
     */
    public ActionGenerator(final Context context, final IntentGeneratorWrapper intentGeneratorWrapper) {
        this.context = context;
        this.intentGeneratorWrapper = intentGeneratorWrapper;
    }

    public Class getSupportingClass() {
        return RecommendationDrawerWrapper.class;
    }

    /**
     * Creates a generic action intent for a recommendation.
     *
     * @param drawerWrapper A wrapper for a recommendation.
     * @param deckId        The deck the recommendation belongs to.
     * @param refTag        The ref tag added to the rec intent.
     * @param showRecInfo   The action passed along with the launch action.
     * @return An action used to launch the recommendation, or to toggle its drawer if it has one.
     */
    public Action getPrimaryAction(final UserInfo userInfo, final RecommendationDrawerWrapper drawerWrapper,
                                   final String deckId, final RefTag refTag, final Action showRecInfo) throws Exception {
        final Recommendation rec = drawerWrapper.getRecommendation();

        // In the drawer case no intent is built, so refTag and showRecInfo go unused.
        if (drawerWrapper.hasDrawer()) {
            // this will toggle the drawer in the consumer (see the Card docs)
            return new SimpleAction.Builder(rec.getTitle()).withActionType("TOGGLE_DETAILS").build();
        } else {
            try {
                final Intent intent = intentGeneratorWrapper.getIntent(context, rec, refTag.toString());
                // Order matters: link parameters are added after REF_MARKER and from_launcher and
                // can overwrite them on a key clash. The content-specific extras are applied last
                // and override both.
                refTag.visit(intent, "REF_MARKER");
                intent.putExtra("from_launcher", true);

                final Map<String, String> linkParams = rec.getAsinLinkParameters();
                // A recommendation with no link parameters simply adds no extra entries.
                if (linkParams != null) {
                    for (final Map.Entry<String, String> paramPair : linkParams.entrySet()) {
                        intent.putExtra(paramPair.getKey(), paramPair.getValue());
                    }
                }
                addContentSpecificTagsAndFlags(intent, rec, deckId);

                // The two null arguments are passed through to IntentActions unchanged.
                return IntentActions.forActivity(intent, rec.getTitle(), null, null, showRecInfo);
            } catch (final PersonalizationException | UnsupportedOperationException e) {
                // Only these two exception types are wrapped as ContentException. Any other
                // exception propagates as is.
                throw new ContentException("Failed to create rec intent", e);
            }
        }
    }

    /**
     * Generates the secondary actions for rec suppression (NOT_INTERESTED and IS_OWNED).
     *
     * @param userInfo      Used to disable the actions for demo mode users.
     * @param drawerWrapper A wrapper for the rec for which to generate suppression actions.
     * @return The suppression actions, or an empty list if feedback is disabled for the rec.
     */
    public List<Action> getSecondaryActions(final UserInfo userInfo, final RecommendationDrawerWrapper drawerWrapper)
            throws Exception {
        final Recommendation rec = drawerWrapper.getRecommendation();
        if (!rec.getIsFeedbackEnabled()) {
            // This is an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
        final List<Action> secondaryActions;
        // Capacity 2 matches the two suppression actions below.
        secondaryActions = new ArrayList<>(2);

        secondaryActions.add(new ActionBuilder(context.getString(R.string.not_interested), ActionBuilder.ACTION_REC_SUPPRESS)
                            .withActionType("REMOVE_FROM_HOME")
                            .withRecommendation(rec)
                            .withFeedback(Feedback.FeedbackType.NOT_INTERESTED)
                            .withEnabled(!userInfo.isDemoModeUser(context))
                            .build());

        secondaryActions.add(new ActionBuilder(context.getString(R.string.already_own), ActionBuilder.ACTION_REC_SUPPRESS)
                            .withActionType("REMOVE_FROM_HOME")
                            .withRecommendation(rec)
                            .withFeedback(Feedback.FeedbackType.IS_OWNED)
                            .withEnabled(!userInfo.isDemoModeUser(context))
                            .build());

        return secondaryActions;
    }

    private static void addContentSpecificTagsAndFlags(final Intent recIntent, final Recommendation rec, final String deckId) {
        // Calling equals on the literal keeps this check null-safe when the product group id is
        // null.
        if ("audible_display_on_website".equals(rec.getProductGroupID())) {
            // Adds metrics for Audible Mag content
            recIntent.putExtra(AUDIBLE_METRICS_KEY, AUDIBLE_METRICS_MAG_REC);
        }

        final String contentType = WidgetInfo.getContentType(rec, deckId);
        recIntent.putExtra("CONTENT_TYPE", contentType);
        // Video content always needs to be started this way.
        if ("CONTENT_TYPE_VIDEO".equals(contentType)) {
            // Video content is always launched with CLEAR_TOP.
            recIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
