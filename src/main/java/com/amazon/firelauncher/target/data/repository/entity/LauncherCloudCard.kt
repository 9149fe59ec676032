/*
 * A launcher card that also carries on-device card and producer ids, an optional type and a
 * numeric rank.
 */
package com.amazon.firelauncher.target.data.repository.entity

import com.amazon.firelauncher.templatedatasources.LauncherCard

interface LauncherCloudCard : LauncherCard {
    val onDeviceCardId: String?
    val onDeviceProducerId: String?
    val cardType: String?
    val rank: Long
}
