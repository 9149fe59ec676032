/*
 * Builds one combined card from the recent-apps and continue-watching aggregate cards.
 * getCombinedItemsCard asks getPlaybackCards for item cards, which works in four steps. It takes
 * the valid recent-app items, rebuilt with their secondary actions cleared, and the children of
 * the continue-watching card. It passes both through the device filters and drops recent apps
 * already covered by continue watching. It then sorts the cards newest first and caps them at
 * fifty. The first template of each kept card becomes an item under a header inside an empty
 * parent template, and no card is returned when nothing survives.
 */
package com.amazon.firelauncher.templatedatasources

import android.content.Context
import android.util.Log
import com.amazon.firecard.CardOrder
import com.amazon.firecard.template.BaseItemTemplate
import com.amazon.firecard.template.CombinedItemsHeaderTemplate
import com.amazon.firecard.template.EmptyHeaderTemplate
import com.amazon.firecard.template.EmptyTemplate
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.LauncherEmptyBuilderFactory
import com.amazon.firecard.template.PlayBackDescriptiveImageItem
import com.amazon.firecard.template.PlayBackDescriptiveTemplate
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.TextItem
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.R
import com.amazon.firelauncher.card.DaliAggregateLauncherCardCopyWrapper
import com.amazon.firelauncher.card.ModifiableExtrasLauncherCard
import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.templatedatasources.Filterable
import java.util.ArrayList
import java.util.Date

/**
 * Combined Items card builder, that combines the various playback cards from recent apps and
 * continue watching to be displayed on a new card.
 * */
