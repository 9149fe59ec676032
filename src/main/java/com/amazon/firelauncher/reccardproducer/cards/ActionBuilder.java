package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firelauncher.reccardproducer.ProducerService;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.Recommendation;

/**
 * Builder for secondary action intents used for rec suppression.
 */
public final class ActionBuilder {
    public static final String DECK_TYPE = "deck_type";
    public static final String ASIN_EXTRA = "asin";
    public static final String REC_FEEDBACK_TYPE = "rec_suppression_type";
    public static final String ACTION_EXTRA = "action";
    public static final String ACTION_REC_SUPPRESS = "com.amazon.firelauncher.action.REC_SUPPRESS";

    private static final String RECEIVER_NAME = ProducerService.ItemSuppressionReceiver.class.getName();
    private final AndroidIntentAction.Builder builder;

    /**
     * @param name   The UI-displayed name of the action.
     * @param action A string encoding the type of the action being requested.
     */
    ActionBuilder(final String name, final String action) {
        // The action is sent as a broadcast aimed explicitly at ItemSuppressionReceiver inside the
        // com.amazon.firelauncher package.
        builder = new AndroidIntentAction.Builder(action, AndroidIntentAction.LaunchMode.BROADCAST, name);
        builder.withComponent("com.amazon.firelauncher", RECEIVER_NAME);
    }

    /**
     * Sets the the string passed to the consumer describing the action that should be taken.
     *
     * @return ActionBuilder with the updated type set.
     */
    ActionBuilder withActionType(final String actionType) {
        builder.withActionType(actionType);
        return this;
    }

    ActionBuilder withRecommendation(final Recommendation recommendation) {
        builder.withExtra(ASIN_EXTRA, recommendation.getAsin());
        return this;
    }

    ActionBuilder withFeedback(final Feedback.FeedbackType feedbackType) {
        // The extra holds the enum constant's name, so renaming a FeedbackType constant changes
        // the value that is sent.
        builder.withExtra(REC_FEEDBACK_TYPE, feedbackType.name());
        return this;
    }

    ActionBuilder withEnabled(final boolean isEnabled) {
        builder.withEnabled(isEnabled);
        return this;
    }

    /**
     * Failures from the underlying builder are propagated to the caller unchanged.
     */
    AndroidIntentAction build() throws Exception {
        return builder.build();
    }
}
