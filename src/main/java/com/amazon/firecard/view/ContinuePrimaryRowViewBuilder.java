/*
 * Builds a continue-watching style primary row. The base builder gets the fixed row layout
 * template_row_fyl_library and the item layout. createAdapter supplies a FylPlaybackItemAdapter
 * that carries this class's tag, so adapter warnings are logged under this builder.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.library.PrimaryRowViewBuilder;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * A concrete implementation of PrimaryRowViewBuilder which uses a FylPlaybackItemAdapter for
 * the items of the primary row.
 */
public class ContinuePrimaryRowViewBuilder extends PrimaryRowViewBuilder {

  /**
   * Passed into each adapter as its log tag.
   */
  private static final String TAG = FireLog.getTag(ContinuePrimaryRowViewBuilder.class);

  public ContinuePrimaryRowViewBuilder(ViewGroup parent,
          int itemLayoutRes,
          CarouselProperties carouselProperties,
          CarouselViewBuilder.AdapterFactory adapterFactory,
          ExpansionStateResponder.State expansionState) {
    super(parent, R.layout.template_row_fyl_library, itemLayoutRes,
            carouselProperties, adapterFactory, expansionState);
  }

  @Override
  protected CarouselViewBuilder.AdapterWrapper createAdapter(Context context,
          Template template,
          ActionExecutor executor,
          ImageLoader loader,
          DownloadDataProvider downloadDataProvider,
          ActivityBadgeCountProvider activityBadgeCountProvider,
          String defaultTextColor,
          String placeholderId,
          ImageDimensions imageDimensions,
          int itemLayoutRes,
          ViewHelper helper,
          ReportableSnapshot snapshot) {
    // The image loader and image dimensions are not forwarded to the adapter; every other argument
    // is passed through, followed by this class's tag.
    return new FylPlaybackItemAdapter(
            context,
            template,
            executor,
            downloadDataProvider,
            activityBadgeCountProvider,
            defaultTextColor,
            placeholderId,
            itemLayoutRes,
            helper,
            snapshot,
            TAG
    );
  }
}
