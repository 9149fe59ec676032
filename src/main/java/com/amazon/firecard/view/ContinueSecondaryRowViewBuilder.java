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
import com.amazon.firecard.view.library.SecondaryRowViewBuilder;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * This class extends {@link SecondaryRowViewBuilder} to build its rows with a
 * {@link FylPlaybackItemAdapter}.
 */
public class ContinueSecondaryRowViewBuilder extends SecondaryRowViewBuilder {
    private static final String TAG = FireLog.getTag(ContinueSecondaryRowViewBuilder.class);

    /**
     * Every row built here uses the template_row_fyl_library layout; the remaining arguments pass
     * through to the superclass unchanged.
     */
    public ContinueSecondaryRowViewBuilder(
        final ViewGroup parent, final int parentPosition, CarouselProperties carouselProperties,
        CarouselViewBuilder.AdapterFactory adapterFactory, ExpansionStateResponder.State expansionState) {
        super(parent, R.layout.template_row_fyl_library, parentPosition, carouselProperties,
            adapterFactory, expansionState);
    }

    /**
     * Called to create the {@link CarouselViewBuilder.AdapterWrapper} that will be used for this secondary row.
     *
     * @param context The context needed to create the adapter.
     * @param template The template associated with this secondary row.
     * @param actionExecutor The {@link ActionExecutor} needed to create the adapter.
     * @param imageLoader An {@link ImageLoader} used to load images.
     * @param downloadDataProvider A {@link DownloadDataProvider} used to provide content download
     * progress information to the adapter.
     * @param activityBadgeCountProvider A {@link ActivityBadgeCountProvider} used to provide
     * activity badge count.
     * @param cardTitle card title.
     * @param cardSubtitle card subtitle.
     * @param coverSize Size of cover image.
     * @param parentPosition parent position.
     * @param viewHelper helper view.
     * @param reportableSnapshot the ReportableSnapshot associated with these actions executed.
     * @return the adapter wrapper.
     */
    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(
        final Context context,
        final Template template,
        final ActionExecutor actionExecutor,
        final ImageLoader imageLoader,
        final DownloadDataProvider downloadDataProvider,
        final ActivityBadgeCountProvider activityBadgeCountProvider,
        final String cardTitle,
        final String cardSubtitle,
        final ImageDimensions coverSize,
        final int parentPosition,
        final ViewHelper viewHelper,
        final ReportableSnapshot reportableSnapshot) {
        // A new FylPlaybackItemAdapter is built on each call and nothing is cached. This class's
        // log tag is handed over, so the adapter's log lines carry this builder's tag. imageLoader
        // and coverSize are not passed on.
        return new FylPlaybackItemAdapter(context, template, actionExecutor,
            downloadDataProvider, activityBadgeCountProvider, cardTitle, cardSubtitle,
            parentPosition, viewHelper, reportableSnapshot, TAG);
    }
}
