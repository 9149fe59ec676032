/*
 * Inflates text_only_template and binds a TextOnlyTemplate into its single primary_text view. The
 * helper is prepared with only the template, the primary text color, empty accessibility info and
 * the metrics snapshot. No image loader, secondary color or action executor is given, and no
 * divider, footer or template action is set up. onViewRecycled resets the helper before reuse.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextOnlyTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * {@link ViewBuilder} for {@link TextOnlyTemplate} instances.
 */
public class TextOnlyTemplateViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(TextOnlyTemplateViewBuilder.class);
    private final ViewHelper helper = new ViewHelper(TAG);

    private final View root;
    private final TextView text;

    /**
     * Instantiates a template view from R.layout.text_only_template
     */
    public TextOnlyTemplateViewBuilder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot false, the parent only supplies layout parameters and the root is not
        // added to it here.
        root = inflater.inflate(R.layout.text_only_template, parent, false);
        text = root.findViewById(R.id.primary_text);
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
        // With a null template nothing is bound; if warnOrDie returns, the text view keeps its
        // previous content.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        TextOnlyTemplate textOnlyTemplate = (TextOnlyTemplate) template;

        // The remaining parameters of onBindView go unused by this builder. The item count of 0
        // matches the absence of image slots.
        helper.withTemplate(textOnlyTemplate)
            .withTextColorProvider(primaryTextColorProvider)
            .withAccessibilityInfo("", 0, areAllImpressionsPublished)
            .withSnapshot(metricsSnapshot)
            .prepare();

        helper.setText(text, textOnlyTemplate.getText());
    }

    /**
     * Empty because this layout has no image slots to bind.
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
