/*
 * Builds and binds the single-cover card view for Template 26. The constructor inflates the layout
 * once and caches the cover frame. onBindView configures and prepares the shared ViewHelper with
 * the bind-time collaborators, binds the template's only item through setUpItem, then wires the
 * template action on the root. setUpItem sizes the thumbnail from the up-next carousel dimensions
 * when the deliveries flag is set, and afterwards strips the content progress state from the
 * cover. onViewRecycled resets the helper so the next bind starts from a reset helper.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template26;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.List;

/**
 * Class responsible for showing template data contained with in the object of Template 26.
 */
final class Template26ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template26ViewBuilder.class);
    /**
     * The layout id of the single cover frame, looked up once in the constructor.
     */
    private final int imageResourceId = R.id.t26_image_1;
    private final CoverHolderFrame image;
    private final ViewHelper helper = new ViewHelper(TAG);
    private final Context context;
    private final View root;
    /**
     * Defaults to false until setDeliveriesOnUpNext is called.
     */
    private boolean isDeliveriesOnUpNext;

    /**
     * Inflation uses attachToRoot false, so parent only supplies the context and layout
     * parameters, and the caller must add getView() to a hierarchy; the context is kept for
     * resolving image dimensions during binding.
     */
    public Template26ViewBuilder(ViewGroup parent) {
        context = parent.getContext();
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_26, parent, false);
        image = root.findViewById(imageResourceId);
    }

    /**
     * The flag is read only in setUpItem, so it must be set before onBindView to affect that bind.
     */
    public void setDeliveriesOnUpNext(boolean isDeliveriesOnUpNext) {
        this.isDeliveriesOnUpNext = isDeliveriesOnUpNext;
    }

    @Override
    public void onBindView(Template template,
            ImageLoader imageLoader,
            TextColorProvider textColorProvider,
            TextColorProvider subTextColorProvider,
            ActionExecutor executor,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String contentId,
            boolean isSelected,
            String cardType, boolean isAccessibilityEnabled, ReportableSnapshot snapshot) {

        // A null template is reported through warnOrDie and leaves the view as it was, with no
        // helper preparation or item binding.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast throws ClassCastException if a template of another type reaches this builder.
        Template26 template26 = (Template26) template;
        // Accessibility info here carries no header and an item count of 0; the helper is prepared
        // before any set-up call below.
        helper.withTemplate(template26)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(executor)
                .withAccessibilityInfo(null, 0, isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        // The one item is bound directly rather than through amortizeBinding; setUpItem here
        // ignores the index, so 0 is only a placeholder.
        setUpItem(0, template26.getItem(), downloadDataProvider, activityBadgeCountProvider,
                contentId, cardType, snapshot);

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int i, ImageItem item,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
            String cardType, ReportableSnapshot snapshot) {
        // Up-next deliveries get explicit width and height resolved from the TEMPLATE_UP_NEXT
        // carousel dimension against the stored context; otherwise the overload without dimensions
        // is used with the LARGE size type.
        if (isDeliveriesOnUpNext) {
            CarouselProperties properties = CarouselProperties.TEMPLATE_UP_NEXT;
            int width = properties.getImageDimension().getWidth(context);
            int height = properties.getImageDimension().getHeight(context);
            helper.setUpThumbnailImage(image, item, ItemSizes.SizeType.LARGE, width, height, downloadDataProvider,
                    activityBadgeCountProvider, contentId, cardType);
        } else {
            helper.setUpThumbnailImage(image, item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                    activityBadgeCountProvider, contentId, cardType);
        }

        // Remove the content progress state from the cover.
        SmallCoverStateContainer smallCoverStateContainer = image.getSmallCoverStateContainer();
        // The states are read after the thumbnail set-up above, so the removal acts on whatever
        // states that call left on the cover.
        List<State> states = smallCoverStateContainer.getStates();
        for (int j = 0; j < states.size(); j++) {
            State state = states.get(j);
            if (state.getStateId() == R.id.content_progress_state) {
                smallCoverStateContainer.removeState(state);
            }
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resetting the shared helper keeps settings from this bind out of the next one.
        helper.reset();
    }

    @Override
    public View getView() {
        // The same root instance, inflated once in the constructor, is returned across every bind.
        return root;
    }
}
