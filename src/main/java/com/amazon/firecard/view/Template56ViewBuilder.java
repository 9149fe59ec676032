/*
 * Inflates a two-line text card once in the constructor and keeps the root and its child views in
 * final fields that every later bind reuses. onBindView casts the template to TextTemplate, feeds
 * the providers and TalkBack flag into the shared ViewHelper, calls prepare, then fills the
 * divider, the two text lines and the root's template action. onViewRecycled hands the helper back
 * to reset, and setAccPositionInfo rebuilds the root's content description from the stored card
 * hint and the stream position.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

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

/**
 * View Builder for Template 56, a card with two lines of text.
 */
public class Template56ViewBuilder extends ViewBuilder {
    private final static String TAG = FireLog.getTag(Template56ViewBuilder.class);
    private final View root;
    private final View divider;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final ViewHelper helper = new ViewHelper(TAG);
    private final String viewDescription;

    public Template56ViewBuilder(@NonNull final ViewGroup parentView) {
        // attachToRoot is false, so the inflated view is returned without being added to
        // parentView; the caller places it, while parentView still supplies the context and layout
        // parameters.
        root = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.template_56, parentView, false);
        divider = root.findViewById(R.id.top_divider);
        primaryText = (TextView) root.findViewById(R.id.primary_text);
        secondaryText = (TextView) root.findViewById(R.id.secondary_text);
        // Read once so getViewDescription and the first format argument in setAccPositionInfo
        // share the same string.
        viewDescription = root.getContext().getString(R.string.acc_hint_card);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(@NonNull final Template baseTemplate,
                           @NonNull final ImageLoader imageLoader,
                           @NonNull final TextColorProvider textColorProvider,
                           @NonNull final TextColorProvider subTextColorProvider,
                           @NonNull final ActionExecutor actionExecutor,
                           @NonNull final DownloadDataProvider downloadDataProvider,
                           @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                           @NonNull String sectionId,
                           boolean isSectionTemplateCarousel,
                           @NonNull String sectionTitle,
                           boolean isTalkBackEnabled,
                           ReportableSnapshot reportableSnapshot) {
        // On a null template the views keep whatever an earlier bind put in them, because nothing
        // is cleared before returning.
        if (baseTemplate == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // A template that is not a TextTemplate throws ClassCastException here, so only text
        // templates may be routed to this builder.
        final TextTemplate template = (TextTemplate) baseTemplate;

        // The card has no title or items, so accessibility gets an empty title and a count of 0;
        // every with call comes before prepare, and all setup calls below come after it.
        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        "",
                        0,
                        isTalkBackEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        // The text item must have at least two lines: index 0 fills the primary view and index 1
        // the secondary view; any further lines are ignored.
        helper.setText(primaryText, template.getText().lines().get(0));
        helper.setText(secondaryText, template.getText().lines().get(1));
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index,
                             @NonNull final ImageItem item,
                             @NonNull final DownloadDataProvider downloadDataProvider,
                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                             @NonNull String sectionId,
                             @NonNull String sectionTitle,
                             @NonNull final ReportableSnapshot snapshot) {
        // Template 56 does not set up items
    }

    @Override
    protected void onViewRecycled() {
        // Recycling only resets the helper; the text views and the root's content description are
        // not cleared here.
        helper.reset();
    }

    @Override
    public View setAccPositionInfo(final int streamPosition, int totalCardsInStream) {
        // Format arguments go in the order hint, stream position, total card count, matching the
        // placeholders of the acc_shoveler_card_index string.
        String contentDescription = String.format(root.getContext()
                .getString(R.string.acc_shoveler_card_index),
                viewDescription, streamPosition, totalCardsInStream);
        root.setContentDescription(contentDescription);
        return root;
    }

    @Override
    public String getViewDescription() {
        return viewDescription;
    }
}
