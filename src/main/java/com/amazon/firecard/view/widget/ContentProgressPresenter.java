/*
 * Builds and refreshes a progress overlay. create assembles a FrameLayout with the styled scrim as
 * its background, holding a progress bar and a text view. update reads the ContentProgressState
 * registered under content_progress_state. When there is none, it hides the frame; otherwise it
 * copies max and progress into the bar and picks the overlay text and the content description.
 * create must run before update, because update writes to the views that create builds.
 * getAnchorPoint stretches anchor layout params to fill the parent.
 */
package com.amazon.firecard.view.widget;

import amazon.fluid.widget.AbstractViewStatePresenter;
import amazon.fluid.widget.AnchorLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.amazon.firecard.view.R;

/**
 * Presents content progress as a progress bar with overlaid text on top of a scrim.
 */
public class ContentProgressPresenter extends AbstractViewStatePresenter<FrameLayout, ContentProgressState> {
    /**
     * Stays empty until update finds a state; a later update with no state keeps the last
     * description.
     */
    private String contentDescription = "";

    private TextView overlayTextView;
    private ProgressBar progressBar;

    /**
     * Looked up on the first update that has a state and reused by every later one.
     */
    private Drawable progressDrawable;

    /**
     * Gets the style resource from the provided attribute resource Id and style resource Id
     *
     * @param context    Context of the view
     * @param styleResId Style resource Id to search in
     * @param attrResId  Attr resource Id to look for
     * @return resource Id of the style, or 0 if not found
     */
    static int getStyleResFromStyle(
            @NonNull final Context context,
            @StyleRes final int styleResId,
            @AttrRes final int attrResId) {
        final TypedArray typedArray = context.obtainStyledAttributes(null, new int[] {attrResId}, styleResId, 0);

        // Index 0 is the only requested attribute; 0 comes back when it holds no resource value.
        final int resid = typedArray.getResourceId(0, 0);
        // Only the id is kept, so the array is recycled before returning.
        typedArray.recycle();
        return resid;
    }

    @Override
    public void create(@NonNull Context context) {
        mStatePresentation = new FrameLayout(context);
        mStatePresentation.setBackground(getDrawableFromStyle(
            context,
            mStyleResourceId,
            R.attr.contentProgressScrimDrawable));

        progressBar = new ProgressBar(context, null, mStyleResourceId);

        final int textStyle = getStyleResFromStyle(
            context,
            mStyleResourceId,
            R.attr.contentProgressTextStyle);
        // Built with textStyle as its default style resource, so the text takes its look from the
        // style named by contentProgressTextStyle.
        overlayTextView = new TextView(context, null, 0, textStyle);
        // One params instance serves both children: full width, wrapped height, bottom gravity,
        // which stacks the text over the bar at the bottom of the scrim.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);

        mStatePresentation.addView(progressBar, params);
        // Added after the bar, so it is drawn above it.
        mStatePresentation.addView(overlayTextView, params);
    }

    @Override
    public void update(@NonNull Context context) {
        final ContentProgressState state = getState(R.id.content_progress_state);
        // GONE rather than INVISIBLE, so an absent state takes no layout space.
        if (state == null) {
            mStatePresentation.setVisibility(View.GONE);
            return;
        } else {
            mStatePresentation.setVisibility(View.VISIBLE);
        }

        if (progressDrawable == null) {
            progressDrawable = getDrawableFromStyle(context, mStyleResourceId, android.R.attr.progressDrawable);
        }
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setMax(state.getMax());
        progressBar.setProgress(state.getProgress());

        final String progressText = state.getProgressAsText();
        final String overlayText = state.getOverlayText();
        // With overlay text, the view shows that text and the description combines it with the
        // progress text; without it, the view shows the progress formatted as a percent.
        if (!TextUtils.isEmpty(overlayText)) {
            overlayTextView.setText(overlayText);
            contentDescription = context.getString(R.string.content_progress_with_text_content_description,
                overlayText, progressText);
        } else {
            final String percentText = context.getString(R.string.content_progress_percent, progressText);
            overlayTextView.setText(percentText);
            contentDescription = context.getString(R.string.content_progress_no_text_content_description,
                progressText);
        }

        super.update(context);
    }

    @Nullable
    @Override
    public CharSequence getContentDescription() {
        return contentDescription;
    }

    @Nullable
    @Override
    public Object getAnchorPoint() {
        final Object anchorPoint = super.getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            final AnchorLayout.LayoutParams anchorLayoutParams = (AnchorLayout.LayoutParams)anchorPoint;
            // Changes the object returned by the base class in place; anchor points of other types
            // pass through unchanged.
            anchorLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            anchorLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        return anchorPoint;
    }
}
