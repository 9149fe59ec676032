/*
 * Adapts playback items for FYL templates by reusing the base playback adapter and overriding two
 * of its hooks: cover image setup and click binding. The constructor hands every argument to the
 * base class and also keeps its own references to the values those two overrides read. Both
 * overrides work against the template given at construction, not the template passed to each call.
 */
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

/** Playback item adapter used for FYL templates. */
public class FylPlaybackItemAdapter extends BasePlaybackItemAdapter {
    /**
     * These are the same values handed to the base class; they are kept here because the two
     * overrides below read them directly.
     */
    private final DownloadDataProvider downloadDataProvider;
    private final ActivityBadgeCountProvider activityBadgeCountProvider;
    private final String pfm;
    private final String placeholderId;
    private final Template template;
    private final ViewHelper helper;
    private final ActionExecutor actionExecutor;

    FylPlaybackItemAdapter(final Context context,
                           final Template template,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String pfm,
                           final String placeholderId,
                           final int itemLayoutId,
                           final ViewHelper helper,
                           final ReportableSnapshot snapshot,
                           final String snapshotType) {
        super(context, template, actionExecutor, downloadDataProvider, activityBadgeCountProvider, pfm, placeholderId,
                itemLayoutId, helper, snapshot, snapshotType);
        this.downloadDataProvider = downloadDataProvider;
        this.activityBadgeCountProvider = activityBadgeCountProvider;
        this.pfm = pfm;
        this.placeholderId = placeholderId;
        this.template = template;
        this.helper = helper;
        this.actionExecutor = actionExecutor;
    }

    @Override
    public void setUpImageItem(final PlaybackItemViewHolder holder, final DescriptiveImageItem item,
                               final PlayBackDescriptiveTemplate template) {
        // The cover is always set up at the large size, with three null arguments. The template
        // parameter of this method is ignored in favour of this.template, so every item is set up
        // against the construction-time template.
        helper.setUpDescriptiveImageItem(holder.coverHolderFrame, null, null, null, item, ItemSizes.SizeType.LARGE
                , downloadDataProvider, activityBadgeCountProvider, pfm, placeholderId, this.template);
    }

    @Override
    public void setClickAction(final SmallCoverStateContainer playbackItemLayout, final PlayBackItem item,
                               final PlayBackDescriptiveImageItem descriptiveItem,
                               final PlayBackDescriptiveTemplate template) {
        // The playback item's own primary action wins; when it is null, the descriptive item's
        // primary action is used instead. The listener is bound with the construction-time
        // template and the playback item.
        ActionExecutor.bindClickListener(playbackItemLayout, actionExecutor,
                item.getPrimaryAction() != null ? item.getPrimaryAction() : descriptiveItem.getPrimaryAction(),
                this.template, item);
    }
}
