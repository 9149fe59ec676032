/*
 * Exposes the direct TextView children of a LinearLayout as numbered lines of a text group, so
 * each line's height can be read and raised.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Linearlayout that allow for line by line group linking. All direct children of type {@link TextView}
 * will be treated as separate lines.
 */
public class LinearTextGroupLayout extends LinearLayout implements TextGroup {

    /**
     * Filled once in onFinishInflate, in child order; children added afterwards are not lines.
     */
    private final List<TextView> textViews = new ArrayList<>();

    public LinearTextGroupLayout(Context context) {
        super(context);
    }

    public LinearTextGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearTextGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Exact class comparison, so TextView subclasses among the children are not counted as
            // lines.
            if (view.getClass().equals(TextView.class)) {
                textViews.add((TextView)view);
            }
        }
    }

    @Override
    public int getLineCount() {
        return textViews.size();
    }

    @Override
    public int getLineHeight(int position) {
        TextView lineTextView = textViews.get(position);
        // A GONE line reports zero; otherwise the height from the last measure pass is returned.
        return lineTextView.getVisibility() == GONE ? 0 : lineTextView.getMeasuredHeight();
    }

    @Override
    public void setLineHeight(int position, int height) {
        TextView lineTextView = textViews.get(position);
        if (lineTextView.getVisibility() == GONE) {
            return;
        }

        // Sets a minimum rather than a fixed height, so a taller line is not shrunk; GONE lines
        // are left unchanged.
        lineTextView.setMinHeight(height);
    }
}
