/*
 * Binds a carousel whose root holds an editorial area with a logo image, a text view and a link
 * button, alongside the items that BaseEditorialCarouselViewBuilder sets up. The constructor finds
 * these views once in the inflated root. onBindView lets the superclass bind the carousel,
 * prepares its own ViewHelper, including the image loader, then loads the logo from an
 * EditorialDisplay. It then fills the text and the link from a TextEditorialDisplay, so the
 * template is expected to implement both.
 */
package com.amazon.firecard.view.carousel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextEditorialDisplay;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Carousel view builder that creates a carousel with an editorial area showing a logo image,
 * a text and an optional link.
 */
public class TextualImageEditorialCarouselViewBuilder extends BaseEditorialCarouselViewBuilder {
    private static final String TAG = FireLog.getTag(TextualImageEditorialCarouselViewBuilder.class);
    /**
     * Helper tagged with this class's TAG and reconfigured for each template in onBindView,
     * including the image loader the logo needs.
     */
    private final ViewHelper helper;

    private View editorialArea;
    private final ImageView editorialLogo;
    private final TextView editorialTextView;
    private final Button editorialLinkButton;

    /**
     * Creates a textual image editorial carousel view builder.
     */
    public TextualImageEditorialCarouselViewBuilder(final ViewGroup parent,
            final int containerLayoutRes, final int containerStyleRes,
            final CarouselProperties carouselProperties) {
        super(parent, containerLayoutRes, containerStyleRes, carouselProperties);
        helper = new ViewHelper(TAG);
        // root is set up by the superclass constructor, so these lookups must come after the super
        // call.
        editorialArea = root.findViewById(R.id.editorial_area);
        editorialLogo = root.findViewById(R.id.editorial_logo);
        editorialTextView = root.findViewById(R.id.editorial_text);
        editorialLinkButton = root.findViewById(R.id.editorial_link);
    }

    @Override
    protected View getEditorialView() {
        return editorialArea;
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
            final TextColorProvider titleColorProvider,
            final TextColorProvider subtitleColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String imageSubstFormat, final boolean sizeSmallerThanImage,
            final String imageSubstPrefix,
            final boolean accessibilityEnabled,
            final ReportableSnapshot reportableSnapshot) {
        // The superclass binds the carousel part before the editorial views are filled here.
        super.onBindView(template, imageLoader, titleColorProvider, subtitleColorProvider,
                actionExecutor, downloadDataProvider, activityBadgeCountProvider, imageSubstFormat,
                sizeSmallerThanImage, imageSubstPrefix, accessibilityEnabled, reportableSnapshot);

        // Prepare the helper.
        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(accessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        // Set the image for the editorial item.
        if (template instanceof EditorialDisplay) {
            // A null editorial item leaves the logo as it was; otherwise the image is requested at
            // LARGE size using imageSubstPrefix.
            ImageItem editorialItem = ((EditorialDisplay) template).getEditorialItem();
            if (editorialItem != null) {
                helper.setUpThumbnailImage(editorialLogo, editorialItem, ItemSizes.SizeType.LARGE, imageSubstPrefix);
            }
        } else {
            // Reported, but binding continues so that the text and the link can still be set.
            RuntimeUtils.warnOrDie(TAG, "Template was not an EditorialDisplay."
                    + " TemplateId: " + template.getTemplateId());
        }

        // Set the text and click action (if provided) for the editorial item.
        String editorialText;
        TextItem editorialLink;
        if (template instanceof TextEditorialDisplay) {
            TextEditorialDisplay editorialDisplay = ((TextEditorialDisplay) template);
            editorialText = editorialDisplay.getEditorialText();
            helper.setText(editorialTextView, editorialText);

            editorialLink = editorialDisplay.getLink();
            // Only the first line of the link's text decides whether a link exists, and that same
            // line becomes the button label.
            if (editorialLink != null && !TextUtils.isEmpty(editorialLink.lines().get(0))) {
                // The logo, the whole editorial area and the button all run the same primary
                // action, so clicking any of them opens the link.
                helper.setUpClickAction(editorialLogo, template, editorialLink.getPrimaryAction());
                helper.setUpClickAction(editorialArea, template, editorialLink.getPrimaryAction());
                helper.setUpClickAction(editorialLinkButton, template, editorialLink.getPrimaryAction());
                helper.setText(editorialLinkButton, editorialLink.lines().get(0));
            } else {
                // Listeners are removed explicitly because onBindView may run again on these same
                // views; otherwise a click could still run an earlier template's link action.
                editorialLogo.setOnClickListener(null);
                editorialArea.setOnClickListener(null);
                editorialLinkButton.setOnClickListener(null);
                // Passing null clears the button's label.
                helper.setText(editorialLinkButton, null);
            }
        } else {
            // Templates that are not a TextEditorialDisplay only get this report; the text view
            // and button are left untouched.
            RuntimeUtils.warnOrDie(TAG, "Template was not a TextEditorialDisplay."
                    + " TemplateId: " + template.getTemplateId());
        }
    }
}
