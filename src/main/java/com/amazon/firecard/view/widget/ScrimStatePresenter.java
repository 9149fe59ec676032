/*
 * Presents a state as a full-size, half-transparent black overlay view. create must run first,
 * since it builds the view stored in mStatePresentation, and getAnchorPoint supplies fresh
 * AnchorLayout parameters that make the overlay fill its parent, centered on both axes.
 */
package com.amazon.firecard.view.widget;

import amazon.fluid.widget.AbstractViewStatePresenter;
import amazon.fluid.widget.AnchorLayout;
import amazon.fluid.widget.State;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.view.R;

public class ScrimStatePresenter extends AbstractViewStatePresenter<View, State> {

    @Override public void create(Context context) {
        mStatePresentation = new View(context);
        mStatePresentation.setBackgroundResource(R.color.f_black_50_percent);
    }

    @Override public Object getAnchorPoint() {
        // A new LayoutParams is built on each call, so callers never share or alter one instance.
        return new AnchorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                             ViewGroup.LayoutParams.MATCH_PARENT,
                                             AnchorLayout.LayoutParams.Horizontal.MIDDLE,
                                             AnchorLayout.LayoutParams.Vertical.MIDDLE);
    }
}
