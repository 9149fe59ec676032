package com.amazon.firecard.view.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Region;
import android.os.Looper;
import android.util.Property;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Applies animations to the way Canvases or Views are drawn.
 */
public abstract class CanvasAnimator {
    private static final String TAG = FireLog.getTag(CanvasAnimator.class);

    /**
     * Lets ObjectAnimator drive this animator's value through getValue and setValue each frame. It
     * must not be read-only, or the animator could not write values.
     */
    private static final Property<CanvasAnimator, Float> ANIMATED_VALUE =
            new Property<CanvasAnimator, Float>(Float.class, CanvasAnimator.class.getSimpleName()) {
                @Override
                public Float get(CanvasAnimator object) {
                    return object.getValue();
                }

                @Override
                public void set(CanvasAnimator object, Float value) {
                    object.setValue(value);
                }

                @Override
                public boolean isReadOnly() {
                    return false;
                }
            };

    /** See {@link AutoCloseable} for details. */
    public interface CanvasRestoration extends AutoCloseable {
        @Override
        void close(); // Throws no exception
    }

    /**
     * Undoes the canvas.save() made by the latest animateCanvas call, on the canvas last passed
     * in. Every call shares this one object, so close it before calling animateCanvas again, or it
     * will restore the later canvas instead.
     */
    private CanvasRestoration afterAnimation = new CanvasRestoration() {
        @Override
        public void close() {
            animatedCanvas.restore();
        }
    };

    /**
     * Returned when nothing was saved, so closing it has no effect.
     */
    private CanvasRestoration afterNoAnimation = new CanvasRestoration() {
        @Override
        public void close() {}
    };

    protected final View animatedView;
    private Float animationValue;
    private Canvas animatedCanvas;

    protected CanvasAnimator(View animatedInstance) {
        this.animatedView = animatedInstance;
    }

    /**
     * @param values the values for a floating point animator to take through an animation
     * @return an animator to be shown
     */
    public Animator animate(final float... values) {
        // At least one value is required because the first and last values are applied directly.
        if(values ==null || values.length < 1){
            throw new IllegalArgumentException("Must provide animation values");
        }
        // The start value is applied at once, so the view draws the start position before the
        // animator's first frame.
        setValue(values[0]);
        Animator animator = ObjectAnimator.ofFloat(this, ANIMATED_VALUE, values);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final value. Android also calls onAnimationEnd after a cancel, so a
                // cancelled animation jumps to its end value. The listener then removes itself, so
                // restarting the same Animator will not pin the end value again.
                setValue(values[values.length - 1]);
                animation.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        return animator;
    }

    /**
     * Prepares the canvas so that it will reflect the animated state it is supposed to
     * @param canvas the canvas to be modified (Ideally a canvas for the View this is associated with)
     * @return a restoration to close once drawing is done, so the canvas state is restored for later canvas animators
     */
    public CanvasRestoration animateCanvas(final Canvas canvas) {
        // Drawing state is only changed on the UI thread. On any other thread the canvas is left
        // unsaved and the no-op restoration is returned.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            RuntimeUtils.warnOrDie(TAG, "Only call on the UI thread.", new IllegalStateException());
            return afterNoAnimation;
        }

        // No value has been set yet, so the content is drawn without any clip or offset.
        if(animationValue == null){
            return afterNoAnimation;
        }

