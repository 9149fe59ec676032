/*
 * Wraps a small cover state container, inflated from this frame's own layout, and serves as the
 * detail-view scrim for the expandable template layout. The constructor reads the CoverHolderFrame
 * styled attributes once to size, scale, position, pad and optionally round the container's cover
 * image, then recycles them. After that, the scrim calls switch a detail_scrim state on the
 * container: placeAt applies it or delegates to hide, which removes it. Visibility changes on the
 * frame are copied onto the container.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.AbstractCoverStateContainer;
import amazon.fluid.widget.AbstractStateFactory;
import amazon.fluid.widget.SmallCoverStateContainer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;

/**
 * Layout that displays the small csc state for showing the detail view with a scrim.
 */
public class CoverHolderFrame extends FrameLayout implements ExpandableTemplateLayout.Scrim {

    /**
     * Assigned from the inflated layout in the constructor and dereferenced straight away, so
     * cover_holder_frame must contain a SmallCoverStateContainer with the cover id.
     */
    private final SmallCoverStateContainer coverStateContainer;

    /**
     * The outline provider and setClipToOutline used below need API 21.
     */
    @TargetApi(21)
    public CoverHolderFrame(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Attaches the inflated children to this frame, which has to happen before findViewById
        // can locate the cover container.
        inflate(context, R.layout.cover_holder_frame, this);
        coverStateContainer = findViewById(R.id.cover);

        final ImageView coverImageView = coverStateContainer.getCoverImageView();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverHolderFrame);
        // -1 is the default that marks the attribute as absent, so the image view keeps its own
        // limit unless the XML sets one.
        final int maxWidth =
                a.getDimensionPixelSize(R.styleable.CoverHolderFrame_android_maxWidth, -1);
        if (-1 != maxWidth) {
            coverImageView.setMaxWidth(maxWidth);
        }

        final int maxHeight =
                a.getDimensionPixelSize(R.styleable.CoverHolderFrame_android_maxHeight, -1);
        if (-1 != maxHeight) {
            coverImageView.setMaxHeight(maxHeight);
        }

        // The integer attribute is used as an index into ImageView.ScaleType's declared constant
        // order.
        final int scaleTypeOrdinal =
                a.getInt(R.styleable.CoverHolderFrame_android_scaleType, -1);
        if (-1 != scaleTypeOrdinal) {
            coverImageView.setScaleType(ImageView.ScaleType.values()[scaleTypeOrdinal]);
        }

        final boolean shouldWrapAndCenterCSC =
            a.getBoolean(R.styleable.CoverHolderFrame_wrapAndCenterChildCSC, false);
        if (shouldWrapAndCenterCSC) {
            // Replaces the container's params with wrap-content ones so it is sized by its
            // content, then sets gravity on the params the view now holds so the container sits
            // centred in the frame.
            coverStateContainer.setLayoutParams(
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LayoutParams lp = (LayoutParams) coverStateContainer.getLayoutParams();
            lp.gravity = Gravity.CENTER;
        }

        boolean attrDisableAllCornerRounding =
                a.getBoolean(R.styleable.CoverHolderFrame_disableAllCornerRounding, false);

        boolean attrEnableCornerRounding =
                a.getBoolean(R.styleable.CoverHolderFrame_roundCornersOnCoverHolderFrame, false);

        // Disabling takes precedence: when both flags are set, the container is left unrounded and
        // the frame does not clip.
        if (attrDisableAllCornerRounding) {
            // User manually disabled all corner rounding..
            coverStateContainer.setCornerRoundingMode(AbstractCoverStateContainer.CornerRoundingMode.NONE);
            setClipToOutline(false);
        } else if(attrEnableCornerRounding) {
            // Cover holder frame requests to round corners instead of cover state container
            final float cornerRadius = a.getDimension(R.styleable.CoverHolderFrame_cornerRadius,
                    getResources().getDimension(R.dimen.f_cover_state_container_corner_radius_small));

            // Remove default rounding on cover state container rather than clipping it here
            coverStateContainer.setCornerRoundingMode(AbstractCoverStateContainer.CornerRoundingMode.NONE);

            // Now apply rounding here
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(final View view, final Outline outline) {
                    // Reads the frame's size on each outline request, so the rounded clip follows
                    // later resizes; with cornerRadius 8 on a 100x60 frame the clip is a 100x60
                    // rectangle with 8-pixel corners.
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
                }
            });
            // Clipping to the outline is switched on only in this branch; with neither flag set,
            // the container keeps its own rounding mode.
            setClipToOutline(true);
        }

        int coverPaddingLeft;
        int coverPaddingTop;
        int coverPaddingRight;
        int coverPaddingBottom;
        int attrCoverPadding = R.styleable.CoverHolderFrame_coverPadding;
        // A single coverPadding value applies to all four sides and takes priority; only without
        // it are the per-side attributes read, each defaulting to 0.
        if (a.hasValue(attrCoverPadding)) {
            coverPaddingRight = coverPaddingLeft = coverPaddingTop = coverPaddingBottom =
                    a.getDimensionPixelSize(attrCoverPadding, 0);
        } else {
            coverPaddingLeft = a.getDimensionPixelSize(R.styleable.CoverHolderFrame_coverPaddingLeft, 0);
            coverPaddingTop = a.getDimensionPixelSize(R.styleable.CoverHolderFrame_coverPaddingTop, 0);
            coverPaddingRight = a.getDimensionPixelSize(R.styleable.CoverHolderFrame_coverPaddingRight, 0);
            coverPaddingBottom = a.getDimensionPixelSize(R.styleable.CoverHolderFrame_coverPaddingBottom, 0);
        }

        coverImageView.setPadding(coverPaddingLeft, coverPaddingTop, coverPaddingRight,
                coverPaddingBottom);

        // Must stay after the last attribute read, including the cornerRadius lookup above.
        a.recycle();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Keeps the container's visibility in step with the frame's.
        coverStateContainer.setVisibility(visibility);
    }

    public SmallCoverStateContainer getSmallCoverStateContainer() {
        return coverStateContainer;
    }

    @Override
    public void placeAt(final View target) {
        // == binds tighter than ^, so the debug flag inverts the test: with the flag off, the
        // state is applied only when this frame is the target; with it on, only when another view
        // is.
        if (target == this ^ DebugSettings.DETAIL_VIEW.scrimInverted) {
            final AbstractStateFactory stateFactory = coverStateContainer.getStateFactory();
            coverStateContainer.applyState(stateFactory.getState(R.id.detail_scrim));
        } else {
            hide();
        }
    }

    @Override
    public void hide() {
        // Looks up the same detail_scrim state from the container's factory, so placeAt and hide
        // add and remove a matching state.
        coverStateContainer.removeState(
                coverStateContainer.getStateFactory().getState(R.id.detail_scrim));
    }
}
