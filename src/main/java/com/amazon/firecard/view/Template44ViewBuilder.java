/*
 * Builds and binds the card view for a Template44: a header, up to five thumbnail images and a
 * footer. The constructor inflates the layout, looks up each image slot by its fixed id and counts
 * the slots present in itemViewCount. onBindView prepares the shared ViewHelper and binds the
 * divider and title. It then lets amortizeBinding feed the template's images to setUpItem by
 * position, and finally binds the footer and the template action. onViewRecycled resets the
 * helper.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template44;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template44ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template44ViewBuilder.class);
	
    // Only the first image is large; all others default to small
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
        append(0, ItemSizes.SizeType.LARGE);
    }};
    
    private final int imageResourceIds[] = 
        { R.id.b22_image_1, R.id.b22_image_2, R.id.b22_image_3, 
          R.id.b22_image_4, R.id.b22_image_5 };

  private final View root;
  private final View divider;

  private final TextView header;
  private final TextView footer;
  /**
   * Indexed in step with imageResourceIds. An id missing from the layout leaves a null at that
   * position rather than shifting later images down.
   */
  private final CoverHolderFrame images[] = new CoverHolderFrame[imageResourceIds.length];

  /**
   * Count of image slots found, used to cap the accessibility item count: 5 slots and a template
   * with 3 items give 3.
   */
  private int itemViewCount;

private final com.amazon.firecard.view.utils.ViewHelper helper = new ViewHelper(TAG);

  Template44ViewBuilder(ViewGroup parentView) {
    root = LayoutInflater.from(parentView.getContext()).inflate(R.layout.template_44, parentView, false);
    divider = root.findViewById(R.id.top_divider);    
    header = (TextView) root.findViewById(R.id.header);
    footer = (TextView) root.findViewById(R.id.footer);

    for (int i = 0; i < imageResourceIds.length; i++) {
      images[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
      if(images[i] != null) {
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
          String viewParentFrameId, boolean isParentEnabled, String shovelerName, boolean announceItemCount,
          ReportableSnapshot snapshot) {
	  if (template == null) {
		  RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
		  return;
	  }

  	// The cast throws ClassCastException if a different template type reaches this builder.
  	Template44 t44 = (Template44) template;
  	helper.withTemplate(t44)
  		.withImageLoader(imageLoader)
  		.withTextColorProvider(textColorProvider)
  		.withSubTextColorProvider(subTextColorProvider)
  		.withActionExecutor(actionExecutor)
  		.withAccessibilityInfo(t44.getHeader(),
                      Math.min(itemViewCount, t44.getItemCount()),
                      announceItemCount)
          .withSnapshot(snapshot).prepare();

  	  helper.setUpTopDivider(divider);
      helper.setUpTitle(header, t44.getHeader());

	  amortizeBinding(root, images, t44.getImages().iterator(), 
			  downloadDataProvider, activityLogoBadgeCount, 
              viewParentFrameId, isParentEnabled,
              shovelerName,
              snapshot);

      helper.setUpFooter(footer, t44.getFooter());

      helper.setUpTemplateAction(root);
  }

	@Override
	protected void setUpItem(int itemOrder, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
	        ActivityBadgeCountProvider activityLogoBadgeCount,
	        String viewParentFrameId, String shovelerName, ReportableSnapshot snapshot) {
	    // Position picks the size: itemOrder 0 maps to LARGE through IMAGE_SIZES, while 1 to 4
	    // fall back to SMALL through the SparseArray default. itemOrder indexes images by layout
	    // position, so that slot must exist in the layout.
	    helper.setUpThumbnailImage(images[itemOrder], imageItem, IMAGE_SIZES.get(itemOrder, ItemSizes.SizeType.SMALL),
	            downloadDataProvider,
	            activityLogoBadgeCount,
	            viewParentFrameId, shovelerName);
	}

	@Override
	protected void onViewRecycled() {
		// Resets the helper that onBindView reconfigures with prepare() on every bind.
		helper.reset();
	}

}
