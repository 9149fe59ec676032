/*
 * Builds and binds a single descriptive-item Template21 card view: a header, a top divider, a
 * cover image with up to three text lines, and a short divider. onBindView configures the shared
 * ViewHelper without accessibility info, binds the top divider and header, and calls its own
 * setUpItem once with index 0 and the template's item. It then attaches the card-wide action.
 * setUpItem binds the cover and texts through the helper and shows the short divider only when the
 * tertiary text ended up visible.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template21;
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
 * {@link ViewBuilder} for template category 21.
 */
final class Template21ViewBuilder extends ViewBuilder {

    /**
     * Log tag.
     */
    private static final String TAG = FireLog.getTag(Template21ViewBuilder.class);

    /**
     * Helper to assist prepares view for binding and perform actual binding.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Root of the view.
     */
    private final View root;

    /**
     * Top divider of the view.
     */
    private final View topDivider;

    /**
     * Header of the view.
     */
    private final TextView header;

    /**
     * Image Wrap
     */
    private final CoverHolderFrame coverHolder;
    /**
     * Primary text view.
     */
    private final TextView primaryText;

    /**
     * Secondary text view.
     */
    private final TextView secondaryText;

    /**
     * Tertiary text view.
     */
    private final TextView tertiaryText;

    /**
     * Short divider, shown only when the tertiary text is visible.
     */
    private final View divider;
    /**
     * Initializes Template21ViewBuilder.
     *
     * @param container Parent view group
     */
    public Template21ViewBuilder(final ViewGroup container) {
        // initialise root
        root = LayoutInflater.from(container.getContext())
            .inflate(R.layout.template_21, container, false);

        // find views
        topDivider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        coverHolder = root.findViewById(R.id.image);
        primaryText = root.findViewById(R.id.primary_text);
        secondaryText = root.findViewById(R.id.secondary_text);
        tertiaryText = root.findViewById(R.id.tertiary_text);
        divider = root.findViewById(R.id.short_divider);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
                              final TextColorProvider textColorProvider,
                              final TextColorProvider subTextColorProvider, final ActionExecutor actionExecutor,
                              final DownloadDataProvider downloadDataProvider,
                              final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
                              final boolean isNotificationSystemEnabled, final String cardIdDerivativeHash,
                              final boolean cardHasExternalTitle,
                              final ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie and leaves the view unbound; a template of
        // another class fails the cast below with ClassCastException.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        final Template21 template21 = (Template21) template;

        helper
            .withTemplate(template21)
            .withImageLoader(imageLoader)
            .withTextColorProvider(textColorProvider)
            .withSubTextColorProvider(subTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withSnapshot(reportableSnapshot)
            .prepare();

        // bind
        helper.setUpTopDivider(topDivider);
        helper.setUpTitle(header, template21.getHeader());
        // The single item is bound directly rather than through amortizeBinding, and setUpItem
        // ignores the index passed here.
        setUpItem(0, template21.getItem(), downloadDataProvider, activityBadgeCountProvider, cardId,
            cardIdDerivativeHash, reportableSnapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index, final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
                             final String cardIdDerivativeHash, final ReportableSnapshot reportableSnapshot) {
        // The item must be a DescriptiveImageItem or the cast throws ClassCastException; the image
        // is requested at the LARGE size.
        helper.setUpDescriptiveImageItem(coverHolder, primaryText, secondaryText, tertiaryText,
            (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE, downloadDataProvider,
            activityBadgeCountProvider, cardId, cardIdDerivativeHash);
        // Visibility is read only after the helper has bound the texts, so the divider follows
        // this item's tertiary text; e.g. an item whose tertiary text stays hidden hides the
        // divider and skips its setup.
        boolean isTertiaryVisible = tertiaryText.getVisibility() == View.VISIBLE;
        helper.setViewsVisible(isTertiaryVisible, divider);
        if (isTertiaryVisible) {
            helper.setUpShortDivider(divider);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper when the view is recycled, before it is bound to another
        // template.
        helper.reset();
    }
}
