/*
 * Renders a Template24 as a header, a footer and a RecyclerView of thumbnails, one per image in
 * the template. Each onBindView prepares the shared ViewHelper and sets the divider, header and
 * footer. It then swaps in a new Adapter carrying this bind's template and collaborators. The
 * Adapter sizes each item from Template24ImageExtractor for the current screen orientation and
 * binds it through ViewUtils.setupThumbnailImage. An accessibility delegate on each item's cover
 * adds the item's place among its siblings to its content description. The builder's own setUpItem
 * is empty; item binding goes through the Adapter.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template24;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firecard.view.images.extractor.ImageExtractor;
import com.amazon.firecard.view.images.extractor.Template24ImageExtractor;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.List;

final class Template24ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template24ViewBuilder.class);

    private final View root;
    private final View divider;
    private final TextView header;
    private final RecyclerView itemList;
    private final TextView footer;

    /**
     * Created once per builder and shared by every Adapter it creates.
     */
    private final Template24ImageExtractor imageExtractor = new Template24ImageExtractor();

    private final ViewHelper helper = new ViewHelper(TAG);

    Template24ViewBuilder(ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_24, container, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        itemList = root.findViewById(R.id.item_list);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace,
                           boolean shouldRenderImages,
                           String placeholderId,
                           boolean isScreenReaderEnabled,
                           ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        final Template24 template24 = (Template24) template;
        helper.withTemplate(template24)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(null, 0, isScreenReaderEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template24.getHeader());
        helper.setUpFooter(footer, template24.getFooter());
        // A fresh Adapter per bind captures the current template and collaborators; passing true
        // makes the RecyclerView remove and recycle the views of the previous adapter rather than
        // keep them.
        itemList.swapAdapter(
                new Adapter(root.getContext(), template24, actionExecutor, imageLoader,
                        imageExtractor, downloadDataProvider, activityBadgeCountProvider,
                        preferredMarketplace, placeholderId, snapshot),
                true);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Empty: items are bound by the Adapter in onBindViewHolder.
     */
    @Override
    protected void setUpItem(int index, ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String preferredMarketplace,
                             String placeholderId,
                             ReportableSnapshot snapshot) {
    }

    /**
     * Keeps no child references; the item view itself is the CoverHolderFrame that
     * onBindViewHolder casts.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Built in onBindView with everything needed to bind items; all of its fields are final, so it
     * reflects exactly one bind.
     */
    private static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private final Context context;
        private final Template24 template;
        private final ActionExecutor actionExecutor;
        private final ImageLoader imageLoader;
        private final ImageExtractor imageExtractor;
        private final DownloadDataProvider downloadDataProvider;
        private final ActivityBadgeCountProvider activityBadgeCountProvider;
        private final String preferredMarketplace;
        private final String placeholderId;
        private final ReportableSnapshot snapshot;

        /**
         * Format string read once from R.string.acc_item and shared by every delegate; it is
         * formatted with three arguments: the existing description, the 1-based position and the
         * sibling count.
         */
        private final String contentDescriptionTemplate;

        Adapter(Context context,
                Template24 template,
                ActionExecutor actionExecutor,
                ImageLoader imageLoader,
                ImageExtractor imageExtractor,
                DownloadDataProvider downloadDataProvider,
                ActivityBadgeCountProvider activityBadgeCountProvider,
                String preferredMarketplace,
                String placeholderId,
                ReportableSnapshot snapshot) {
            super();
            this.context = context;
            this.template = template;
            this.actionExecutor = actionExecutor;
            this.imageLoader = imageLoader;
            this.imageExtractor = imageExtractor;
            this.downloadDataProvider = downloadDataProvider;
            this.activityBadgeCountProvider = activityBadgeCountProvider;
            this.preferredMarketplace = preferredMarketplace;
            this.placeholderId = placeholderId;
            this.snapshot = snapshot;

            final Resources resources = context.getResources();
            this.contentDescriptionTemplate = resources.getString(R.string.acc_item);
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            final View rawView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_24_item, parent, false);

            // Attach a delegate that adds the item position to the cover's content description.
            final View castView = rawView.findViewById(R.id.cover);
            // Without a cover child the item is still created; only the accessibility delegate is
            // skipped, and a warning is logged when WARN is loggable.
            if (castView == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Bound view didn't have the expected view hierarchy");
                }
            } else {
                castView.setAccessibilityDelegate(new ItemAccessibilityDelegate(contentDescriptionTemplate, rawView));
            }

            // The item layout's root must be a CoverHolderFrame, otherwise this cast throws.
            final CoverHolderFrame view = (CoverHolderFrame) rawView;
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Guards against positions past the template's image list, whose size is also what
            // getItemCount returns.
            if (position >= template.getImages().size()) {
                RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
                return;
            }

            // Orientation is read on every bind, so the item size follows the configuration at the
            // time of binding.
            final int orientation = context.getResources().getConfiguration().orientation;
            // The extractor builds the whole image list for each position, and only the entry at
            // this position is used.
            final List<ImageData> images = imageExtractor.getImages(orientation, template, context, null);
            // The extractor's list can be shorter than the template's images, so a position valid
            // for getItemCount can still stop here.
            if (position >= images.size()) {
                RuntimeUtils.warnOrDie(TAG, "Index exceeds expected visible image count");
                return;
            }
            final ImageData expectedImageData = images.get(position);
            // Width and height are copied out before the list is passed to ImageData.recycle, and
            // no ImageData is touched after that call.
            final int fallbackWidth = expectedImageData.getWidth();
            final int fallbackHeight = expectedImageData.getHeight();
            ImageData.recycle(images);

            final ImageItem imageItem = template.getImages().get(position);
            // Every item uses the LARGE image path, whatever its extracted size.
            final String path = ViewHelper.ImageSize.LARGE.getPath(imageItem);
            // The extractor's width and height are passed as both size pairs, and the adapter
            // position is passed as the item index.
            ViewUtils.setupThumbnailImage((CoverHolderFrame) holder.itemView,
                    template, imageItem, actionExecutor,
                    imageLoader, path, fallbackWidth, fallbackHeight, fallbackWidth, fallbackHeight,
                    placeholderId, null, position, 0, downloadDataProvider, activityBadgeCountProvider,
                    preferredMarketplace, TAG, snapshot);
        }

        @Override
        public int getItemCount() {
            // Follows the template's images, not the extractor's list, which onBindViewHolder
            // checks separately.
            return template.getImages().size();
        }

        /**
         * Rewrites the cover's accessibility description to include where its item sits among its
         * parent's children.
         */
        private static final class ItemAccessibilityDelegate extends View.AccessibilityDelegate {
            private final String contentDescriptionTemplate;
            private final View itemView;

            ItemAccessibilityDelegate(String contentDescriptionTemplate, View itemView) {
                this.contentDescriptionTemplate = contentDescriptionTemplate;
                this.itemView = itemView;
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // super runs first so info already holds the host's own content description, which
                // becomes the first format argument.
                super.onInitializeAccessibilityNodeInfo(host, info);

                // While itemView is detached there is no parent, and the default description is
                // kept.
                final ViewGroup parent = (ViewGroup) itemView.getParent();
                if (parent == null) {
                    return;
                }

                // indexOfChild returns -1 when itemView is not a child, which gives 0 and the
                // early return below; the third child gives 3.
                final int index = parent.indexOfChild(itemView) + 1; // Add 1 because the index starts at 0.
                if (index < 1) {
                    return;
                }

                // Both numbers come from the parent's current children, that is, the item views
                // attached at that moment, not the adapter's item count; the third of five
                // attached views yields 3 and 5.
                final int totalChildCount = parent.getChildCount();
                final CharSequence contentDescription = info.getContentDescription();
                final String formattedContentDescription = String.format(contentDescriptionTemplate, contentDescription,
                        index, totalChildCount);
                info.setContentDescription(formattedContentDescription);
            }
        }
    }
}
