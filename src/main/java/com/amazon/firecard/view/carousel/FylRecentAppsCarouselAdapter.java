/*
 * Attaches actions to recent-app cards for the base recent-apps adapter: a click runs the image
 * item's primary action, and the cover gets secondary actions for the item's main item.
 */
package com.amazon.firecard.view.carousel;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;

import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.utils.ViewUtils;

public class FylRecentAppsCarouselAdapter extends BaseRecentAppsCarouselAdapter {
  /**
   * These fields are kept here as well because the base class keeps its own copies private.
   */
  private Template template;
  private ActionExecutor actionExecutor;

  public FylRecentAppsCarouselAdapter(final Context context,
                                      final CarouselViewBuilder.AdapterWrapper base,
                                      final Template template,
                                      final ActionExecutor actionExecutor,
                                      final int itemLayoutId) {
    super(context, base, template, actionExecutor, itemLayoutId);
    this.actionExecutor = actionExecutor;
    this.template = template;
  }

  @Override
  public void setClickAction(final SmallCoverStateContainer cover,
                             final PlayBackDescriptiveImageItem item,
                             final Template template) {
    // Binds against this adapter's carousel template, not against the per-entry template passed
    // in.
    ActionExecutor.bindClickListener(cover,
        actionExecutor,
        item.getPrimaryAction(),
        this.template,
        item);
  }

  @Override
  public void setSecondaryActions(final SmallCoverStateContainer cover,
                                  final PlayBackDescriptiveImageItem item,
                                  final Template template) {
    // Secondary actions also use the carousel template, with the item's main item as their
    // subject.
    ViewUtils.setupSecondaryActions(cover,
       this.template,
       item.getMainItem(),
       actionExecutor);
  }
}
