/*
 * Builds a card engagement metric in the Card_Pablo group from a launcher card, the page it sits
 * on and its index. The public constructors resolve the page (derived from channel and card, or
 * passed in) and the producer, card and template ids, then all funnel into the private
 * constructor, which fills the metric through the inherited setters. Recent-apps cards from the
 * fire apps producer get a fixed card id that depends on whether the page is UP_NEXT.
 */
package com.amazon.firelauncher.metrics.engagement;

import android.content.Context;

import com.amazon.firecard.template.BaseHeaderTemplate;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EngagementSchemaProperties;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.List;

public final class CardEngagementMetric extends EngagementMetric {
    /**
     * Card id reported for the recent-apps card on any page other than UP_NEXT.
     */
    private static final String DEFECTIVE_VIEW_CARDID_FOR_YOU = "foryou_recent_apps";

    /**
     * Card id reported for the recent-apps card when the page is UP_NEXT.
     */
    private static final String DEFECTIVE_VIEW_CARDID_UP_NEXT = "upnext_recent";

    /**
     * CardEngagementMetric with page derived from the channel
     */
    public CardEngagementMetric(
            final String metric,
            final Context context,
            final ContentChannel channel,
            final LauncherCard card,
            final int cardIndex) {
        // Page comes from getActualPage and the page index from the channel position.
        this(metric, context, getActualPage(channel, card), channel.getPosition(), card, cardIndex);
    }

    /**
     * The page is passed into the page field
     */
    public CardEngagementMetric(
            final String metric,
            final Context context,
            final String actualPage,
            final int pagePosition,
            final LauncherCard card,
            final int cardIndex) {
        // Ids come from the card, and the template id from its first template, so the card needs
        // at least one template.
        this(
                card.getProducerId(),
                card.getCardId(),
                card.getFirstTemplate().getTemplateId(),
                metric,
                context,
                actualPage,
                pagePosition,
                card,
                cardIndex);
    }

    /**
     * CardEngagementMetric with custom producerID, cardID and templateID (i.e for collection cards)
     */
    public CardEngagementMetric(
            final String producerId,
            final String cardId,
            final int templateId,
            final String metric,
            final Context context,
            final ContentChannel channel,
            final LauncherCard card,
            final int cardIndex) {
        // Only the ids are overridden; page and index are still derived from the channel as in the
        // first constructor.
        this(
                producerId,
                cardId,
                templateId,
                metric,
                context,
                getActualPage(channel, card),
                channel.getPosition(),
                card,
                cardIndex);
    }

    private CardEngagementMetric(
            final String producerId,
            final String cardId,
            final int templateId,
            final String metric,
            final Context context,
            final String actualPage,
            final int pagePosition,
            final LauncherCard card,
            final int cardIndex) {

        super(context, metric, actualPage);
        // The rewrite needs the resolved page. For example, a recent-apps card on the UP_NEXT page
        // is reported as upnext_recent whatever cardId was passed.
        final String actualCardId = getCardId(cardId, actualPage, card);
        String cardTitle = card.getFirstTemplate().getHeader();
        // Falls back to the first header line only when no plain header is set and the template
        // carries header lines; that list must then be non-empty and start with a String.
        if (cardTitle == null && card.getFirstTemplate() instanceof BaseHeaderTemplate) {
            final List<?> headerLines =
                    ((BaseHeaderTemplate) card.getFirstTemplate())
                            .getHeaderLines()
                            .lines();
            cardTitle = (String) headerLines.get(0);
        }

        setMetricGroup(NonAnonymousMetricConstants.METRIC_GROUP_CARD_PABLO);
        setPageIndex(pagePosition);
        setCardProducerId(producerId);
        setCardId(actualCardId);
        setTemplateId(templateId);
        setCardIndex(cardIndex);
        // Missing extras leave the family and ASIN link parameters null rather than a string.
        setCardFamily(
                card.getExtra("CARD_FAMILY") != null
                        ? card.getExtra("CARD_FAMILY").toString()
                        : null);
        setAsinLinkParams(
                card.getExtra("ASINS_LINK_PARAMETERS") != null
                        ? card.getExtra("ASINS_LINK_PARAMETERS").toString()
                        : null);
        setCardTitle(cardTitle);
    }

    private String getCardId(
            final String cardId, final String page, final LauncherCard launcherCard) {
        String actualCardId = cardId;
        // Only cards from this producer targeting RECENT_APPS are rewritten; every other card
        // keeps the id it was given.
        if ("com.amazon.firelauncher.fireappscardproducer".equals(launcherCard.getProducerId())
                && Targets.RECENT_APPS.equals(launcherCard.getTarget())) {
            if ("UP_NEXT".equals(page)) {
                actualCardId = DEFECTIVE_VIEW_CARDID_UP_NEXT;
            } else {
                actualCardId = DEFECTIVE_VIEW_CARDID_FOR_YOU;
            }
        }
        return actualCardId;
    }

    public int getCardIndex() {
        // Expects the value under CARD_INDEX to be a Long and narrows it to int.
        return (int) ((Long) this.getDataMap().get(EngagementSchemaProperties.Key.CARD_INDEX.toString())).longValue();
    }

    private static String getActualPage(
            final ContentChannel channel,
            final LauncherCard card) {
        // Feature-rotator and tab cards report their own target as the page. A DELIVERIES channel
        // reports as UP_NEXT, and any other channel reports its target id, so a plain card in a
        // DELIVERIES channel yields UP_NEXT.
        if (Utils.isFeatureRotatorTarget(card.getTarget()) || Utils.isTabTarget(card.getTarget())) {
            return card.getTarget();
        } else if (channel.getTargetId().equals("DELIVERIES")) {
            return "UP_NEXT";
        } else {
            return channel.getTargetId();
        }
    }
}
