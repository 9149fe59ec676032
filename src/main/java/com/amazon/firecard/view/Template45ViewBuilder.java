/*
 * Builds and binds the card view for a Template45: up to four books, each shown with up to three
 * friend thumbnails, between a header and a footer. The constructor picks the closed or open
 * layout from the detail layout state, inflates it and packs each book-with-friends container it
 * finds. onBindView stores the template in a field, prepares the shared ViewHelper and binds the
 * divider, header and footer. It then calls amortizeBinding, after which setUpItem reads each book
 * and its friends from the stored template by index. onBindView therefore has to run before any
 * setUpItem or getItemCount call.
 */
package com.amazon.firecard.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template45;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;
import com.amazon.firecard.view.drawer.ParentalSupervisingInflater;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Template45ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template45ViewBuilder.class);
    /**
     * Each container id pairs with the book view id at the same index, while friend views use
     * shared ids looked up inside their own container.
     */
    static final int[] book_friends_view_resource_ids = {R.id.book_friends_1, R.id.book_friends_2, R.id.book_friends_3, R.id.book_friends_4};
    static final int[] book_view_resource_ids = {R.id.book_view_1, R.id.book_view_2, R.id.book_view_3, R.id.book_view_4};
    
    /**
     * Only HIDDEN and VISIBLE_0 have layouts. For any other state LAYOUT_IDS.get returns null, and
     * unboxing that into an int in the constructor throws NullPointerException.
     */
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS =
            new HashMap<DetailLayoutState, Integer>() {{
                put(DetailLayoutState.HIDDEN, Integer.valueOf(R.layout.template_45_closed));
                put(DetailLayoutState.VISIBLE_0, Integer.valueOf(R.layout.template_45_open));
            }};
    private final BookWithFriendsViewContainer[] bookWithFriendsViewContainers = new BookWithFriendsViewContainer[book_friends_view_resource_ids.length];
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final View root;
    private final ExpandableTemplateLayout expandableLayout;
    private Template45 template;
    private final com.amazon.firecard.view.utils.ViewHelper helper = new ViewHelper(TAG);
    private int itemViewCount;
    
    public Template45ViewBuilder(ViewGroup viewGroup, DetailLayoutState detailLayoutState) {
        int layoutId = LAYOUT_IDS.get(detailLayoutState);
        root = ParentalSupervisingInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        expandableLayout = (ExpandableTemplateLayout) root.findViewById(R.id.expandable_layout);
        itemViewCount = 0;
        for(int i = 0; i < book_friends_view_resource_ids.length; i++) {            

            // Missing containers are skipped and later ones shift down, so itemViewCount ends as
            // the number found, for example 3 if only three of the four exist.
            LinearLayout container = (LinearLayout) root.findViewById(book_friends_view_resource_ids[i]);
            if (container != null) {
                CoverHolderFrame book_image = (CoverHolderFrame)container.findViewById(book_view_resource_ids[i]);
                CoverHolderFrame friend_image_1 = (CoverHolderFrame)container.findViewById(R.id.friend_view_1);
                CoverHolderFrame friend_image_2 = (CoverHolderFrame)container.findViewById(R.id.friend_view_2);
                CoverHolderFrame friend_image_3 = (CoverHolderFrame)container.findViewById(R.id.friend_view_3);
                bookWithFriendsViewContainers[itemViewCount] = new BookWithFriendsViewContainer(book_image, friend_image_1, friend_image_2, friend_image_3);
                itemViewCount++;
            }
        }
    }

    @Override
    public ExpandableTemplateLayout getExpandableLayout() {
        return expandableLayout;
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

		// Kept in a field because setUpItem and getItemCount read it after this method. The cast
		// throws ClassCastException for any other template type.
		this.template = (Template45) template;

        // The accessibility count comes from getItemCount, which counts books plus their shown
        // friends rather than cards.
        helper.withTemplate(this.template)
              .withImageLoader(imageLoader)
              .withTextColorProvider(textColorProvider)
              .withSubTextColorProvider(subTextColorProvider)
              .withActionExecutor(actionExecutor)
              .withAccessibilityInfo(this.template.getHeader(),
                      getItemCount(),
                      announceCardPosition)
              .withSnapshot(snapshot).prepare();

        helper.setUpTopDivider(divider);
        helper.setUpHeader(this.template.getHeaderLines(), 0, header);        
        helper.setUpFooter(footer, this.template.getFooter());
        
        // Items are looked up from the template in setUpItem, so no iterator is passed
        amortizeBinding(root, bookWithFriendsViewContainers, null, 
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
        TaggedItem taggedItem = null;
        // Containers beyond the template's items get a null tagged item, so the book image and all
        // three friend slots receive null.
        if(itemOrder < this.template.getItems().size()) {
            taggedItem = this.template.getItems().get(itemOrder);
        }
        
        CoverHolderFrame book_image = bookWithFriendsViewContainers[itemOrder].bookImage;
		helper.setUpDescriptiveImageItem(book_image, null, null, null, 
				((taggedItem == null) ? null : taggedItem.getMainItem()), 
				ItemSizes.SizeType.LARGE,
                downloadDataProvider,
                activityLogoBadgeCount,
				viewParentFrameId, shovelerName);
		
        int max_friend_count = 3;
		// Friends are the tagged item's ImageItem tags, and only the first three are shown. With
		// five tags, slots 0 to 2 get the first three. With one tag, slots 1 and 2 receive null.
		List<ImageItem> friends_list = (taggedItem == null)? null 
				: taggedItem.filterTags(ImageItem.class);		    
        for(int i = 0; i < max_friend_count; i++) {		    
        	ImageItem friend = 
       				(friends_list == null) ? null :
       				(i < friends_list.size()) ? friends_list.get(i) : null;
        	
        	helper.setUpThumbnailImage(bookWithFriendsViewContainers[itemOrder].friendImages[i], friend, ItemSizes.SizeType.SMALL,
        	        downloadDataProvider,
               activityLogoBadgeCount,
        	            viewParentFrameId, shovelerName);
        }
	}

	private int getItemCount() {
	    int count = 0;
        // Counts one per book plus at most three friends each, over the first min(itemViewCount,
        // item count) items. Two cards with 5 and 1 friend tags give (1+3)+(1+1)=6.
        // template.getItems() must hold at least that many entries, since it is indexed directly.
        int cardCount = Math.min(itemViewCount, template.getItemCount());
        for (int i = 0; i < cardCount; i++) {
            TaggedItem item = template.getItems().get(i);
            int max_friend_count = 3;
            count++;
            count += Math.min(max_friend_count, item.filterTags(ImageItem.class).size());
        }
	    
	    return count;
	}

	@Override
	protected void onViewRecycled() {
		// Resets the helper that onBindView reconfigures with prepare() on every bind.
		helper.reset();
	}

}
