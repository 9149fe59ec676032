/*
 * Shows one hero entry for a recency-sorted aggregate of continue-content cards and tags its
 * metrics names with the first item's content types. getItems keeps only the first child, wraps it
 * so its CARD_NAME and REF_MARKER extras come from this card, and caches that one-element list.
 * Once the cache is set, the template getters delegate to the cached child. getExtra and getExtras
 * pass both metric keys through appendContentType, which reads the undecorated children on every
 * call.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorates an aggregate card, so every member it does not override is answered by the wrapped
 * base card.
 */
class HeroContinueAggregateLauncherCard extends DecoratedAggregateLauncherCard {
    private static final String TAG = FireLog.getTag(HeroContinueAggregateLauncherCard.class);

    /**
     * Set by getItems on its first non-empty result and never cleared; while null, the template
     * getters fall back to the base card.
     */
    private List<LauncherCard> children;

    /**
     * Builds the base aggregate for Targets.CONTINUE_CONTENT, ordered by the recency comparator,
     * so the first child is the one shown.
     */
    HeroContinueAggregateLauncherCard(final Context appContext, final CardConsumerClient cda,
                                      final LauncherCardFactory launcherCardFactory, final CardQueryFactory queryFactory,
                                      final LauncherItemCard parent) {
        this(SimpleAggregateLauncherCard.create(appContext, cda, launcherCardFactory, queryFactory, parent,
                RecencyCardComparators.LAUNCHER_CARD_COMPARATOR, Targets.CONTINUE_CONTENT));
    }

    HeroContinueAggregateLauncherCard(final AggregateLauncherCard baseCard) {
        super(baseCard);
    }

    @Override
    public List<LauncherCard> getItems() {
        List<LauncherCard> children = super.getItems();
        if (children.size() > 0) {
            // only the first item is shown, wrapped so that it reports this card's metrics metadata
            children = Collections.<LauncherCard>singletonList(new MetricsOverrideCard(children.get(0), this));
            // The template getters read this cache, so they return the child's templates only
            // after getItems has run once with content.
            this.children = children;
        }

        return children;
    }

    @Override
    public Object getExtra(final String key) {
        Object value = super.getExtra(key);

        // Only these two keys are rewritten; every other key returns the base value unchanged.
        if ("CARD_NAME".equals(key) || "REF_MARKER".equals(key)) {
            value = appendContentType(value);
        }

        return value;
    }

    @Override
    public Map<String, Object> getExtras() {
        // Copies the base map, so the puts below never change the base card's extras.
        final Map<String, Object> extras = new HashMap<>(super.getExtras());

        final Object cardName = extras.get("CARD_NAME");
        // Both keys are always put, so they appear in the result mapped to null even when the base
        // card has no such extra.
        extras.put("CARD_NAME", appendContentType(cardName));

        final Object refMarker = extras.get("REF_MARKER");
        extras.put("REF_MARKER", appendContentType(refMarker));

        return extras;
    }

    private Object appendContentType(final Object value) {
        final Object finalValue;

        if (value instanceof String) {
            // this is only appropriate if we actually have content
            final List<LauncherCard> items = super.getItems();
            if (!items.isEmpty()) {
                final LauncherCard firstItem = items.get(0);

                final List<String> contentTypes = CardUtils.getContentTypes(firstItem);

                final StringBuilder sb = new StringBuilder();
                sb.append(value);

                // Each content type adds an underscore and its short form: for a value "W" and two
                // content types the result is "W_" + short(first) + "_" + short(second); with no
                // content types it stays "W".
                for (final String contentType : contentTypes) {
                    sb.append("_").append(MetricsConfig.getShortContentType(contentType));
                }

                finalValue = sb.toString();
            } else {
                finalValue = value;
            }
        } else {
            // A null value passes through silently, and any other non-String is returned as it is
            // after a warning.
            finalValue = value;

            if (value != null) {
                RuntimeUtils.warnOrDie(TAG, "Cannot append content type to non-String value:" + value);
            }
        }

        return finalValue;
    }

    @Override
    public BaseItemTemplate<? extends Item> getFirstTemplate() {
        // The field is read into a local once, so the null check and the get(0) use the same list.
        final List<LauncherCard> children = this.children;
        return children == null ?
                super.getFirstTemplate() :
                (BaseItemTemplate<? extends Item>) children.get(0).getFirstTemplate();
    }

    @Override
    public List<BaseItemTemplate<? extends Item>> getTemplates() {
        final List<LauncherCard> children = this.children;
        return children == null ?
                super.getTemplates() :
                (List<BaseItemTemplate<? extends Item>>) (List) children.get(0).getTemplates();
    }

    /**
     * Wraps the hero child so metrics reports use the aggregate's widget name and ref marker, and
     * serves cloned templates instead of the child's.
     */
    private static class MetricsOverrideCard extends DecoratedLauncherCard {
        private final String refMarker;
        private final String widgetId;
        private final List<BaseItemTemplate<? extends Item>> clonedTemplates;

        MetricsOverrideCard(final LauncherCard fireTvCard, final LauncherCard metricsAuthority) {
            super(fireTvCard);
            clonedTemplates = new ArrayList<>();

            // Read once at construction, so these values already carry the content-type suffix
            // that the aggregate's getExtra appends.
            widgetId = (String) metricsAuthority.getExtra("CARD_NAME");
            refMarker = (String) metricsAuthority.getExtra("REF_MARKER");

            for (final Template template : super.getTemplates()) {
                // Each template is copied with a new id built from "hc", so the hero entry's items
                // are identified separately from the originals.
                final Item clonedItem = template.copyWithNewId("hc"); // short id
                clonedTemplates.add((BaseItemTemplate<? extends Item>) clonedItem);
            }
        }

        @Override
        public Object getExtra(final String key) {
            final Object value;

            switch (key) {
                case "REF_MARKER":
                    value = refMarker;
                    break;
                case "CARD_NAME":
                    value = widgetId;
                    break;
                default:
                    value = super.getExtra(key);
                    break;
            }

            return value;
        }

        @Override
        public Map<String, Object> getExtras() {
            final Map<String, Object> extras = new HashMap<>(super.getExtras());
            extras.put("REF_MARKER",refMarker);
            extras.put("CARD_NAME",widgetId);
            return extras;
        }

        @Override
        public Template getFirstTemplate() {
            // Throws IndexOutOfBoundsException if the wrapped card had no templates.
            return clonedTemplates.get(0);
        }

        @Override
        public List<? extends Template> getTemplates() {
            return clonedTemplates;
        }
    }
}
