/*
 * Declares the operations the launcher uses for personalized recommendations. It fetches widget
 * groups keyed by recommendations context, submits feedback, syncs, clears user data and prunes
 * stored recommendations.
 */
package com.amazon.firelauncher.reccardproducer;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.Collection;
import java.util.Map;

public interface LauncherRecommendationsManager {
    Map<RecommendationsContext, RecommendationsWidgetGroup> getRecommendations(
            Collection<RecommendationsContext> recommendationsContexts,
            CustomerContext customerContext,
            boolean forceRefresh) throws PersonalizationException;

    Map<RecommendationsContext, RecommendationsWidgetGroup> submitFeedback(
            Collection<Feedback> feedbackList, CustomerContext customerContext)
            throws PersonalizationException;

    /**
     * Reports its outcome as a QueryResult and declares no checked exception.
     */
    QueryResult sync();

    void clearUserData(CustomerContext customerContext) throws PersonalizationException;

    /**
     * Returns whether a prune was actually carried out on this call.
     */
    boolean pruneRecommendationsIfNeeded(CustomerContext customerContext)
            throws PersonalizationException;
}
