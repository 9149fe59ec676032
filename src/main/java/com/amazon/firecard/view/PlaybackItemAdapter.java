package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Represents the Carousel Playback adapter holding all the items.
 */
public class PlaybackItemAdapter extends BasePlaybackItemAdapter {

    /**
     * Copies of the values also passed to super, kept for use by the overrides below.
     */
    private final DownloadDataProvider downloadDataProvider;
    private final ActivityBadgeCountProvider activityBadgeCountProvider;
    private final String pfm;
    private final String placeholderId;
    private final ViewHelper helper;
    private final ActionExecutor actionExecutor;

    /**
     * Constructor
     * @param context
     * @param template
     * @param actionExecutor
     * @param downloadDataProvider
     * @param activityBadgeCountProvider
     * @param pfm
     * @param placeholderId
     * @param screenWidth
     * @param helper
     * @param reportableSnapshot
     * @param viewTypeName
     */
    PlaybackItemAdapter(Context context, Template template, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider, String pfm, String placeholderId,
                           int screenWidth, ViewHelper helper, ReportableSnapshot reportableSnapshot, String viewTypeName) {
        // Every argument goes to the base adapter. The fields below are then kept again for this
        // class's own use.
        super(context, template, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, pfm, placeholderId, screenWidth,
                helper, reportableSnapshot, viewTypeName);
        this.downloadDataProvider = downloadDataProvider;
        this.activityBadgeCountProvider = activityBadgeCountProvider;
        this.pfm = pfm;
        this.placeholderId = placeholderId;
        this.helper = helper;
        this.actionExecutor = actionExecutor;
    }

    /**
     * Sets up the image of the given view holder
     * @param playbackItemViewHolder
     * @param item
     * @param playBackDescriptiveTemplate
     */
    @Override
    public void setUpImageItem(PlaybackItemViewHolder playbackItemViewHolder, DescriptiveImageItem item, PlayBackDescriptiveTemplate playBackDescriptiveTemplate) {
        // Only the item's cover frame is passed; the three arguments after it are null. Images are
        // always requested at LARGE size.
        helper.setUpDescriptiveImageItem(playbackItemViewHolder.coverHolderFrame, null, null, null,
                item, ItemSizes.SizeType.LARGE, downloadDataProvider, activityBadgeCountProvider, pfm, placeholderId, playBackDescriptiveTemplate);
    }

    /**
     * Sets up the click action, using the playback item's primary action and falling back to the
     * image item's primary action.
     * @param smallCoverStateContainer
     * @param playBackItem
     * @param item
     * @param playBackDescriptiveTemplate
     */
    @Override
    public void setClickAction(SmallCoverStateContainer smallCoverStateContainer, PlayBackItem playBackItem, PlayBackDescriptiveImageItem item, PlayBackDescriptiveTemplate playBackDescriptiveTemplate) {
        // The playback item's primary action takes precedence. The image item's action is used
        // only when that one is null. The playback item is also passed through to the listener
        // binding.
        ActionExecutor.bindClickListener(smallCoverStateContainer, actionExecutor,
                playBackItem.getPrimaryAction() != null ? playBackItem.getPrimaryAction() : item.getPrimaryAction(),
                playBackDescriptiveTemplate, playBackItem);
    }
}
