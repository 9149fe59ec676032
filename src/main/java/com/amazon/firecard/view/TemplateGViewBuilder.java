/*
 * Builds the view for a TemplateG with a divider, a text block and a footer, and puts the template
 * action on the root. The layout comes from the current theme's templateGLayout attribute, so a
 * theme can supply its own layout. Such a layout needs the top_divider, g_text and g_footer ids
 * for those views to be found. Binding prepares the shared ViewHelper and then sets each view;
 * setUpItem is empty because there are no image items, and onViewRecycled resets the helper.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TemplateG;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * {@link ViewBuilder} for {@link TemplateG} instances.
 */
final class TemplateGViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(TemplateGViewBuilder.class);
    private final ViewHelper helper = new ViewHelper(TAG);

    //header
    private final View root;
    private final View divider;

    //text
    private final TextView text;

    //footer
    private final TextView footer;


    /**
     * Instantiates a template view from the layout given by the theme's templateGLayout attribute,
     * falling back to R.layout.template_g_magazine.
     */
    public TemplateGViewBuilder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutRes = R.layout.template_g_magazine;
        layoutRes = ThemeUtils.getLayout(context, R.attr.templateGLayout, layoutRes);
        // With attachToRoot false, the parent only supplies layout parameters and the root is not
        // added to it here.
        root = inflater.inflate(layoutRes, parent, false);

        divider = root.findViewById(R.id.top_divider);
        text = root.findViewById(R.id.g_text);
        // findViewById returns null when the chosen layout lacks one of these ids.
        footer = root.findViewById(R.id.g_footer);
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
        TemplateG gTemplate = (TemplateG) template;

        // The helper is prepared before any setUp call uses it. Accessibility info gets an empty
        // header and an item count of 0, matching the absence of image slots.
        helper.withTemplate(gTemplate)
            .withImageLoader(imageLoader)
            .withTextColorProvider(primaryTextColorProvider)
            .withSubTextColorProvider(secondaryTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo("", 0, areAllImpressionsPublished)
            .withSnapshot(metricsSnapshot)
            .prepare();

        helper.setUpTopDivider(divider);
        helper.setText(text, gTemplate.getText());
        helper.setUpFooter(footer, gTemplate.getFooter());

        helper.setUpTemplateAction(root);
    }

    /**
     * The layout has no image slots, so there is nothing to bind per item.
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
