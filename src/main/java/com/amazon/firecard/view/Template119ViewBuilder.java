package com.amazon.firecard.view;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template119;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes.SizeType;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

/**
 * A ViewHolder that renders instances of a single type of {@link Template}
 */
public class Template119ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template119ViewBuilder.class);

    private ViewHelper helper;

    private final View root;
    private final ImageView mainImage;
    private final ImageView logoImage;
    private final TextView clickableText;
    private final TextView link;

    /**
     * Instantiates a new ViewHolder with a root view.
     * Note: all fine grain views are cached by default.
     *
     * @param parent The {@link ViewGroup}, in which the
     *               resulting View will be contained, from which we should take the {@link Context}.
     */
    public Template119ViewBuilder(ViewGroup parent) {
        helper = new ViewHelper(TAG);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_119, parent, false);
        mainImage = (ImageView) root.findViewById(R.id.main_image);
        logoImage = (ImageView) root.findViewById(R.id.logo_image);
        clickableText = (TextView) root.findViewById(R.id.clickable_text);
        link = (TextView) root.findViewById(R.id.link);
    }

    /**
     * Exposes the root view of this ViewHolder.
     *
     * @return The root View.
     */
    @Override
    public View getView() {
        return root;
    }

    /**
     * Renders and populates all Views in the ViewHolder with the data from the given {@link Template}.
     *
     * @param template                 The Template with the data to render in this ViewHolder.
     * @param imageLoader              The ImageLoader used to download and decode bitmaps.
     * @param primaryTextColorProvider The TextColorProvider for the primary text in the Template.
     * @param subTextColorProvider     The TextColorProvider for the sub text in the Template.
     * @param actionExecutor           The {@link ActionExecutor} for handling click actions in this View.
     * @param downloadDataProvider     The {@link DownloadDataProvider} for providing download statuses and progress of
     *                                 Fire App's managed downloads.
     * @param badgeCountProvider       The {@link ActivityBadgeCountProvider} for the items' badge counts.
     * @param containerName            The container name enclosing the rendered Template.
     * @param isFirstCard              true if this card is the first in the set.
     * @param impressionId             The impression ID assigned to this Template.
     * @param a11yEnabled              Boolean indicating whether accessibility is enabled or not.
     * @param reportableSnapshot       The snapshot the view reports to.
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider primaryTextColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider badgeCountProvider,
                           String containerName, boolean isFirstCard, String impressionId, boolean a11yEnabled,
                           ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Checking the type first lets a wrong template warn and return instead of failing the
        // cast below.
        if (!(template instanceof Template119)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot build View");
            return;
        }

        final Template119 template119 = (Template119) template;

        // Unlike the grid templates, no sub-text color provider or accessibility info is passed
        // here.
        helper.withTemplate(template119)
                .withActionExecutor(actionExecutor)
                .withImageLoader(imageLoader)
                .withTextColorProvider(primaryTextColorProvider)
                .withSnapshot(reportableSnapshot)
                .prepare();

        // Only the first entry of lines() is shown, so the description needs at least one line.
        // The style spans from the same description are applied to it.
        helper.setText(clickableText, template119.getDescription().lines().get(0),
                template119.getDescription().getStyleSpans());

        helper.setUpClickAction(clickableText, template119.getDescription());

        // The link shows only its first line. It is set directly on the view, so no style spans
        // are applied to it.
        link.setText(template119.getLink().lines().get(0));
        helper.setUpClickAction(link, template119.getLink());

        helper.setUpThumbnailImage(mainImage, template119.getMainImage(), SizeType.UPSELL_MAIN, impressionId);
        helper.setUpThumbnailImage(logoImage, template119.getLogoImage(), SizeType.UPSELL_LOGO, impressionId);

        // The root background's current drawable must be a GradientDrawable, or this cast throws.
        // For a state-based background, only the drawable for the current state gets the color.
        final GradientDrawable drawable = (GradientDrawable) root.getBackground().getCurrent();
        drawable.setColor(template119.getBackgroundColor());

        // Remove all focus for images to prevent views stealing focus from the root view.
        ViewUtils.removeChildViewFocus(mainImage);
        ViewUtils.removeChildViewFocus(logoImage);
    }

    /**
     * Left empty because this builder binds its views directly in onBindView and never calls
     * amortizeBinding.
     */
    @Override
    protected void setUpItem(int index, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String containerName,
                             String impressionId, ReportableSnapshot reportableSnapshot) {

    }
}
