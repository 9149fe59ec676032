/*
 * Builds and binds the card view for template 47: a header, a top divider, a footer and up to six
 * rated rows, each with an icon, two text lines and a rating. The constructor inflates the layout
 * once and caches each row's child views in Template47ViewContainer slots. onBindView stores the
 * template, prepares the shared ViewHelper, binds the header, divider and footer, and hands the
 * slots to amortizeBinding, which leads to setUpItem for each position. setUpItem reads items from
 * the stored template by position, so onBindView must run before it, and onViewRecycled resets the
 * helper between binds.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.RatedDescriptiveHeaderFooterTemplate;
import com.amazon.firecard.template.RatedDescriptiveImageItem;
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
import com.amazon.firecard.view.utils.ViewUtils;

public class Template47ViewBuilder extends ViewBuilder {
    /**
     * Candidate row ids, looked up in this order; a layout may define fewer of them, and any
     * missing id is skipped without leaving a gap.
     */
    private static final int[] item_resource_ids = {
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5,
            R.id.item_6,
    };
    private static final String TAG = FireLog.getTag(Template47ViewBuilder.class);
    /**
     * Sized for all six ids but filled from index 0 with no gaps, so only the first itemViewCount
     * entries are set; if item_2 is absent, index 1 holds the item_3 row.
     */
    private final Template47ViewContainer[] viewContainers = new Template47ViewContainer[item_resource_ids.length];
    private final ViewHelper helper;
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Set by each onBindView and read by setUpItem; it stays null until the first bind.
     */
    private RatedDescriptiveHeaderFooterTemplate template;
    // number of item layouts found in template 47
    private int itemViewCount;

    public Template47ViewBuilder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        helper = new ViewHelper(TAG);
        root = inflater.inflate(R.layout.template_47, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        itemViewCount = 0;
        // Each row found goes into the next free slot. Template47ViewContainer requires every
        // child except the row itself to be non-null, so a row layout lacking any of these ids
        // makes the constructor throw NullPointerException.
        for (int i = 0; i < item_resource_ids.length; i++) {
            final LinearLayout item_layout = root.findViewById(item_resource_ids[i]);
            if (item_layout == null) {
                continue;
            }
            final TextView primaryText = item_layout.findViewById(R.id.primary_text);
            final TextView secondaryText = item_layout.findViewById(R.id.secondary_text);
            final CoverHolderFrame icon = item_layout.findViewById(R.id.icon);
            final RatingBar ratingBar = item_layout.findViewById(R.id.rating_bar);
            final TextView ratingCount = item_layout.findViewById(R.id.rating_count);
            final View ratingView = item_layout.findViewById(R.id.rating_layout);
            viewContainers[itemViewCount++] = new Template47ViewContainer(
                    item_layout,
                    primaryText,
                    secondaryText,
                    icon,
                    ratingBar,
                    ratingCount,
                    ratingView
            );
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
        // A null template only goes through warnOrDie and returns, leaving the views as they were
        // last bound.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // The cast throws ClassCastException for any other template type. Every with-call comes
        // before prepare(), and prepare() comes before the setUp calls. The accessibility count is
        // the smaller of rows found and items, so 6 rows and 4 items give 4. Header lines are
        // bound from index 0. amortizeBinding gets a null iterator because setUpItem looks each
        // item up by position and ignores the item it is passed.
        this.template = (RatedDescriptiveHeaderFooterTemplate) template;
        // Prepare helper
        helper.withTemplate(this.template)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        this.template.getHeader(),
                        Math.min(itemViewCount, this.template.getItemCount()),
                        isFirstModule
                )
                .withSnapshot(snapshot)
                .prepare();
        // Set up divider
        ViewHelper.setUpDivider(
                divider,
                textColorProvider,
                R.integer.top_divider_alpha
        );
        // Set up header
        helper.setUpHeader(
                this.template.getHeaderLines(),
                0,
                header
        );
        // Set up footer
        helper.setUpFooter(footer, this.template.getFooter());
        // Amortize binding of text and images into template container views
        amortizeBinding(
                root,
                viewContainers,
                null,
                downloadDataProvider,
                activityBadgeCountProvider,
                moduleName,
                expectInfoIcon,
                interactiveId,
                snapshot
        );
        // Set action to the whole template
        helper.setUpTemplateAction(root);
    }

    // Called by Amortizer passing shared bind jobs, do not call outside
    @Override
    protected void setUpItem(
            final int position,
            final ImageItem unusedItem,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String moduleName,
            final String interactiveId,
            final ReportableSnapshot snapshot
    ) {
        // Positions past the item list yield null, which hides that row; with 6 rows and 4 items,
        // positions 4 and 5 are hidden. viewContainers[position] must be a filled slot, since
        // entries past itemViewCount are null.
        final RatedDescriptiveImageItem item;
        if (position < template.getItems().size()) {
            item = template.getItems().get(position);
        } else {
            item = null;
        }
        // Visibility is set on every call, so a row shown in an earlier bind is hidden again when
        // the new item list is shorter.
        helper.setViewsVisible(
                item != null,
                viewContainers[position].itemView
        );
        // Only rows that have an item get bound, using the child views cached for this position.
        if (item != null) {
            final View itemView =
                    viewContainers[position].itemView;
            final TextView primaryText =
                    viewContainers[position].primaryText;
            final TextView secondaryText =
                    viewContainers[position].secondaryText;
            final CoverHolderFrame icon =
                    viewContainers[position].icon;
            final RatingBar ratingBar =
                    viewContainers[position].ratingBar;
            final TextView ratingCount =
                    viewContainers[position].ratingCount;
            final View ratingView =
                    viewContainers[position].ratingView;
            // Bind item views
            helper.setUpRatedDescriptiveImageItem(
                    icon,
                    itemView,
                    primaryText,
                    secondaryText,
                    null,
                    ratingCount,
                    ratingView,
                    item,
                    ratingBar,
                    ItemSizes.SizeType.LARGE,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    moduleName,
                    interactiveId,
                    false
            );
            // Set accessibility description
            itemView.setContentDescription(String.format(
                    itemView.getContext().getString(R.string.acc_skill),
                    item.getMainItem().getPrimaryText(),
                    position + 1,
                    Math.min(itemViewCount, template.getItemCount())
            ));
            // The secondary text gets its own description from a separate string. The row
            // description above numbers the row as position + 1 of the clamped count, so position
            // 0 of 4 items reads as 1 of 4.
            secondaryText.setContentDescription(
                    String.format(
                            itemView.getContext().getString(R.string.acc_example_usage),
                            item.getMainItem().getSecondaryText()
                    )
            );
            // Turn off legacy focusable handling for TB
            ViewUtils.removeChildImageFocus(icon);
            // The primary text is taken out of focus and out of accessibility, so it is not
            // announced as a separate element; the row description set above carries its text.
            primaryText.setFocusable(false);
            primaryText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    // Called by Amortizer for clean-up of views before recycling, do not call outside
    @Override
    protected void onViewRecycled() {
        // Resets the helper prepared in onBindView before these views are reused for another
        // template.
        helper.reset();
    }
}
