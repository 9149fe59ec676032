/*
 * Binds a Template 133 made of one image item to a single cover frame inflated from the
 * fr_template layout. The constructor inflates the root without attaching it and keeps the frame
 * that binding fills. onBindView configures and prepares the shared ViewHelper, binds the item
 * through setUpItem as a large thumbnail, and then attaches the item's primary action to the
 * frame. onViewRecycled resets the helper so the builder can bind another template.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template133;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * A view builder for a Template 133.
 */
public final class Template133ViewBuilder
        extends ViewBuilder {

    /**
     * The helper is built with this tag, and the null-template warning also uses it.
     */
    private static final String TAG = FireLog.getTag(Template133ViewBuilder.class);

    private final int imageResourceId = R.id.fr_image;

    private final Context context;
    private final View root;
    private final CoverHolderFrame image;

    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Initializes a view builder for a Template133View.
     *
     * @param parent The parent of the new view.
     */
    public Template133ViewBuilder(ViewGroup parent) {
        context = parent.getContext();
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr_template, parent, false);
        // The view with id fr_image must be a CoverHolderFrame, or this cast throws
        // ClassCastException.
        image = (CoverHolderFrame) root.findViewById(imageResourceId);
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Returns the frame that binding fills with the image and the primary action.
     */
    public CoverHolderFrame getCoverHolderFrame() {
        return image;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                           TextColorProvider primaryTCP, TextColorProvider secondaryTCP, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String screenSubtitle, boolean shouldScale, String screenTitle, boolean skipAccessibilityParse, ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie, and nothing is bound if that call
        // returns.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any template that is not a Template133 throws ClassCastException here.
        Template133 template133 = (Template133) template;

        // Nothing is passed as the accessibility header, and the item count is zero. The helper is
        // prepared before the setUp calls below use it.
        helper.withTemplate(template133).withImageLoader(imageLoader).withTextColorProvider(primaryTCP).withSubTextColorProvider(secondaryTCP)
                .withActionExecutor(actionExecutor).withAccessibilityInfo(null, 0, skipAccessibilityParse).withSnapshot(reportableSnapshot).prepare();

        // Index 0 is passed because the template has one item; this override ignores the index.
        setUpItem(0, template133.getItem(), downloadDataProvider, activityBadgeCountProvider, screenSubtitle, screenTitle, reportableSnapshot);
        helper.setUpTemplateAction(image, template133.getItem().getPrimaryAction());
    }

    @Override
    protected void setUpItem(int itemIndex, ImageItem imageItem,
                             DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String screenSubtitle, String screenTitle, ReportableSnapshot reportableSnapshot) {
        helper.setUpThumbnailImage(image, imageItem, ItemSizes.SizeType.LARGE, downloadDataProvider, activityBadgeCountProvider, screenSubtitle, screenTitle);
    }

    @Override
    protected void onViewRecycled() {
        // Clears the helper's per-bind state so that a recycled view starts from scratch.
        helper.reset();
    }
}
