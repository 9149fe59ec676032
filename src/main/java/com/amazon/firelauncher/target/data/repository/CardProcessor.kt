package com.amazon.firelauncher.target.data.repository

import com.amazon.firelauncher.templatedatasources.LauncherCard

/**
 * An interface for processing a [LauncherCard].
 */
fun interface CardProcessor {
  /**
   * Takes one card and returns the card to pass on in its place, or null to drop it.
   */
  fun processCard(card: LauncherCard): LauncherCard?
}
