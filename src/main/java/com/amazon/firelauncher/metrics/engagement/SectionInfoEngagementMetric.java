/*
 * Records an engagement metric for a library parent section. The page is the channel's target id,
 * the producer and card ids come from the section info, and the group is Card_Pablo; no template,
 * index or title is set.
 */
package com.amazon.firelauncher.metrics.engagement;

import android.content.Context;

import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firemetrics.engagement.EngagementMetric;

/**
 * Engagement metric for a library parent section within a channel.
 */
public final class SectionInfoEngagementMetric extends EngagementMetric {

    public SectionInfoEngagementMetric(
            String metric,
            Context context,
            ContentChannel channel,
            LibraryParentSectionInfo info) {
        super(context, metric, channel.getTargetId());

        this.setCardProducerId(info.getProducerId());
        this.setCardId(info.getCardId());
        setMetricGroup(NonAnonymousMetricConstants.METRIC_GROUP_CARD_PABLO);
    }
}
