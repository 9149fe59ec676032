/*
 * Gives each launcher page its metrics settings, and maps content-type strings to a short code.
 * Each constant fixes a page label, a short code, a card-host flag, a MetricsComponent and a
 * target string, and the getters only return these. getShortContentType looks a content type up in
 * CONTENT_TYPE_LOOKUP and falls back to the NULL constant's code. getImpressionRefMarkerPrefix
 * builds a marker prefix from the short code.
 */
package com.amazon.firelauncher.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-page metrics configuration: page type, short name, whether the page hosts cards,
 * the metrics component and the target used when emitting metrics for that page.
 */
public enum MetricsConfig {
  FOR_YOU("ForYou", "fy", true, MetricsComponent.FOR_YOU, "FOR_YOU"),
  /**
   * Shares the target "FOR_YOU" with FOR_YOU, so the target alone does not tell these two pages
   * apart; the short code ("fyd" versus "fy") does.
   */
  FOR_YOU_DALI("ForYouDali", "fyd", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU"),
  APPS("Apps", "ap", false, MetricsComponent.APPS, "APPS"),
  LIBRARY("Library", "lb", true, MetricsComponent.LIBRARY, "LIBRARY"),
  BOOKS("Books", "bk", true, MetricsComponent.BOOKS, "BOOKS"),
  VIDEOS("Videos", "atv", true, MetricsComponent.VIDEOS, "VIDEOS"),
  SHOP("Shop", "sh", true, MetricsComponent.SHOP, "SHOP"),
  APPSTORE("Appstore", "as", true, MetricsComponent.APPSTORE, "APPSTORE"),
  GAMES("Games", "gm", true, MetricsComponent.GAMES, "GAMES"),
  GAMESAPPS("GamesApps", "ga", true, MetricsComponent.GAMESAPPS, "APPSGAMES"),
  MUSIC("Music", "mu", true, MetricsComponent.MUSIC, "MUSIC"),
  AUDIOBOOKS("Audiobooks", "au", true, MetricsComponent.AUDIOBOOKS, "AUDIOBOOKS"),
  NEWSSTAND("Newsstand", "nw", true, MetricsComponent.NEWSSTAND, "NEWSSTAND"),
  DOCS("Docs", "dc", true, MetricsComponent.DOCS, "DOCS"),
  PHOTOS("Photos", "ph", true, MetricsComponent.PHOTOS, "PHOTOS"),
  WEATHER("Weather", "wt", true, MetricsComponent.WEATHER, "WEATHER"),
  /**
   * Reuses the LIBRARY component but has its own short code and target, and it is not a card host.
   */
  LIBRARY_REARRANGE("LibRearrange", "lr", false, MetricsComponent.LIBRARY, "LIB_REARRANGE"),
  ALEXA_TUTORIAL("Alexa", "al", false, MetricsComponent.ALEXA_TUTORIAL, "ALEXA_TUTORIAL"),
  FOR_YOU_TUTORIAL("ForYouTutorial", "fyt", false, MetricsComponent.FOR_YOU_TUTORIAL, "FOR_YOU_TUTORIAL"),
  FYL_TUTORIAL("ForYouLibraryTutorial", "fylt", false, MetricsComponent.FYL_TUTORIAL, "FYL_TUTORIAL"),
  SILK("Silk", "si", true, MetricsComponent.SILK, "SILK"),
  NEWS("News", "ne", true, MetricsComponent.NEWS, "NEWS"),
  /**
   * This entry and the next four all report under the FOR_YOU_DALI component, and each has its own
   * short code and target.
   */
  FOR_YOU_WATCH("ForYouWatch", "dw", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU_WATCH"),
  FOR_YOU_GAMES("ForYouGames", "dp", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU_GAMES"),
  FOR_YOU_READ("ForYouRead", "dr", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU_READ"),
  FOR_YOU_LISTEN("ForYouListen", "dl", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU_LISTEN"),
  FOR_YOU_ALL("ForYouAll", "da", true, MetricsComponent.FOR_YOU_DALI, "FOR_YOU_ALL"),
  /**
   * Fallback entry with only its short code "ncp" set. getPageType, getMetricsComponent and
   * getTarget return null for it, so callers must handle null.
   */
  NULL(null, "ncp", false, null, null);

  /**
   * An enum's static fields are set after all its constants exist, so every value put here is
   * non-null. The anonymous HashMap is wrapped read-only, so put on CONTENT_TYPE_LOOKUP throws
   * UnsupportedOperationException. Only content-type pages are values here; FOR_YOU, APPS, LIBRARY
   * and the tutorial entries cannot be reached through it.
   */
  static final Map<String, MetricsConfig> CONTENT_TYPE_LOOKUP =
      Collections.unmodifiableMap(new HashMap<String, MetricsConfig>() {{
        put("CONTENT_TYPE_APPS", APPSTORE);
        put("CONTENT_TYPE_AUDIOBOOK", AUDIOBOOKS);
        put("CONTENT_TYPE_BOOKS", BOOKS);
        put("CONTENT_TYPE_DOCS", DOCS);
        put("CONTENT_TYPE_GAMES", GAMES);
        put("CONTENT_TYPE_MUSIC", MUSIC);
        put("CONTENT_TYPE_NEWSSTAND", NEWSSTAND);
        put("CONTENT_TYPE_PHOTOS", PHOTOS);
        put("CONTENT_TYPE_SHOP", SHOP);
        put("CONTENT_TYPE_VIDEO", VIDEOS);
        put("CONTENT_TYPE_WEATHER", WEATHER);
        put("CONTENT_TYPE_GAMES_APPS", GAMESAPPS);
        put("CONTENT_TYPE_WEB", SILK);
        put("CONTENT_TYPE_NEWS", NEWS);
      }});

  private final String pageType;
  private final String shortName;
  private final boolean isCardHost;
  private final MetricsComponent metricsComponent;
  private final String target;

  MetricsConfig(final String pageType, final String shortName, final boolean isCardHost,
      final MetricsComponent metricsComponent, final String target) {
    this.pageType = pageType;
    this.shortName = shortName;
    this.isCardHost = isCardHost;
    this.metricsComponent = metricsComponent;
    this.target = target;
  }

  /**
   * An unknown key gives a null lookup and so "ncp". So does a null key, which HashMap accepts and
   * which the read-only wrapper passes on. For example, "CONTENT_TYPE_VIDEO" gives "atv" and
   * "CONTENT_TYPE_WEB" gives "si".
   */
  public static String getShortContentType(final String contentType) {
    MetricsConfig contentTypeConfig = CONTENT_TYPE_LOOKUP.get(contentType);
    return (contentTypeConfig == null) ? MetricsConfig.NULL.getShortName() : contentTypeConfig.getShortName();
  }

  public String getPageType() {
    return pageType;
  }

  public String getShortName() {
    return shortName;
  }

  /**
   * Prepends "fc_" to the short code, e.g. VIDEOS gives "fc_atv" and NULL gives "fc_ncp".
   */
  public String getImpressionRefMarkerPrefix() {
    return "fc_" + shortName;
  }

  public MetricsComponent getMetricsComponent() {
    return metricsComponent;
  }

  /**
   * The flag is false for APPS, LIBRARY_REARRANGE, the tutorial entries and NULL, and true for
   * every other entry.
   */
  public boolean isCardHost() {
    return isCardHost;
  }

  public String getTarget() {
    return target;
  }
}
