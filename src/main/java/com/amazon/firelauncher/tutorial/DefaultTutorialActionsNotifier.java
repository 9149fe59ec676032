/*
 * Keeps an ordered list of listeners for each TutorialType and hands each performed TutorialAction
 * to the listeners of that type, in registration order. A list is created on the first
 * registration for its type and stays in the map even after it is emptied. No synchronization is
 * used.
 */
package com.amazon.firelauncher.tutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default {@link TutorialActionsNotifier} implementation.
 */
final class DefaultTutorialActionsNotifier implements TutorialActionsNotifier {

  private final Map<TutorialType, List<Listener>> mListeners = new HashMap<>();

  public DefaultTutorialActionsNotifier() {
  }

  @Override
  public void actionPerformed(TutorialAction action, TutorialType tutorialType) {
    // An action for a type with no registered listeners is silently ignored.
    if (mListeners.get(tutorialType) != null) {
      for (Listener listener : mListeners.get(tutorialType)) {
        listener.onTutorialAction(action);
      }
    }
  }

  @Override
  public void registerListener(TutorialType tutorialType, Listener listener) {
    if (mListeners.get(tutorialType) == null) {
      mListeners.put(tutorialType, new ArrayList<Listener>());
    }
    // Duplicates are not filtered, so a listener registered twice receives each action twice;
    // remove in deregisterListener drops only one occurrence.
    mListeners.get(tutorialType).add(listener);
  }

  @Override
  public void deregisterListener(TutorialType tutorialType, Listener listener) {
    if (mListeners.get(tutorialType) != null) {
      mListeners.get(tutorialType).remove(listener);
    }
  }
}
