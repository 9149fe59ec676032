/*
 * Rebuilds "your apps" item cards so that the main item of each has an empty secondary action
 * list, then gathers them into a fresh aggregate card. getCardForTab calls
 * getActionUpdatedYourAppsCard, which rebuilds each child through createCardWithUpdatedAction and
 * adds the results to an empty aggregate card. That card copies the original card's fields and has
 * a static data source. The result is handed to FylRecentAppsTabCardPresenter.
 * createCardWithUpdatedAction and createEmptyAggregateLauncherCard are open, so subclasses can
 * change how each card or the container is built.
 */
package com.amazon.firelauncher.templatedatasources

import android.content.Context
import com.amazon.firecard.template.DescriptiveImageItem
import com.amazon.firecard.template.LauncherPlayBackDescriptiveBuilderFactory
import com.amazon.firecard.template.PlayBackDescriptiveImageItem
import com.amazon.firecard.template.PlayBackDescriptiveTemplate
import com.amazon.firecard.template.Template
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.domain.FylRecentAppsTabCardPresenter

/**
 * A class for creating a LauncherCard for "Your Apps" with the secondary action overridden.
 */
open class FylSecondaryActionOverrideYourAppsCardBuilder {

    companion object {
        private val TAG = FireLog.getTag(FylSecondaryActionOverrideYourAppsCardBuilder::class.java)
    }

    internal fun getActionUpdatedYourAppsCard(card: AggregateLauncherCard):
             LauncherCard {
        val yourAppsCards = copyWithUpdatedSecondaryAction(card)
        val dataset = createEmptyAggregateLauncherCard(card)
        yourAppsCards.forEach {
            dataset.addItem(it)
        }
        (dataset as? SimpleAggregateLauncherCard)?.processDataChange()
        return dataset
    }

    private fun copyWithUpdatedSecondaryAction(
        dataset: AggregateLauncherCard
    ): List<LauncherCard> {
        val items = mutableListOf<LauncherCard>()

        for (card in dataset.items) {
            val firstTemplate = card.firstTemplate
            val id = card.cardId
            // Cards without a playback descriptive first template are skipped after warnOrDie and
            // are missing from the result.
            if (firstTemplate !is PlayBackDescriptiveTemplate) {
                RuntimeUtils.warnOrDie(TAG,
                    "Template presented is not in expected form for item card $id")
                continue
            }

            val playbackTemplate = firstTemplate as PlayBackDescriptiveTemplate
            val imageItems = playbackTemplate.items
            // Exactly one image item is required; cards with zero or several are skipped.
            if (imageItems.size != 1) {
                RuntimeUtils.warnOrDie(TAG,
                    "Image item count is not correct for item card $id")
                continue
            }
            items.add(createCardWithUpdatedAction(card, imageItems[0] as PlayBackDescriptiveImageItem,
                playbackTemplate.templateId))
        }
        return items
    }

    open fun createCardWithUpdatedAction(card: LauncherCard, item: PlayBackDescriptiveImageItem,
                                                 templateId: Int): LauncherCard {
        // Image paths, text, content description, primary action, badge and id are copied from the
        // old main item, while secondary actions are replaced with an empty list.
        val mainItemImpl = DescriptiveImageItem.Builder(
            item.mainItem.largeImageLocation.localPath,
            item.mainItem.mediumImageLocation.localPath,
            item.mainItem.smallImageLocation.localPath,
            item.mainItem.primaryText,
            item.mainItem.contentDescription
        )
            .withPrimaryAction(item.mainItem.primaryAction)
            .withSecondaryActions(emptyList())
            .withActivityCountBadge(item.mainItem.activityCountBadge)
            .withId(item.mainItem.id)
            .build() as DescriptiveImageItem

        // The playback part is reused as it is, and the wrapper takes the same id as the main
        // item.
        val mainItem = PlayBackDescriptiveImageItem.Builder(
            mainItemImpl,
            item.playBackItem
        ).withId(item.mainItem.id).build()

        // Template-level actions come from the rebuilt main item, so the template's secondary
        // actions are empty too.
        val updatedTemplate = LauncherPlayBackDescriptiveBuilderFactory.TemplateBuilder(templateId, listOf(mainItem))
            .withActions(mainItem.mainItem.primaryAction, mainItem.mainItem.secondaryActions).build()
            as PlayBackDescriptiveTemplate

        val updatedTemplates: List<Template> = listOf(updatedTemplate)

        // Only the templates change; every other field of the card comes from
        // copyWithNewTemplates.
        return card.copyWithNewTemplates(updatedTemplates)
    }

    /**
     * Every field of the aggregate card, including its templates, is copied into a plain item
     * card, which becomes the new container's parent.
     */
    private fun createParentCard(dataset: AggregateLauncherCard): LauncherItemCard {
        return SimpleLauncherItemCard.create(SimpleLauncherCard.create(
            dataset.cardId,
            dataset.producerId,
            dataset.groupId,
            dataset.createTime,
            dataset.target,
            dataset.extras,
            dataset.cardOrder,
            dataset.isAggregate,
            dataset.isSyncable,
            dataset.templates as List<Template>))
    }

    open fun createEmptyAggregateLauncherCard(card: AggregateLauncherCard):
            AggregateLauncherCard{
        return SimpleAggregateLauncherCard.create(
            createParentCard(card),
            StaticDataSource()
        )
    }

    fun getCardForTab(card: AggregateLauncherCard, targetId: String, context: Context)
            : LauncherCard? {
        val actionUpdatedCard = getActionUpdatedYourAppsCard(card)
        return FylRecentAppsTabCardPresenter(context, actionUpdatedCard).getCardForTab(targetId)
    }
}
