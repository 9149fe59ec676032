/*
 * Wraps a single nested Template51 card inside the Template46 layout and delegates binding to it.
 * The constructor inflates the outer layout, finds the child view with id t_51_item and builds a
 * Template51ViewBuilder on it. onBindView checks that the template's first item is itself a
 * template with id 51, then forwards every argument to the child builder. Accessibility position
 * text is written onto the child view rather than the root.
 */
package com.amazon.firecard.view;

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
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.List;

final class Template46ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template46ViewBuilder.class);
	
    private final View root;
    private final int itemResourceId = R.id.t_51_item;
    private final View childView;
    private final ViewBuilder childViewBuilder;
    private final String viewDescription;
    private final com.amazon.firecard.view.utils.ViewHelper helper = new ViewHelper(TAG);

    public Template46ViewBuilder(ViewGroup parentView) {
    	root = LayoutInflater.from(parentView.getContext()).inflate(R.layout.template_46, parentView, false);
    	childView = root.findViewById(itemResourceId);
    	childViewBuilder = new Template51ViewBuilder((ViewGroup)childView, false);
        viewDescription = root.getContext().getString(R.string.acc_continue_card);
    }

    /**
     * Left empty because this class never calls amortizeBinding; the nested builder binds its own
     * items.
     */
    @Override
    protected void setUpItem(int itemOrder, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityLogoBadgeCount, String viewParentFrameId, String shovelerName, ReportableSnapshot snapshot) {
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider,
            TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
            DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityLogoBadgeCount,
            String viewParentFrameId, boolean isParentEnabled, String shovelerName, boolean announceCardPosition,
            ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast throws ClassCastException for a template that is not a BaseItemTemplate.
        List<Item> items = ((BaseItemTemplate) template).getItems();
        // A null list is reported through warnOrDie. An empty list returns quietly without
        // binding, leaving the child view in whatever state the previous bind left it.
        if (items == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }
        if (items.isEmpty()) {
            return;
        }

        // Binding is delegated to the nested template 51 view
        Item item = items.get(0);
        // Only the first item is used. Anything that is not a template with id 51 falls through to
        // the warning below.
        if (item instanceof Template) {
            Template childTemplate = (Template) item;
            if (childTemplate.getTemplateId() == 51) {
                childViewBuilder.onBindView(childTemplate, imageLoader, textColorProvider, subTextColorProvider,
                        actionExecutor, downloadDataProvider, activityLogoBadgeCount,
                        viewParentFrameId, isParentEnabled, shovelerName, announceCardPosition, snapshot);
                return;
            }
        }

        RuntimeUtils.warnOrDie(TAG, "Unexpected item from template, cannot build view.");
    }

    @Override
    public View setAccPositionInfo(final int position, final int cardCount) {
        // Fills the acc_shoveler_card_index format with this card's description, position and
        // cardCount (for example position 2 of 5). The result is set on the child view, which is
        // returned in place of root.
        String msg = String.format(root.getContext().getString(R.string.acc_shoveler_card_index),
                viewDescription, position, cardCount);
        childView.setContentDescription(msg);
        return childView;
    }

    @Override
    public String getViewDescription() {
        return viewDescription;
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

}
