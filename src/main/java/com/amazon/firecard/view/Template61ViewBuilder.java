/*
 * Renders the template 61 user-information card: an avatar and identity row, plus two text blocks
 * aligned to opposite sides. The constructor either inflates its own layout or adopts a supplied
 * view tree, then caches the child views in two holder types. setIdentity must receive a non-empty
 * string before onBindView, because onBindView returns without touching the views until then. A
 * bind prepares the shared ViewHelper, loads the avatar, fills both info blocks through setUpInfo
 * and finally attaches the template-level action to the root. onViewRecycled resets the helper.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.UserInfoTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.List;
import java.util.Objects;

/**
 * ViewBuilder implementation for Template 61
 */
final class Template61ViewBuilder extends ViewBuilder implements IdentityDisplay {
    
    /**
     * Log tag, passed to the helper and to warnOrDie.
     */
    private static final String TAG = FireLog.getTag(Template61ViewBuilder.class);
    
    /**
     * A single helper serves every bind: onBindView reconfigures it through its builder calls and
     * prepare, and onViewRecycled resets it; all text, click and template-action setup goes
     * through it.
     */
    private final ViewHelper helper = new ViewHelper(TAG);
    
    /**
     * Either the inflated template_61 layout or the caller's container itself; every findViewById
     * below searches under this view.
     */
    private final ViewGroup root;
    
    private final UserViewHolder user;
    
    private final InfoViewHolder primaryInfo;
    
    private final InfoViewHolder secondaryInfo;
    
    /**
     * Identity handed to the user item's getTitle. identitySet stays false until setIdentity
     * accepts a value, and nothing here clears either field, so a later null or empty call keeps
     * the earlier identity.
     */
    private String identity;
    private boolean identitySet = false;
    
    Template61ViewBuilder(ViewGroup container) {
        // The short constructor always inflates a fresh layout.
        this(container, true);
    }
    
    Template61ViewBuilder(ViewGroup container, boolean newView) {
        if (newView) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Passing the container with attachToRoot false lets it supply layout parameters
            // without adding the view; the caller adds the view returned by getView.
            root = (ViewGroup) inflater.inflate(R.layout.template_61, container, false);
        } else {
            // With newView false, the container must already contain the template_61 child ids; a
            // null container fails here, before any lookup.
            root = Objects.requireNonNull(container); 
        }
        
        // The holder constructor requires all three views, so a layout missing any of these ids
        // fails at construction instead of during a bind.
        user = new UserViewHolder(
                (ViewGroup) root.findViewById(R.id.template_61_user),
                (CropCircle) root.findViewById(R.id.template_61_user_avatar),
                (TextView) root.findViewById(R.id.template_61_user_identity));
        
        // Both info blocks use the same child ids, so each block's lookups are scoped to its own
        // root; the primary block aligns to the start and the secondary to the end.
        primaryInfo = getInfoViewHolder((ViewGroup)root.findViewById(R.id.template_61_primary_info));
        primaryInfo.setGravity(Gravity.START);
        