        animatedCanvas = canvas;
        // The canvas is saved before the subclass clips or translates it, so closing the returned
        // restoration undoes both.
        canvas.save();
        doAnimateCanvas(canvas);
        return afterAnimation;
    }

    protected abstract void doAnimateCanvas(final Canvas canvas);

    /**
     * Set the position for the animation
     * @param value used to describe a particular position for the animation to move to
     */
    public void setValue(final float value) {
        // animationValue is unboxed here, so the test compares numbers and not references. An
        // unchanged value skips the invalidate.
        if(animationValue != null && animationValue == value){
            return;
        }

        animationValue = value;
        animatedView.invalidate();
    }

    public Float getValue() {
        return animationValue;
    }

    public static class VerticalContentSlideAnimator extends CanvasAnimator {

        public VerticalContentSlideAnimator(final View animatedInstance) {
            super(animatedInstance);
        }

        /**
         * @return an animator to animate content from off the bottom to fit within the bounds of the view
         */
        public Animator slideInFromBottom() {
            // The value is a vertical offset in pixels. For a view 200 high, the offset goes from
            // 200, just below the view, to 0, in place.
            return animate(animatedView.getHeight(), 0);
        }

        /**
         * @return an animator to animate content from inside the bounds of the view off the bottom
         */
        public Animator slideOutOfBottom() {
            return animate(0, animatedView.getHeight());
        }

        /**
         * @return an animator to animate content from off the top to fit within the bounds of the view
         */
        public Animator slideInFromTop() {
            return animate(0 - animatedView.getHeight(), 0);
        }

        /**
         * @return an animator to animate content from inside the bounds of the view off the top
         */
        public Animator slideOutOfTop() {
            return animate(0, 0 - animatedView.getHeight());
        }

        @Override
        public void setValue(final float value) {
            super.setValue(value);
        }

        @Override
        public Float getValue() {
            return super.getValue();
        }

        @Override
        public Animator animate(final float... values) {
            return super.animate(values);
        }

        @Override
        protected void doAnimateCanvas(final Canvas canvas) {
            // Clips to the view bounds first, so content translated outside the view is not drawn.
            canvas.clipRect(0, 0, animatedView.getWidth(), animatedView.getHeight(), Region.Op.INTERSECT);

            if (getValue() != null) {
                canvas.translate(0, getValue());
            }
        }
    }

    /**
     * Provides animations that can crop the sides of a view in the vertical axis
     */
    public static class VerticalCropAnimator extends CanvasAnimator {

        public VerticalCropAnimator(final View animatedInstance) {
            super(animatedInstance);
        }

        /**
         * Crop the view from the bottom to obscure its content
         * @return an animator to obscure the view from the bottom up to its top
         */
        public Animator cropBottom() {
            // Starts from the current value, or 0 if none is set, so reversing mid-animation
            // continues from where it is. A target of -height hides the whole view from the bottom
            // up.
            return animate(getValue() == null ? 0f : getValue(), 0 - animatedView.getHeight());
        }

        /**
         * Uncrop the bottom of the view to show content on the entire view.
         * @return an animator to reveal the entire view
         */
        public Animator uncropBottom() {
            return animate(getValue() == null ? 0f : getValue(), 0f);
        }

        /**
         * Crop the view from the top to obscure its content
         * @return an animator to obscure the view from the top down to its bottom
         */
        public Animator cropTop() {
            return animate(getValue() == null ? 0f : getValue(), animatedView.getHeight());
        }

        /**
         * Uncrop the top of the view to show content on the entire view.
         * @return an animator to reveal the entire view
         */
        public Animator uncropTop() {
            return animate(getValue() == null ? 0f : getValue(), 0f);
        }

        @Override
        public void setValue(final float value) {
            super.setValue(value);
        }

        @Override
        public Float getValue() {
            return super.getValue();
        }

        @Override
        public Animator animate(final float... values) {
            return super.animate(values);
        }

        @Override
        protected void doAnimateCanvas(final Canvas canvas) {
            Float value = getValue();
            // The sign picks the cropped edge. For a view 200 high, -50 draws rows 0 to 150 and 50
            // draws rows 50 to 200.
            if (value == null || value == 0f) {
                canvas.clipRect(0, 0, animatedView.getWidth(), animatedView.getHeight(), Region.Op.INTERSECT);
            } else if (value < 0) {
                // Bottom crop
                canvas.clipRect(0, 0, animatedView.getWidth(), animatedView.getHeight() + value, Region.Op.INTERSECT);
            } else {
                // Top crop
                canvas.clipRect(0, value, animatedView.getWidth(), animatedView.getHeight(), Region.Op.INTERSECT);
            }
        }
    }
}
