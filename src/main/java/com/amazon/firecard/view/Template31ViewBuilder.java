/*
 * Builds a single-cover view for a Template31 whose size can be overridden through the Resizable
 * setSize call. setSize only stores the size type and dimensions; they take effect in setUpItem,
 * which onBindView calls directly for its one item after preparing the shared ViewHelper. With no
 * dimension override the cover returns to the width it was inflated with, and onViewRecycled
 * resets the helper.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template31;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template31ViewBuilder extends ViewBuilder implements Resizable {
    private static final String TAG = FireLog.getTag(Template31ViewBuilder.class);
    private final CoverHolderFrame coverHolder;
    private final ViewHelper helper = new ViewHelper(TAG);
    /**
     * Width from the inflated layout params, kept so a view that once had a dimension override can
     * return to its layout width.
     */
    private final int originalWidth;

    /**
     * Both stay null until setSize is called and persist across binds, so an override applies to
     * every later bind until setSize replaces it.
     */
    private ItemSizes.SizeType sizeOverride;
    private ImageDimensions dimensionOverride;

    public Template31ViewBuilder(final ViewGroup container) {
        coverHolder = (CoverHolderFrame) LayoutInflater.from(container.getContext()).inflate(
                R.layout.template_31_layout, container, false);
        originalWidth = coverHolder.getLayoutParams().width;
    }

    @Override
    public View getView() {
        return coverHolder;
    }

    @Override
    public void setSize(final ItemSizes.SizeType sizeOverride, final ImageDimensions dimensionOverride) {
        // Nothing is redrawn here; setSize must come before onBindView for the values to take
        // effect on that bind.
        this.sizeOverride = sizeOverride;
        this.dimensionOverride = dimensionOverride;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider badgeCountProvider,
                           final String deviceLanguage,
                           final boolean useParallelIO,
                           final String parallelIOOwner,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        final Template31 template31 = (Template31) template;

        // A null header and a count of 0 are given for accessibility, as this template binds one
        // item and has no title.
        helper.withTemplate(template31)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(null, 0, isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        // itemIndex is always 0 here, and setUpItem does not use it because there is only one
        // cover.
        setUpItem(0, template31.getItem(), downloadDataProvider, badgeCountProvider, deviceLanguage, parallelIOOwner, snapshot);
        helper.setUpTemplateAction(coverHolder);
    }

    @Override
    protected void setUpItem(final int itemIndex,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String deviceLanguage,
                             final String parallelIOOwner,
                             final ReportableSnapshot snapshot) {
        // The width is written on every bind, in both branches, so a recycled view never keeps a
        // width set by an earlier override.
        if (dimensionOverride != null) {
            coverHolder.getLayoutParams().width = dimensionOverride.getWidth(coverHolder.getContext());
        } else {
            coverHolder.getLayoutParams().width = originalWidth;
        }

        // The same dimensionOverride is passed for both dimension arguments; a size type of null
        // or NONE falls back to LARGE.
        helper.setUpThumbnailImage(coverHolder, imageItem, resolveSizeType(sizeOverride, ItemSizes.SizeType.LARGE),
                                   dimensionOverride, dimensionOverride, downloadDataProvider, badgeCountProvider,
                                   deviceLanguage, parallelIOOwner);
    }

    // Return sizeType if it's non-null and not `none`
    private static ItemSizes.SizeType resolveSizeType(final ItemSizes.SizeType sizeType, final ItemSizes.SizeType defaultSizeType) {
        // For example SMALL stays SMALL, while NONE or an override that was never set yields
        // LARGE.
        return (sizeType == null || sizeType == ItemSizes.SizeType.NONE) ? defaultSizeType : sizeType;
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
