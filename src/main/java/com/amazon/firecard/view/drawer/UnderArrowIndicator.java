/*
 * Draws an arrow indicator that follows an anchor view horizontally and slides vertically in or
 * out through a canvas slide animator applied in draw. placeAt and animateTo record the anchor,
 * move a layout-change listener onto it, and set translationX to the horizontal distance to it,
 * which the listener recomputes on every anchor layout. A slide value of zero shows the arrow; the
 * view's height hides it.
 */
package com.amazon.firecard.view.drawer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.firecard.view.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class UnderArrowIndicator extends View implements ExpandableTemplateLayout.Indicator {
    /**
     * Held weakly so the indicator does not keep a detached anchor alive; an empty reference means
     * no anchor.
     */
    private WeakReference<View> anchor = new WeakReference<>(null);
    private final AnchorLayoutListener anchorLayoutListener = new AnchorLayoutListener(this);

    private final CanvasAnimator.VerticalContentSlideAnimator slideAnimator =
            new CanvasAnimator.VerticalContentSlideAnimator(this);

    public UnderArrowIndicator(Context context) {
        super(context);
    }

    public UnderArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderArrowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        // The slide offset is applied to the canvas before the normal draw and undone when the try
        // block closes the restoration.
        try (CanvasAnimator.CanvasRestoration restoration = slideAnimator.animateCanvas(canvas)) {
            super.draw(canvas);
        }
    }

    public void placeAt(View newAnchor) {
        // An unchanged anchor, including null to null, returns here without re-snapping; the
        // layout listener keeps the position current.
        if (!updateAnchor(newAnchor)) {
            return;
        }

        if (newAnchor == null) {
            hide();
            return;
        }

        setTranslationX(ViewUtils.calculateViewDistance(this, newAnchor).x);
        slideAnimator.setValue(0f);
    }

    public Animator animateTo(View newAnchor) {
        updateAnchor(newAnchor);

        if (newAnchor == null) {
            return animateAway();
        }

        // Resetting to hidden first makes the slide-in start from below, even when the arrow was
        // already showing.
        hide();
        setTranslationX(ViewUtils.calculateViewDistance(this, newAnchor).x);

        return slideAnimator.slideInFromBottom();
    }

    public Animator animateAway() {
        return slideAnimator.slideOutOfBottom();
    }

    public void hide() {
        slideAnimator.setValue(getHeight());
    }

    /**
     * Returns false for the same anchor object; otherwise moves the listener from the previous
     * anchor, if still reachable, to the new one.
     */
    private boolean updateAnchor(View newAnchor) {
        View existingAnchor = anchor.get();
        if (newAnchor == existingAnchor) {
            return false;
        }

        anchor = new WeakReference<>(newAnchor);
        if (existingAnchor != null) {
            existingAnchor.removeOnLayoutChangeListener(anchorLayoutListener);
        }
        if (newAnchor != null) {
            newAnchor.addOnLayoutChangeListener(anchorLayoutListener);
        }

        return true;
    }

    /**
     * Holds the indicator weakly so the anchor cannot keep it alive; once it is collected, the
     * next anchor layout removes this listener.
     */
    private static class AnchorLayoutListener implements OnLayoutChangeListener {
        final WeakReference<UnderArrowIndicator> indicator;

        public AnchorLayoutListener(UnderArrowIndicator indicator) {
            this.indicator = new WeakReference<>(indicator);
        }

        @Override
        public void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            UnderArrowIndicator indicator = this.indicator.get();
            if (indicator == null) {
                view.removeOnLayoutChangeListener(this);
                return;
            }

            indicator.setTranslationX(ViewUtils.calculateViewDistance(indicator, view).x);
        }
    }
}
