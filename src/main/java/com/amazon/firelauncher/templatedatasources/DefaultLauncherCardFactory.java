package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.template.TemplateConversions;
import com.amazon.firelauncher.template.TemplateOverride;
import com.amazon.firemetrics.MetricReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a LauncherCard from a Card. It wraps the card, applies at most one template override,
 * then wraps aggregate cards in an aggregate launcher card.
 */
public final class DefaultLauncherCardFactory implements LauncherCardFactory {

    private static final String TAG = FireLog.getTag(DefaultLauncherCardFactory.class);
    private final Iterable<TemplateOverride> templateOverrides;
    private final MetricReporter minervaMetricReporter;
    private final Context context;

    /**
     * Constructs a new factory with the given collection of {@link TemplateOverride}s. For each
     * produced {@link LauncherCard}, the first enabled override that applies to it is used to
     * convert the templates that it returns on {@link LauncherCard#getTemplates()}.
     *
     * @param templateOverrides the template overrides to check against for each produced card. If
     *                          null or empty, then the created launcher cards will be unaffected.
     * @param minervaMetricReporter to be used to log metrics for the cards that are constructed by
     *                              this factory.
     */
    public DefaultLauncherCardFactory(Iterable<TemplateOverride> templateOverrides, MetricReporter minervaMetricReporter, Context context) {
        // A null argument becomes an empty list, so the override loop needs no null check and
        // leaves cards unchanged.
        this.templateOverrides = templateOverrides != null ? templateOverrides : Collections.<TemplateOverride>emptyList();
        this.minervaMetricReporter = minervaMetricReporter;
        this.context = context;
    }

    @Override
    public LauncherCard createLauncherCard(final Card card, final CardConsumerClient cardConsumerClient, final CardQueryFactory cardQueryFactory) throws ProcessingException {
        LauncherCard createdCard = SimpleLauncherCard.create(card, minervaMetricReporter);

        // Only the first enabled override that applies is used, so the iteration order of
        // templateOverrides decides precedence. Later matches are ignored.
        for (TemplateOverride templateOverride : templateOverrides) {
            if (templateOverride.isEnabled() && templateOverride.appliesTo(createdCard)) {
                createdCard = overrideTemplates(createdCard, templateOverride.getTemplateOverrideId());
                break;
            }
        }

        // The aggregate wrapping happens after the override, so the aggregate is built around the
        // already overridden card.
        if (card.isAggregate()) {
            if (card.getCardId().equals("HERO_CONTINUE")) {
                // HERO_CONTINUE receives a copy of the card; the other branches receive
                // createdCard itself.
                return new HeroContinueAggregateLauncherCard(context, cardConsumerClient, this, cardQueryFactory, SimpleLauncherItemCard.create(createdCard.copy()));
            } else if (card.getCardId().equals("RECENT_APPS") || card.getCardId().equals("CONTENT") || card.getCardId().equals("UP_NEXT_CONTINUE")) {
                // These three card IDs order their items with the recency comparator; other
                // aggregates use the overload without a comparator.
                return SimpleAggregateLauncherCard.create(context, cardConsumerClient, this, cardQueryFactory, SimpleLauncherItemCard.create(createdCard),
                        RecencyCardComparators.LAUNCHER_CARD_COMPARATOR);
            } else {
                return SimpleAggregateLauncherCard.create(context, cardConsumerClient, this, cardQueryFactory, SimpleLauncherItemCard.create(createdCard));
            }
        }

        return createdCard;
    }

    /**
     * Converts every template in order, so the result has the same size and order as the card's
     * list. One ValidationException aborts the whole card; there is no partial override. A card
     * with no templates gets an empty list, and getFirstTemplate on the result then throws
     * IndexOutOfBoundsException.
     */
    private LauncherCard overrideTemplates(LauncherCard card, int templateOverrideId) throws ProcessingException {
        final List<? extends Template> templates = card.getTemplates();
        final List<Template> overrides = new ArrayList<>(templates.size());
        for (int i = 0; i < templates.size(); i++) {
            final Template template = templates.get(i);
            try {
                // Actually get a converted copy of the template
                final Template override = TemplateConversions.convert(template, templateOverrideId);
                overrides.add(override);
            } catch (ValidationException e) {
                throw new ProcessingException(e);
            }
        }

        return new TemplateOverrideLauncherCard(card, overrides);
    }

    /**
     * A {@link LauncherCard} implementation that decorates the supplied card instance so that the
     * templates that it returns are overridden.
     */
    private static final class TemplateOverrideLauncherCard extends DecoratedLauncherCard {

        /**
         * Converted templates, in the same order as the wrapped card's templates.
         */
        private final List<Template> templateOverrides;

        TemplateOverrideLauncherCard(LauncherCard card, List<Template> templateOverrides) {
            super(card);
            this.templateOverrides = templateOverrides;
        }

        @Override
        public Template getFirstTemplate() {
            return templateOverrides.get(0);
        }

        @Override
        public List<? extends Template> getTemplates() {
            return templateOverrides;
        }

        @Override
        public Object getExtra(String key) {
            // Reports Boolean true so consumers can tell that the card was overridden. Every other
            // key is answered by the wrapped card.
            if("IS_TEMPLATE_OVERRIDDEN".equals(key)) {
                return true;
            } else {
                return super.getExtra(key);
            }
        }

        @Override
        public LauncherCard copy() {
            // Rewraps the copy so the override survives copying. The template list goes through
            // CopyUtils.copyList rather than being shared. copyWithNewTemplates and
            // copyWithUpdatedTarget are not overridden and return undecorated cards.
            return new TemplateOverrideLauncherCard(super.copy(),
                    CopyUtils.copyList(templateOverrides));
        }
    }
}
