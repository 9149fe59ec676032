/*
 * Declares a source that streams the launcher cards for a target, limited to the given card keys
 * and optional filters, as a flow of lists.
 */
package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.domain.Filter
import com.amazon.firelauncher.templatedatasources.CardKey
import com.amazon.firelauncher.templatedatasources.LauncherCard

import kotlinx.coroutines.flow.Flow

interface DeviceCardSource {
    fun getDeviceCards(
        targetId: String,
        cardKeys: List<CardKey>,
        filters: List<Filter> = emptyList(),
    ): Flow<List<LauncherCard>>
}
