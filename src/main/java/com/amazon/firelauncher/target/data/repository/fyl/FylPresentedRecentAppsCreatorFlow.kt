/*
 * Decides how the recent-apps card is presented on each FYL tab by overriding the base class's
 * presentRecentAppsCard hook. Watch, read and listen tabs get a secondary-action-override card
 * built by FylSecondaryActionOverrideYourAppsCardBuilder, and only from an aggregate card. Every
 * other tab id goes to FylRecentAppsTabCardPresenter. Both builders sit behind open methods so
 * subclasses can replace them.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context
import com.amazon.firelauncher.domain.FylRecentAppsTabCardPresenter
import com.amazon.firelauncher.target.data.repository.PresentedRecentAppsCreatorFlow
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard
import com.amazon.firelauncher.templatedatasources.DataSource
import com.amazon.firelauncher.templatedatasources.FylSecondaryActionOverrideYourAppsCardBuilder
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firemetrics.MetricReporter
import kotlinx.coroutines.CoroutineScope

open class FylPresentedRecentAppsCreatorFlow(
    val context: Context,
    targetId: String,
    forYouDataSource: DataSource<LauncherCard>,
    coroutineScope: CoroutineScope,
    metricReporter: MetricReporter
) : PresentedRecentAppsCreatorFlow(
    targetId,
    forYouDataSource,
    coroutineScope,
    metricReporter
) {
    override fun presentRecentAppsCard(targetId: String, recentAppsCard: LauncherCard): LauncherCard? {
        // For example, FOR_YOU_WATCH with a plain LauncherCard yields null, while FOR_YOU_ALL or
        // FOR_YOU_GAMES takes the presenter path whatever the card type.
        if (listOf(
                "FOR_YOU_WATCH",
                "FOR_YOU_READ",
                "FOR_YOU_LISTEN"
            ).contains(targetId)
        ) {
            if (recentAppsCard is AggregateLauncherCard) {
                return getSecondaryActionOverrideSpecificRecentAppsCard(recentAppsCard)
            }
            return null
        }
        return getNonSecondaryActionOverrideRecentAppsCard(targetId, recentAppsCard)
    }

    open fun getSecondaryActionOverrideSpecificRecentAppsCard(
        recentAppsCard: AggregateLauncherCard
    ): LauncherCard? {
        // Here targetId is the property inherited from the base class, not an argument, because
        // this method takes none.
        return FylSecondaryActionOverrideYourAppsCardBuilder().getCardForTab(
            recentAppsCard,
            targetId,
            context
        )
    }

    open fun getNonSecondaryActionOverrideRecentAppsCard(
        targetId: String,
        recentAppsCard: LauncherCard
    ): LauncherCard? {
        return FylRecentAppsTabCardPresenter(context, recentAppsCard).getCardForTab(targetId)
    }
}
