package com.amazon.firelauncher.tutorial;

/**
 * Adds a channel and an ArrowPattern to Page; swipePage acts on the same ArrowPattern values.
 */
interface JitPage extends Page {
  /**
   * @return The channel to highlight for this page.
   */
  int getChannel();

  /**
   * @return The arrows to animate on swipe.
   */
  ArrowPattern getArrowPattern();

}
