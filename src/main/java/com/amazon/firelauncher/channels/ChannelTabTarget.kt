/*
 * Pairs a content channel with an optional tab name to target.
 */
package com.amazon.firelauncher.channels

data class ChannelTabTarget(
    val contentChannel: ContentChannel,
    val tabName: String?
)
