/*
 * Builds the secondary row of the template 131 library view. It sets up the parent
 * SecondaryRowViewBuilder with the same template_row_fyl_library layout and TEMPLATE_131
 * properties as the primary row, passing through the child layout, adapter factory and expansion
 * state. createAdapter lets the parent build its adapter and returns it wrapped in a
 * FylRecentAppsCarouselAdapter, matching the primary row.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.carousel.FylRecentAppsCarouselAdapter;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.library.SecondaryRowViewBuilder;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Secondary Row ViewBuilder for Template 131.
 */
public final class Template131SecondaryRowViewBuilder extends SecondaryRowViewBuilder {
  public Template131SecondaryRowViewBuilder(
      ViewGroup container,
      int childLayoutId,
      CarouselViewBuilder.AdapterFactory adapterFactory,
      ExpansionStateResponder.State expansionState) {
    // Only the row layout and properties are fixed. The child item layout, adapter factory and
    // expansion state are supplied by the caller.
    super(
        container,
        R.layout.template_row_fyl_library,
        childLayoutId,
        CarouselProperties.TEMPLATE_131,
        adapterFactory,
        expansionState);
  }

  @Override
  protected AdapterWrapper createAdapter(
      Context context,
      Template template,
      ActionExecutor actionExecutor,
      ImageLoader imageLoader,
      DownloadDataProvider downloadDataProvider,
      ActivityBadgeCountProvider badgeCountProvider,
      String metricsId,
      String templateName,
      ImageDimensions imageDimensions,
      int itemResId,
      ViewHelper viewHelper,
      ReportableSnapshot snapshot) {
    // The parent's adapter is built with all arguments unchanged. It becomes the inner layer of
    // the FylRecentAppsCarouselAdapter, which also receives the item layout ID.
    final AdapterWrapper baseAdapter =
        super.createAdapter(
            context,
            template,
            actionExecutor,
            imageLoader,
            downloadDataProvider,
            badgeCountProvider,
            metricsId,
            templateName,
            imageDimensions,
            itemResId,
            viewHelper,
            snapshot);
    return new FylRecentAppsCarouselAdapter(
        context, baseAdapter, template, actionExecutor, itemResId);
  }
}
