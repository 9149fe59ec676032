/*
 * Shows a single row that wraps a template-123 playback carousel. The root layout is inflated once
 * in the constructor, and its contents_row hosts a Template123ViewBuilder. onBindView checks that
 * the outer template has exactly one child, a template with id 123, and binds that child into the
 * inner builder. Only after that bind does it show the row. An empty list or a rejected child
 * leaves the row hidden.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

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

import java.util.List;

public class Template124ViewBuilder extends ViewBuilder implements StatefulTemplateViewBuilder{
    private static final String TAG = FireLog.getTag(Template124ViewBuilder.class);
    private final View root;
    private final ViewBuilder rowViewBuilder;
    /**
     * Toggled between GONE and VISIBLE by onBindView; it is also the parent view handed to the
     * inner builder.
     */
    View contentsRow;
    public Template124ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_124, parent, false);
        contentsRow = root.findViewById(R.id.contents_row);
        // Overscroll is turned off for the embedded carousel.
        rowViewBuilder = new Template123ViewBuilder((ViewGroup)contentsRow, false);
    }

    @Override
    public void setTemplateId(String templateId) {
        // This cast cannot fail, because the constructor sets this final field to a
        // Template123ViewBuilder.
        Template123ViewBuilder builder = (Template123ViewBuilder) rowViewBuilder;
        builder.setTemplateId(templateId);
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader, @Nullable final TextColorProvider colorProvider,
                              @Nullable final TextColorProvider secondaryColorProvider, final ActionExecutor executor,
                              final DownloadDataProvider downloadDataProvider,
                              final ActivityBadgeCountProvider activityBadgeCountProvider, final String pfm,
                              final boolean debuggableActive, final String placeholderId,
                              final boolean forceUseDefaultColorProvider,
                              @Nullable final ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG,"Null template, cannot build View");
            return;
        }
        final BaseItemTemplate itemTemplate = (BaseItemTemplate)template;
        final List<Item> items = itemTemplate.getItems();
        if(items == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }
        // Extra children are rejected rather than ignored. Two children, for example, log the
        // count 2 against the limit 1, and nothing is bound.
        if(items.size() > 1) {
            RuntimeUtils.warnOrDie(TAG, String.format("This template has %d children, expect at most %d, cannot build view.", items.size(), 1));
            return;
        }

        // When there's no children, exit without showing the row.
        if(items.isEmpty()) {
            contentsRow.setVisibility(View.GONE);
            return;
        }
        //Hide the contents row until we successfully build the view.
        contentsRow.setVisibility(View.GONE);
        Template row123Template = null;
        // Only templates whose id is 123 are accepted; any other item aborts with the row still
        // hidden. After the size checks above, this loop runs exactly once.
        for (Item item:items) {
            if(item instanceof Template && ((Template) item).getTemplateId() == 123) {
                row123Template = (Template) item;
            } else {
                RuntimeUtils.warnOrDie(TAG, "Unexpected item from template, cannot build view.");
                return;
            }
        }
        //Mark this row as visible already because we know we have success.
        if (row123Template instanceof BaseItemTemplate) {
            rowViewBuilder.onBindView(row123Template, imageLoader, colorProvider,
               secondaryColorProvider, executor, downloadDataProvider, activityBadgeCountProvider, pfm,
               debuggableActive, placeholderId, forceUseDefaultColorProvider, reportableSnapshot);
            contentsRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * No per-item setup is needed here; all card setup happens inside the inner carousel builder.
     */
    @Override
    protected void setUpItem(int itemIndex, ImageItem item, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String pfm,
                             String placeholderId,
                             @Nullable final ReportableSnapshot reportableSnapshot) {

    }
}
