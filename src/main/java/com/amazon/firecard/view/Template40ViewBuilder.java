/*
 * Builds and binds the Template40 card: a header and sub-header, a footer, and up to four LARGE
 * image cells. Cells bound while text views remain are shown as detail cards with title, byline
 * and description; the rest are plain thumbnails. The constructor packs the text views and image
 * slots it finds to the front of their arrays. onBindView configures the ViewHelper, sets header
 * and footer, resets textIndex, then runs amortizeBinding, with setUpItem binding each cell and
 * taking three text views per detail card. onPostAmortization then makes the B1 sub-template
 * follow the visibility of its first image.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template40;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template40ViewBuilder extends ViewBuilder {
    // Constants for view initialization.
    private static final String TAG = FireLog.getTag(Template40ViewBuilder.class);
    private final TextView header;
    private final TextView subHeader;
    private final TextView footer;
    private final CoverHolderFrame[] coverHolders;
    /**
     * Packed like coverHolders: found views fill the front in textResourceIds order, and unused
     * tail entries stay null. setUpItem reads them in groups of three, so with all six present the
     * first two setUpItem calls get one group each.
     */
    private final TextView[] textViews;

    private final View root;
    private final View divider;
    private final View firstB1Item;
    private final View subTemplateB1;
    private final int[] imageResourceIds = new int[]{
            R.id.image_d_3_a_1, R.id.image_d_3_a_2,
            R.id.image_b_1_1, R.id.image_b_1_2
    };
    private final int[] textResourceIds = new int[]{
            R.id.text_d_3_a_title, R.id.text_d_3_a_byline,
            R.id.text_d_3_a_description, R.id.text_b_1_title,
            R.id.text_b_1_byline, R.id.text_b_1_description
    };
    private final ViewHelper helper = new ViewHelper(TAG);

    private int itemViewCount;
    /**
     * Position of the next unused text view. It is reset to 0 on each bind and advanced by three
     * for each detail card.
     */
    private int textIndex;

    public Template40ViewBuilder(ViewGroup container) {
        coverHolders = new CoverHolderFrame[imageResourceIds.length];

        textViews = new TextView[textResourceIds.length];

        // The layout is inflated with the container supplying layout parameters but is not
        // attached (attachToRoot false); the caller adds the view from getView.
        this.root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.template_40, container, false);
        this.divider = root.findViewById(R.id.top_divider);
        this.header = (TextView) root.findViewById(R.id.a11_header);
        this.subHeader = (TextView) root.findViewById(R.id.a11_sub_header);
        this.footer = (TextView) root.findViewById(R.id.footer);

        // This counter only packs the array, so a missing ID shifts the later views down. For
        // example, if text_d_3_a_byline is absent, the first group becomes title, description and
        // the B1 title.
        int textViewCount = 0;
        for (int i = 0; i < textResourceIds.length; i++) {
            TextView textView = (TextView) root.findViewById(textResourceIds[i]);
            if (textView != null) {
                textViews[textViewCount++] = textView;
            }
        }

        // Image slots are packed the same way, so a cell number counts found slots, not positions
        // in imageResourceIds. itemViewCount ends equal to index.
        int index = 0;
        for (int i = 0; i < imageResourceIds.length; i++) {
            CoverHolderFrame holderFrame = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            if (holderFrame != null) {
                coverHolders[index++] = holderFrame;
                itemViewCount++;
            }
        }

        // image_b_1_1 is also one of the cover holders. It is looked up again here so that its
        // visibility can be copied once binding is done.
        firstB1Item = root.findViewById(R.id.image_b_1_1);
        subTemplateB1 = root.findViewById(R.id.sub_template_b_1);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader thumbnailLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String requestUUID, boolean amortize, String metricsMarketplace,
                           boolean accessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template of any other subtype throws ClassCastException at this cast.
        Template40 template40 = (Template40) template;

        helper
                .withTemplate(template40)
                .withImageLoader(thumbnailLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template40.getHeader(),
                        Math.min(itemViewCount, template40.getItemCount()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        // Header lines are read starting at line index 0, going to header and then to subHeader.
        helper.setUpHeader(template40.getHeaderLines(), 0, header, subHeader);
        helper.setUpFooter(footer, template40.getFooter());
        // This reset must come before amortizeBinding because setUpItem advances textIndex.
        // Without it, a second bind would start at 6 and every item would fall through to a plain
        // thumbnail.
        textIndex = 0;
        // The amortize flag is forwarded to the base binding, and the template action is set only
        // after this call.
        amortizeBinding(root, coverHolders, template40.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, requestUUID, amortize, metricsMarketplace, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void onPostAmortization() {
        // The B1 sub-template takes whatever visibility the first B1 image ended binding with, so
        // hiding that image hides the whole sub-template. subTemplateB1 has no null check of its
        // own, so the layout must contain it whenever image_b_1_1 exists.
        if (firstB1Item != null) {
            subTemplateB1.setVisibility(firstB1Item.getVisibility());
        }
    }

    @Override
    protected void setUpItem(int cellNumber, ImageItem image, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String requestUUID,
                             String metricsMarketplace, ReportableSnapshot snapshot) {
        // Set up larger items as detail cards.
        if (textIndex < textViews.length && textViews[textIndex] != null) {
            // The three text views are taken in title, byline, description order, and the item
            // must be a DescriptiveImageItem or the cast throws. With all six views found, the
            // first call uses views 0–2 (textIndex becomes 3), the second uses 3–5 (textIndex 6),
            // and the third fails 6 < 6 and takes the thumbnail branch. Only the first view of a
            // group is checked, so with five views found the second group's description is null.
            helper.setUpDescriptiveImageItem(coverHolders[cellNumber], textViews[textIndex++], textViews[textIndex++],
                    textViews[textIndex++], (DescriptiveImageItem) image, ItemSizes.SizeType.LARGE, downloadDataProvider,
                    activityBadgeCountProvider, requestUUID, metricsMarketplace);
        } else {
            // Once the text views run out, cells still render at LARGE size, the same size as the
            // detail cards.
            helper.setUpThumbnailImage(coverHolders[cellNumber], image, ItemSizes.SizeType.LARGE, downloadDataProvider,
                    activityBadgeCountProvider, requestUUID, metricsMarketplace);
        }
    }

    @Override
    protected void onViewRecycled() {
        // onBindView reconfigures the helper on each bind; this clears it when the view is
        // recycled.
        helper.reset();
    }
}
