/*
 * Builds and binds a magazine-style card: a top divider, a header and footer, and up to nine cover
 * frames whose text is drawn by Fluid state presenters over each cover. The layout comes from a
 * theme attribute, falling back to a default. The constructor collects the cover frames that exist
 * and registers a DescriptionState type and a presenter on each cover's state container: the first
 * position gets the main presenter, the rest the basic one. On bind, frames beyond the item count
 * are hidden and the images go to amortizeBinding. setUpItem then fills a DescriptionState per
 * cover and applies it, and the registered presenter reads that state in update to show the text.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.AbstractViewStatePresenter;
import amazon.fluid.widget.AnchorLayout;
import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageHeaderFooterTemplate;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * View building for Template 54
 *
 * The layout is taken from the theme attribute {@link R.attr#template54Layout},
 * falling back to {@link R.layout#template_54_magazine}.
 */
public class Template54ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template54ViewBuilder.class);

    /**
     * Only index 0 maps to LARGE. Every other index falls back to SMALL through the default given
     * to get in setUpItem.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
        append(0, ItemSizes.SizeType.LARGE);
    }};

    /**
     * Ids start at item_1. The array position of each id is what setUpCover receives as the cover
     * position.
     */
    private static final int[] ITEM_RESOURCE_IDS = {
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5,
            R.id.item_6,
            R.id.item_7,
            R.id.item_8,
            R.id.item_9
    };

    private final View root;

    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Holds the cover frames found in the layout, in ITEM_RESOURCE_IDS order, with missing ids
     * left out.
     */
    private final CoverHolderFrame[] images;

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template54ViewBuilder(ViewGroup rootView) {
        Context context = rootView.getContext();
        root = LayoutInflater.from(context)
                .inflate(
                        ThemeUtils.getLayout(context, R.attr.template54Layout, R.layout.template_54_magazine),
                        rootView,
                        false);
        divider = root.findViewById(R.id.top_divider);

        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        List<CoverHolderFrame> images = new LinkedList<>();
        for (int i = 0; i < ITEM_RESOURCE_IDS.length; i++) {
            CoverHolderFrame imageContainer = (CoverHolderFrame) root.findViewById(ITEM_RESOURCE_IDS[i]);

            if (imageContainer != null) {
                // Registers the state and presenter before the frame is stored, so the cover is
                // ready before any bind applies a state to it.
                setUpCover(i, imageContainer.getSmallCoverStateContainer());
                images.add(imageContainer);
            }
        }

        // Copies the collected frames into a fixed array, because setUpItem and the hiding loop
        // index it directly.
        this.images = images.toArray(new CoverHolderFrame[images.size()]);
    }

    /**
     * Sizes the cover to its content, centered, with the image width capped by the p4fy_width
     * dimension. Position 0 registers the main description state and presenter, and the others
     * register the basic pair. setUpItem must request the same state id for each position, or the
     * state it asks for has no presenter registered.
     */
    private void setUpCover(final int position, SmallCoverStateContainer smallCoverStateContainer) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smallCoverStateContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        smallCoverStateContainer.getCoverImageView().setMaxWidth(smallCoverStateContainer.getResources().getDimensionPixelSize(R.dimen.p4fy_width));

        if (position == 0) {
            smallCoverStateContainer.getStateFactory().setStateCreator(R.id.main_description_state, DescriptionState.class);
            smallCoverStateContainer.getStatePresenterFactory().addPresenterCreator(R.id.main_description_state, MainTextPresenter.class);
        } else {
            smallCoverStateContainer.getStateFactory().setStateCreator(R.id.basic_description_state, DescriptionState.class);
            smallCoverStateContainer.getStatePresenterFactory().addPresenterCreator(R.id.basic_description_state, BasicTextPresenter.class);
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider, TextColorProvider subTextColorProvider, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, boolean isInBuffer, String notificationId, boolean isTouchExplorationEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        DescriptiveImageHeaderFooterTemplate descriptiveImageHeaderFooterTemplate = (DescriptiveImageHeaderFooterTemplate) template;
        // Takes only the first header line, so the template must carry at least one header line.
        String headerText = descriptiveImageHeaderFooterTemplate.getHeaderLines().lines().get(0);

        helper.withTemplate(descriptiveImageHeaderFooterTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(headerText, Math.min(images.length, descriptiveImageHeaderFooterTemplate.getItemCount()), isTouchExplorationEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, headerText);
        helper.setUpFooter(footer, descriptiveImageHeaderFooterTemplate.getFooter());

        // Clear out any coverholders which won't be used by this template instance
        for (int i = Math.min(
                descriptiveImageHeaderFooterTemplate.getItemCount(),
                images.length); i < images.length; i++) {
            images[i].setVisibility(View.GONE);
        }

        // Passes the template's image iterator, so setUpItem receives each image as its item
        // argument.
        amortizeBinding(root, images, descriptiveImageHeaderFooterTemplate.getImages().iterator(), downloadDataProvider, activityBadgeCountProvider, packageName, isInBuffer, notificationId, snapshot);
        // Sets the template action on the root after the items are bound, so the whole card
        // carries that action.
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int itemIndex, ImageItem item, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, String notificationId, ReportableSnapshot snapshot) {
        // A null item is skipped. Its frame keeps its earlier visibility, or stays hidden if the
        // loop above hid it.
        if (null == item) {
            return;
        }

        CoverHolderFrame coverHolderFrame = images[itemIndex];
        SmallCoverStateContainer smallCoverStateContainer = coverHolderFrame.getSmallCoverStateContainer();
        // The template's images must be DescriptiveImageItem instances, or this cast throws.
        DescriptiveImageItem descriptiveImageItem = (DescriptiveImageItem) item;

        // Drops states applied in an earlier bind, so text from a previous item is not left on a
        // cover that now has none.
        smallCoverStateContainer.clearStates();
        coverHolderFrame.setVisibility(View.VISIBLE);
        helper.setUpThumbnailImage(coverHolderFrame, item, IMAGE_SIZES.get(itemIndex, ItemSizes.SizeType.SMALL), downloadDataProvider, activityBadgeCountProvider, packageName, notificationId);

        // The empty-string fallback is only for the blank checks below. The setters still receive
        // the raw value, which may be null.
        String primaryText = descriptiveImageItem.getPrimaryText() == null ? "" : descriptiveImageItem.getPrimaryText();

        if (itemIndex == 0) {
            DescriptionState newState = (DescriptionState) smallCoverStateContainer.getStateFactory().getState(R.id.main_description_state);
            newState.clear();

            String secondaryText = descriptiveImageItem.getSecondaryText() == null ? "" : descriptiveImageItem.getSecondaryText();
            String tertiaryText = descriptiveImageItem.getTertiaryText() != null ? descriptiveImageItem.getTertiaryText() : "";

            // The state is applied when any of the three lines is non-blank. For example, primary
            // "  ", secondary null and tertiary "New" gives trimmed lengths 0, 0 and 3, so the
            // state is applied.
            boolean shouldBindNewState = TextUtils.getTrimmedLength(primaryText) != 0 ||
                    TextUtils.getTrimmedLength(secondaryText) != 0 ||
                    TextUtils.getTrimmedLength(tertiaryText) != 0;

            if (shouldBindNewState) {
                // Each line gets no style spans, an empty height of 0 and touch exploration off.
                newState.setPrimaryText(
                        descriptiveImageItem.getPrimaryText(),
                        null,
                        0,
                        false);
                newState.setSecondaryText(
                        descriptiveImageItem.getSecondaryText(),
                        null,
                        0,
                        false);
                newState.setTertiaryText(
                        descriptiveImageItem.getTertiaryText(),
                        null,
                        0,
                        false);

                smallCoverStateContainer.applyState(newState);
            }
        } else if (TextUtils.getTrimmedLength(primaryText) != 0) {
            DescriptionState newState = (DescriptionState) smallCoverStateContainer.getStateFactory().getState(R.id.basic_description_state);
            newState.clear();
            newState.setPrimaryText(
                    descriptiveImageItem.getPrimaryText(),
                    null,
                    0,
                    false);
            smallCoverStateContainer.applyState(newState);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Holds up to three text lines for one cover. The presenters read its Line fields directly in
     * update.
     */
    public static final class DescriptionState extends State {
        private final Line primaryText = new Line();
        private final Line secondaryText = new Line();
        private final Line tertiaryText = new Line();

        public DescriptionState(int id) {
            super(id);
        }

        /**
         * Resets all three lines before they are filled, so values from a previous item cannot
         * carry over if the factory hands back the same state object.
         */
        void clear() {
            setPrimaryText(null, null, 0, false);
            setSecondaryText(null, null, 0, false);
            setTertiaryText(null, null, 0, false);
        }

        void setPrimaryText(String primaryText, Set<StyleSpan<?>> styleSpans, int height, boolean isTouchExplorationEnabled) {
            this.primaryText.set(primaryText, styleSpans, height, isTouchExplorationEnabled);
        }

        void setSecondaryText(String secondaryText, Set<StyleSpan<?>> styleSpans, int height, boolean isTouchExplorationEnabled) {
            this.secondaryText.set(secondaryText, styleSpans, height, isTouchExplorationEnabled);
        }

        void setTertiaryText(String tertiaryText, Set<StyleSpan<?>> styleSpans, int height, boolean isTouchExplorationEnabled) {
            this.tertiaryText.set(tertiaryText, styleSpans, height, isTouchExplorationEnabled);
        }

        /**
         * Holds one line's settings, passed unchanged to ViewUtils.setText. A text of null clears
         * the line.
         */
        private static final class Line {
            private String text;
            private Set<StyleSpan<?>> styleSpans;
            private int heightIfEmpty;
            private boolean isTouchExplorationEnabled;

            void set(String text, Set<StyleSpan<?>> styleSpans, int height, boolean isTouchExplorationEnabled) {
                this.text = text;
                this.styleSpans = styleSpans;
                this.heightIfEmpty = height;
                this.isTouchExplorationEnabled = isTouchExplorationEnabled;
            }
        }
    }

    /**
     * Base class for the individual text presenters of Template54.
     */
    private static abstract class Template54TextPresenter extends AbstractViewStatePresenter<View, DescriptionState> {

        /**
         * stateId selects which applied state update reads, and layoutResId is the text layout
         * that create inflates.
         */
        private final int stateId;
        private final int layoutResId;
        private TextView primaryText;
        private TextView secondaryText;
        private TextView tertiaryText;

        Template54TextPresenter(int stateId, int layoutResId) {
            this.stateId = stateId;
            this.layoutResId = layoutResId;
        }

        @Override
        public void create(Context context) {
            // Inflates with no parent, so the presentation view is attached later by the presenter
            // framework. Any of the three text views may be null if this layout lacks them.
            mStatePresentation = LayoutInflater.from(context).inflate(layoutResId, null, false);
            primaryText = (TextView) mStatePresentation.findViewById(R.id.primary_text);
            secondaryText = (TextView) mStatePresentation.findViewById(R.id.secondary_text);
            tertiaryText = (TextView) mStatePresentation.findViewById(R.id.tertiary_text);
        }

        @Override
        public void update(Context context) {
            // With no applied state the text overlay is hidden. Otherwise the state registered
            // under stateId fills all three lines, and super.update runs in both cases.
            if (getStateCount() > 0) {
                mStatePresentation.setVisibility(View.VISIBLE);
                DescriptionState state = getState(stateId);

                setUpDescriptionLine(primaryText, state.primaryText);
                setUpDescriptionLine(secondaryText, state.secondaryText);
                setUpDescriptionLine(tertiaryText, state.tertiaryText);
            } else {
                mStatePresentation.setVisibility(View.GONE);
            }

            super.update(context);
        }

        /**
         * Each text view is made unimportant for accessibility, so the overlay text is not
         * announced on its own. The null check covers layouts without that line's view.
         */
        private static void setUpDescriptionLine(TextView textView, DescriptionState.Line descriptionLine) {
            ViewUtils.setText(textView,
                    descriptionLine.text,
                    null,
                    descriptionLine.styleSpans,
                    descriptionLine.heightIfEmpty,
                    descriptionLine.isTouchExplorationEnabled);
            if (textView != null) {
                textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        @Override
        public CharSequence getContentDescription() {
            return null;
        }

        @Override
        public Object getAnchorPoint() {
            // Anchor layout params are stretched to match the parent, so the overlay fills the
            // cover. Other anchor types are returned unchanged.
            Object anchorPoint = super.getAnchorPoint();
            if (anchorPoint instanceof AnchorLayout.LayoutParams) {
                AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) anchorPoint;
                params.width = AnchorLayout.LayoutParams.MATCH_PARENT;
                params.height = AnchorLayout.LayoutParams.MATCH_PARENT;
            }
            return anchorPoint;
        }
    }

    /**
     * Text presenter for the first cover in Template54.
     */
    public static final class MainTextPresenter extends Template54TextPresenter {
        /**
         * Pairs the main state id with the main text layout. This must match what setUpCover
         * registers for position 0.
         */
        public MainTextPresenter() {
            super(R.id.main_description_state, R.layout.template_54_main_text);
        }
    }

    /**
     * Text presenter for the other covers in Template54.
     */
    public static final class BasicTextPresenter extends Template54TextPresenter {
        /**
         * Pairs the basic state id with the basic text layout. This must match what setUpCover
         * registers for positions after the first.
         */
        public BasicTextPresenter() {
            super(R.id.basic_description_state, R.layout.template_54_basic_text);
        }
    }
}
