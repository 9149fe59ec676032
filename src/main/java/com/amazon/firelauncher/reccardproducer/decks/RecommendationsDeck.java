/*
 * Turns personalization recommendation responses into launcher cards. A concrete deck supplies the
 * request contexts (getRecContexts) and the fetch-or-read step (fetchOrReadRecs), and drawCards
 * runs them in that order before buildCards. buildCards walks each returned widget group, spaces
 * its widgets 100 ranks apart from the widget info's start rank, and hands each widget to
 * getCards. getCards builds one card per template info: it builds a root template, serializes and
 * compresses it into the payload, and tags the card with extras. Widget infos are kept in a map
 * keyed by widget group id, filled once in the constructor and read by every card path.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.LauncherRecommendationsManager;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.cards.ActionGenerator;
import com.amazon.firelauncher.reccardproducer.cards.CardIdMapper;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;
import com.amazon.firelauncher.reccardproducer.cards.DrawerTemplateFactory;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationDrawerWrapper;
import com.amazon.firelauncher.reccardproducer.cards.SimpleRecDrawerContents;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.firelauncher.reccardproducer.cards.template.TemplateBuilderFactory;
import com.amazon.firelauncher.reccardproducer.cards.template.TemplateBuilderFactoryProvider;
import com.amazon.firelauncher.reccardproducer.settings.AdaptedSetting;
import com.amazon.firelauncher.reccardproducer.settings.Mapping;
import com.amazon.firelauncher.reccardproducer.settings.RemoteSetting;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.ArcusSettingsStore;
import com.amazon.firelauncher.reccardproducer.settings.values.DefaultValue;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.kindle.p13n.model.CustomerContext;
import com.amazon.kindle.p13n.model.Recommendation;
import com.amazon.kindle.p13n.model.RecommendationsContext;
import com.amazon.kindle.p13n.model.RecommendationsWidget;
import com.amazon.kindle.p13n.model.RecommendationsWidgetGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class RecommendationsDeck {
  /**
   * The string "true", used as the value of flag-style card extras such as IS_RECOMMENDATION_CARD.
   */
  protected static final String TRUE = Boolean.TRUE.toString();

  private static final String TAG = FireLog.getTag(RecommendationsDeck.class);

  protected final LauncherRecommendationsDeckInfos.DeckType deckType;

  /**
   * Lower-cased deck type name, for example UP_NEXT gives "up_next"; used as the prefix of remote
   * setting keys in createRecContext.
   */
  protected final String deckId;

  protected final SerializationHelper serializationHelper;

  final Context context;

  final CardImageFactory cardImageFactory;

  private final RecWidgetTemplateInfoFactory recWidgetTemplateInfoFactory;

  final LauncherRecommendationsManager recManager;

  final RemoteConfiguration remoteConfiguration;

  final MetricReporter metricReporter;

  private final IntentGeneratorWrapper intentGeneratorWrapper;

  private final String producerId;

  /**
   * Keyed by widget group id; if two WidgetInfo values share a group id, the one met later in the
   * constructor's set iteration replaces the earlier one.
   */
  private final Map<String, WidgetInfo> widgetInfos = new HashMap<>();

  /**
   * Enumeration of several rec card drawers. Add new drawer here as needed.
   */
  enum DrawerInfo {
    Books
        (
            WidgetInfo.Books,
            DrawerTemplateFactory.RecDrawerTemplateType.DRAWER_TEMPLATE_1,
            "BOOKS_DETAILS"
        )

    ;

    /**
     * As written this returns null for every widget info, so getCards wraps each recommendation
     * without a drawer and getDrawerCard always throws.
     */
    static DrawerInfo getDrawerInfo(WidgetInfo widgetInfo) {
      // Drawers are currently disabled for all widget groups.
      return null;
    }

    private final WidgetInfo widgetInfo;

    private final String target;

    private final DrawerTemplateFactory.RecDrawerTemplateType templateType;

    DrawerInfo(
        WidgetInfo widgetInfo,
        DrawerTemplateFactory.RecDrawerTemplateType templateType,
        String target) {
      this.widgetInfo = widgetInfo;
      this.templateType = templateType;
      this.target = target;
    }

    DrawerTemplateFactory.RecDrawerTemplateType getTemplateType() {
      return templateType;
    }

    String getTarget() {
      return target;
    }
  }

  /**
   * The language code is taken from the device default locale at call time in Locale.toString
   * form, for example "en_US", not from the user info.
   */
  public static CustomerContext userToCustomerContext(final UserInfo udi) throws Exception {
    return new CustomerContext.Builder()
        .setDirectedCustomerId(udi.getDirectedId())
        .setMarketplaceId(udi.getPfm())
        .setCountryOfResidence(udi.getCor())
        .setLanguageCode(Locale.getDefault().toString())
        .build();
  }

  /**
   * Every collaborator except the serialization helper and the template info factory is injected;
   * the factory is fixed to RecWidgetTemplateInfoFactory.DEFAULT_FACTORY.
   */
  private RecommendationsDeck(Context context,
                              CardImageFactory cardImageFactory,
                              IntentGeneratorWrapper intentGeneratorWrapper,
                              LauncherRecommendationsManager recManager,
                              RemoteConfiguration remoteConfiguration,
                              MetricReporter metricReporter,
                              Set<WidgetInfo> widgetInfos,
                              String producerId,
                              LauncherRecommendationsDeckInfos.DeckType deckType)
  {
    this.context = context;
    this.recManager = recManager;
    this.remoteConfiguration = remoteConfiguration;
    this.cardImageFactory = cardImageFactory;
    this.intentGeneratorWrapper = intentGeneratorWrapper;
    this.serializationHelper = new SerializationHelper();
    this.metricReporter = metricReporter;
    this.producerId = producerId;
    this.deckType = deckType;
    this.deckId = deckType.name().toLowerCase();
    for (WidgetInfo widgetInfo : widgetInfos) {
      this.widgetInfos.put(widgetInfo.getWidgetGroup(), widgetInfo);
    }
    this.recWidgetTemplateInfoFactory = RecWidgetTemplateInfoFactory.DEFAULT_FACTORY;
  }

  /**
   * Builds the card image factory around an ActionGenerator that uses the same intent generator
   * wrapper as the deck, so card actions and drawer contents build intents the same way.
   */
  RecommendationsDeck(Context context,
                      LauncherRecommendationsManager recManager,
                      IntentGeneratorWrapper intentGeneratorWrapper,
                      RemoteConfiguration remoteConfiguration,
                      MetricReporter metricReporter,
                      Set<WidgetInfo> widgetInfos,
                      String producerId,
                      LauncherRecommendationsDeckInfos.DeckType deckType)
  {
    this(context,
        new CardImageFactory(new ActionGenerator(context, intentGeneratorWrapper)),
        intentGeneratorWrapper,
        recManager,
        remoteConfiguration,
        metricReporter,
        widgetInfos,
        producerId,
        deckType);
  }

  protected final RecommendationsContext createRecContext(
      WidgetInfo widgetInfo,
      List<String> sourceAsins)
      throws Exception {

    // Remote key is deckId plus "_maxRecs", for example "up_next_maxRecs"; the remote string is
    // parsed with Integer.parseInt and wrapped in DefaultValue with the widget info's own max as
    // the default.
    final String key = String.format("%s_%s", deckId, "maxRecs");
    final int maxNumRecsDefault = widgetInfo.getMaxRecs();
    final DefaultValue<Integer> config = new DefaultValue<>(
        new AdaptedSetting<>(
            new RemoteSetting<>(key, new ArcusSettingsStore(remoteConfiguration)),
            new Mapping<String, Integer>() {
              @Override
              public Integer map(String source) throws Exception {
                return Integer.parseInt(source);
              }
            }
        ),
        maxNumRecsDefault);

    final int maxNumRecs = config.value();

    return new RecommendationsContext.Builder()
        .setMinRecommendations(widgetInfo.getMinRecs())
        .setMaxRecommendations(Math.max(widgetInfo.getMinRecs(), maxNumRecs))
        .setWidgetGroupId(widgetInfo.getWidgetGroup())
        .setSourceAsins(sourceAsins)
        .setNumWidgets(widgetInfo.getMaxNumWidgets())
        .build();
  }

  public final String getProducerId() {
    return producerId;
  }

  public abstract List<RecommendationsContext> getRecContexts(
      UserInfo udi,
      boolean isFirstFetchAfterDirectedIdChanged);

  /**
   * Passes false for isFirstFetchAfterDirectedIdChanged. If the deck yields no request contexts it
   * returns an empty list without fetching.
   */
  public List<Card> drawCards(UserInfo udi) throws Exception {
    List<RecommendationsContext> recommendationsRequests =
        getRecContexts(udi, false);

    if (recommendationsRequests.isEmpty()) {
      return Collections.emptyList();
    }

    Map<RecommendationsContext, RecommendationsWidgetGroup> widgetGroupsToRecommendations =
        fetchOrReadRecs(udi, recommendationsRequests);

    return buildCards(udi, widgetGroupsToRecommendations);
  }

  public abstract QueryResult refreshRecommendations(UserInfo udi, String refMarker);

  public abstract List<Card> processFeedbackResults(
      final UserInfo userInfo,
      final Map<RecommendationsContext, RecommendationsWidgetGroup> feedbackRecommendations)
      throws Exception;

  abstract Map<RecommendationsContext, RecommendationsWidgetGroup> fetchOrReadRecs(
      UserInfo udi,
      List<RecommendationsContext> recommendationsRequests) throws Exception;

  protected final Map<String, WidgetInfo> getWidgetInfos() {
    return widgetInfos;
  }

  /**
   * Cards are appended in the iteration order of the map's key set. Request contexts whose widget
   * group this deck does not hold are logged at INFO and skipped.
   */
  protected final List<Card> buildCards(
      UserInfo udi,
      Map<RecommendationsContext, RecommendationsWidgetGroup> widgetGroupsToRecommendations) {

    List<Card> cards = new LinkedList<>();
    for (RecommendationsContext request : widgetGroupsToRecommendations.keySet()) {
      RecommendationsWidgetGroup widgetGroup = widgetGroupsToRecommendations.get(request);
      final String widgetGroupId = request.getWidgetGroupId();

      if (!getWidgetInfos().containsKey(widgetGroupId)) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG,
              String.format(
                  "Deck %s does not support widget group %s",
                  deckType,
                  widgetGroupId));
        }
        continue;
      }

      WidgetInfo widgetInfo =
          getWidgetInfos().get(widgetGroupId);
      // Each widget gets a block of 100 ranks: with start rank 1000 the widgets start at 1000,
      // 1100 and 1200. getCards adds a per-card offset within the block, so ranks stay distinct
      // only while a widget yields at most 100 cards.
      int currentRank = widgetInfo.getStartRank();

      for (RecommendationsWidget widget : widgetGroup.getRecommendationsWidgets()) {
        List<Card> cardList =
            getCards(request, widget, udi, currentRank, widgetGroup.getRequestId());
        if (!cardList.isEmpty()) {
          cards.addAll(cardList);
        }
        currentRank += 100;
      }
    }
    return cards;
  }

  /**
   * Returns an empty list when the widget group is unknown or when any step throws. Otherwise it
   * returns one card for each template info with a supported template id, plus any drawer cards
   * made along the way.
   */
  List<Card> getCards(
      RecommendationsContext request,
      RecommendationsWidget widget,
      UserInfo udi,
      int widgetStartRank,
      final String requestId) {
    WidgetInfo widgetInfo = getWidgetInfos().get(request.getWidgetGroupId());
    if (widgetInfo == null) {
      // If warnOrDie returns instead of throwing, the widget produces no cards.
      RuntimeUtils.warnOrDie(
          TAG,
          String.format(
              "RecommendationsContext has unknown widget group id %s", request.getWidgetGroupId()));
      return Collections.emptyList();
    }

    try {
      final List<Card> cards = new ArrayList<>();
      DrawerInfo drawerInfo = DrawerInfo.getDrawerInfo(widgetInfo);
      final List<RecWidgetTemplateInfo> recWidgetTemplateInfos =
          recWidgetTemplateInfoFactory.getRecWidgetTemplateInfos(context,
              deckType,
              widget,
              widgetInfo,
              48,
              metricReporter,
              intentGeneratorWrapper);
      // Counts only cards actually built, since skipped template infos never reach the increment,
      // so a widget's card ranks are consecutive, for example 1100, 1101, 1102.
      int widgetCount = 0;
      for (RecWidgetTemplateInfo recWidgetTemplateInfo : recWidgetTemplateInfos){
        final List<Recommendation> recommendationList = recWidgetTemplateInfo.getRecommendations();
        final int templateId = recWidgetTemplateInfo.getTemplateId();
        final RefTag refTag = recWidgetTemplateInfo.getRefTag();
        List<RecommendationDrawerWrapper> templates = new ArrayList<>(recommendationList.size());
        TemplateBuilderFactory templateBuilderFactory =
            TemplateBuilderFactoryProvider.getInstance().getTemplateBuilderFactory(templateId);

        // An unknown template id records a PARSE_TEMPLATE metric with the id as reason, logs at
        // ERROR and skips only this template info.
        if (templateBuilderFactory == null) {
          Metrics.recordMetric(
              metricReporter,
              new EventMetric("RecsProducer", "PARSE_TEMPLATE")
                  .addStatus("UNSUPPORTED_TEMPLATE_ID")
                  .addReason(String.valueOf(templateId)),
              TAG);
          if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Unable to fetch template builder factory for the provided template " + templateId);
          }
          continue;
        }

        // Drawer ranks start at the widget's start rank for each template info
        int drawerRank = widgetStartRank;
        for (Recommendation recommendation : recommendationList) {
          Map<String, String> paramsMap = recommendation.getAsinLinkParameters();
          // Widget link parameters are merged only into recommendations that already carry a
          // parameter map; on a key clash the widget's value wins.
          if (paramsMap != null) {
            recommendation.getAsinLinkParameters().putAll(widget.getLinkParameters());
          }

          if (drawerInfo == null) {
            templates.add(new RecommendationDrawerWrapper(recommendation));
            continue;
          }

          // If a drawer card fails, the recommendation is still shown without a drawer and
          // drawerRank is not advanced, so the next drawer takes the same rank.
          try {
            Card drawerCard = getDrawerCard(
                request,
                recommendation,
                udi,
                drawerRank,
                refTag);
            cards.add(drawerCard);
            templates.add(new RecommendationDrawerWrapper(recommendation, drawerCard));
            drawerRank++;
          } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
              FireLog.e(
                TAG,
                String.format(
                  "Error generating drawer for %s",
                  recommendation.getTitle()), e);
            }
            templates.add(new RecommendationDrawerWrapper(recommendation));
          }
        }

        final Template rootTemplate = templateBuilderFactory.newBuilder(cardImageFactory, udi,
            templates, recWidgetTemplateInfo)
            .withHeader(widget.getTitle())
            .withFooter(recWidgetTemplateInfo.getFooter())
            .withTemplateId(templateId)
            .build();

        // Comma-joined ASINs in recommendation order, with no trailing comma: ASINs X, Y, Z give
        // "X,Y,Z". The same string feeds the card id and the ASINS extra.
        StringBuilder asinsListString = new StringBuilder();

        for (Iterator<Recommendation> iterator = recommendationList.iterator(); iterator.hasNext(); ) {
          Recommendation recommendation = iterator.next();
          asinsListString.append(recommendation.getAsin());
          if (iterator.hasNext()) {
            asinsListString.append(",");
          }
        }
        List<String> contentTypes = getContentTypes(recommendationList, widgetInfo.getChannel());
        // The card id depends on the widget, channel, card rank, content types and ASIN list, so a
        // change in any of them yields a different id.
        final String cardId = CardIdMapper.getCardId(widget, widgetInfo.getChannel(),
            widgetStartRank + widgetCount, contentTypes, asinsListString.toString());
        final String cardTarget = recWidgetTemplateInfo.getTarget();

        // The payload is a one-element list holding the root template, serialized to a string and
        // then compressed. The rank is the widget's start rank plus this card's index within the
        // widget, for example 1100 + 2 = 1102.
        final Card.Builder cardBuilder = new Card.Builder(
            getProducerId(),
            cardId,
            cardTarget,
            Compression.compress(
                serializationHelper.writeObjectAsString(
                    Collections.singletonList(
                        rootTemplate))),
            widgetStartRank + widgetCount)
            .withExtra("CONTENT_TYPE", contentTypes);

        Card card = cardBuilder
            .withExtra("IS_RECOMMENDATION_CARD", TRUE)
            .withExtra("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", TRUE)
            .withExtra("CARD_NAME", widget.getReftagPartial())
            //Key for asin's on a card
            .withExtra("ASINS", asinsListString.toString())
            .withExtra("REQUEST_ID", requestId)
            //This  key will  identify the widget id for the widget for which card has been created.
            .withExtra("CARD_FAMILY", widget.getWidgetId())
            .withExtra("ASINS_LINK_PARAMETERS", widget.getWidgetId())
            .withExtra(
                "REF_MARKER",
                RefMarkerUtil.getImpressionTag(
                    widgetInfo.getChannel(), widget.getReftagPartial()))
            .build();

        cards.add(card);
        widgetCount++;
      }

      return cards;
    } catch (Exception e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, String.format("Unable to generate rec card for widget: %s", widget.getTitle()), e);
      }
      return Collections.emptyList();
    }
  }

  /**
   * Collected in a HashSet, so duplicate content types collapse and the order of the returned list
   * is not defined.
   */
  private List<String> getContentTypes(List<Recommendation> recommendationList, String channel) {
    Set<String> contentTypes = new HashSet<>();
    for(Recommendation recommendation : recommendationList) {
      contentTypes.add(WidgetInfo.getContentType(recommendation, channel));
    }
    return new ArrayList<>(contentTypes);
  }

  /**
   * Checks drawer support again and throws when it is missing; getCards catches that and falls
   * back to a plain wrapper. Drawer cards are built with rank 0, and their place comes from the id
   * made by getDrawerCardId.
   */
  private Card getDrawerCard(
      final RecommendationsContext request,
      Recommendation recommendation,
      final UserInfo udi,
      final int drawerRank,
      final RefTag refTag
  ) throws Exception {
    final WidgetInfo widgetInfo =
        getWidgetInfos().get(request.getWidgetGroupId());
    final DrawerInfo drawerInfo = DrawerInfo.getDrawerInfo(widgetInfo);
    if (drawerInfo == null) {
      throw new Exception(String.format("Drawer not enabled for widget group %s",
          request.getWidgetGroupId()));
    }

    final SimpleRecDrawerContents contents =
        new SimpleRecDrawerContents(context, recommendation, udi, refTag, intentGeneratorWrapper);

    final Card drawerCard = new Card.Builder(
        getProducerId(),
        getDrawerCardId(request, drawerRank),
        drawerInfo.getTarget(),
        Compression.compress(
            serializationHelper.writeObjectAsString(
                Collections.singletonList(drawerInfo.getTemplateType().createTemplate(contents)))),
        0).withExtra(
            "CONTENT_TYPE",
            Collections.singletonList(WidgetInfo.getContentType(recommendation, widgetInfo.getChannel()))).build();

    return drawerCard;
  }

  /**
   * Produces ids of the form name.groupId.drawer.rank, for example "Books.groupId.drawer.3".
   * Locale.US keeps the rank digits the same on every device locale.
   */
  private String getDrawerCardId(RecommendationsContext request, int drawerRank) {
    final String widgetGroup = request.getWidgetGroupId();
    if (!getWidgetInfos().containsKey(widgetGroup)) {
      RuntimeUtils.warnOrDie(TAG, "No widgetInfo for widgetGroupId: " + widgetGroup);
    }
    final String cardId =
        String
            .format(
                Locale.US,
                "%s.%s.%s.%d",
                getWidgetInfos().get(widgetGroup).getName(),
                request.getWidgetGroupId(),
                "drawer",
                drawerRank);
    return cardId;
  }
}
