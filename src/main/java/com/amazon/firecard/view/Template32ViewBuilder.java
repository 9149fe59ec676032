/*
 * Builds the six-image view for a Template32, caching the cover slots, header, footer and divider
 * when the layout is inflated and binding them in onBindView. The size type for each slot comes
 * from a SparseArray built from two resource arrays at construction time, and setUpItem looks up
 * that size by the slot index it is given. Binding prepares the shared ViewHelper, sets up the
 * divider, title and footer, and passes the images to amortizeBinding. It attaches the template
 * action last.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template32;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template32ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template32ViewBuilder.class);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Slots actually present in the layout; used to cap the accessibility item count.
     */
    private int itemViewCount;

    /**
     * Array order defines the slot index that setUpItem receives and uses for its size lookup.
     */
    private final int[] imageResourceIds = {
            R.id.c3_image_1,
            R.id.c3_image_2,
            R.id.c3_image_3,
            R.id.c3_image_4,
            R.id.c3_image_5,
            R.id.c3_image_6
    };

    /**
     * Sized from imageResourceIds, which works only because that field is declared above: field
     * initializers run in textual order, so moving this line above it would throw a
     * NullPointerException during construction.
     */
    private final CoverHolderFrame[] images = new CoverHolderFrame[imageResourceIds.length];
    private final SparseArray<ItemSizes.SizeType> imageSizes;

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template32ViewBuilder(final ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_32, container, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        for (int i = 0; i < imageResourceIds.length; i++) {
            images[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // A missing id leaves a null slot that is not counted.
            itemViewCount = images[i] == null ? itemViewCount : itemViewCount + 1;
        }

        // Read once from the two resource arrays in the constructor; after that, setUpItem only
        // reads the map.
        imageSizes = ViewHelper.loadImageSizes(container.getContext(),
                                               R.array.template_32_small_images, 0, R.array.template_32_large_images);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subtextColorProvider,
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
        final Template32 template32 = (Template32) template;

        // Prepare the helper before the setUp calls. The accessibility count is capped by the
        // slots: 6 slots with 4 items gives 4, and with 9 items gives 6.
        helper.withTemplate(template32)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subtextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template32.getHeader(),
                        Math.min(itemViewCount, template32.getItemCount()),
                        isAccessibilityEnabled
                )
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template32.getHeader());
        helper.setUpFooter(footer, template32.getFooter());
        // Gets the full slot array, nulls included, and an iterator over the template's images.
        amortizeBinding(root, images, template32.getImages().iterator(), downloadDataProvider,
                badgeCountProvider, deviceLanguage, useParallelIO, parallelIOOwner, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int itemIndex,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String deviceLanguage,
                             final String parallelIOOwner,
                             final ReportableSnapshot snapshot) {
        // A slot index with no entry in imageSizes gets NONE, for example an index that neither
        // resource array lists.
        helper.setUpThumbnailImage(images[itemIndex], imageItem, imageSizes.get(itemIndex, ItemSizes.SizeType.NONE),
                                   downloadDataProvider, badgeCountProvider, deviceLanguage, parallelIOOwner);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper on recycle so it can be prepared again on the next bind.
        helper.reset();
    }
}
