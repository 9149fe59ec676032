/*
 * Builds and binds template 4: a header over up to nine thumbnail holders inside an expandable
 * layout, with a top divider and a footer. The constructor picks one of three layouts from the
 * initial detail state and caches the holders the expandable layout reports. onBindView prepares
 * the shared ViewHelper, binds the divider, title and footer, then binds the images to the holders
 * in order through contiguouslyBindItems. setUpItem fills one holder per call and hides holders
 * that get no item. Position 0 gets a large image and every other position a small one.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template4;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;
import com.amazon.firecard.view.drawer.ParentalSupervisingInflater;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Template4ViewBuilder is the ViewBuilder for Template 4.
 */
final class Template4ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template4ViewBuilder.class);

    /**
     * Per-position size overrides: only position 0 is listed, and setUpItem falls back to SMALL
     * for every other position.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES =
            new SparseArray<ItemSizes.SizeType>() {{
                append(0, ItemSizes.SizeType.LARGE);
            }};
    /**
     * Each listed initial state maps to its own layout resource. The constructor unboxes the
     * looked-up value, so a state without an entry throws NullPointerException.
     */
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS =
            new HashMap<DetailLayoutState, Integer>() {{
                put(DetailLayoutState.HIDDEN, R.layout.template_4_closed);
                put(DetailLayoutState.VISIBLE_0, R.layout.template_4_open_0);
                put(DetailLayoutState.VISIBLE_1, R.layout.template_4_open_1);
            }};

    private final int[] imageResourceIds =
            {
                    R.id.b10_image_1,
                    R.id.b10_image_2,
                    R.id.b10_image_3,
                    R.id.b10_image_4,
                    R.id.b10_image_5,
                    R.id.b10_image_6,
                    R.id.b10_image_7,
                    R.id.b10_image_8,
                    R.id.b10_image_9,
            };
    /**
     * Its length comes from the expandable layout's count of CoverHolderFrame item views, but its
     * entries are then looked up by id in imageResourceIds order.
     */
    private CoverHolderFrame[] coverHolders;

    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final ExpandableTemplateLayout expandableLayout;
    /**
     * Count of holders found by id, starting from the default 0; it caps the accessibility item
     * count.
     */
    private int itemViewCount;

    public Template4ViewBuilder(final ViewGroup parent, final DetailLayoutState initialLayoutState) {
        final int layoutId = LAYOUT_IDS.get(initialLayoutState);
        root = ParentalSupervisingInflater.from(parent.getContext()).inflate(
                layoutId,
                parent,
                false
        );
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        expandableLayout = root.findViewById(R.id.expandable_layout);

        // The reported count must not exceed the nine ids, since index i selects
        // imageResourceIds[i]. A missing id leaves a null at its index. Six reported holders, for
        // example, look up only b10_image_1 to b10_image_6.
        coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);
        for (int i = 0; i < coverHolders.length; i++) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
        }
    }

    @Override
    public ExpandableTemplateLayout getExpandableLayout() {
        return expandableLayout;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template template,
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
        // A null template goes through warnOrDie and returns without touching the views.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // The cast throws ClassCastException for any template that is not a Template4.
        final Template4 template4 = (Template4) template;

        // The accessibility count is clamped to the slots found, itemViewCount. With 9 slots and
        // 4 images it is 4.
        helper.withTemplate(template4)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template4.getHeader(),
                        Math.min(itemViewCount, template4.getItemCount()),
                        isFirstModule
                )
                .withSnapshot(snapshot)
                .prepare();

        // Set up divider
        helper.setUpTopDivider(divider);

        // Set up headline
        helper.setUpTitle(header, template4.getHeader());

        // Set up footer
        helper.setUpFooter(footer, template4.getFooter());

        // Bind image items to the cover holders in order
        contiguouslyBindItems(
                this.coverHolders,
                template4.getImages().iterator(),
                downloadDataProvider,
                activityBadgeCountProvider,
                moduleName,
                interactiveId,
                snapshot
        );

        // Set up action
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
        // Runs for filled and empty positions alike: position 0 asks for LARGE, and any other
        // position, say 3, has no entry in IMAGE_SIZES and gets SMALL.
        helper.setUpThumbnailImage(
                coverHolders[position],
                item,
                IMAGE_SIZES.get(position, ItemSizes.SizeType.SMALL),
                downloadDataProvider,
                activityBadgeCountProvider,
                moduleName,
                interactiveId
        );
        // Hide cover holders that have no item
        if (item == null) {
            // INVISIBLE rather than GONE keeps the empty holder's space, so the other thumbnails
            // keep their places in the layout.
            coverHolders[position].setVisibility(View.INVISIBLE);
        }
    }

    // Called by Amortizer for clean-up of views before recycling, do not call outside
    @Override
    protected void onViewRecycled() {
        // Resets the helper prepared in onBindView before the view is reused.
        helper.reset();
    }
}
