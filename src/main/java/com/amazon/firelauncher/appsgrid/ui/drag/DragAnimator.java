/*
 * Animates drag-and-drop feedback using two image views obtained from a DragLayer: dragOverlay
 * shows a bitmap snapshot of the dragged view, and mergeView shows a snapshot of a drop target.
 * The expected sequence is animateDragStart to lift the snapshot, then optionally
 * animateMergeStart and either animateMergeCancel or animateMerge while hovering a target, and
 * finally animateDragEnd or the merge completion. Each image is cleared in an end listener. The
 * layer's doScaleOnDrag selects the uninstall flow, which hides views by alpha instead of
 * visibility and rounds snapshot corners. The disabled flag only gates merge start and merge
 * cancel.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;

/**
 * DragAnimator for launcher apps grid and uninstall.
 */
public class DragAnimator {
    private static final String TAG = FireLog.getTag(DragAnimator.class);

    /**
     * Duration in milliseconds for the ViewPropertyAnimator animations below that set one.
     */
    public static final int ANIMATION_DURATION = 200;
    public static final float ALPHA_VISIBLE = 1.0f;
    public static final float ALPHA_INVISIBLE = 0.0f;
    public static final float DRAG_END_SCALE = 1.0f;
    public static final float UNINSTALL_DRAG_SCALE = 1.2f;
    public static final int ICON_FADE_DURATION = 100;
    public static final int ICON_FADE_START_DELAY = 100;
    protected final DragLayer layer;
    protected final ImageView dragOverlay;
    protected final ImageView mergeView;
    /**
     * The key used to fetch this animator's merge view from the layer and to remove it in
     * onDestroy.
     */
    private static final String MERGE_VIEW_ID = TAG + ".mergeView";
    /**
     * Checked only by animateMergeStart and animateMergeCancel; animateMerge and cancelMerge
     * ignore it.
     */
    private boolean disabled;
    /**
     * The scale the overlay grows to while dragging, and returns to when a merge is cancelled.
     */
    private float dragScale = UNINSTALL_DRAG_SCALE;

    public DragAnimator(final DragLayer layer) {
        this.layer = layer;
        dragOverlay = layer.getDragOverlay();
        mergeView = layer.getHelperView(MERGE_VIEW_ID);
        mergeView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        // Moves the overlay to the end of its parent's drawing order, so it draws over its
        // siblings.
        dragOverlay.bringToFront();
    }

    public DragAnimator(final DragLayer layer, final float dragScale) {
        // Runs the base setup first and then replaces the default drag scale.
        this(layer); 
        this.dragScale = dragScale;
    }

