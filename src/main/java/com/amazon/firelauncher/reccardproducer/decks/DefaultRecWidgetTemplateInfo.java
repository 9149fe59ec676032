/*
 * Turns a personalization RecommendationsWidget into the immutable set of values a card template
 * is filled from. The nested RecWidgetTransformer does the work: it resolves the template id from
 * widget metadata, then derives the target, ref tag and optional upsell notification action, and
 * feeds the template id, ref tag and notification action into the footer and the three editorial
 * builders. Each builder catches its own failures and yields null, so one missing piece leaves the
 * rest of the info usable. The outer class only stores those results and reads the recommendation
 * list from the widget on demand.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.reccardproducer.R;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RecommendationRefTag;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.firelauncher.reccardproducer.decks.editorial.DefaultEditorialFactory;
import com.amazon.firelauncher.reccardproducer.decks.editorial.Editorial;
import com.amazon.firelauncher.reccardproducer.decks.editorial.EditorialFactory;
import com.amazon.firelauncher.reccardproducer.decks.editorial.ImageEditorial;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextEditorial;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextualImageEditorial;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.kindle.p13n.intent.IntentName;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A simple data class that collects the information necessary to populate a template.
 */
public class DefaultRecWidgetTemplateInfo implements RecWidgetTemplateInfo {
    private static final String TAG = FireLog.getTag(DefaultRecWidgetTemplateInfo.class);

