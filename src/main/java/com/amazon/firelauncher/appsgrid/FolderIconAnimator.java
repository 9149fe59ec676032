/*
 * Animates dropping a dragged grid item onto an app or a folder so that it looks like it shrinks
 * into the folder icon. animateMerge reads the target view's drag tag and collects up to four
 * items. For a target with fewer than four, the dragged overlay scales into the thumbnail slot at
 * index items.size(). An app target also fades in a folder-background helper view and shrinks the
 * target's own icon into slot 0. Full folders and unrecognized tags fall back to the base
 * DragAnimator merge. The helper view is fetched from the DragLayer in the constructor and removed
 * in onDestroy under the same id.
 */
package com.amazon.firelauncher.appsgrid;

import static android.util.Log.WARN;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.ui.ThumbnailGenerator;
import com.amazon.firelauncher.appsgrid.ui.drag.DragAnimator;
import com.amazon.firelauncher.appsgrid.ui.drag.DragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Animator that knows how to combine a pair of items into a folder.
 */
public class FolderIconAnimator extends DragAnimator {
    private static final String TAG = FireLog.getTag(FolderIconAnimator.class);
    /**
     * The id is built from TAG; onDestroy uses the same id to remove the view.
     */
    private static final String FOLDER_VIEW_ID = TAG + ".folderView";
    private final ImageView folderView;
    private final ThumbnailGenerator thumbnailGenerator;

    public FolderIconAnimator(final DragLayer layer,
                              final ThumbnailGenerator thumbnailGenerator) {
        super(layer);
        folderView = layer.getHelperView(FOLDER_VIEW_ID);
        this.thumbnailGenerator = thumbnailGenerator;
        // A square of iconSize holds the folder background; alpha 0 keeps it invisible until an
        // app target turns into a new folder.
        folderView.setLayoutParams(new FrameLayout.LayoutParams(thumbnailGenerator.iconSize, thumbnailGenerator.iconSize));
        folderView.setImageDrawable(thumbnailGenerator.getBackground(layer.getContext()));
        folderView.setAlpha(0f);
    }

    @Override
    protected void makeMergeView(final View targetView) {
        drawViewToImageView(targetView.findViewById(R.id.grid_item_image), mergeView);
    }

    @Override
    protected void resetView(final View view) {
        super.resetView(view);
    }

    @Override
    public void animateMerge(final View targetView, final Runnable onAnimationEnd) {
        if (targetView == null) {
            if (FireLog.isLoggable(TAG, WARN)) {
                FireLog.w(TAG, "animateMerge was called with a null targetView");
            }
            return;
        }

        // Determine how many items will be in the folder
        final Object tag = targetView.getTag(R.id.appsgrid_drag);
        // At most four items are ever copied, which is why the capacity is 4.
        final List<GridItem> items = new ArrayList<>(4);

        if (tag instanceof Folder) {
            List<GridItem> gridItems = ((Folder) tag).getItems();
            // A folder with 7 items yields 4 here and takes the full-folder fallback below; a
            // folder with 2 yields 2, and the overlay heads for itemStart[2].
            items.addAll(gridItems.subList(0, Math.min(4, gridItems.size())));
        } else if (tag instanceof App) {
            // The target app becomes the only item
            items.add((GridItem) tag);
        } else {
            if (FireLog.isLoggable(TAG, WARN)) {
                FireLog.w(TAG, "Bad view: " + targetView);
            }
            super.animateMerge(targetView, onAnimationEnd);
            return;
        }

        // Four copied items means the folder is full, so only the base merge runs.
        if (items.size() > 3) {
            // Destination folder is full
            super.animateMerge(targetView, onAnimationEnd);
            return;
        }

        // size == 1 when first folder is created
        if (items.size() == 1) {
            // An app target: the background starts transparent and is placed over the target
            // icon's top-left before it fades in.
            folderView.setAlpha(0f);
            folderView.setVisibility(View.VISIBLE);
            folderView.setTranslationX(getOverlayX(targetView, false));
            folderView.setTranslationY(getOverlayY(targetView, false));
            folderView.animate().alpha(1f).setDuration(200);
            // The order of these two calls draws the dragged overlay above the target icon, and
            // both above the folder background.
            mergeView.bringToFront();
            dragOverlay.bringToFront();
            // The target icon shrinks by the thumbnail scale into slot 0, the first folder
            // position.
            mergeView.animate()
                    .scaleX(thumbnailGenerator.scale)
                    .scaleY(thumbnailGenerator.scale)
                    .translationX(getFinalX(targetView, 0))
                    .translationY(getFinalY(targetView, 0))
                    .setListener(null)
                    .setDuration(200);
        } else {
            // position is fixed when just adding to a folder
            mergeView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .setListener(null);
        }

        // top-left scaling
        dragOverlay.setPivotX(0f);
        // A top-left pivot makes the scaled overlay's corner land exactly on the translation taken
        // from itemStart.
        dragOverlay.setPivotY(0f);
        // The slot index is items.size(): an app target (1 item) sends the overlay to slot 1,
        // beside the target in slot 0; a folder of 3 sends it to slot 3.
        dragOverlay.animate()
                .scaleX(thumbnailGenerator.scale)
                .scaleY(thumbnailGenerator.scale)
                .translationX(getFinalX(targetView, items.size()))
                .translationY(getFinalY(targetView, items.size()))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    // Cancel calls onAnimationEnd directly, and an end callback may still follow,
                    // so this flag makes the cleanup and onAnimationEnd run once.
                    private boolean finished;

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (finished) {
                            return;
                        }
                        finished = true;
                        // Clears both bitmaps and hides the folder background so the helper views
                        // hold no images after the merge.
                        dragOverlay.setImageBitmap(null);
                        mergeView.setImageBitmap(null);
                        folderView.setVisibility(View.GONE);
                        if (onAnimationEnd != null) {
                            onAnimationEnd.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        onAnimationEnd(animation);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        layer.removeHelperView(FOLDER_VIEW_ID);
    }

    @Override
    protected void makeOverlay(final View draggedView) {
        drawViewToImageView(draggedView.findViewById(R.id.grid_item_image), dragOverlay);
    }

    /**
     * adaptSize is ignored and false is always passed to the base class; adding the icon's left
     * offset aligns with the icon image, not with the whole cell.
     */
    @Override
    protected int getOverlayX(final View alignView, final boolean adaptSize) {
        final View icon = alignView.findViewById(R.id.grid_item_image);
        return super.getOverlayX(alignView, false) + icon.getLeft();
    }

    @Override
    protected int getOverlayY(final View alignView, final boolean adaptSize) {
        final View icon = alignView.findViewById(R.id.grid_item_image);
        return super.getOverlayY(alignView, false) + icon.getTop();
    }

    /**
     * size is 0 to 3 here, because animateMerge returns earlier for four items, so itemStart needs
     * at least four entries.
     */
    private int getFinalX(final View targetView, final int size) {
        return getOverlayX(targetView, false) + thumbnailGenerator.itemStart[size].x;
    }

    private int getFinalY(final View targetView, final int size) {
        return getOverlayY(targetView, false) + thumbnailGenerator.itemStart[size].y;
    }
}