    public void animateDragStart(final View draggedView) {
        if (draggedView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "animateDragStart was called with a null draggedview");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Animating drag start");
        }
        // The snapshot and its pivot are set first, and resetView then cancels any running overlay
        // animation and restores full alpha and unit scale before the new scale-up starts.
        makeOverlay(draggedView);
        resetView(dragOverlay);
        dragOverlay.bringToFront();
        // With adaptSize false, the overlay's top-left corner lines up with the dragged view's
        // top-left corner in layer coordinates.
        dragOverlay.setTranslationX(getOverlayX(draggedView, false));
        dragOverlay.setTranslationY(getOverlayY(draggedView, false));
        // A ViewPropertyAnimator keeps its listener across animate() calls, so setting null stops
        // an earlier end listener from clearing the new bitmap.
        dragOverlay.animate()
                .scaleX(dragScale)
                .scaleY(dragScale)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
        // In the uninstall flow the view is hidden by alpha, which the merge listeners later set
        // back to visible; otherwise visibility is used.
        if (isUninstallFlow()) {
            draggedView.setAlpha(ALPHA_INVISIBLE);
        } else {
            draggedView.setVisibility(View.INVISIBLE);
        }
    }

    public void animateDragEnd(final View draggedView, final Runnable onAnimationEnd, final float dragEndScale) {
        if (draggedView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "animateDragStart was called with a null draggedview");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Animating drag end");
        }
        // With adaptSize true, the overlay is centred over the view. For example, a view 120 wide
        // and an overlay 100 wide add 10 to x, so the overlay lands at its final position before
        // the bitmap is dropped and the callback runs.
        dragOverlay.animate()
                .scaleX(dragEndScale)
                .scaleY(dragEndScale)
                .translationX(getOverlayX(draggedView, true))
                .translationY(getOverlayY(draggedView, true))
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(final Animator animation) {
                        dragOverlay.setImageBitmap(null);
                        if (onAnimationEnd != null) {
                            onAnimationEnd.run();
                        }
                    }
                });
    }

    /**
     * Starts the merge: enlarges a snapshot of the target and shrinks the drag overlay.
     */
    public void animateMergeStart(final View targetView) {
        if (targetView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "animateMergeStart was called with a null targetView");
            }
            return;
        }
        if (disabled) return;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Animating merge start");
        }
        // The merge view is reset before its new snapshot is taken, so leftover scale or alpha
        // from an earlier merge does not carry over.
        resetView(mergeView);
        makeMergeView(targetView);
        mergeView.setTranslationX(getOverlayX(targetView, false));
        mergeView.setTranslationY(getOverlayY(targetView, false));
        // The target is hidden by visibility in both flows, so animateMergeCancel, animateMerge
        // and cancelMerge each set it back to VISIBLE.
        targetView.setVisibility(View.INVISIBLE); //hide the target behind its snapshot

        mergeView.animate()
                .scaleX(UNINSTALL_DRAG_SCALE)
                .scaleY(UNINSTALL_DRAG_SCALE)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);

        // The overlay shrinks to 0.7 while the target snapshot grows to UNINSTALL_DRAG_SCALE,
        // which shows that a drop here would merge.
        dragOverlay.animate()
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
    }

    public void animateMergeCancel(final View targetView) {
        if (targetView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "animateMergeCancel was called with a null targetView");
            }
            return;
        }
        if (disabled) return;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Animating merge cancel");
        }
        // This reverses animateMergeStart: the overlay returns to the drag scale, and the target
        // snapshot shrinks back to unit scale before the real target is shown again.
        dragOverlay.animate()
                .scaleX(dragScale)
                .scaleY(dragScale)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
        mergeView.animate()
                .scaleX(DRAG_END_SCALE)
                .scaleY(DRAG_END_SCALE)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(final Animator animation) {
                        if (isUninstallFlow()) targetView.setAlpha(ALPHA_VISIBLE);
                        targetView.setVisibility(View.VISIBLE);
                        mergeView.setImageBitmap(null);
                    }
                });
    }

    /**
     * Resets values for reuse (including the alpha value!)
     */
    protected void resetView(final View view) {
        // Any running animation is cancelled first; otherwise it would keep writing alpha and
        // scale over the values set next.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(ALPHA_VISIBLE);
        view.setScaleX(DRAG_END_SCALE);
        view.setScaleY(DRAG_END_SCALE);
    }

    /**
     * Completes a merge regardless of the disabled flag. The overlay shrinks to 0.4 and fades out,
     * then clears its bitmap and runs the callback, while the merge view returns to unit scale and
     * reveals the target.
     */
    public void animateMerge(final View targetView, final Runnable onAnimationEnd) {
        if (targetView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "animateMerge was called with a null targetView");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Animating merge end");
        }
        dragOverlay.animate()
                .scaleX(0.4f)
                .scaleY(0.4f)
                .alpha(ALPHA_INVISIBLE)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(final Animator animation) {
                        dragOverlay.setImageBitmap(null); //remove the image now that we're done playing on it
                        if (onAnimationEnd != null) onAnimationEnd.run();
                    }
                });
        // No duration is set here, so the merge view's animator uses whatever duration it already
        // holds.
        mergeView.animate()
                .scaleX(DRAG_END_SCALE)
                .scaleY(DRAG_END_SCALE)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(final Animator animation) {
                        //Restore the target's alpha in the uninstall flow
                        if (isUninstallFlow()) {
                            targetView.setAlpha(ALPHA_VISIBLE);
                        }
                        targetView.setVisibility(View.VISIBLE); //target needs to be visible again
                        mergeView.setImageBitmap(null); //remove the image now that we're done playing on it
                    }
                });
    }

    /**
     * Function to allow for custom bitmap generation in the sub-class.
     */
    protected void makeOverlay(final View draggedView) {
        drawViewToImageView(draggedView, dragOverlay);
    }

    //Generate the overlay X position
    protected int getOverlayX(final View alignView, final boolean adaptSize) {
        final int dw = alignView.getWidth() - dragOverlay.getWidth();
        // Gives the view's left edge within its parent plus the offset the layer reports for that
        // parent; this assumes the parent is a View.
        return alignView.getLeft() + layer.getViewLeft((View) alignView.getParent()) + (adaptSize ? dw/2 : 0);
    }

    //Generate the overlay Y position
    protected int getOverlayY(final View alignView, final boolean adaptSize) {
        final int dh = alignView.getHeight() - dragOverlay.getHeight();
        return alignView.getTop() + layer.getViewTop((View) alignView.getParent()) + (adaptSize ? dh/2 : 0);
    }

    /**
     * Function to allow for custom bitmap generation in the sub-class.
     */
    protected void makeMergeView(final View targetView) {
        drawViewToImageView(targetView, mergeView);
    }

    protected final void drawViewToImageView(final View view, final ImageView imageView) {
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out view clears the
        // image instead of taking a snapshot.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            imageView.setImageBitmap(bitmap);
            // The layout position is reset to the origin, so only the translation set by callers
            // places the image.
            imageView.setTop(0);
            imageView.setLeft(0);
            if (isUninstallFlow()) {
                makeRoundedCorner(imageView);
                // The pivot is placed at the centre, so scaling grows and shrinks the snapshot
                // around its middle; a view 120 wide gets pivot x 60.
                imageView.setPivotX(view.getMeasuredWidth() / 2.0f);
                imageView.setPivotY(view.getMeasuredHeight() / 2.0f);
            } else {
                imageView.setPivotX(view.getWidth() / 2.0f);
                imageView.setPivotY(view.getHeight() / 2.0f);
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) FireLog.w(TAG, "view is empty!");
            imageView.setImageBitmap(null); //clear the image
        }
    }

    /**
     * Clears the merge snapshot at once and blocks later merge start and cancel animations until
     * enable is called.
     */
    public void disable() {
        mergeView.setImageBitmap(null);
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }

    /**
     * Removes the merge view from the layer; the mergeView field still refers to it afterwards.
     */
    public void onDestroy() {
        layer.removeHelperView(MERGE_VIEW_ID);
    }

    /**
     * Stops the merge view's running animation where it is.
     */
    public void finishMergeCancel() {
        mergeView.animate().cancel();
    }

    /**
     * Restores the drag state at once, without animation; targetView must not be null because it
     * is not checked.
     */
    public void cancelMerge(final View targetView) {
        mergeView.setImageBitmap(null);
        dragOverlay.setScaleX(dragScale);
        dragOverlay.setScaleY(dragScale);
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * True when the layer scales on drag; in that case snapshots get rounded corners and hidden
     * views are restored through alpha.
     */
    boolean isUninstallFlow() {
        return layer.doScaleOnDrag();
    }

    private void makeRoundedCorner(final View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(final View view, final Outline outline) {
                // The radius is read from resources each time an outline is requested, so it
                // follows the current configuration.
                final float radius = view.getContext().getResources().getDimensionPixelSize(
                        R.dimen.f_cover_state_container_corner_radius_small);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Clipping to the outline is what makes the rounded rectangle visible on the drawn bitmap.
        view.setClipToOutline(true);
    }
}
