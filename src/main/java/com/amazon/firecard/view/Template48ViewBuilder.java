/*
 * Builds and binds template 48: a title line over a row of up to seven thumbnails, with a top
 * divider and a footer. The constructor inflates the layout, caches each thumbnail holder at its
 * id's index and counts the holders that exist. onBindView checks the template, prepares the
 * shared ViewHelper and sets the divider and title. It then passes the holders and the template's
 * image iterator to amortizeBinding, which leads to setUpItem for each position. The footer and
 * the whole-card action are set last.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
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
 * Template48ViewBuilder is the ViewBuilder for Template 48, a header with a row of thumbnails.
 */
final class Template48ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template48ViewBuilder.class);

    private static final int[] imageResourceIds = {
            R.id.item_0,
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5,
            R.id.item_6,
    };
    /**
     * Indexed like imageResourceIds; an id missing from the layout leaves a null at that index
     * instead of shifting later holders down.
     */
    private final CoverHolderFrame[] coverHolders =
            new CoverHolderFrame[imageResourceIds.length];

    private final ViewHelper helper;
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Count of non-null holders, starting from the default 0; it caps the accessibility item
     * count.
     */
    private int itemViewCount;

    public Template48ViewBuilder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        helper = new ViewHelper(TAG);
        root = inflater.inflate(R.layout.template_48, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        // Every id is tried, and each holder found adds one to itemViewCount, so a layout defining
        // only item_0 to item_4 yields 5.
        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String moduleName,
                           final boolean expectInfoIcon,
                           final String interactiveId,
                           final boolean isFirstModule,
                           final ReportableSnapshot snapshot) {
        // A null template only goes through warnOrDie and returns without changing the views.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Only templates that implement HeaderDisplay are bound; any other template goes through
        // warnOrDie and leaves the view untouched.
        if (!(template instanceof HeaderDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Cannot build unsupported template: "
                    + template.getClass().getSimpleName());
            return;
        }

        // Only the first header line becomes the title, so the header must have at least one line
        // or get(0) throws.
        final String headerTitle =
                ((HeaderDisplay) template).getHeaderLines().lines().get(0);

        // Every with-call precedes prepare(). The accessibility count is the smaller of holders
        // found and items, so 7 holders and 3 items give 3.
        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template.getHeader(),
                        Math.min(itemViewCount, template.getItemCount()),
                        isFirstModule
                )
                .withSnapshot(snapshot)
                .prepare();

        // Set up divider
        helper.setUpTopDivider(divider);

        // Set up headline
        helper.setUpTitle(header, headerTitle);

        // Amortize binding of template to image views
        amortizeBinding(
                root,
                coverHolders,
                template.getImages().iterator(),
                downloadDataProvider,
                activityBadgeCountProvider,
                moduleName,
                expectInfoIcon,
                interactiveId,
                snapshot
        );

        // Set up footer
        helper.setUpFooter(footer, template.getFooter());

        // Set action
        helper.setUpTemplateAction(root);
    }

    // Called by Amortizer passing shared bind jobs, do not call outside
    @Override
    protected void setUpItem(
            final int position,
            final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String moduleName,
            final String interactiveId,
            final ReportableSnapshot snapshot
    ) {
        // Every position, first or last, asks for the LARGE size, unlike template 4, where only
        // position 0 is large.
        helper.setUpThumbnailImage(
                coverHolders[position],
                item,
                ItemSizes.SizeType.LARGE,
                downloadDataProvider,
                activityBadgeCountProvider,
                moduleName,
                interactiveId
        );
    }

    // Called by Amortizer for clean-up of views before recycling, do not call outside
    @Override
    protected void onViewRecycled() {
        // Resets the helper prepared in onBindView, so a recycled view starts its next bind with a
        // fresh prepare.
        helper.reset();
    }
}
