/*
 * Inflates the template_g_1 layout and binds a TemplateG1 as a card without images: a top divider,
 * one block of primary text and a footer, with the template-level action on the root view.
 * onBindView prepares the shared ViewHelper and then fills each view. There are no image slots, so
 * setUpItem does nothing, and onViewRecycled resets the helper for reuse.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TemplateG1;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * {@link ViewBuilder} for {@link TemplateG1} instances.
 */
final class TemplateG1ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(TemplateG1ViewBuilder.class);
    private final ViewHelper helper = new ViewHelper(TAG);

    //header
    private final View root;
    private final View divider;

    //text
    private final TextView text;

    //footer
    private final TextView footer;


    /**
     * Instantiates a template view from R.layout.template_g_1
     */
    public TemplateG1ViewBuilder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the parent only supplies layout parameters and the root is not
        // added to it here.
        root = inflater.inflate(R.layout.template_g_1, parent, false);

        divider = root.findViewById(R.id.top_divider);
        text = root.findViewById(R.id.g1_primary_text);
        // These ids are specific to template_g_1; findViewById returns null if the layout lacks
        // one.
        footer = root.findViewById(R.id.g1_footer);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider primaryTextColorProvider,
                           TextColorProvider secondaryTextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String cardImpressionId,
                           boolean isTemplateSizeMonitoringEnabled,
                           String contentDescription,
                           boolean areAllImpressionsPublished,
                           ReportableSnapshot metricsSnapshot) {
        // With a null template nothing is bound; if warnOrDie returns, every view keeps its
        // previous content.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        TemplateG1 g1Template = (TemplateG1) template;

        // The helper is prepared before any setUp call uses it. Accessibility info gets an empty
        // header and an item count of 0, matching the absence of image slots.
        helper.withTemplate(g1Template)
            .withImageLoader(imageLoader)
            .withTextColorProvider(primaryTextColorProvider)
            .withSubTextColorProvider(secondaryTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo("", 0, areAllImpressionsPublished)
            .withSnapshot(metricsSnapshot)
            .prepare();

        helper.setUpTopDivider(divider);
        helper.setText(text, g1Template.getText());
        helper.setUpFooter(footer, g1Template.getFooter());

        helper.setUpTemplateAction(root);
    }

    /**
     * No image slots exist in this layout, so there is nothing to bind per item.
     */
    @Override
    protected void setUpItem(int index,
                             ImageItem image,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String cardImpressionId,
                             String contentDescription,
                             ReportableSnapshot metricsSnapshot) {

    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper before the view is bound to another template.
        helper.reset();
    }
}
