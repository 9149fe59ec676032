/*
 * Lays out a composite card of up to two child templates: the id-50 child goes in a rectangle row
 * and the id-71 child in a square row. The drawing is delegated to three nested builders, each
 * built on a row container of this view's inflated layout. onBindView validates the child list and
 * picks children by template id. It then binds both into one combo row when their combined item
 * count fits a resource-defined cap, or else binds each usable child into its own row. Item
 * binding happens inside the nested builders, so setUpItem here does nothing.
 */
package com.amazon.firecard.view;

import android.util.Log;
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

import java.util.List;

final class Template49ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template49ViewBuilder.class);
    private final View root;
    private final View title;
    private final View rectRow;
    private final View squareRow;
    private final View comboRow;
    private final ViewBuilder rectRowViewBuilder;
    private final ViewBuilder squareRowViewBuilder;
    private final ComboTemplate50ViewBuilder comboViewBuilder;
    /**
     * Both limits are read once from integer resources: the combo row's item cap, and the rect
     * item count below which that cap rises by one.
     */
    private final int maxCombinedItems;
    private final int addlAppItemsThreshold;

    /**
     * Constructs a new {@link Template49ViewBuilder}.
     *
     * @param parent {@link ViewGroup} used to both inflate the view and act as the parent.
     */
    public Template49ViewBuilder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_49, parent, false);
        title = root.findViewById(R.id.title);
        rectRow = root.findViewById(R.id.t50_rectangle);
        squareRow = root.findViewById(R.id.t50_square);
        comboRow = root.findViewById(R.id.t50_combo);
        // Each nested builder is constructed around its own row container from this layout; this
        // builder only switches those containers between GONE and VISIBLE.
        rectRowViewBuilder = new Template50ViewBuilder((ViewGroup) rectRow,
                                                       Template50ViewBuilder.Shape.RECTANGLE, false);
        squareRowViewBuilder = new Template50ViewBuilder((ViewGroup) squareRow,
                                                         Template50ViewBuilder.Shape.SQUARE, false);
        comboViewBuilder =
                new ComboTemplate50ViewBuilder((ViewGroup) comboRow, false);
        maxCombinedItems = root.getResources().getInteger(R.integer.continue_content_count);
        addlAppItemsThreshold =
                root.getResources().getInteger(R.integer.continue_addl_app_threshold);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView() {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String moduleName,
            final boolean expectInfoIcon,
            final String interactiveId,
            final boolean isFirstModule,
            final ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // The cast assumes an item template and throws ClassCastException otherwise. A null item
        // list means the children were never aggregated, so the bind is abandoned.
        final List<Item> children = ((BaseItemTemplate) template).getItems();
        if (children == null) {
            RuntimeUtils.warnOrDie(TAG,
                    "This template is not properly aggregated, cannot build view.");
            return;
        }
        // At most two children are accepted; three or more abandon the bind, and an empty list
        // returns before any view is touched.
        final int expectedChildrenCount = 2;
        if (children.size() > expectedChildrenCount) {
            RuntimeUtils.warnOrDie(TAG, String.format("This template has %d children," +
                            " expect at most %d, cannot build view.", children.size(),
                    expectedChildrenCount));
            return;
        }
        if (children.isEmpty()) {
            return;
        }
        // The title is focusable only in the first module. An early return from the loop below
        // leaves all three rows hidden, because they are hidden before the children are checked.
        title.setFocusable(isFirstModule);
        // hide all rows until the children decide which to show
        rectRow.setVisibility(View.GONE);
        squareRow.setVisibility(View.GONE);
        comboRow.setVisibility(View.GONE);
        Template rectTemplate = null;
        Template squareTemplate = null;

        // A later child with the same id replaces the earlier one, so two id-50 children leave
        // only the second as rectTemplate.
        for (Item child : children) {
            if (!(child instanceof Template)) {
                RuntimeUtils.warnOrDie(TAG, "Item is not a template");
                return;
            }
            Template templateChild = (Template) child;
            switch (templateChild.getTemplateId()) {
                case 50:
                case 71:
                    if (templateChild.getTemplateId() == 50) {
                        rectTemplate = templateChild;
                    } else {
                        squareTemplate = templateChild;
                    }
                    break;
                // Any other id abandons the whole bind with every row hidden; ids 87 and 88 only
                // log a warning, while the rest go through warnOrDie.
                default:
                    final int templateId = templateChild.getTemplateId();
                    switch (templateId) {
                        case 87:
                        case 88:
                            // only warn for these ids
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "Bad template Id: " + templateId);
                            }
                            break;
                        default:
                            RuntimeUtils.warnOrDie(TAG, "Bad template Id: " + templateId);
                            break;
                    }
                    return;
            }
        }

        // make root container visible
        root.setVisibility(View.VISIBLE);

        // rect row is available if the Template-50 child is an item template
        final boolean onlyRectItems = (rectTemplate instanceof BaseItemTemplate);
        // The combo row needs both children to be item templates. Example with a cap of 6 and a
        // threshold of 3: a rect child with 2 items raises the cap to 7, so 2 rect plus 5 square
        // items, 7 in all, use the combo row. With 3 rect items the cap stays 6, so 3 plus 4
        // square items, again 7, fall through to separate rows.
        if (onlyRectItems && squareTemplate instanceof BaseItemTemplate) {
            // combo layout if all items fit; one more item is allowed when the rect
            // template has fewer items than the threshold
            final int combinedItemCount = rectTemplate.getItemCount() < addlAppItemsThreshold ?
                    maxCombinedItems + 1 : maxCombinedItems;
            final int availableItems = squareTemplate.getItemCount() + rectTemplate.getItemCount();
            if (availableItems <= combinedItemCount) {
                // apply combo layout
                comboViewBuilder.onBindView(imageLoader,
                        textColorProvider,
                        subTextColorProvider,
                        actionExecutor,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        moduleName,
                        expectInfoIcon,
                        interactiveId,
                        isFirstModule,
                        (BaseItemTemplate) rectTemplate,
                        (BaseItemTemplate) squareTemplate,
                        snapshot);

                // Only the combo row is shown; the separate rows stay hidden from the reset above.
                comboRow.setVisibility(View.VISIBLE);
                return;
            }
        }
        // separate rect and square rows
        if (onlyRectItems) {
            // Reached when the combo does not apply: one child is missing, one is not an item
            // template, or the items exceed the cap. Each child that is an item template gets its
            // own row, so a lone square child still shows.
            rectRowViewBuilder.onBindView(rectTemplate,
                    imageLoader,
                    textColorProvider,
                    subTextColorProvider,
                    actionExecutor,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    moduleName,
                    expectInfoIcon,
                    interactiveId,
                    isFirstModule,
                    snapshot);
            rectRow.setVisibility(View.VISIBLE);
        }
        if (squareTemplate instanceof BaseItemTemplate) {
            squareRowViewBuilder.onBindView(squareTemplate,
                    imageLoader,
                    textColorProvider,
                    subTextColorProvider,
                    actionExecutor,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    moduleName,
                    expectInfoIcon,
                    interactiveId,
                    isFirstModule,
                    snapshot);
            squareRow.setVisibility(View.VISIBLE);
        }
    }

    // Called by Amortizer passing shared bind jobs, do not call outside
    @Override
    protected void setUpItem(
            final int position,
            final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String moduleName,
            final String interactiveId,
            final ReportableSnapshot snapshot
    ) {
        // Nothing to do here, item binding is done inside the row container
    }
}
