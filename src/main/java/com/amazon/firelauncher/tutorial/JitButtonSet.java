/*
 * Fixed pairs of tutorial buttons, each linking a display string resource to the TutorialAction
 * its click triggers. Order matters, because page views pair these entries with their button views
 * by index.
 */
package com.amazon.firelauncher.tutorial;

import com.amazon.firelauncher.R;

/**
 * Enum class for the common tutorial button sets.
 */
public enum  JitButtonSet implements ButtonSet {

  BUTTON_EXIT_NEXT(
      new TutorialButton(R.string.tutorial_exit_button, TutorialAction.EXIT),
      new TutorialButton(R.string.tutorial_next_button, TutorialAction.CONTINUE)
  ),

  BUTTON_REPLAY_FINISH(
      new TutorialButton(R.string.tutorial_replay_button, TutorialAction.REPLAY),
      new TutorialButton(R.string.tutorial_finish_button, TutorialAction.COMPLETE)
  );

  private final TutorialButton[] buttons;

  JitButtonSet(final TutorialButton... buttons) {
    this.buttons = buttons;
  }

  @Override
  public TutorialButton[] getButtons() {
    // Returns the constant's own array, so any change a caller makes to it affects every later
    // user of that constant.
    return buttons;
  }

}
