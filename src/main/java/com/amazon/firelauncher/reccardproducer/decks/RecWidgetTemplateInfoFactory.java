/*
 * Converts one recommendations widget into a list of template infos. DEFAULT_FACTORY reads the
 * "launcherTemplateId" metadata entry and parses it to an int, using -1 when it is missing or not
 * numeric. It then hands the widget to AGGREGATE_FACTORY if the ID is in AGGREGATE_TEMPLATES, and
 * to SINGLETON_FACTORY otherwise. Both of those pick a transformer by the widget's reftag partial,
 * falling back to the default transformer. The aggregate path produces one info per
 * recommendation, while the singleton path transforms the whole widget once.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecWidgetTemplateInfoFactory {
    /**
     * Log tag for the template ID parse errors reported by DEFAULT_FACTORY.
     */
    private static final String TAG = FireLog.getTag(RecWidgetTemplateInfoFactory.class);
    
    // Template IDs whose recommendations are split into one template info each
    private static final Set<Integer> AGGREGATE_TEMPLATES = Collections.unmodifiableSet(
            new HashSet<Integer>() {{
                // Membership is tested with the parsed int. The fallback -1, used for a missing or
                // non-numeric ID, is not in this set, so such widgets take the singleton path.
                add(121);
                add(128);
                add(129);
            }
    });

    /**
     * Keyed by the widget's reftag partial. Only these two keys get a non-default transformer, and
     * each of them fixes both the target and the template ID.
     */
    private static final Map<String, DefaultRecWidgetTemplateInfo.RecWidgetTransformer> TRANSFORMERS = Collections.unmodifiableMap(
        new HashMap<String, DefaultRecWidgetTemplateInfo.RecWidgetTransformer>() {{
            put("unex", new UpNextRecWidgetTransformer(Targets.UP_NEXT_EXPLORE));
            put("untr", new UpNextRecWidgetTransformer(Targets.UP_NEXT_TRENDING));
    }});
    
    /**
     * For example, a reftag partial of "untr" yields the transformer targeting UP_NEXT_TRENDING.
     * Any key not in the map falls back to DEFAULT_TRANSFORMER.
     */
    private static final DefaultRecWidgetTemplateInfo.RecWidgetTransformer getWidgetTransformer(RecommendationsWidget widget) {
        DefaultRecWidgetTemplateInfo.RecWidgetTransformer transformer = TRANSFORMERS.get(widget.getReftagPartial());
        
        return (transformer == null)
                ? DefaultRecWidgetTemplateInfo.RecWidgetTransformer.DEFAULT_TRANSFORMER
                : transformer;
    }

    /**
     * Implemented by the three anonymous factories below. Callers use DEFAULT_FACTORY, which
     * routes the widget to one of the other two.
     */
    abstract List<RecWidgetTemplateInfo> getRecWidgetTemplateInfos(
            Context context, LauncherRecommendationsDeckInfos.DeckType deckType,
            RecommendationsWidget widget, WidgetInfo widgetInfo, int deckIndex,
            MetricReporter metricReporter, IntentGeneratorWrapper intentGeneratorWrapper);

    /**
     * Always returns a one-element list from Collections.singletonList, which is immutable, so
     * callers cannot add to it.
     */
    private static final RecWidgetTemplateInfoFactory SINGLETON_FACTORY =
            new RecWidgetTemplateInfoFactory() {
                @Override
                public List<RecWidgetTemplateInfo> getRecWidgetTemplateInfos(
                        Context context, LauncherRecommendationsDeckInfos.DeckType deckType,
                        RecommendationsWidget widget, WidgetInfo widgetInfo, final int deckIndex,
                        MetricReporter metricReporter, IntentGeneratorWrapper intentGeneratorWrapper) {
                    RecWidgetTemplateInfo info = getWidgetTransformer(widget)
                            .transform(
                                    context, deckType, widget, widgetInfo, deckIndex, metricReporter, intentGeneratorWrapper);

                    return Collections.singletonList(info);
                }
            };

    /**
     * Returns one info per recommendation, in the widget's order. A widget with no recommendations
     * yields an empty list.
     */
    private static final RecWidgetTemplateInfoFactory AGGREGATE_FACTORY =
            new RecWidgetTemplateInfoFactory() {
                @Override
                public List<RecWidgetTemplateInfo> getRecWidgetTemplateInfos(
                        Context context, LauncherRecommendationsDeckInfos.DeckType deckType,
                        RecommendationsWidget widget, final WidgetInfo widgetInfo, final int deckIndex, final MetricReporter metricReporter,
                        final IntentGeneratorWrapper intentGeneratorWrapper) {
                    // Used only as the initial capacity of the result list.
                    final int size = widget.getRecommendations().size();
                    final List<RecWidgetTemplateInfo> aggregate =
                            new ArrayList<>(size);
                    
                    // Chosen once from the parent widget. Each per-recommendation copy keeps the
                    // same reftag partial, so it would map to the same transformer anyway.
                    final DefaultRecWidgetTemplateInfo.RecWidgetTransformer transformer =
                            getWidgetTransformer(widget);
                    
                    for (Recommendation rec : widget.getRecommendations()) {
                        // Each copy keeps every field of the parent except the recommendation
                        // list, which holds just one entry. For example, a template 128 widget
                        // with 3 recommendations yields 3 infos.
                        aggregate.add(
                                transformer.transform(
                                        context, deckType, new RecommendationsWidget(
                                                widget.getTitle(), widget.getSubtitle(),
                                                Collections.singletonList(rec),
                                                widget.getWidgetId(), widget.getReftagPartial(),
                                                widget.getRequestId(), widget.getMetadataMap(),
                                                widget.getLinkParameters()),
                                        widgetInfo, deckIndex, metricReporter, intentGeneratorWrapper));
                    }
                    
                    return aggregate;
                }
            };

    /**
     * Entry point for building template infos. It picks the aggregate or singleton path from the
     * widget's metadata.
     */
    static final RecWidgetTemplateInfoFactory DEFAULT_FACTORY =
            new RecWidgetTemplateInfoFactory() {
                @Override
                public List<RecWidgetTemplateInfo> getRecWidgetTemplateInfos(
                        Context context, LauncherRecommendationsDeckInfos.DeckType deckType,
                        RecommendationsWidget widget, WidgetInfo widgetInfo, int deckIndex,
                        MetricReporter metricReporter, IntentGeneratorWrapper intentGeneratorWrapper) {
                    // The cast throws ClassCastException if the value is not a String. An absent
                    // key gives null, which the branch below handles.
                    final String templateIdStr = (String) widget.getMetadataMap()
                            .get("launcherTemplateId");
                    
                    int templateId;
                    if (templateIdStr == null) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "No template ID provided, using default transformer.");
                        }

                        templateId = -1;
                    }
                    else {
                        try {
                            // For example, "128" parses to 128 and leads to the aggregate path.
                            // Input such as " 128" or "12a" throws NumberFormatException and falls
                            // back to -1.
                            templateId = Integer.valueOf(templateIdStr);
                        }
                        catch (NumberFormatException e) {
                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                FireLog.e(TAG, "Provided template ID ('" + templateIdStr + "')"
                                        + " is not an integer, using default transformer.");
                            }
                            
                            templateId = -1;
                        }
                    }
                    
                    // For example, 121, 128 and 129 aggregate. Any other value, including -1,
                    // produces a single info.
                    return ((AGGREGATE_TEMPLATES.contains(templateId))
                            ? AGGREGATE_FACTORY
                            : SINGLETON_FACTORY)
                            .getRecWidgetTemplateInfos(
                                    context, deckType, widget, widgetInfo, deckIndex,
                                    metricReporter, intentGeneratorWrapper);
                }
            };

    /**
     * Returns the target given at construction, whatever WidgetInfo is passed in.
     */
    private static class TargetedRecWidgetTransformer extends DefaultRecWidgetTemplateInfo.RecWidgetTransformer {
        private final String target;

        public TargetedRecWidgetTransformer(String target) {
            this.target = target;
        }

        @Override
        protected String getTarget(WidgetInfo widgetInfo) {
            return target;
        }
    }

    /**
     * Besides the fixed target, it forces template ID 122, ignoring the widget, deck index and
     * metric reporter.
     */
    private static class UpNextRecWidgetTransformer extends TargetedRecWidgetTransformer {
        public UpNextRecWidgetTransformer(String target) {
            super(target);
        }

        @Override
        protected int getTemplateId(RecommendationsWidget widget, int deckIndex, MetricReporter metricReporter) {
            return 122;
        }
    }
}
