/*
 * Builds and binds a four-item card for Template 2 where each item has a cover, a primary line and
 * a secondary line, plus header and footer. The constructor inflates the layout, fills parallel
 * view arrays by index, counts the covers found, and loads a per-index size map from resource
 * arrays. onBindView prepares the shared ViewHelper, sets up divider and title, lets
 * amortizeBinding drive items into setUpItem, then sets up footer and template action. setUpItem
 * binds each item as a descriptive image using the size loaded for its index.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template2;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/** Class responsible for showing template data contained with in the object of Template 2*/
final class Template2ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template2ViewBuilder.class);
    /**
     * Maps item index to an image size type, built from resource arrays; indices absent from the
     * map fall back to NONE in setUpItem.
     */
    private final SparseArray<ItemSizes.SizeType> imageSizes;

    /**
     * These three id arrays are parallel: entry k of each belongs to the same item, so they must
     * keep equal lengths and order.
     */
    final private int[] imageResourceIds = new int[]{R.id.image_b_3_1, R.id.image_b_3_2,
            R.id.image_b_3_3, R.id.image_b_3_4};

    final private int[] primaryResourceIds = new int[]{R.id.primary_b_3_1, R.id.primary_b_3_2,
            R.id.primary_b_3_3, R.id.primary_b_3_4};

    final private int[] secondaryResourceIds = new int[]{R.id.secondary_b_3_1,
            R.id.secondary_b_3_2, R.id.secondary_b_3_3, R.id.secondary_b_3_4};

    /**
     * Sized from the id arrays and filled positionally, so a missing view leaves a null slot at
     * that index.
     */
    final private CoverHolderFrame[] images = new CoverHolderFrame[imageResourceIds.length];
    final private TextView[] primaries = new TextView[primaryResourceIds.length];
    final private TextView[] secondaries = new TextView[secondaryResourceIds.length];

    private final TextView header;
    private final TextView footer;
    private final View divider;

    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Counts non-null cover frames and caps the accessibility item count, so 6 items with 4 frames
     * report 4.
     */
    private int itemViewCount;
    private final View root;

    public Template2ViewBuilder(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_2, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        // All three arrays are indexed by the image id count, so the primary and secondary id
        // arrays must be at least as long.
        for (int i = 0; i < imageResourceIds.length; i++) {
            images[i] = root.findViewById(imageResourceIds[i]);
            primaries[i] = root.findViewById(primaryResourceIds[i]);
            secondaries[i] = root.findViewById(secondaryResourceIds[i]);
            itemViewCount = images[i] != null ? itemViewCount + 1 : itemViewCount;
        }

        // The small and large size arrays are passed with 0 between them; the resulting map is
        // fixed for this builder's lifetime.
        imageSizes = ViewHelper.loadImageSizes(
            parent.getContext(),
            R.array.template_2_small_images,
            0,
             R.array.template_2_large_images);
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                              TextColorProvider textColorProvider, TextColorProvider subTextColorProvider,
                              ActionExecutor executor, DownloadDataProvider downloadDataProvider,
                              ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
                              boolean isSelected, String cardType, boolean isAccessibilityEnabled, ReportableSnapshot snapshot) {

        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // The cast throws ClassCastException if a template of another type reaches this builder.
        Template2 template2 = (Template2) template;
        helper.withTemplate(template2)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(executor)
                .withAccessibilityInfo(template2.getHeader(), Math.min(itemViewCount, template2.getItemCount()), isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template2.getHeader());

        // Cover frames are passed positionally, so the index setUpItem receives also selects the
        // matching text views and image size.
        amortizeBinding(root, images, template2.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, contentId, isSelected, cardType, snapshot);

        // The footer is set up after the items are handed to amortizeBinding, whereas Template 28
        // sets it up before.
        helper.setUpFooter(footer, template2.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int i, ImageItem item,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
            String resourceType, ReportableSnapshot snapshot) {

        // The cast requires every item to be a DescriptiveImageItem, and the size for index i is
        // NONE when the loaded map has no entry for it; null is passed for the helper's fourth
        // view slot.
        helper.setUpDescriptiveImageItem(images[i], primaries[i], secondaries[i], null,
            (DescriptiveImageItem) item, imageSizes.get(i, ItemSizes.SizeType.NONE),
            downloadDataProvider, activityBadgeCountProvider, contentId, resourceType);
    }

    @Override
    protected void onViewRecycled() {
        // Resetting the shared helper keeps settings from this bind out of the next one.
        helper.reset();
    }

    @Override
    public View getView() {
        return root;
    }
}