    /**
     * Widget reftag partials for which getFooter builds no footer at all; the short transform
     * overload passes this set, the long overload accepts any other.
     */
    private static final Set<String> HIDE_SEE_MORE =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("bcx", "nxt")));

    /**
     * Template ids for which getWidgetAction asks for the named EDITORIAL intent instead of the
     * plain widget intent.
     */
    private static final Set<Integer> UPSELL_TEMPLATE_IDS =
            Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(125, 126)));

    /**
     * Every value below is computed once by RecWidgetTransformer.transform; the nullable ones are
     * null when their builder declined or failed.
     */
    private final RecommendationsWidget widget;
    private final int templateId;
    private final String target;
    private final TextItem footer;
    private final TextEditorial textEditorial;
    private final ImageEditorial imageEditorial;
    private final TextualImageEditorial textualImageEditorial;
    private final RefTag refTag;
    private final Action notificationAction;

    /**
     * Private, so instances come only from the nested RecWidgetTransformer.
     */
    private DefaultRecWidgetTemplateInfo(RecommendationsWidget widget, int templateId,
                                         @Nullable String target, @Nullable TextItem footer, @Nullable ImageEditorial imageEditorial,
                                         @Nullable TextEditorial textEditorial, @Nullable TextualImageEditorial textualImageEditorial,
                                         @Nullable Action notificationAction, @Nullable RefTag refTag) {
        this.widget = widget;
        this.templateId = templateId;
        this.target = target;
        this.footer = footer;
        this.imageEditorial = imageEditorial;
        this.textEditorial = textEditorial;
        this.textualImageEditorial = textualImageEditorial;
        this.notificationAction = notificationAction;
        this.refTag = refTag;
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public List<Recommendation> getRecommendations() {
        // Delegates to the widget on each call; the list itself is not stored in this object.
        return widget.getRecommendations();
    }

    @Override
    public @Nullable TextItem getFooter() {
        return footer;
    }

    @Override
    public @Nullable TextEditorial getTextEditorial() {
        return textEditorial;
    }

    @Override
    public @Nullable ImageEditorial getImageEditorial() {
        return imageEditorial;
    }

    @Override
    public @Nullable TextualImageEditorial getTextualImageEditorial() {
        return textualImageEditorial;
    }

    /**
     * transform always supplies a newly built RecommendationRefTag here.
     */
    @NonNull
    @Override
    public RefTag getRefTag() {
        return refTag;
    }

    @Nullable
    @Override
    public Action getNotificationAction() {
        return notificationAction;
    }

    /**
     * Transforms a {@link RecommendationsWidget} into a {@link RecWidgetTemplateInfo}.
     */
    static class RecWidgetTransformer {
        /**
         * Shared instance; the transformer has no fields, so one instance can serve every caller.
         */
        public static final RecWidgetTransformer DEFAULT_TRANSFORMER = new RecWidgetTransformer();

        /**
         * Convenience overload that fills in the default hide-see-more set, upsell template ids
         * and the three default editorial factories, then delegates to the full overload.
         */
        RecWidgetTemplateInfo transform(
                Context context,
                LauncherRecommendationsDeckInfos.DeckType deckType,
                RecommendationsWidget widget,
                WidgetInfo widgetInfo,
                int defaultTemplateId,
                MetricReporter metricReporter,
                final IntentGeneratorWrapper intentGenerator
        ) {
            return transform(context, deckType, widget, widgetInfo, defaultTemplateId, metricReporter,
                    intentGenerator, HIDE_SEE_MORE, UPSELL_TEMPLATE_IDS,
                    DefaultEditorialFactory.createImageEditorialFactory(),
                    DefaultEditorialFactory.createTextEditorialFactory(),
                    DefaultEditorialFactory.createTextualImageEditorialFactory());
        }

        /**
         * Full overload with every dependency passed in, so each collaborator can be replaced.
         */
        RecWidgetTemplateInfo transform(
                Context context,
                LauncherRecommendationsDeckInfos.DeckType deckType,
                RecommendationsWidget widget,
                WidgetInfo widgetInfo,
                int defaultTemplateId,
                MetricReporter metricReporter,
                final IntentGeneratorWrapper intentGenerator,
                Set<String> hideSeeMoreReftagPartials,
                Set<Integer> upsellTemplateIds,
                EditorialFactory<ImageEditorial> imageEditorialFactory,
                EditorialFactory<TextEditorial> textEditorialFactory,
                EditorialFactory<TextualImageEditorial> textualImageEditorialFactory) {
            // The template id comes first because the ref tag, footer label, upsell routing and
            // editorial support all depend on it.
            int templateId = getTemplateId(widget, defaultTemplateId, metricReporter);
            String target = getTarget(widgetInfo);
            // The ref tag and notification action are computed before the footer and editorials,
            // which embed both in their actions.
            RefTag refTag = getRefTag(widgetInfo, widget, templateId);
            Action notificationAction = getNotificationAction(context, widget, deckType);
            TextItem footer = getFooter(context, templateId, widget, hideSeeMoreReftagPartials,
                    upsellTemplateIds, intentGenerator, refTag, notificationAction);
            // Each editorial kind is built independently; a factory that does not support the
            // template id yields null, so any of the three may be null.
            ImageEditorial imageEditorial = getEditorial(context, widget, templateId, imageEditorialFactory,
                    intentGenerator, refTag, notificationAction);
            TextEditorial textEditorial = getEditorial(context, widget, templateId, textEditorialFactory,
                    intentGenerator, refTag, notificationAction);
            TextualImageEditorial textualImageEditorial = getEditorial(context, widget, templateId,
                    textualImageEditorialFactory, intentGenerator, refTag, notificationAction);
            return new DefaultRecWidgetTemplateInfo(widget, templateId, target, footer, imageEditorial,
                    textEditorial, textualImageEditorial, notificationAction, refTag);
        }

        /**
         * Extracts the template id from the recommendation widget metadata.
         */
        protected int getTemplateId(final RecommendationsWidget widget, final int defaultTemplateId,
                                    final MetricReporter metricReporter) {
            // Stays null until parsing succeeds, which marks the fall-back-to-default case below.
            @Nullable Integer templateId = null;
            // Example: metadata launcherTemplateId "42" yields 42 plus a count metric; a missing
            // or empty value records TEMPLATE_ID_EMPTY and "4x" records TEMPLATE_ID_PARSING_ERROR,
            // and both of those return defaultTemplateId.
            final String templateIdString = (String) widget.getMetadataMap().get("launcherTemplateId");
            if (TextUtils.isEmpty(templateIdString)) {
                Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer",
                        "PARSE_TEMPLATE").addStatus("TEMPLATE_ID_EMPTY"), TAG);
            } else {
                try {
                    // Integer.valueOf accepts a sign, so "-7" parses to -7; surrounding spaces or
                    // values beyond int range throw NumberFormatException.
                    final int templateIdVal = Integer.valueOf(templateIdString);
                    templateId = templateIdVal;

                    // The count metric is recorded only on a successful parse, with the widget id
                    // as its target.
                    Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer", "PARSE_TEMPLATE_COUNT",
                            widget.getRecommendations().size()).addTarget(widget.getWidgetId()), TAG);

                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format(Locale.US, "Received %d recommendations from widget %s with template id %d",
                                widget.getRecommendations().size(), RuntimeUtils.obscure(widget.getWidgetId()), templateId));
                    }
                } catch (NumberFormatException e) {
                    Metrics.recordMetric(metricReporter, new EventMetric("RecsProducer",
                            "PARSE_TEMPLATE").addStatus("TEMPLATE_ID_PARSING_ERROR"), TAG);
                }
            }

            if (templateId == null) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format(Locale.US, "Recommendation widget %s did not contain valid template id. " +
                                    "Using Template %d as default", RuntimeUtils.obscure(widget.getWidgetId()), defaultTemplateId));
                }

                return defaultTemplateId;
            }

            return templateId;
        }

        /**
         * Extracts the target from the widget information.
         */
        protected String getTarget(final WidgetInfo widgetInfo) {
            // The target is the widget info's channel; no widget data is consulted.
            return widgetInfo.getChannel();
        }

        /**
         * Generates a RefTag to describe recommendations on this card.
         */
        protected RefTag getRefTag(final WidgetInfo widgetInfo, final RecommendationsWidget widget,
                                   final int templateId) {
            // Combines the channel abbreviation, the widget's reftag partial and the resolved
            // template id, so the same widget under a different template id gets a different tag.
            return new RecommendationRefTag(widgetInfo.getChannelAbbr(), widget.getReftagPartial(), templateId);
        }

        /**
         * Generates a notification Action for upsell widgets; returns null for other widgets.
         */
        @Nullable
        protected Action getNotificationAction(Context context, RecommendationsWidget widget, LauncherRecommendationsDeckInfos.DeckType deckType) {
            // Only upsell widgets get a notification action; for all others it is null and the
            // footer and editorial actions are built with null.
            if (!widget.isUpsellWidget()) {
                return null;
            }

            try {
                // Builds a broadcast action addressed to this app's own package, carrying the deck
                // type name as the deck_type extra, e.g. EMPTY_LIBRARY for the empty-library deck.
                return new AndroidIntentAction.Builder(
                        "com.amazon.firelauncher.action.UPSELL_TAPPED_NOTIFICATION",
                        AndroidIntentAction.LaunchMode.BROADCAST,
                        "UNUSED_DISPLAY_TEXT"
                )
                .withPackage(context.getPackageName())
                .withExtra("deck_type", deckType.name())
                .build();
            } catch (ValidationException e) {
                // If building fails, the failure goes to warnOrDie and, when that returns, the
                // widget proceeds without a notification action.
                RuntimeUtils.warnOrDie(TAG, "Unable to build notification", e);
                return null;
            }
        }

        protected TextItem getFooter(@NonNull final Context context, final int templateId,
                                     @NonNull final RecommendationsWidget widget,
                                     @NonNull final Set<String> hideSeeMoreReftagPartials, Set<Integer> upsellTemplateIds,
                                     @NonNull final IntentGeneratorWrapper intentGenerator,
                                     @NonNull final RefTag refTag, @Nullable Action notificationAction) {
            // A widget whose reftag partial is in the hide set gets no footer, and no intent is
            // generated for it.
            if (hideSeeMoreReftagPartials.contains(widget.getReftagPartial())) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("See more is not enabled for %s", widget.getReftagPartial()));
                }
                return null;
            }

            try {
                Action action = getWidgetAction(context, templateId, upsellTemplateIds, widget,
                        intentGenerator, refTag, notificationAction);

                // No intent means no action, and a footer without an action is not built.
                if (action == null) {
                    return null;
                }

                final String label;
                // The label test uses the literal ids 125 and 126, not the upsellTemplateIds
                // argument; with the default set the two agree, so those templates show learn more
                // while all others show see more.
                if (templateId == 125 || templateId == 126) {
                    label = context.getString(R.string.learn_more);
                } else {
                    label = context.getString(R.string.see_more);
                }

                return new TextItem.Builder(label).withPrimaryAction(action).build();
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Unable to generate widget footer", e);
                return null;
            }
        }

        protected @Nullable
        <T extends Editorial> T getEditorial(@NonNull Context context, @NonNull RecommendationsWidget widget,
                                             int templateId, @NonNull EditorialFactory<T> editorialFactory,
                                             @NonNull IntentGeneratorWrapper intentGenerator, @NonNull RefTag refTag,
                                             @Nullable Action notificationAction) {
            // Called once per editorial kind; each factory decides whether the template id takes
            // its kind, and unsupported ones return null before any intent is generated.
            if (!editorialFactory.supportsTemplate(templateId)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(Locale.US, "Editorial factory %s does not support widget %s with template %d",
                            editorialFactory.getClass().getSimpleName(), widget.getWidgetId(), templateId));
                }

                return null;
            }

            try {
                // The EDITORIAL intent is requested separately for each supporting factory; a null
                // intent still reaches the factory as a null action, leaving the factory to decide
                // whether an editorial without a tap target is built.
                Intent intent = intentGenerator.getNamedIntent(IntentName.EDITORIAL, context, widget, refTag.toString());
                final Action action = intent == null
                        ? null
                        : IntentActions.forActivity(intent, context.getString(R.string.description), null, null, notificationAction);

                return editorialFactory.createEditorial(templateId, widget, action);
            } catch (Exception e) {
                // Any exception from intent generation, action building or the factory leaves this
                // editorial kind null after warnOrDie.
                RuntimeUtils.warnOrDie(TAG, "Unable to get editorial action, unable to create editorial", e);
                return null;
            }
        }

        protected @Nullable
        Action getWidgetAction(@NonNull Context context, int templateId, Set<Integer> upsellTemplateIds, @NonNull RecommendationsWidget widget,
                               @NonNull IntentGeneratorWrapper intentGenerator, @NonNull RefTag refTag, @Nullable Action notificationAction) {
            try {
                Intent intent;
                // Upsell templates, 125 and 126 by default, link to the widget's EDITORIAL intent;
                // every other template links to the widget's general intent.
                if (upsellTemplateIds.contains(templateId)) {
                    intent = intentGenerator.getNamedIntent(IntentName.EDITORIAL, context, widget, refTag.toString());
                } else {
                    intent = intentGenerator.getIntent(context, widget, refTag.toString());
                }

                if (intent == null) {
                    return null;
                }

                // The notification action, null except for upsell widgets, is handed to
                // IntentActions.forActivity together with the intent and the shared description
                // string.
                return IntentActions.forActivity(intent, context.getString(R.string.description), null, null, notificationAction);
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Unable to get widget action", e);
                return null;
            }
        }
    }
}
