/*
 * Serves the Up Next deck: getAsins returns the recency source's up-next ASINs to the
 * recency-based parent deck, which is built with the UpNext widget info as its only widget info.
 * The public constructor wraps the given recommendations manager in a pass-through decorator. That
 * decorator forwards every call unchanged and, after getRecommendations, checks each result for
 * empty widget groups and empty widgets. The package-private constructor takes the manager and
 * recency source as given, without adding the wrapper itself.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;

import com.amazon.firehome.recency.RecencySource;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.kindle.p13n.exception.PersonalizationException;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Feedback;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidget;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Deck which displays the titles ("up next") from the user's recency source.
 */
public class UpNextDeck extends RecencyBasedRecommendationsDeck {
  /**
   * Returned by getProducerId and stamped on every card and drawer card this deck builds.
   */
  public static final String PRODUCER_ID =
      "com.amazon.firelauncher.reccardproducer.upnext";


  public UpNextDeck(final Context context,
                    final LauncherRecommendationsManager recManager,
                    final RemoteConfiguration remoteConfiguration) {
    // Only this constructor adds the wrapper; the recency source is the process-wide RecencySource
    // instance for the context.
    this(context, new UpNextWrappedRecommendationsManager(recManager), remoteConfiguration,
        RecencySource.getInstance(context));
  }

  /**
   * Takes the recency source as a parameter instead of fetching the shared instance, and hands the
   * parent a DefaultIntentGeneratorWrapper and the UP_NEXT deck type.
   */
  UpNextDeck(final Context context,
             final LauncherRecommendationsManager recManager,
             final RemoteConfiguration remoteConfiguration,
             final RecencySource recencySource) {
    super(context, recManager,
        new DefaultIntentGeneratorWrapper(),
        remoteConfiguration,
        Collections.singleton(WidgetInfo.UpNext),
        PRODUCER_ID, recencySource, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT,
        "up_next_fetched_asins");
  }

  @Override
  protected List<String> getAsins() {
    return recencySource.getUpNextAsins();
  }



  /**
   * Decorator over another LauncherRecommendationsManager. Every interface method delegates to the
   * wrapped manager, and only getRecommendations inspects the result before returning it.
   */
  private static class UpNextWrappedRecommendationsManager
      implements LauncherRecommendationsManager {

    private static final String UP_NEXT_DECK_ID =
        LauncherRecommendationsDeckInfos.DeckType.UP_NEXT.name().toLowerCase();

    private final LauncherRecommendationsManager wrappedRecsManager;

    UpNextWrappedRecommendationsManager(LauncherRecommendationsManager wrappedRecsManager) {
      this.wrappedRecsManager = wrappedRecsManager;
    }

    @Override
    public Map<RecommendationsContext, RecommendationsWidgetGroup> getRecommendations(
        Collection<RecommendationsContext> recommendationsContexts,
        CustomerContext customerContext,
        boolean isIntermediateUpdate) throws PersonalizationException {

      // Delegates first, so a PersonalizationException from the wrapped manager propagates before
      // any inspection takes place.
      final Map<RecommendationsContext, RecommendationsWidgetGroup> rawRecs =
          wrappedRecsManager.getRecommendations(recommendationsContexts, customerContext,
              isIntermediateUpdate);

      // Calls the group hook once for each widget group with no widgets, and the widget hook once
      // for each widget with no recommendations. The map is returned unchanged and unfiltered.
      for (Map.Entry<RecommendationsContext, RecommendationsWidgetGroup> ctxAndRecGroup :
          rawRecs.entrySet()) {
        RecommendationsWidgetGroup recGroup = ctxAndRecGroup.getValue();
        if (recGroup.getRecommendationsWidgets().isEmpty()) {
          reportZeroWidgetInUpNextWidgetGroup();
        }

        for (RecommendationsWidget recWidget : recGroup.getRecommendationsWidgets()) {
          if (recWidget.getRecommendations().isEmpty()) {
            reportZeroRecInUpNextWidget(recWidget);
          }
        }
      }

      return rawRecs;
    }

    /**
     * Feedback results pass through without the empty-group checks applied in getRecommendations.
     */
    @Override
    public Map<RecommendationsContext, RecommendationsWidgetGroup> submitFeedback(
        Collection<Feedback> collection, CustomerContext customerContext)
        throws PersonalizationException {
      return wrappedRecsManager.submitFeedback(collection, customerContext);
    }

    @Override
    public QueryResult sync() {
      return wrappedRecsManager.sync();
    }

    @Override
    public void clearUserData(CustomerContext customerContext) throws PersonalizationException {
      wrappedRecsManager.clearUserData(customerContext);
    }

    @Override
    public boolean pruneRecommendationsIfNeeded(CustomerContext customerContext)
        throws PersonalizationException {
      return wrappedRecsManager.pruneRecommendationsIfNeeded(customerContext);
    }

    private void reportZeroWidgetInUpNextWidgetGroup() {
      // Called when no recommendations widget is returned for the Up Next widget group;
      // no reporting is done yet.
    }

    private void reportZeroRecInUpNextWidget(RecommendationsWidget recWidget) {
      // Called when no rec is returned for an Up Next rec widget; no reporting is done yet.
    }
  }
}
