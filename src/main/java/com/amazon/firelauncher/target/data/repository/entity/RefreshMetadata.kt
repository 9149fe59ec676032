/*
 * Tracks a refresh id and per-target retry counts in a mutable map. Equality and hashing are
 * written by hand because a plain class would otherwise compare by identity, and these cover the
 * map too.
 */
package com.amazon.firelauncher.target.data.repository.entity

class RefreshMetadata(
    val refreshId: String? = null
) {
    val targetInfos: MutableMap<String, TargetInfo> = mutableMapOf()

    data class TargetInfo(
        val retryCount: Int = 0
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RefreshMetadata) return false
        if (refreshId != other.refreshId) return false
        if (targetInfos.size != other.targetInfos.size) return false
        // Sizes already match, so finding an equal counterpart for every entry means both maps
        // hold the same pairs. A key missing on the other side yields null, which never equals a
        // stored TargetInfo.
        targetInfos.forEach { (key, value) -> if (value != other.targetInfos[key]) return false }
        return true
    }

    override fun hashCode() = 31 * (refreshId?.hashCode() ?: 0) + targetInfos.hashCode()
}
