package com.amazon.firelauncher.templatedatasources

import android.content.Context
import android.util.Log
import com.amazon.firecard.CardOrder
import com.amazon.firecard.template.TextOnlyTemplate
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard
import com.amazon.firelauncher.target.data.repository.fyl.ResourceUpdater

/**
 * A simple LauncherCard transformer that hard codes a placeholder LauncherCard showing a text
 * message.
 */
class PlaceholderCardTransformer(
        private val cardId: String,
        private val producerId: String,
        message: String,
        private val messageResId: Int? = null
) : CardTransformer, ResourceUpdater {
    /**
     * Kept mutable so updateResources can replace it; toCard reads it on every call, so cards
     * built after an update carry the new text.
     */
    private var message: String


    // Resolves the message from the string resource, so callers don't have to.
    // Without a resource id the message is empty.
    constructor(cardId: String, producerId: String, context: Context, messageResId: Int?) : this(
            cardId, producerId, resolveMessage(context, messageResId), messageResId
    )

    override fun cardId(): String {
        return cardId
    }

    override fun toCard(
            sourcedCards: List<LauncherCard>,
            targetId: String,
            processor: CardProcessor?,
            type: FylFilters.FilterType?
    ): LauncherCard  {
        // Built from the current message only; sourcedCards, processor and type play no part in
        // the result.
        val template = TextOnlyTemplate.Builder().withText(message).build()
        return SimpleLauncherCard.create(
                cardId,
                producerId,
                "",
                null,
                targetId,
                emptyMap(),
                CardOrder.Builder(0, 0, 0).build(),
                true,
                false,
                listOf(template)
        )
    }

    override fun generatePlaceholderCard(target: String): SimpleLauncherCloudCard? {
        return null
    }

    override fun updateResources(
            targetId: String,
            activityContext: Context
    ): Boolean {
        // Returns true only when the message was replaced, and false when there is no resource id
        // or the reloaded string equals the current one.
        if(messageResId==null) return false // no string resource to reload

        // Pull the new message out of the string resource. If it matches what we already have
        // then we are done
        val newMessage = activityContext.resources.getString(messageResId)
        if(message == newMessage) return false
        // We now have a new message, make changes and report that to the caller
        message = newMessage
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Updated resources for card: $cardId")
        }
        return true
    }

    companion object {
        private val TAG = FireLog.getTag(
                PlaceholderCardTransformer::class.java
        )
        /**
         * A null resource id gives an empty message instead of a failed lookup.
         */
        private fun resolveMessage(context: Context, messageResId: Int?): String =
          messageResId?.let {context.resources.getString(it) } ?: ""
    }

    /**
     * Moves the constructor argument into the mutable property, which has no initializer of its
     * own.
     */
    init {
        this.message = message
    }
}
