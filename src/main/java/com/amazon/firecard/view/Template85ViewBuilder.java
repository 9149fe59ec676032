/*
 * Binds a container card whose template holds at most two child templates with ids 87 or 88, and
 * shows the chosen 88 child in a contents row. The constructor inflates the themed layout and
 * builds a Template88ViewBuilder over the contents_row view. onBindView checks the children, picks
 * the 88 child and delegates the whole bind to that inner builder, showing the row only once that
 * bind has run. setTemplateId forwards to the same inner builder.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ThemeUtils;

import java.util.List;

final class Template85ViewBuilder extends ViewBuilder implements StatefulTemplateViewBuilder {
    private static final String TAG = FireLog.getTag(Template85ViewBuilder.class);

    private final View root;
    /**
     * Its visibility is set on every bind that gets past validation, and it keeps that value until
     * the next such bind.
     */
    View contentsRow;
    /**
     * Created once in the constructor and reused on every bind; setTemplateId relies on it always
     * being a Template88ViewBuilder.
     */
    private final ViewBuilder rectRowViewBuilder;

    public Template85ViewBuilder(final ViewGroup contentLayout) {
        final Context context = contentLayout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout comes from the template85Layout theme attribute, with the magazine layout
        // passed as the default.
        root = inflater.inflate(
                ThemeUtils.getLayout(contentLayout.getContext(), R.attr.template85Layout, R.layout.template_85_magazine),
                contentLayout, false);

        contentsRow = root.findViewById(R.id.contents_row);
        // The inner builder wraps the contents_row view taken from the inflated layout.
        rectRowViewBuilder = new Template88ViewBuilder((ViewGroup) contentsRow, false);
    }


    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String sourceId,
            final boolean sourceVisible,
            final String childViewParentHeader,
            final boolean isRoot,
            final ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template that is not a BaseItemTemplate throws ClassCastException here.
        final BaseItemTemplate baseTemplate = (BaseItemTemplate) template;

        final List<Item> items = baseTemplate.getItems();

        // A null item list is treated as a template that was never aggregated.
        if (items == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        // For example, three children log a warning and abort before any view is touched.
        if (items.size() > 2) {
            RuntimeUtils.warnOrDie(TAG, String.format("This template has %d children, expect at most %d, cannot build view.", items.size(), 2));
            return;
        }

        // An empty list returns before the row is hidden, so the row keeps whatever visibility the
        // previous bind left.
        if (items.isEmpty()) {
            return;
        }
        //  Only the last template 88 child is bound; template 87 children are accepted but not shown.
        Template rectTemplate = null;

        //  Hide the contents_row until we have successfully added an item
        contentsRow.setVisibility(View.GONE);
        // Any child that is not a Template, or whose id is neither 87 nor 88, aborts the bind with
        // the row already hidden. For example, [87, 88] binds the 88, and [88, 88] binds the
        // second one.
        for (final Item item : items) {
            //  Make sure this is a template 87 or 88
            if (!(item instanceof Template) || (((Template) item).getTemplateId() != 88 &&
                    ((Template) item).getTemplateId() != 87)) {
                RuntimeUtils.warnOrDie(TAG, "Unexpected item from template, cannot build view.");
                return;
            }
            if (((Template) item).getTemplateId() == 88)  {
                rectTemplate = (Template) item;
            }
        }

        // The instanceof test also rejects null, so children that are all 87 leave the row hidden,
        // as does an 88 child that is not a BaseItemTemplate.
        if (rectTemplate instanceof BaseItemTemplate) {
            rectRowViewBuilder.onBindView(rectTemplate, imageLoader, textColorProvider, subTextColorProvider,
                    actionExecutor, downloadDataProvider, activityBadgeCountProvider, sourceId, sourceVisible,
                    childViewParentHeader, isRoot, reportableSnapshot);
            // The row is made visible only after the inner bind has returned.
            contentsRow.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The cast always holds, because the constructor only ever assigns a Template88ViewBuilder to
     * rectRowViewBuilder.
     */
    @Override
    public void setTemplateId(final String templateId) {
        ((Template88ViewBuilder) rectRowViewBuilder).setTemplateId(templateId);
    }

    /**
     * Nothing is bound per item here, because onBindView delegates the whole bind to the inner
     * builder.
     */
    @Override
    protected void setUpItem(final int index,
                             final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String sourceId,
                             final String childViewParentHeader,
                             final ReportableSnapshot reportableSnapshot) {
        // This is not needed for this template, we handle setting the view at bind.
    }
}
