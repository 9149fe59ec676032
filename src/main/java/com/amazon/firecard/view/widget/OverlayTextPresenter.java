/*
 * Presents an OverlayTextState as a styled TextView badge. create builds the view; update shows it
 * with the state's text, or hides it when no such state is set; and the anchor point stretches it
 * full width along the bottom of its anchor.
 */
package com.amazon.firecard.view.widget;

import amazon.fluid.widget.AbstractViewStatePresenter;
import amazon.fluid.widget.AnchorLayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.firecard.view.R;

/**
 * Custom presenter for a overlay text state.
 */
public class OverlayTextPresenter extends AbstractViewStatePresenter<TextView, OverlayTextState> {

    @Override
    public void create(Context context) {
        mStatePresentation = new TextView(context, null, 0, R.style.RowItemText_OverlayTextBadge);
    }

    @Override
    public void update(Context context) {
        OverlayTextState state = getState(R.id.overlay_text_state);
        // With no state the view is hidden and the base update is skipped.
        if (state == null) {
            mStatePresentation.setVisibility(View.GONE);
            return;
        }

        mStatePresentation.setVisibility(View.VISIBLE);

        mStatePresentation.setText(state.getOverlayText());

        super.update(context);
    }

    @Override
    public CharSequence getContentDescription() {
        // The badge's current text serves as its content description, so it reflects whatever the
        // last update set.
        return mStatePresentation.getText();
    }

    @Override
    public Object getAnchorPoint() {
        Object o = super.getAnchorPoint();
        // Only AnchorLayout params are adjusted; any other anchor is returned unchanged.
        if (o instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) o;
            params.height = AnchorLayout.LayoutParams.WRAP_CONTENT;
            params.width = AnchorLayout.LayoutParams.MATCH_PARENT;
            params.mVerticalAlign = AnchorLayout.LayoutParams.Vertical.BOTTOM;
        }
        return o;
    }
}
