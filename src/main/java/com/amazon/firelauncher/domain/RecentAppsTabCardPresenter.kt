/*
 * Decides, for an aggregate recent-apps card, which tab targets show it, what title each tab gets
 * and which child cards appear under each target. Titles come from the parent card's extras, keyed
 * by the target ID itself. Child filtering reads each child snapshot's APP_CATEGORY set and
 * INSTALLED_BUT_WITH_NO_USAGE flag. Only FOR_YOU_GAMES, FOR_YOU_WATCH and FOR_YOU_ALL are handled;
 * any other target gets no title, is hidden and admits no children.
 */
package com.amazon.firelauncher.domain

import android.util.Log
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.LauncherCard

open class RecentAppsTabCardPresenter(
    private val card: LauncherCard
) : AggregateTabCardPresenter(card) {

    companion object {
        private val TAG = FireLog.getTag(RecentAppsTabCardPresenter::class.java)

        // Child card IDs that are never shown under the FOR_YOU_ALL target.
        private val ALL_TARGET_CHILD_CARD_ID_BLOCKLIST: List<String> = listOf(
            "FOR_YOU_com.amazon.kindle_com.amazon.kindle.TabletStartActivity",
            "FOR_YOU_com.audible.application.kindle_com.audible.application.SplashScreen",
            "FOR_YOU_com.amazon.mp3_com.amazon.mp3.client.activity.LauncherActivity"
        )
    }

    override fun getCardTitleForTab(targetId: String): String? {
        // The title key equals the target ID, so "FOR_YOU_WATCH" reads extras["FOR_YOU_WATCH"]; a
        // missing key yields null.
        return when(targetId) {
            "FOR_YOU_GAMES" -> {
                card.extras["FOR_YOU_GAMES"] as String?
            }
            "FOR_YOU_WATCH" -> {
                card.extras["FOR_YOU_WATCH"] as String?
            }
            "FOR_YOU_ALL" -> {
                card.extras["FOR_YOU_ALL"] as String?
            }
            else -> {
                // If warnOrDie returns, the caller gets a null title for the unknown target.
                RuntimeUtils.warnOrDie(TAG, "Inapplicable target ID when getting the Recent Apps card title: $targetId")
                null
            }
        }
    }

    /**
     * Lists the same three targets that getCardTitleForTab handles, so each shown tab has a title
     * key to read.
     */
    override fun shouldShowCardForTab(targetId: String): Boolean {
        return when(targetId) {
            "FOR_YOU_GAMES", "FOR_YOU_WATCH", "FOR_YOU_ALL" -> true
            else -> false
        }
    }

    override fun shouldAllowChildTemplate(
        targetId: String,
        childCardSnapshot: AggregateLauncherCardCopy.LauncherCardSnapshot
    ): Boolean {
        // The cast checks only that the value is a Set, because element types are erased; a set of
        // non-strings passes, and contains() then finds no match.
        @Suppress("UNCHECKED_CAST")
        val appCategories = childCardSnapshot.extras["APP_CATEGORY"] as? Set<String>
        // A child without a Set under APP_CATEGORY is rejected for every target, including
        // FOR_YOU_ALL, which never reads the categories.
        if (appCategories == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "appCategories is not a Set for card ID: ${childCardSnapshot.cardId}, target ID: $targetId")
            }
            return false
        }

        // Example: categories {APP_CATEGORY_GAMES}, usage flag false and an ID not in the
        // blocklist pass FOR_YOU_GAMES and FOR_YOU_ALL but fail FOR_YOU_WATCH.
        return when(targetId) {
            "FOR_YOU_ALL" -> {
                !isInstalledButWithNoUsage(childCardSnapshot) && !ALL_TARGET_CHILD_CARD_ID_BLOCKLIST.contains(childCardSnapshot.cardId)
            }
            "FOR_YOU_WATCH" -> {
                !isInstalledButWithNoUsage(childCardSnapshot) && appCategories.contains("APP_CATEGORY_VIDEOS")
            }
            "FOR_YOU_GAMES" -> {
                !isInstalledButWithNoUsage(childCardSnapshot) && appCategories.contains("APP_CATEGORY_GAMES")
            }
            else -> {
                false
            }
        }
    }

    override val tag: String get() {
        return TAG
    }

    private fun isInstalledButWithNoUsage(childCardSnapshot: AggregateLauncherCardCopy.LauncherCardSnapshot): Boolean {
        val installedButNoUsage = childCardSnapshot.extras["INSTALLED_BUT_WITH_NO_USAGE"] as? Boolean
        // A missing or non-Boolean flag counts as having usage, so the child is not excluded on
        // this check.
        if (installedButNoUsage == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "installedButWithNoUsage is not a Boolean for card ID: ${childCardSnapshot.cardId}")
            }
            return false
        }

        return installedButNoUsage
    }
}
