/*
 * Inflates the template_22 layout once, keeps references to its divider, header, single cover, two
 * text lines and footer, and fills them from a Template22 on every bind. onBindView first loads
 * the shared ViewHelper with this bind's collaborators and calls prepare. It then sets up the
 * divider, header, the one item through setUpItem, the footer and the card-wide action on the
 * root, in that order. onViewRecycled resets the helper so state from one bind does not carry into
 * the next.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template22;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template22ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template22ViewBuilder.class);

    private final View root;
    private final View divider;
    private final TextView header;
    private final CoverHolderFrame mainItem;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView footer;

    /**
     * Holds the template and collaborators given in onBindView until onViewRecycled resets it;
     * every setUp call below reads from it, so prepare must run first.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    public Template22ViewBuilder(ViewGroup container) {
        // attachToRoot is false: the container supplies only the context and layout parameters,
        // and the caller attaches the view it gets from getView.
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_22, container, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        mainItem = root.findViewById(R.id.main_item);
        primaryText = root.findViewById(R.id.primary_text);
        secondaryText = root.findViewById(R.id.secondary_text);
        footer = root.findViewById(R.id.footer);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace,
                           boolean shouldRenderImages,
                           String placeholderId,
                           boolean isScreenReaderEnabled,
                           ReportableSnapshot snapshot) {
        // A null template is reported through warnOrDie, and no view is touched, so whatever an
        // earlier bind set stays in place.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast throws ClassCastException if any other Template subtype reaches this builder.
        final Template22 template22 = (Template22) template;
        helper.withTemplate(template22)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template22.getHeader());
        // Index 0 because this layout has a single item; setUpItem uses neither the index nor the
        // snapshot.
        setUpItem(0, template22.getItem(), downloadDataProvider, activityBadgeCountProvider,
                preferredMarketplace, placeholderId, snapshot);
        helper.setUpFooter(footer, template22.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int index, ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String preferredMarketplace,
                             String placeholderId,
                             ReportableSnapshot snapshot) {
        // The item must be a DescriptiveImageItem or the cast throws; null goes in the tertiary
        // text slot because this layout has only two text views, and the cover is requested at
        // LARGE size.
        helper.setUpDescriptiveImageItem(mainItem, primaryText, secondaryText, null,
                (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, placeholderId);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper so the next onBindView starts from a fresh prepare.
        helper.reset();
    }
}