class CombinedItemsCardBuilder {
    companion object {
        /**
         * Upper bound applied after sorting, so only the newest fifty playback cards are kept.
         */
        private val MAX_COMBINED_ITEMS_PLAYBACK = 50
        private val TAG = FireLog.getTag(CombinedItemsCardBuilder::class.java)
        /**
         * Keys are recent-app card ids; the value is the content type appended to that card's
         * CONTENT_TYPE extra, only while filters are evaluated.
         */
        private val appToContentTypeMap = mapOf(
            "FOR_YOU_com.audible.application.kindle_com.audible.application.SplashScreen" to "CONTENT_TYPE_AUDIOBOOK",
            "FOR_YOU_com.amazon.mp3_com.amazon.mp3.client.activity.LauncherActivity" to "CONTENT_TYPE_MUSIC",
            "FOR_YOU_com.amazon.kindle_com.amazon.kindle.TabletStartActivity" to "CONTENT_TYPE_BOOKS")


        fun getCombinedItemsCard(recentAppsCard: LauncherCard?, continueWatchingCard: LauncherCard?, context: Context,
                                 deviceCardFilters: List<Filter>): LauncherCard? {
            val cards = getPlaybackCards(recentAppsCard, continueWatchingCard, deviceCardFilters)
            // if no cards to show, don't return a card
            val combinedItemsCardTemplate = getCombinedItemsParentTemplate(cards, context)?: return null
            val createTime = Date()
            // The combined card always gets an order built from three zeros.
            val cardOrder = CardOrder.Builder(0, 0, 0).build()
            val templates = listOf(combinedItemsCardTemplate)
            val combinedItemsCard = SimpleLauncherCard("COMBINED_ITEMS",
                "com.amazon.firelauncher.launchercardproducer",
                "COMBINED_ITEMS",
                "COMBINED_ITEMS",
                createTime,
                "FOR_YOU_ALL",
                null,
                cardOrder,
                true,
                false,
                templates,
                "Online",
                false)
            // The only child template of the aggregate copy is the parent template just built.
            val childTemplates = listOf(combinedItemsCardTemplate as EmptyTemplate)

            // The third argument recomputes the same playback card list from the same inputs
            // instead of reusing cards, so the children match the items shown in the template.
            val copy = AggregateLauncherCardCopy(SimpleLauncherItemCard.create(combinedItemsCard), childTemplates,
                getPlaybackCards(recentAppsCard, continueWatchingCard, deviceCardFilters))
            // The copy's card id is passed for both id arguments of the wrapper.
            return DaliAggregateLauncherCardCopyWrapper(copy, copy.cardId, copy.cardId, copy.extras)
        }

        private fun getCombinedItemsParentTemplate(cards: List<LauncherCard>, context: Context): Template? {
            val templateId = 124

            // Items keep the order of cards, newest first, one template per card.
            val items = getPlaybackItems(cards)
            if (items.isEmpty()) {
                return null
            }

            val template: BaseItemTemplate<Item> = context.run {
                LauncherEmptyBuilderFactory().getEmptyTemplate(
                    templateId
                ).build() as EmptyTemplate
            }

            // The header carries the localized header text, and the playback templates are
            // attached as its items through an unchecked cast to List<Item>.
            val headerTemplate = (LauncherEmptyBuilderFactory().getEmptyHeaderTemplate(
                123,
                TextItem.Builder(context.getString(R.string.combine_continue_header)).build())
                .build() as EmptyHeaderTemplate).copyWithNewItems(items as List<Item>) as EmptyHeaderTemplate
            // The parent template ends up with exactly one child, the header wrapped in
            // CombinedItemsHeaderTemplate.
            return template.copyWithNewItems(listOf(CombinedItemsHeaderTemplate(headerTemplate)))
        }

        private fun getPlaybackItems(cards: List<LauncherCard>): List<Template> {
            val items: MutableList<Template> = mutableListOf()
            // Only the first template of each card is used; any further templates are ignored.
            cards.forEach { items.add(it.firstTemplate) }
            return items
        }

        private fun getPlaybackCards(recentAppsCard: LauncherCard?, continueWatchingCard: LauncherCard?,
                                     filters: List<Filter>)
                : List<LauncherCard> {
            val recentAppsItems = getRecentAppsItems(recentAppsCard)
            val continueCardItems = getContinueCardItems(continueWatchingCard)
            return getProcessedCards(recentAppsItems, continueCardItems, filters)
        }

        // Returns the cards that none of the filters filter out
        private fun applyFilters(cards: List<LauncherCard>, filters: List<Filter>)
            : List<LauncherCard> {
            // A card is kept only if, for every Filter, all of its inner filters allow it. With an
            // empty filters list, allMatch over nothing is true, so every card is kept. The
            // filters see the content-type-overridden copy, but the original card is what goes
            // into the result.
            val filteredList = mutableListOf<LauncherCard>()
            for (card in cards) {
                val tempCard = getCardWithOverrideContentType(card)
                var filterOut = false
                for (filter in filters) {
                    val filtersList = filter.filters
                    filterOut = !filtersList.stream().allMatch { f: Filterable.Filter<LauncherCard> -> f.shouldAllow(tempCard) }
                    if (filterOut) {
                        if (FireLog.isLoggable("recentItems", Log.DEBUG)) {
                            FireLog.d("recentItems", "Filtered out card in " +
                                    "Combined Recent Items " + card.cardId)
                        }
                        break
                    }
                }
                if (!filterOut) {
                    filteredList.add(card)
                }
            }
            return filteredList
        }

        /*
        APP cards continue to have the original extras of CONTENT_TYPE as CONTENT_TYPE_APPS, but the
        filters should look for the correct content type for the items.
        */
        private fun getCardWithOverrideContentType(card: LauncherCard): LauncherCard {
            var modifiedCard = card
            val contentType = modifiedCard.getExtra("CONTENT_TYPE")
            // Only app cards listed in appToContentTypeMap are overridden; every other card is
            // tested unchanged.
            if (contentType != null && contentType == "CONTENT_TYPE_APPS"
                && (appToContentTypeMap[modifiedCard.cardId] != null)) {
                // Requires the card to be a SimpleLauncherCard, otherwise this cast throws.
                modifiedCard = ModifiableExtrasLauncherCard(modifiedCard as SimpleLauncherCard)
                // The extra becomes a two-element list, for example [CONTENT_TYPE_APPS,
                // CONTENT_TYPE_BOOKS] for the Kindle card, so filters on either type can match.
                modifiedCard.setExtra("CONTENT_TYPE", listOf(contentType as String,
                        appToContentTypeMap[card.cardId]))
            }
            return modifiedCard
        }

        private fun getProcessedCards(recentItems: List<LauncherCard>, continueItems: List<LauncherCard>,
                                      filters: List<Filter>):
                List<LauncherCard> {
            val cards: MutableList<LauncherCard> = ArrayList()
            val filteredContinueItems = applyFilters(continueItems, filters)
            val filteredRecentItems = applyFilters(recentItems, filters)
            for (recentItem in filteredRecentItems) {

                // Skip recent apps that already have items in Continue Watching
                if (continueItems.any { item -> item.producerId == recentItem.cardId.split("_")[2] }) {
                    continue
                }

                cards.add(recentItem)
            }

            // Add Continue Watching items to the list
            cards.addAll(filteredContinueItems)

            // sortedByDescending is stable, so cards with equal create times keep recent apps
            // ahead of continue-watching items.
            return cards.sortedByDescending { x -> x.createTime }.take(MAX_COMBINED_ITEMS_PLAYBACK)
        }

        /**
         * Null input gives an empty list. A non-null card must be aggregate, or the cast throws.
         * Its first item must itself be aggregate, and that item's children are returned. Any
         * other first item is logged and yields an empty list.
         */
        private fun getContinueCardItems(continueWatchingCard: LauncherCard?)
                : MutableList<LauncherCard> {
            val items: MutableList<LauncherCard> = ArrayList()
            if (continueWatchingCard != null) {
                val continueAggregateCard = continueWatchingCard as AggregateLauncherCard
                if (continueAggregateCard.items.size > 0) {
                    val parent = continueAggregateCard.getItem(0) as LauncherCard
                    if (parent is AggregateLauncherCard) {
                        val parentAgg = parent as AggregateLauncherCard
                        for (item in parentAgg.items) {
                            items.add(item as LauncherCard)
                        }
                    } else {
                        Log.wtf(TAG, String.format("Unexpected item type %s received.",
                                parent.javaClass.simpleName))
                        return mutableListOf()
                    }
                }
            }
            return items
        }

        /**
         * Null input gives an empty list; a non-null card must be aggregate or the cast throws.
         */
        private fun getRecentAppsItems(recentAppsCard: LauncherCard?): MutableList<LauncherCard> {
            val items: MutableList<LauncherCard> = ArrayList()
            if (recentAppsCard != null) {
                val recentAppsAggregateCard = recentAppsCard as AggregateLauncherCard
                for (item in recentAppsAggregateCard.items) {

                    if (!isCreateDateValid(item)) {
                        continue
                    }

                    val activeTemplate = item.firstTemplate
                    val id = item.cardId
                    // Items whose first template is not a playback descriptive template are
                    // skipped after warnOrDie.
                    if (activeTemplate !is PlayBackDescriptiveTemplate) {
                        RuntimeUtils.warnOrDie(TAG, "Template presented is not in expected form for item card $id")
                        continue
                    }
                    val playbackTemplate = activeTemplate as PlayBackDescriptiveTemplate
                    val imageItems = playbackTemplate.items
                    // At least one image item is required here, and only the first is used, looser
                    // than the exactly-one check in getActionUpdatedYourAppsCard's path.
                    if (imageItems.size < 1) {
                        RuntimeUtils.warnOrDie(TAG, "Image item count is not correct for item card $id")
                        continue
                    }
                    // Each item is rebuilt through the base builder so its main item carries no
                    // secondary actions.
                    items.add(FylSecondaryActionOverrideYourAppsCardBuilder()
                        .createCardWithUpdatedAction(
                            item, imageItems[0] as PlayBackDescriptiveImageItem, playbackTemplate.templateId))
                }
            }
            return items
        }

        private fun isCreateDateValid(item: LauncherCard): Boolean {
            // Date equality compares milliseconds, so only a create time of exactly the epoch is
            // rejected.
            return item.createTime != Date(0)
        }
    }
}
