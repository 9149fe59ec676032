package com.amazon.firecard.view.widget;

/** Interface for notifying about changes in a child's visibility. */
public interface VisibilityChangeResponder {
  /**
   * Called whenever this child's visibility changes.
   * @param visibleToUser True if it becomes visible; False if it becomes invisible.
   */
  void onVisibilityChanged(boolean visibleToUser);
}
