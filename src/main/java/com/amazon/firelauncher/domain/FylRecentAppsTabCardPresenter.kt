/*
 * Customizes the recent-apps tab card presenter for the "FOR_YOU_READ" and "FOR_YOU_LISTEN" tabs,
 * and passes any other tab id on to the base class. On those two tabs the card is always shown,
 * and both get the same localized title. A child card gets into a tab when its "APP_CATEGORY"
 * extra is a Set that contains that tab's category string. Audible child cards are dropped while
 * the audiobook restriction is active.
 */
package com.amazon.firelauncher.domain

import android.content.Context
import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard

class FylRecentAppsTabCardPresenter(
  context: Context,
  card: LauncherCard,
  private val applicationRestrictionManager: ApplicationRestrictionManager = ApplicationRestrictionManager.getInstance()
) : RecentAppsTabCardPresenter(card) {
  private val recentAppsReadTitle = context.resources.getString(R.string.fyl_your_apps_title)
  /**
   * Both titles come from the same string resource, so the read and listen tabs show the same
   * heading.
   */
  private val recentAppsListenTitle = context.resources.getString(R.string.fyl_your_apps_title)

  override fun getCardTitleForTab(targetId: String): String? {
    return when (targetId) {
      "FOR_YOU_READ" -> recentAppsReadTitle
      "FOR_YOU_LISTEN" -> recentAppsListenTitle
      else -> super.getCardTitleForTab(targetId)
    }
  }

  override fun shouldShowCardForTab(targetId: String): Boolean {
    return when (targetId) {
      "FOR_YOU_READ", "FOR_YOU_LISTEN" -> true
      else -> super.shouldShowCardForTab(targetId)
    }
  }

  override fun shouldAllowChildTemplate(
    targetId: String,
    childCardSnapshot: AggregateLauncherCardCopy.LauncherCardSnapshot
  ): Boolean {
    val appCategories = childCardSnapshot.extras["APP_CATEGORY"]
    // A missing or non-Set category extra rejects the child for every tab, including tabs the base
    // class would otherwise decide.
    if (appCategories !is Set<*>) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(
          TAG,
          "appCategories is not a Set for card ID: " + childCardSnapshot.cardId + ", target ID: " + targetId
        )
      }
      return false
    }
    // This check runs before the tab dispatch, so it also filters Audible children on tabs handled
    // by the superclass.
    if (areAudiobooksBlocked() && isAudibleCard(childCardSnapshot)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Audiobooks is blocked -- filtering out Audible")
      }
      return false
    }
    return when (targetId) {
      "FOR_YOU_READ" -> appCategories.contains("APP_CATEGORY_READ")
      "FOR_YOU_LISTEN" -> appCategories.contains("APP_CATEGORY_LISTEN")
      else -> super.shouldAllowChildTemplate(targetId, childCardSnapshot)
    }
  }

  override val tag: String get() = TAG

  private fun isAudibleCard(snapshot: AggregateLauncherCardCopy.LauncherCardSnapshot): Boolean {
    // Matching is by substring, so any card id that embeds this package name counts as Audible.
    return snapshot.cardId.contains("com.audible.application.kindle")
  }

  /**
   * The restriction manager is asked again on every child check, so a change to the restriction
   * takes effect on the next filtering pass.
   */
  private fun areAudiobooksBlocked(): Boolean =
    applicationRestrictionManager.isRestricted("AUDIO_BOOK_BLOCKED")

  companion object {
    private val TAG = FireLog.getTag(FylRecentAppsTabCardPresenter::class.java)
  }
}
