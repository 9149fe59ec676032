// Stand-in for the recommendations library's manager, answering from the recommendations service replacement: a JSON
// document at the file: or http(s): URL that the system property "p13n.recommendations.url" names. Without the
// property, or when the document can't be read, the service is unreachable: forced requests throw and sync() fails.
// The document maps widget group ids to the widgets the service answers them with:
//   {"widgetGroups": {"<widget group id>": {"requestId": "...", "widgets": [{"widgetId", "title", "subtitle",
//     "reftagPartial", "metadata": {...}, "linkParameters": {...}, "recommendations": [{"asin", "title",
//     "description", "contributors": [...], "image": {"url", "width", "height"}, "averageRating", "reviewCount",
//     "productGroupID", "isAmazonShopProduct", "isMusicStation", "isFeedbackEnabled", "isPrime",
//     "asinLinkParameters": {...}, "intent"}]}]}}}
// A forced request reads the document and keeps each requested group for the customer; other requests answer from
// what is kept. Answers leave out the asins the customer gave feedback on, take at most numWidgets widgets and
// maxRecommendations items a widget, and drop widgets left with fewer than minRecommendations items.
package com.amazon.kindle.p13n.service;

import android.content.Context;

import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.Image;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidget;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RecommendationsManager {
    public static final String SERVICE_PROPERTY = "p13n.recommendations.url";

    private static RecommendationsManager instance;

    /** Each customer's kept widget groups and the asins their feedback hides, by directed customer id. */
    private final Map<String, CustomerData> customers = new HashMap<>();

    public static synchronized RecommendationsManager getInstance(final Context context) {
        if (instance == null) {
            instance = new RecommendationsManager();
        }
        return instance;
    }

    public synchronized Map<RecommendationsContext, RecommendationsWidgetGroup> getRecommendations(
            final Collection<RecommendationsContext> recommendationsContexts, final CustomerContext customerContext,
            final boolean forceRefresh) throws PersonalizationException {
        final CustomerData data = customer(customerContext);
        if (forceRefresh) {
            final JSONObject groups = readService().optJSONObject("widgetGroups");
            for (final RecommendationsContext context : recommendationsContexts) {
                final JSONObject group = groups == null ? null : groups.optJSONObject(context.getWidgetGroupId());
                if (group == null) {
                    data.kept.remove(context.getWidgetGroupId());
                } else {
                    data.kept.put(context.getWidgetGroupId(),
                            new KeptGroup(context, group, group.optString("requestId", UUID.randomUUID().toString())));
                }
            }
        }
        final Map<RecommendationsContext, RecommendationsWidgetGroup> answer = new LinkedHashMap<>();
        for (final RecommendationsContext context : recommendationsContexts) {
            final KeptGroup kept = data.kept.get(context.getWidgetGroupId());
            if (kept != null) {
                kept.context = context;
                answer.put(context, toWidgetGroup(kept, data.suppressedAsins));
            }
        }
        return answer;
    }

    /** Applies the feedback and answers every kept group of the customer again without the asins it hides. */
    public synchronized Map<RecommendationsContext, RecommendationsWidgetGroup> submitFeedback(
            final Collection<Feedback> feedbackList, final CustomerContext customerContext)
            throws PersonalizationException {
        final CustomerData data = customer(customerContext);
        for (final Feedback feedback : feedbackList) {
            if (feedback.getValue()) {
                data.suppressedAsins.add(feedback.getAsin());
            } else {
                data.suppressedAsins.remove(feedback.getAsin());
            }
        }
        final Map<RecommendationsContext, RecommendationsWidgetGroup> answer = new LinkedHashMap<>();
        for (final KeptGroup kept : data.kept.values()) {
            answer.put(kept.context, toWidgetGroup(kept, data.suppressedAsins));
        }
        return answer;
    }

    /** Reaches the service and reloads the kept groups from the document; false when it can't be reached. */
    public synchronized boolean sync() {
        final JSONObject document;
        try {
            document = readService();
        } catch (PersonalizationException e) {
            Utils.logError("Recommendations sync failed", e);
            return false;
        }
        final JSONObject groups = document.optJSONObject("widgetGroups");
        for (final CustomerData data : customers.values()) {
            final Iterator<Map.Entry<String, KeptGroup>> it = data.kept.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, KeptGroup> entry = it.next();
                final JSONObject group = groups == null ? null : groups.optJSONObject(entry.getKey());
                if (group == null) {
                    it.remove();
                } else {
                    entry.getValue().group = group;
                    entry.getValue().requestId = group.optString("requestId", UUID.randomUUID().toString());
                }
            }
        }
        return true;
    }

    public synchronized void clearUserData(final CustomerContext customerContext) throws PersonalizationException {
        customers.remove(customerContext.getDirectedCustomerId());
    }

    /** Drops the customer's kept groups whose widget group id is not in the given set. */
    public synchronized void pruneRecommendations(final Set<String> widgetGroupIdsToKeep,
                                                  final CustomerContext customerContext)
            throws PersonalizationException {
        customer(customerContext).kept.keySet().retainAll(widgetGroupIdsToKeep);
    }

    private CustomerData customer(final CustomerContext customerContext) {
        final String id = customerContext.getDirectedCustomerId();
        CustomerData data = customers.get(id);
        if (data == null) {
            data = new CustomerData();
            customers.put(id, data);
        }
        return data;
    }

    private static RecommendationsWidgetGroup toWidgetGroup(final KeptGroup kept, final Set<String> suppressedAsins)
            throws PersonalizationException {
        final RecommendationsContext context = kept.context;
        final List<RecommendationsWidget> widgets = new ArrayList<>();
        final JSONArray widgetsJson = kept.group.optJSONArray("widgets");
        for (int i = 0; widgetsJson != null && i < widgetsJson.length()
                && widgets.size() < context.getNumWidgets(); i++) {
            final JSONObject widget = widgetsJson.optJSONObject(i);
            if (widget == null) {
                throw new PersonalizationException("Widget " + i + " of " + context.getWidgetGroupId()
                        + " is not an object");
            }
            final List<Recommendation> recommendations = new ArrayList<>();
            final JSONArray recsJson = widget.optJSONArray("recommendations");
            for (int j = 0; recsJson != null && j < recsJson.length()
                    && recommendations.size() < context.getMaxRecommendations(); j++) {
                final JSONObject rec = recsJson.optJSONObject(j);
                if (rec != null && !suppressedAsins.contains(rec.optString("asin"))) {
                    recommendations.add(toRecommendation(rec));
                }
            }
            if (recommendations.size() >= context.getMinRecommendations()) {
                widgets.add(new RecommendationsWidget(optString(widget, "title"), optString(widget, "subtitle"),
                        recommendations, optString(widget, "widgetId"), optString(widget, "reftagPartial"),
                        kept.requestId, toObjectMap(widget.optJSONObject("metadata")),
                        toStringMap(widget.optJSONObject("linkParameters"))));
            }
        }
        return new RecommendationsWidgetGroup(kept.requestId, widgets);
    }

    private static Recommendation toRecommendation(final JSONObject rec) {
        final JSONObject image = rec.optJSONObject("image");
        List<String> contributors = null;
        final JSONArray contributorsJson = rec.optJSONArray("contributors");
        if (contributorsJson != null) {
            contributors = new ArrayList<>(contributorsJson.length());
            for (int i = 0; i < contributorsJson.length(); i++) {
                contributors.add(contributorsJson.optString(i));
            }
        }
        return new Recommendation(optString(rec, "asin"), optString(rec, "title"), optString(rec, "description"),
                contributors,
                image == null ? null
                        : new Image(optString(image, "url"), image.optInt("width"), image.optInt("height")),
                rec.optDouble("averageRating", 0), rec.optLong("reviewCount"), optString(rec, "productGroupID"),
                rec.optBoolean("isAmazonShopProduct"), rec.optBoolean("isMusicStation"),
                rec.optBoolean("isFeedbackEnabled", true), rec.optBoolean("isPrime"),
                toStringMap(rec.optJSONObject("asinLinkParameters")), optString(rec, "intent"));
    }

    private static String optString(final JSONObject json, final String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Map<String, Object> toObjectMap(final JSONObject json) {
        final Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (final Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, json.isNull(key) ? null : json.opt(key));
            }
        }
        return map;
    }

    private static Map<String, String> toStringMap(final JSONObject json) {
        final Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (final Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    private static JSONObject readService() throws PersonalizationException {
        final String url = System.getProperty(SERVICE_PROPERTY);
        if (url == null || url.isEmpty()) {
            throw new PersonalizationException("No recommendations service set (" + SERVICE_PROPERTY + ")");
        }
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new PersonalizationException("Recommendations service unreachable at " + url + ": " + e);
        }
    }

    private static final class CustomerData {
        final Map<String, KeptGroup> kept = new LinkedHashMap<>();
        final Set<String> suppressedAsins = new HashSet<>();
    }

    /** A widget group as the service last answered it, with the context it was last asked for. */
    private static final class KeptGroup {
        RecommendationsContext context;
        JSONObject group;
        String requestId;

        KeptGroup(final RecommendationsContext context, final JSONObject group, final String requestId) {
            this.context = context;
            this.group = group;
            this.requestId = requestId;
        }
    }
}
