/*
 * Lists the calls that job services and feedback handling make on a per-deck card producer:
 * refreshing recommendations, publishing or clearing cards, scheduling an idle push and applying
 * feedback. Implementations may wrap one another, as the deliveries-state producer wraps a default
 * producer.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.job.BaseJobService;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.Map;

public interface RecommendationsCardProducer {
    String getProducerId();

    QueryResult refreshRecsIfNeeded(String syncTrigger);

    void clearCards();

    boolean allowsClearAndSync();

    void pushCards();

    void pushCards(BaseJobService.ActiveJob job);

    void scheduleIdleCardPush();

    void handleRecFeedback(Map<RecommendationsContext, RecommendationsWidgetGroup> feedback) throws Exception;
}
