/*
 * Renders template 63, a text card showing up to three lines (a title and two summary lines), plus
 * the primary action's display text as subtext. The constructor inflates or adopts the layout and
 * caches four required text views. onBindView prepares the shared ViewHelper, maps the template's
 * text lines onto the views by position, attaches the click action to the root and writes a single
 * accessibility description. onViewRecycled resets the helper, and setUpItem does no work.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.List;
import java.util.Objects;

/**
 * ViewBuilder implementation for Template 63
 */
final class Template63ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template63ViewBuilder.class);
    
    /**
     * Reconfigured at each bind through its builder calls and prepare, and reset in
     * onViewRecycled.
     */
    private final ViewHelper helper = new ViewHelper(TAG);
    
    /**
     * Either the inflated template_63 layout or the supplied container; all four text views are
     * looked up under it.
     */
    private final ViewGroup root;
    
    private final TextView title;
    
    private final TextView summaryLine1;
    
    private final TextView summaryLine2;
    
    private final TextView subtext;

    Template63ViewBuilder(ViewGroup container) {
        this(container, true);
    }
    
    Template63ViewBuilder(ViewGroup container, boolean newView) {
        if (newView) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // attachToRoot is false, so the caller adds the view returned by getView.
            root = (ViewGroup) inflater.inflate(R.layout.template_63, container, false);
        } else {
            root = Objects.requireNonNull(container);
        }
        
        // Each lookup is wrapped in requireNonNull, so a layout missing any of the four ids fails
        // at construction.
        title = Objects.requireNonNull((TextView) root.findViewById(R.id.template_63_title));
        summaryLine1 = Objects.requireNonNull((TextView) root.findViewById(R.id.template_63_summary_line_1));
        summaryLine2 = Objects.requireNonNull((TextView) root.findViewById(R.id.template_63_summary_line_2));
        subtext = Objects.requireNonNull((TextView) root.findViewById(R.id.template_63_subtext));
    }
    
    @Override
    public View getView() {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider,
        TextColorProvider subTextColorProvider, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider badgeCountProvider, String tts, boolean ttsAccessibilityMode,
        String behavior, boolean dupeTemplate, ReportableSnapshot reportableSnapshot) {
        
        // Both the type and the ID must match; otherwise warnOrDie is called and the views are not
        // changed.
        if ((template instanceof TextTemplate) && template.getTemplateId() == 63) {
            TextTemplate textTemplate = (TextTemplate) template;
            
            // No image loader is passed to the helper here.
            helper.withTemplate(textTemplate)
                .withActionExecutor(actionExecutor)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withSnapshot(reportableSnapshot)
                .prepare();
            
            // Lines map by position and extras are ignored. For example, ["T", "S1"] gives title
            // "T", first summary "S1" and a null second summary; a fourth line would not be shown.
            List<String> lines = textTemplate.getText().lines();
            String titleText = (lines.size() > 0) ? lines.get(0) : null;
            String summaryLine1Text = (lines.size() > 1) ? lines.get(1) : null;
            String summaryLine2Text = (lines.size() > 2) ? lines.get(2) : null;
            helper.setText(title, titleText);
            helper.setText(summaryLine1, summaryLine1Text);
            helper.setText(summaryLine2, summaryLine2Text);
            Action primaryAction = textTemplate.getText().getPrimaryAction();
            // The action's display text, or null without an action, fills the subtext view.
            String actionText = (primaryAction != null) ? primaryAction.getDisplayText() : null;
            helper.setText(subtext, actionText);
            // The text item's click action is attached to the whole card root.
            helper.setUpClickAction(root, textTemplate.getText());
            // These calls come after the setText calls, so all four views end VISIBLE on every
            // bind, even for null lines.
            title.setVisibility(View.VISIBLE);
            summaryLine1.setVisibility(View.VISIBLE);
            summaryLine2.setVisibility(View.VISIBLE);
            subtext.setVisibility(View.VISIBLE);
            // One description covers the whole card: acc_hud_action receives all four texts, with
            // each null replaced by an empty string.
            root.setContentDescription(String.format(root.getContext().getString(R.string.acc_hud_action),
                (titleText == null) ? "" : titleText, (summaryLine1Text == null) ? "" : summaryLine1Text,
                (summaryLine2Text == null) ? "" : summaryLine2Text, (actionText == null) ? "" : actionText));
            
        } else {
            // On a mismatched template, warnOrDie handles the error and the card keeps its
            // previous content.
            RuntimeUtils.warnOrDie(TAG, "Expected TextTemplate with ID 63");
        }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onViewRecycled() {
        // Clears the helper state set up by prepare before the view is bound again.
        helper.reset();
    }
    
    /** NO-OP
     * {@inheritDoc}
     */
    @Override
    protected void setUpItem(int index, ImageItem itemToLoad, DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider badgeCountProvider, String behavior, String tts, ReportableSnapshot reportableSnapshot) {
    	//Binding is not performed using setUpItem. See onBindView template 63 specific implementation
    }

}
