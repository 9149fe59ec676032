package com.amazon.firelauncher.target.data.database.utils

import com.amazon.firelauncher.target.data.database.entity.DbCloudCard

/**
 * Contains target meta data(display properties etc) along with the cards in DB. The target data
 * includes all fields related a target except the cards.
 */
data class TargetWithCards(
    val targetData: TargetData,
    val cards: List<DbCloudCard>
)
