package com.amazon.firelauncher.magazine;

import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firelauncher.channels.ContentChannel.BackgroundType;
import com.amazon.firelauncher.magazine.MagazineController.MagazinePageSpec;

import java.util.List;

/**
 * The PageBackgroundController is responsible for updating positions of different background images according to the
 * current ViewPager position. It understands the relationship between different pages to determine the correct
 * alignment to provide a smooth transition between pages with different background images.
 */
public class PageBackgroundController {
    private final ImageView background;
    private final FrameLayout backgroundParent;

    private final SparseArray<PageGrouping> pageGroupings = new SparseArray<>();

    /**
     * Constructs a PageBackgroundController to control the background ImageView for the provided PageSpecs.
     * Consecutive pages with the same background type are grouped together, and the parent of the background is
     * translated horizontally as the pages scroll.
     *
     * @param pageSpecs   List of the page specs used to configure the pages. These specs will be used to determine the
     *                    order of the pages, and which pages use the same background asset.
     * @param background  The ImageView which displays the background. Its width is used to compute the translation.
     * @param backgroundParent The FrameLayout which contains the background and is translated.
     */
    public PageBackgroundController(final List<MagazineController.MagazinePageSpec> pageSpecs,
                                    final ImageView background, final FrameLayout backgroundParent) {
        this.background = background;
        this.backgroundParent = backgroundParent;

        BackgroundType currentBackgroundType = null;
        PageGrouping currentPageGrouping = null;

        // Groups runs of consecutive pages that share a background type. Types A, A, B, A give
        // three groups: pages 0 and 1, page 2, and page 3.
        for (int i = 0; i < pageSpecs.size(); i++) {
            MagazinePageSpec spec = pageSpecs.get(i);

            if (currentBackgroundType == null || currentBackgroundType != spec.getBackgroundType()) {
                currentBackgroundType = spec.getBackgroundType();
                currentPageGrouping = new PageGrouping(currentBackgroundType);
            }

            currentPageGrouping.addPageSpec(spec, i);
            pageGroupings.put(i, currentPageGrouping);
        }
    }

    /**
     * Updates the background position for the provided page position and offset. Intended to be called from a
     * ViewPager onPageScrolled callback.
     *
     * @param position The position of the current page.
     * @param positionOffset The offset fraction of the current page.
     */
    public void updateBackgroundPosition(final int position, final float positionOffset) {
        PageGrouping pageGrouping = pageGroupings.get(position);
        if (pageGrouping == null) {
            // We have navigated off the end or start of the set of pages, don't update the background.
            return;
        }

        float offset = pageGrouping.getXOffset(position, positionOffset);
        // The offset is a fraction of the background width. A width of 1080 with offset -0.25
        // translates by -270 px.
        float xTranslation = background.getWidth() * offset;
        backgroundParent.setTranslationX(xTranslation);
    }

    private class PageGrouping {
        private final BackgroundType backgroundType;
        /**
         * These start out of range, so the first page added sets both bounds.
         */
        private int startPosition = Integer.MAX_VALUE;
        private int endPosition = -1;

        private PageGrouping(final BackgroundType backgroundType) {
            this.backgroundType = backgroundType;
        }

        private void addPageSpec(final MagazinePageSpec pageSpec, final int position) {
            if (pageSpec.getBackgroundType() != backgroundType) {
                throw new IllegalArgumentException("Each page in a PageGrouping should have the same background type");
            }

            if (position < startPosition) {
                startPosition = position;
            }

            if (position > endPosition) {
                endPosition = position;
            }
        }

        private float getXOffset(final int for_position, final float positionOffset) {
            // Every page of a group except its last leaves the background still. Groups of type
            // NONE hold it one full width to the right. A single-page group always takes the
            // scrolling branch.
            if (startPosition <= for_position && for_position < endPosition) {
                // The image will be at rest if it's just being used by other pages in the same group.
                return backgroundType == BackgroundType.NONE ? 1 : 0;
            }

            // If match for last page in the background grouping, scroll one page width, otherwise scroll to the correct background position
            return backgroundType == BackgroundType.NONE ? 1 - positionOffset : 0 - positionOffset;
        }
    }
}
