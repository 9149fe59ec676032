package com.amazon.firecard.view.widget;

import android.util.SparseIntArray;
import android.view.View;

import java.util.List;

/** Utility class helping to fulfill the contract of {@link TextGroup}. */
final class TextGroupLayoutManager {
  /**
   * Reused on every call to avoid an allocation per measure pass. It is keyed by line index.
   */
  private final SparseIntArray tmpLineHeights = new SparseIntArray();

  void resetAllLineHeights(List<TextGroup> textGroups) {
    for (int i = 0; i < textGroups.size(); i++) {
      TextGroup group = textGroups.get(i);
      for (int l = 0; l < group.getLineCount(); l++) {
        group.setLineHeight(l, 0);
      }
    }
  }

  void assignLineHeights(List<TextGroup> textGroups) {
    // Cleared first because it still holds the previous row's heights.
    tmpLineHeights.clear();

    // Find tallest line at each line index.
    for (int i = 0; i < textGroups.size(); i++) {
      TextGroup group = textGroups.get(i);
      if (group.getVisibility() == View.GONE) {
        continue;
      }
      for (int l = 0; l < group.getLineCount(); l++) {
        int tallestLine = tmpLineHeights.get(l, /* valueIfKeyNotFound= */ 0);
        if (group.getLineHeight(l) > tallestLine) {
          tmpLineHeights.put(l, group.getLineHeight(l));
        }
      }
    }

    // Assign to group the height of the tallest line.
    for (int i = 0; i < textGroups.size(); i++) {
      TextGroup group = textGroups.get(i);
      if (group.getVisibility() == View.GONE) {
        continue;
      }
      for (int l = 0; l < group.getLineCount(); l++) {
        group.setLineHeight(l, tmpLineHeights.get(l, /* valueIfKeyNotFound= */ 0));
      }
    }
  }
}
