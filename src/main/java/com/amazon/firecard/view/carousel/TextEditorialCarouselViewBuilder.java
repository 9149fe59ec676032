/*
 * Binds a carousel whose root holds an editorial area with a text view and a link button,
 * alongside the items that BaseEditorialCarouselViewBuilder sets up. The constructor looks up
 * these views once in the inflated root. onBindView first lets the superclass bind the carousel,
 * then configures its own ViewHelper for the template and fills the text and the link from a
 * TextEditorialDisplay. getEditorialView is the override through which the base class obtains the
 * editorial area.
 */
package com.amazon.firecard.view.carousel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Carousel view builder that creates a carousel with an editorial area showing a text and an
 * optional link.
 */
public class TextEditorialCarouselViewBuilder extends BaseEditorialCarouselViewBuilder {
    private static final String TAG = FireLog.getTag(TextEditorialCarouselViewBuilder.class);
    /**
     * Helper tagged with this class's TAG and reconfigured for each template in onBindView.
     */
    private final ViewHelper helper;

    private View editorialArea;
    private final TextView editorialTextView;
    private final Button editorialLinkButton;

    /**
     * Creates a text editorial carousel view builder.
     */
    public TextEditorialCarouselViewBuilder(final ViewGroup parent,
            final int containerLayoutRes, final int containerStyleRes,
            final CarouselProperties carouselProperties) {
        super(parent, containerLayoutRes, containerStyleRes, carouselProperties);
        helper = new ViewHelper(TAG);
        // root is set up by the superclass constructor, so these lookups must come after the super
        // call.
        editorialArea = root.findViewById(R.id.editorial_area);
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
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo(accessibilityEnabled)
            .withSnapshot(reportableSnapshot)
            .prepare();

        // Set the text and click action (if provided) for the editorial item.
        String editorialText;
        // For templates that are not a TextEditorialDisplay, the problem is only reported below
        // and the editorial views keep whatever an earlier bind put in them.
        TextItem editorialLink;
        if (template instanceof TextEditorialDisplay) {
            TextEditorialDisplay editorialDisplay = ((TextEditorialDisplay) template);
            editorialText = editorialDisplay.getEditorialText();
            helper.setText(editorialTextView, editorialText);

            editorialLink = editorialDisplay.getLink();
            // The link is shown only when it has non-empty text; a null link, or one whose text is
            // null or empty, clears the button's text instead.
            if (editorialLink != null && !TextUtils.isEmpty(editorialLink.getText())) {
                // The button runs the link's primary action in the context of this template.
                helper.setUpClickAction(editorialLinkButton, template,
                        editorialLink.getPrimaryAction());
                helper.setText(editorialLinkButton, editorialLink.getText());
            } else {
                helper.setText(editorialLinkButton, null);
            }
        } else {
            RuntimeUtils.warnOrDie(TAG, "Template was not a TextEditorialDisplay."
                    + " TemplateId: " + template.getTemplateId());
        }
    }
}