        secondaryInfo = getInfoViewHolder((ViewGroup)root.findViewById(R.id.template_61_secondary_info));
        secondaryInfo.setGravity(Gravity.END);
    }
    
    /**
     * findViewById searches only the subtree of infoRoot, which is what lets one set of ids serve
     * both blocks.
     */
    private InfoViewHolder getInfoViewHolder(ViewGroup infoRoot) {
        return new InfoViewHolder(
                infoRoot, 
                (TextView) infoRoot.findViewById(R.id.template_61_item_title),
                (TextView) infoRoot.findViewById(R.id.template_61_item_summary),
                (TextView) infoRoot.findViewById(R.id.template_61_item_subtext));
    }

    @Override
    public View getView() {
        return root;
    }
    
    @Override
    public void setIdentity(String identity) {
        // Null and empty strings are ignored. For example, setIdentity("a") followed by
        // setIdentity("") still binds with "a".
        if((identity != null)&&(!identity.equals(""))){
            identitySet = true;
            this.identity = identity;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider,
        TextColorProvider subTextColorProvider, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider badgeCountProvider, String tts, boolean ttsAccessibilityMode,
        String behavior, boolean dupeTemplate, ReportableSnapshot reportableSnapshot) {
        
        // Without an identity the whole bind is skipped, so the views keep whatever content they
        // last had.
        if(!identitySet){
            return;
        }
        
        // Both the type and the ID must match; a UserInfoTemplate with any other ID goes to the
        // warnOrDie branch and no view is changed.
        if ((template instanceof UserInfoTemplate) && template.getTemplateId() == 61) {
            UserInfoTemplate userInfoTemplate = (UserInfoTemplate) template;
            
            // The helper is prepared before the setText and click-setup calls below rely on it.
            helper.withTemplate(userInfoTemplate)
                .withActionExecutor(actionExecutor)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withSnapshot(reportableSnapshot)
                .prepare();
            
            setUpAvatar(user.avatar, userInfoTemplate.getUserItem().getAvatarItem(), imageLoader, behavior, reportableSnapshot);
            // The user item derives the displayed text from the stored identity; the same string
            // is reused as the row's content description.
            String userIdentity = userInfoTemplate.getUserItem().getTitle(identity);
            helper.setText(user.identity, userIdentity);
            user.root.setContentDescription(userIdentity);
            setUpClickAction(user.root, userInfoTemplate.getUserItem());
            
            // Each call returns true only when its item was non-null and bound.
            boolean isPrimaryInfoSet = setUpInfo(primaryInfo, userInfoTemplate.getPrimaryInfo());
            boolean isSecondaryInfoSet = setUpInfo(secondaryInfo, userInfoTemplate.getSecondaryInfo());
            
            // The two blocks are shown only as a pair. For example, if the primary item is present
            // and the secondary is null, the calls return true and false, and both roots become
            // GONE.
            primaryInfo.root.setVisibility((isPrimaryInfoSet && isSecondaryInfoSet)?View.VISIBLE:View.GONE);
            secondaryInfo.root.setVisibility((isPrimaryInfoSet && isSecondaryInfoSet)?View.VISIBLE:View.GONE);
            
            // The template-wide action is attached to the root after all child views are set up.
            helper.setUpTemplateAction(root);
        } else {
            // On a mismatched template, warnOrDie handles the error and the views keep their
            // previous content.
            RuntimeUtils.warnOrDie(TAG, "Expected UserInfoTemplate instance with ID 61");
        }
    }

    /**
     * Static, so it works only from its arguments. It clears the drawable first, so a reused view
     * never keeps the previous avatar while a new image loads or when there is no image.
     */
    private static void setUpAvatar(CropCircle avatarView, ImageItem itemToLoad, ImageLoader imageLoader, String behavior,
        ReportableSnapshot reportableSnapshot) {

        avatarView.setDrawable(null);

        // With no loader or no avatar item the avatar stays empty, and no metric slot is reported.
        if (imageLoader != null && itemToLoad != null) {
            final Context context = avatarView.getContext();
            // The template 61 avatar sizes give both the target and the maximum dimensions passed
            // to loadThumbnail; only the large image location's remote path is loaded.
            ItemSizes sizes = ItemSizes.forTemplate(61);
            ItemSizes.SizeType sizeType = ItemSizes.SizeType.AVATAR;
            String largeImageUrl = itemToLoad.getLargeImageLocation().getRemotePath();
            imageLoader.loadThumbnail(largeImageUrl, avatarView,
                sizes.targetWidthForSize(context, sizeType), sizes.targetHeightForSize(context, sizeType),
                sizes.maxWidthForSize(context, sizeType), sizes.maxHeightForSize(context, sizeType),
                behavior);

            MetricReportingInfo itemMetric = itemToLoad.getMetricReportingInfo();
            // The slot is reported only when both a snapshot and the item's metric info exist.
            if (reportableSnapshot != null && itemMetric != null) {
                reportableSnapshot.reportSlot(avatarView, itemMetric);
            }
        }
    }
    
    /**
     * Lines map by position: the first becomes the title, the second the summary, and any further
     * lines are ignored. For example, ["A"] gives title "A" and a null summary. A null item hides
     * the block and returns false.
     */
    private boolean setUpInfo(InfoViewHolder holder, TextItem infoItem) {
        if (infoItem != null) {
            List<String> lines = infoItem.lines();
            String title = (lines.size() > 0)? lines.get(0):null;
            String summary = (lines.size() > 1)? lines.get(1):null;
            helper.setText(holder.title, title);
            helper.setText(holder.summary, summary);
            Action primaryAction = infoItem.getPrimaryAction();
            // The primary action's display text, if there is one, fills the subtext view.
            String actionText = (primaryAction != null) ? primaryAction.getDisplayText() : null;
            helper.setText(holder.subtext, actionText);
            setUpClickAction(holder.root, infoItem);
            
            // With an action, the acc_hud_action format receives title, summary, an empty third
            // argument and the action text. Without one, title and summary are joined directly, so
            // "A" and "B" give "AB".
            if (actionText != null) {
                holder.root.setContentDescription(String.format(root.getContext().getString(R.string.acc_hud_action),
                        (title == null) ? "" : title, (summary == null) ? "" : summary, "", actionText));
            } else {
                holder.root.setContentDescription(((title == null) ? "" : title) + ((summary == null) ? "" : summary));
            }
            return true;
        }else{
            holder.root.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * The helper reports whether it attached a click action; the view is clickable and enabled
     * only then, so an item without an action is also disabled.
     */
    private void setUpClickAction(View actionView, Item actionableItem) {
        boolean clickable = helper.setUpClickAction(actionView, actionableItem);
        actionView.setClickable(clickable);
        actionView.setEnabled(clickable);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onViewRecycled() {
        // Clears the helper state set up by prepare before this view is bound again.
        helper.reset();
    }
    
    /** NO-OP
     * {@inheritDoc}
     */
    @Override
    protected void setUpItem(int index, ImageItem itemToLoad, DownloadDataProvider downloadDataProvider,
        ActivityBadgeCountProvider badgeCountProvider, String behavior, String tts, ReportableSnapshot reportableSnapshot) {
    	//Binding is not performed using setUpItem. See onBindView template 61 specific implementation
    }
    
    /**
     * Caches the avatar row's root, avatar and identity text; the constructor rejects any null
     * view.
     */
    private static final class UserViewHolder {
        
        final ViewGroup root;
        
        final CropCircle avatar;
        
        final TextView identity;
        
        UserViewHolder(ViewGroup root, CropCircle avatar, TextView identity) {
            this.root = Objects.requireNonNull(root);
            this.avatar = Objects.requireNonNull(avatar);
            this.identity = Objects.requireNonNull(identity);
        }
    }
    
    /**
     * Caches one info block's root and its title, summary and subtext views, all required
     * non-null.
     */
    private static final class InfoViewHolder {
        
        final ViewGroup root;
        
        final TextView title;
        
        final TextView summary;
        
        final TextView subtext;
        
        InfoViewHolder(ViewGroup root, TextView title, TextView summary, TextView subtext) {
            this.root = Objects.requireNonNull(root);
            this.title = Objects.requireNonNull(title);
            this.summary = Objects.requireNonNull(summary);
            this.subtext = Objects.requireNonNull(subtext);
        }
        
        /**
         * Gravity is applied to the root only when the root is a LinearLayout; the three text
         * views are aligned in either case.
         */
        void setGravity(int gravity) {
            if (root instanceof LinearLayout) {
                ((LinearLayout)root).setGravity(gravity);
            }
            title.setGravity(gravity);
            summary.setGravity(gravity);
            subtext.setGravity(gravity);
        }
    }
    
}
