/*
 * Lists the components that metrics are grouped under. Each constant carries a display label, and
 * toString returns that label instead of the constant name.
 */
package com.amazon.firelauncher.metrics;

import com.amazon.firecard.utility.FireLog;

public enum MetricsComponent {
  HOME("Home"),
  APPLICATION("Application"),
  FTUE("FTUE"),
  /**
   * The label differs from the constant name here: toString gives "ForYouPablo", while name()
   * still gives "FOR_YOU".
   */
  FOR_YOU("ForYouPablo"),
  FOR_YOU_DALI("ForYouDali"),
  /**
   * APPS has the same label "Home" as HOME, so their toString output cannot tell them apart,
   * though the two constants stay unequal.
   */
  APPS("Home"),
  LIBRARY("Library"),
  BOOKS("Books"),
  VIDEOS("Videos"),
  VIDEO_APPS("VideoApps"),
  SHOP("Shop"),
  APPSTORE("Appstore"),
  GAMES("Games"),
  GAMESAPPS("GamesApps"),
  MUSIC("Music"),
  MUSIC_APPS("MusicApps"),
  AUDIOBOOKS("Audiobooks"),
  NEWSSTAND("Newsstand"),
  APPSGRID("AppsGridPablo"),
  DELIVERIES("Deliveries"),
  JIT_TUTORIAL("Tutorial"),
  ALEXA_TUTORIAL("AlexaTutorial"),
  FOR_YOU_TUTORIAL("ForYouTutorial"),
  GESTURES_TUTORIAL("GestureTutorial"),
  BADGING_PERMISSION_TUTORIAL("BadgingPermissionTutorial"),
  FYL_TUTORIAL("ForYouLibraryTutorial"),
  IMAGE_CACHE("ImageCache"),
  SEARCH_CARD_CACHE("SearchCardCache"),
  SEARCH_CARDS("SearchCards"),
  WEBLABS("Weblabs"),
  PABLO_WEBLABS("Pablo_Weblabs"),
  PHOTOS("Photos"),
  WEATHER("Weather"),
  DOCS("Docs"),
  CARDS("Cards"),
  ARCUS("Arcus"),
  SILK("Silk"),
  NEWS("News"),
  IMAGE_PREFETCHER("ImagePrefetcher"),
  SIS_MANAGER("SisManager"),
  ITEM_SUPPRESSION("ItemSuppression"),
  UNSERVED_AD_UNTRACKABLE_LOST_IMPRESSIONS("UnservedAdUntrackableLostImpressions"),
  AD_ENGAGEMENT("AdEngagement"),
  AD_REFRESH("AdRefresh"),
  CONSUMER_CONTEXT("ConsumerContext"),
  REPOSITORY("Repository"),
  SEARCH_CARDS_REPOSITORY("SearchCardsRepository"),
  LAUNCHER_PERF("LauncherPerf"),
  TAB_FILTER_CATEGORY("TabFilterCategory"),
  COROUTINE("Coroutine");

  private static final String TAG = FireLog.getTag(MetricsComponent.class);

  private String baseComponent;

  MetricsComponent(String component) {
    this.baseComponent = component;
  }


  /**
   * Returns the label passed to the constructor. valueOf still matches on the constant name, so
   * valueOf("Home") throws IllegalArgumentException.
   */
  @Override
  public String toString() {
    return baseComponent;
  }
}
