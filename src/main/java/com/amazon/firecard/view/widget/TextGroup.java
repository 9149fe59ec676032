package com.amazon.firecard.view.widget;

/**
 * Represents a collection of vertically stacked text views, to be laid out along a grid so that grid
 * lines up corresponding text lines.
 */
public interface TextGroup {
  /** Returns the visibility of the group. */
  int getVisibility();

  /** Returns how many lines the view displays after measurement. */
  int getLineCount();

  /** Returns the height of a specific line, in pixels. */
  int getLineHeight(int index);

  /** Sets the specified height to a specific line. */
  void setLineHeight(int index, int height);
}
