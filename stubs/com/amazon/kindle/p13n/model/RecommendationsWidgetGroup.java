// Stand-in for the recommendations library's widget group: the widgets the service answered one request context with.
package com.amazon.kindle.p13n.model;

import java.util.List;

public class RecommendationsWidgetGroup {
    private final String requestId;
    private final List<RecommendationsWidget> recommendationsWidgets;

    public RecommendationsWidgetGroup(final String requestId,
                                      final List<RecommendationsWidget> recommendationsWidgets) {
        this.requestId = requestId;
        this.recommendationsWidgets = recommendationsWidgets;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<RecommendationsWidget> getRecommendationsWidgets() {
        return recommendationsWidgets;
    }
}
