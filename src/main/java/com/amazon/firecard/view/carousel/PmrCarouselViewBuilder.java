/*
 * Extends the carousel builder so that, after the base binding, an EditorialDisplay template also
 * gets its editorial item's large image in the app icon view. The image is sized to PMR_APP_ICON,
 * and the header is made to run the editorial item's action. Other templates get only the base
 * binding. The icon view and its pixel size are resolved once in the constructor and reused on
 * every bind.
 */
package com.amazon.firecard.view.carousel;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firecard.view.widget.ScrollingTemplateView;

/**
 * Carousel view builder which also shows the app icon of the template's editorial item.
 */
public class PmrCarouselViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    /**
     * Log tag passed to the thumbnail setup for its logging.
     */
    private static final String TAG = FireLog.getTag(PmrCarouselViewBuilder.class);

    /**
     * The builder's own view, used to find the app icon view and to get the context for sizing.
     */
    protected final ScrollingTemplateView root;

    private final ImageView appIconView;
    /**
     * Pixel sizes computed once from PMR_APP_ICON with the root's context. They are passed twice
     * to the thumbnail setup, once for each pair of width and height arguments.
     */
    private final int appIconWidth;
    private final int appIconHeight;

    public PmrCarouselViewBuilder(final ViewGroup widgetRootView, int peekHeight, int pageStartPadding, final CarouselProperties carouselProperties) {
        super(widgetRootView, peekHeight, pageStartPadding, carouselProperties);

        root = getView();
        appIconView = root.findViewById(R.id.a12_app_icon);

        final ImageDimensions appIconDimensions = ImageDimensions.PMR_APP_ICON;

        appIconWidth = appIconDimensions.getWidth(root.getContext());
        appIconHeight = appIconDimensions.getHeight(root.getContext());
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider primaryTextColorProvider,
                           final TextColorProvider secondaryTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String tagName,
                           final boolean tagVisible,
                           final String pageId,
                           final boolean ads,
                           final ReportableSnapshot reportableSnapshot) {
        // The base binding runs first, and then the editorial icon and header action are layered
        // on top of it.
        super.onBindView(template,
                imageLoader,
                primaryTextColorProvider,
                secondaryTextColorProvider,
                actionExecutor,
                downloadDataProvider,
                activityBadgeCountProvider,
                tagName,
                tagVisible,
                pageId,
                ads,
                reportableSnapshot);

        // Only editorial templates have an editorial item. For those, the app icon is loaded and
        // the header's click runs that item's action with this template's executor.
        if (template instanceof EditorialDisplay) {
            EditorialDisplay editorialDisplay = (EditorialDisplay)template;
            ImageItem editorialItem = editorialDisplay.getEditorialItem();
            // The large-size image path of the editorial item becomes the app icon source.
            String appIconPath = ViewHelper.ImageSize.LARGE.getPath(editorialItem);

            /*@formatter:off*/
            ViewUtils.setUpSimpleThumbnailImage(
                appIconView,
                null,
                template,
                editorialItem,
                actionExecutor,
                imageLoader,
                appIconPath,
                appIconWidth,
                appIconHeight,
                appIconWidth,
                appIconHeight,
                pageId,
                TAG,
                reportableSnapshot);
            /*@formatter:on*/

            ViewUtils.setActionClickListener(header, editorialItem, actionExecutor, template);
        }
    }
}
