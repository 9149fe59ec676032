package com.amazon.firecard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/** A subclass of {@link GridLayout} that aligns corresponding text lines in a row. */
public class TextGroupingGridLayout extends GridLayout {
  /**
   * Built once at inflation, so children added later are never grouped. Lines are aligned only
   * within a row.
   */
  private final List<List<TextGroup>> rowsOfGroups = new ArrayList<>();

  private final TextGroupLayoutManager layoutManager = new TextGroupLayoutManager();

  public TextGroupingGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TextGroupingGridLayout(Context context) {
    this(context, null, 0);
  }

  public TextGroupingGridLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    List<TextGroup> current = null;
    for (int i = 0; i < getChildCount(); i++) {
      // Every child counts toward the column, but only TextGroup children join the row's list.
      // With 3 columns and 7 children, the rows are children 0–2, 3–5 and 6.
      int column = i % getColumnCount();
      // A new row starts whenever the column index wraps back to 0.
      if (current == null || column == 0) {
        current = new ArrayList<>();
        rowsOfGroups.add(current);
      }

      View v = getChildAt(i);
      if (v instanceof TextGroup) {
        current.add((TextGroup) v);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Reset all line heights to 0, then measure to get the natural line heights.
    for (int i = 0; i < rowsOfGroups.size(); i++) {
      layoutManager.resetAllLineHeights(rowsOfGroups.get(i));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Then, assign line heights and measure again.
    for (int i = 0; i < rowsOfGroups.size(); i++) {
      layoutManager.assignLineHeights(rowsOfGroups.get(i));
    }
    // A second pass is needed because the assigned line heights change each group's size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
