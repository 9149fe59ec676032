package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * An interface for processing a [LauncherCard].
 */
internal fun interface CardProcessor {
  /**
   * Takes one card and returns the card to pass on in its place.
   */
  fun processCard(card: LauncherCard): LauncherCard
}
