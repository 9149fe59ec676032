package com.amazon.firecard.view.foryoulibrary;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * A carousel view builder for a section row of the offline For You Library.
 */
public class SectionRowViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    /**
     * The default row layout, used by the two constructors that take no layoutId.
     */
    static final int layoutId = R.layout.template_offline_for_you_library;

    private final AdapterFactory adapterFactory;

    /**
     * Instantiates a new {@link SectionRowViewBuilder}.
     *
     * @param parent          the parent for the view
     * @param carouselItemId  the layout id of the item associated with this builder
     * @param templateId      the templateId associated with the row
     */
    public SectionRowViewBuilder(final ViewGroup parent,
                           final int carouselItemId,
                           final int templateId) {
        // A null adapterFactory makes createAdapter fall back to the superclass adapter.
        this(parent, layoutId, carouselItemId, templateId, null);
    }

    /**
     * Instantiates a new {@link SectionRowViewBuilder}.
     *
     * @param parent         the parent for the view
     * @param carouselItemId the layout id of the item associated with this builder
     * @param templateId     the templateId associated with the row
     * @param adapterFactory the adapter factory to create the recycler view adapter
     */
    public SectionRowViewBuilder(final ViewGroup parent,
                              final int carouselItemId,
                              final int templateId,
                              final AdapterFactory adapterFactory) {
        // Same as the full constructor, but with the default section row layout.
        this(parent, layoutId, carouselItemId, templateId, adapterFactory);
    }

    /**
     * Instantiates a new {@link SectionRowViewBuilder}
     *
     * @param parent          The parent for the view
     * @param layoutId        The overall row layout id
     * @param carouselItemId  The carousel item id to use
     * @param templateId      The templateId associated with the row (used to look up the
     *                        carousel properties)
     * @param adapterFactory  The adapter factory to create the recycler view adapter
     */
    public SectionRowViewBuilder(final ViewGroup parent,
                              final int layoutId,
                              final int carouselItemId,
                              final int templateId,
                              final AdapterFactory adapterFactory) {
        // templateId is used only as a key into CarouselProperties.TEMPLATES. The superclass gets
        // the looked-up properties, never the id itself.
        super(parent, layoutId, carouselItemId, CarouselProperties.TEMPLATES.get(templateId));
        // The factory is fixed at construction. Whether it is null decides for good which adapter
        // this builder creates.
        this.adapterFactory = adapterFactory;
    }

    /**
     * Creates an appropriate adapter for the template.
     */
    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(final Context applicationContext,
                                                     final Template baseTemplate,
                                                     final ActionExecutor actionExecutor,
                                                     final ImageLoader imageLoader,
                                                     final DownloadDataProvider downloadDataProvider,
                                                     final ActivityBadgeCountProvider activityBadgeCountProvider,
                                                     final String currentActivityId,
                                                     final String deviceLayout,
                                                     final ImageDimensions maxImageSize,
                                                     final int carouselItemId,
                                                     final ViewHelper carouselViewHelper,
                                                     final ReportableSnapshot reportableSnapshot) {
        // A supplied factory gets every argument unchanged. Otherwise the superclass builds its
        // default adapter with the same arguments.
        return adapterFactory != null ?
                adapterFactory.createAdapter(applicationContext,
                        baseTemplate,
                        actionExecutor,
                        imageLoader,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        currentActivityId,
                        deviceLayout,
                        maxImageSize,
                        carouselItemId,
                        carouselViewHelper,
                        reportableSnapshot) :
                super.createAdapter(applicationContext, baseTemplate, actionExecutor,
                        imageLoader, downloadDataProvider, activityBadgeCountProvider, currentActivityId,
                        deviceLayout, maxImageSize, carouselItemId,
                        carouselViewHelper, reportableSnapshot);
    }
}
