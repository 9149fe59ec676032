/*
 * Decides whether a card may be shown by rejecting two kinds of card: cards from one fixed
 * producer whose card ID is in a fixed set, and cards flagged as installed with no usage. The ID
 * check runs first, then the flag check in isInstalledButWithNoUsage.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.HashSet;
import java.util.Set;

/**
 * Filter out the duplicated cards from dali in the RecentApps Card Section.
 */
public class DaliRecentAppsCardExclusionFilter implements Filter<LauncherCard> {
  private static final String TAG = FireLog.getTag(
      DaliRecentAppsCardExclusionFilter.class);

  /**
   * IDs are matched exactly against getCardId, and only for cards from the producer checked in
   * shouldAllow.
   */
  private static final Set<String> DALI_ONLY_RECENT_APPS_CARD_IDS = new HashSet<String>() {{
    add("FOR_YOU_com.amazon.imdb.tv.mobile.app.rn.PlatformReactNativeActivity");
    add("FOR_YOU_com.amazon.avod.client.activity.HomeScreenActivity");
    add("FOR_YOU_com.amazon.avod.client.activity.SplashScreenActivity");
    add("FOR_YOU_com.amazon.spiderpork.activities.MainActivity");
    add("FOR_YOU_com.amazon.kindle_com.amazon.kindle.TabletStartActivity");
    add("FOR_YOU_com.audible.application.kindle_com.audible.application.SplashScreen");
    add("FOR_YOU_com.amazon.mp3_com.amazon.mp3.client.activity.LauncherActivity");
  }};


  @Override
  public boolean shouldAllow(LauncherCard item) {
    // getProducerId is dereferenced here, so a card with a null producer ID throws instead of
    // being allowed.
    if (item.getProducerId().equals("com.amazon.firelauncher.fireappscardproducer") &&
        DALI_ONLY_RECENT_APPS_CARD_IDS.contains(item.getCardId())) {
      return false;
    }
    return !isInstalledButWithNoUsage(item);
  }

  private boolean isInstalledButWithNoUsage(LauncherCard item) {
    Object extraBool =
        item.getExtra("INSTALLED_BUT_WITH_NO_USAGE");
    // Only a real Boolean true counts; a missing extra or another type, such as the string "true",
    // leaves the card allowed.
    return (extraBool instanceof Boolean) && ((Boolean) extraBool);
  }


}
