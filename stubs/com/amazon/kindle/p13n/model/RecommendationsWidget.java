// Stand-in for the recommendations library's widget: a titled row of recommended items with the service's metadata.
// The metadata also names the widget's intents ("intent", and "intent.<IntentName>" for named ones) and marks an
// upsell widget ("isUpsellWidget").
package com.amazon.kindle.p13n.model;

import java.util.List;
import java.util.Map;

public class RecommendationsWidget {
    public static final String METADATA_UPSELL = "isUpsellWidget";

    private final String title;
    private final String subtitle;
    private final List<Recommendation> recommendations;
    private final String widgetId;
    private final String reftagPartial;
    private final String requestId;
    private final Map<String, Object> metadataMap;
    private final Map<String, String> linkParameters;

    public RecommendationsWidget(final String title, final String subtitle, final List<Recommendation> recommendations,
                                 final String widgetId, final String reftagPartial, final String requestId,
                                 final Map<String, Object> metadataMap, final Map<String, String> linkParameters) {
        this.title = title;
        this.subtitle = subtitle;
        this.recommendations = recommendations;
        this.widgetId = widgetId;
        this.reftagPartial = reftagPartial;
        this.requestId = requestId;
        this.metadataMap = metadataMap;
        this.linkParameters = linkParameters;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getReftagPartial() {
        return reftagPartial;
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, Object> getMetadataMap() {
        return metadataMap;
    }

    public Map<String, String> getLinkParameters() {
        return linkParameters;
    }

    public boolean isUpsellWidget() {
        return Boolean.parseBoolean(String.valueOf(metadataMap.get(METADATA_UPSELL)));
    }
}
