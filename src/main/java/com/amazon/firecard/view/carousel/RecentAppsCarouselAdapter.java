/*
 * Supplies the click and secondary-action hooks that the base recent-apps adapter calls for each
 * item. A click runs the playback item's primary action. Secondary actions are built from its main
 * item.
 */
package com.amazon.firecard.view.carousel;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;

import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.utils.ViewUtils;

/**
 * Represents an adapter that extends the base recent apps adapter and sets the click and
 * secondary actions for its items.
 */
public class RecentAppsCarouselAdapter extends BaseRecentAppsCarouselAdapter {
    private ActionExecutor actionExecutor;
    private Template template;

    public RecentAppsCarouselAdapter(final Context context, final CarouselViewBuilder.AdapterWrapper adapter, Template template, ActionExecutor actionExecutor, int itemLayoutId) {
        super(context, adapter, template, actionExecutor, itemLayoutId);
        this.actionExecutor = actionExecutor;
        this.template = template;
    }

    @Override
    public void setClickAction(final SmallCoverStateContainer smallCoverStateContainer, final PlayBackDescriptiveImageItem playBackDescriptiveImageItem, final Template template) {
        // The click binds the primary action of the playback item itself, with the playback item
        // as the action's source item.
        ActionExecutor.bindClickListener(smallCoverStateContainer, actionExecutor,
                playBackDescriptiveImageItem.getPrimaryAction(),
                template, playBackDescriptiveImageItem);
    }

    @Override
    public void setSecondaryActions(final SmallCoverStateContainer smallCoverStateContainer, final PlayBackDescriptiveImageItem playBackDescriptiveImageItem, final Template template) {
        // Secondary actions come from the wrapped main item, not from the playback item.
        ViewUtils.setupSecondaryActions(smallCoverStateContainer, template,
                playBackDescriptiveImageItem.getMainItem(), actionExecutor);
    }
}
