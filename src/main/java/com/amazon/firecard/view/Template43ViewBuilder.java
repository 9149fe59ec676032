/*
 * Builds and binds the card view for a Template43: an app tile with a rating bar and rating
 * description, followed by up to two video tiles. The constructor inflates the layout once, caches
 * its child views and packs whichever video containers exist into videoViewContainers. onBindView
 * configures the shared ViewHelper through a chain ending in prepare(). It then binds the header,
 * the rating and the app tile directly. The remaining images go to amortizeBinding, which calls
 * back into setUpItem with an index into videoViewContainers, and onViewRecycled resets the helper
 * between binds.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template43;
import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.Duration;
import com.amazon.firecard.view.utils.ViewHelper;

import java.text.NumberFormat;
import java.util.List;
import java.util.Set;

final class Template43ViewBuilder extends ViewBuilder {

	private static final String TAG = FireLog.getTag(Template43ViewBuilder.class);
	
    /**
     * Number of video containers actually found in the layout. It also caps the item count passed
     * to withAccessibilityInfo.
     */
    private int itemViewCount;

	private final View root;
	private final View divider;

	/**
	 * Formats view counts using the context's locale at construction time, so 1234567 prints as
	 * 1,234,567 under a US English locale.
	 */
	private final NumberFormat numberFormat;

	private final TextView header;
	private final CoverHolderFrame appView;
	private final TextView appTitle;
	private final RatingBar ratingBar;
	private final TextView ratingDescription;

    /**
     * Sized to videoViewsResourceIds.length, which is 2. The constructor fills slots from index 0
     * only for containers it finds, so slots at or past itemViewCount stay null.
     */
    private final VideoViewContainer videoViewContainers[] = new VideoViewContainer[videoViewsResourceIds.length];	

    private final com.amazon.firecard.view.utils.ViewHelper helper = new ViewHelper(TAG);

    static final int appResourceId = R.id.b21_app_image;
    static final int[] videoViewsResourceIds = new int[] { R.id.b21_video_view_1, R.id.b21_video_view_2 };
	
	public Template43ViewBuilder(ViewGroup parentView) {
		Context context = parentView.getContext();

		root = LayoutInflater.from(context).inflate(R.layout.template_43, parentView, false);

		divider = root.findViewById(R.id.top_divider);
		header = (TextView) root.findViewById(R.id.a11_sub_header);
		appTitle = (TextView) root.findViewById(R.id.a11_header);
		appView = (CoverHolderFrame) root.findViewById(appResourceId);
	    ratingBar = (RatingBar) root.findViewById(R.id.b21_rating_bar);
	    ratingDescription = (TextView) root.findViewById(R.id.b21_rating_description);

	    numberFormat = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
		itemViewCount = 0;
	      // Found containers are packed into consecutive slots, so if only the second container
	      // exists it lands in slot 0.
	      for(int i = 0; i < videoViewsResourceIds.length; i++) {

	          LinearLayout container = (LinearLayout) root.findViewById(videoViewsResourceIds[i]);
	          if (container != null) {
	              CoverHolderFrame videoImage = (CoverHolderFrame)container.findViewById(R.id.video_view_image);
	              TextView primaryText = (TextView)container.findViewById(R.id.video_view_primary_text);
                  TextView secondaryText = (TextView)container.findViewById(R.id.video_view_secondary_text);
	              TextView numberOfViews = (TextView)container.findViewById(R.id.video_view_number_of_views);
	              TextView videoDuration = (TextView)container.findViewById(R.id.video_view_duration);
	              // The tertiary slot gets a new TextView created in code that is not added to the
	              // inflated layout.
	              VideoViewContainer viewContainer = new VideoViewContainer(videoImage, primaryText, secondaryText, new TextView(parentView.getContext()), numberOfViews, videoDuration);
	              videoViewContainers[itemViewCount] = viewContainer;
	              itemViewCount++;
	          }
	      }
	      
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

		// The cast throws ClassCastException if any other template type is bound to this builder.
		Template43 t43 = (Template43) template;

    	// The accessibility item count is the smaller of the containers found and the template's
    	// item count, so 2 containers and 3 items give 2.
    	helper.withTemplate(t43)
    		.withImageLoader(imageLoader)
    		.withTextColorProvider(textColorProvider)
    		.withSubTextColorProvider(subTextColorProvider)
    		.withActionExecutor(actionExecutor)
    		.withAccessibilityInfo(t43.getHeader(),
                        Math.min(itemViewCount, t43.getItemCount()),
                        announceCardPosition)
            .withSnapshot(snapshot).prepare();

    	helper.setUpTopDivider(divider);
        helper.setUpTitle(header, t43.getHeader());
        
        RatingItem rateItem = t43.getRatingItem();
        // The rating item is dereferenced without a null check, so every Template43 bound here
        // must carry one.
        helper.setRatingBar(ratingBar, rateItem.maxValue(), rateItem.step(), rateItem.value());
        if(rateItem.description() != null) {
            // Only the first line of the description is shown. Its style spans are narrowed by
            // StyleSpan.subSet with bounds 0 and 1 to go with that single line.
            String descrition = rateItem.description().lines().get(0);
            Set<StyleSpan<?>> styles = StyleSpan.subSet(rateItem.description().getStyleSpans(), 0, 1);
            helper.setText(ratingDescription, descrition, styles);
        } else {
            helper.setText(ratingDescription, (String) null);
        }
        
        // The first image is the app itself; the remaining ones are videos
        helper.setUpDescriptiveImageItem(appView, appTitle, null, null, 
                t43.getImages().get(0), ItemSizes.SizeType.SMALL,
                downloadDataProvider, activityLogoBadgeCount,
                viewParentFrameId, shovelerName);

        // Items from index 1 up to getItemCount() become video items, so an item count of 3 feeds
        // indices 1 and 2 to the two video containers. getItemCount() must be at least 1 and no
        // larger than the image list, or subList throws.
        List<DescriptiveImageItem> subList = t43.getImages().subList(1, t43.getItemCount());
		amortizeBinding(root, videoViewContainers, subList.iterator(), 
		        downloadDataProvider, activityLogoBadgeCount, 
		        viewParentFrameId, isParentEnabled,
                shovelerName,
                snapshot);

        helper.setUpTemplateAction(root);
	}

	@Override
	protected void setUpItem(int itemOrder, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
	        ActivityBadgeCountProvider activityLogoBadgeCount,
	        String viewParentFrameId, String shovelerName, ReportableSnapshot snapshot) {
	    // Every use of item is null-checked, so a null item clears the view count and duration
	    // texts and is still passed on to the image-item setup.
	    DescriptiveImageItem item = (DescriptiveImageItem) imageItem;
	    String views = (item == null) ? null : numberFormat.format(item.getNumberOfViews());
	    String duration = (item == null) ? null : new Duration(item.getDuration()).toString();
	    // itemOrder indexes videoViewContainers directly, so it must name a filled slot below
	    // itemViewCount.
	    CoverHolderFrame videoImage = videoViewContainers[itemOrder].videoImage;
	    TextView primaryText = videoViewContainers[itemOrder].primaryText;
        TextView secondaryText = videoViewContainers[itemOrder].secondaryText;
        TextView tertiaryText = videoViewContainers[itemOrder].tertiaryText;
	    TextView numberOfViews = videoViewContainers[itemOrder].viewCount;
	    TextView videoDuration = videoViewContainers[itemOrder].duration; 
	    helper.setText(numberOfViews, (item == null) ? null : views);
        helper.setText(videoDuration, (item == null) ? null : duration);

	    // Video tiles use the LARGE size, unlike the SMALL app tile bound in onBindView.
	    helper.setUpDescriptiveImageItem(videoImage, primaryText, secondaryText, tertiaryText, item, 
	            ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityLogoBadgeCount,
	            viewParentFrameId, shovelerName);
	}

	@Override
	protected void onViewRecycled() {
		// Resets the helper that onBindView reconfigures with prepare() on every bind.
		helper.reset();
	}
}
