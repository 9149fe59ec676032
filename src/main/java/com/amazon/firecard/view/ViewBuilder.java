package com.amazon.firecard.view;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.drawer.DrawerViewBuilder;
import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.DefaultTextColorProvider;
import com.amazon.firecard.view.text.TextColorProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * A class capable of taking an ImageItem and turning it into an actual view.
 */
public abstract class ViewBuilder {

    /**
     * Passed as clickedItemIndex when no item was tapped; any negative index makes bindDetailView
     * skip placing the indicator and scrim.
     */
    public static final int NO_SELECTION = -1;
    private final BindStatus bindStatus = new BindStatus();
    /**
     * The posted runnable that is currently binding. A run only proceeds while it is still
     * referenced here, so replacing or nulling this field stops an older chain at its next run.
     */
    private AmortizeRunnable amortizedRunnable;
    /**
     * Maps each bound view to its item id. It is cleared at the start of every bind and on
     * recycle, so it only holds entries from the current bind.
     */
    private final Map<Object, String> boundIds = new ArrayMap<>();

    protected ViewBuilder() {
    }

    public String getBoundId(Object view) {
        return boundIds.get(view);
    }

    /**
     * A null item removes the view's entry, so getBoundId returns null for slots that received no
     * item.
     */
    protected void setBoundId(Object view, Item bindData) {
        if (bindData == null) {
            boundIds.remove(view);
        } else {
            final String id = bindData.getId();
            // Items without their own id get one derived from their content.
            boundIds.put(view, id == null ? generateItemId(bindData) : id);
        }
    }

    /**
     * Image items with the same six image locations and paths get the same id, even when they are
     * different objects. Other item types fall back to their hashCode. The result may be negative,
     * for example "-42".
     */
    private String generateItemId(Item item) {
        if (item instanceof ImageItem) {
            final ImageItem imageItem = (ImageItem) item;
            return Integer.toString(Objects.hash(imageItem.getLargeImageLocation(),
                    imageItem.getMediumImageLocation(), imageItem.getSmallImageLocation(),
                    imageItem.getLargeImagePath(), imageItem.getMediumImagePath(),
                    imageItem.getSmallImagePath()));
        }

        return Integer.toString(item.hashCode());
    }

    /**
     * Passes the template, activity data provider, provider for overall card counts and image
     * loader along to the implementation for binding start.  Use this signature if you don't
     * care about providing the view with a tap listener.  Also uses the default text color
     * providers.
     *
     * @param bindData The data to bind the view to.
     * @param imageLoader Loads up images for views.
     * @param preferredMarketplace The preferred marketplace
     * @param reportableSnapshot The reportable snapshot
     */
    public final void bindView(Template bindData,
                               ImageLoader imageLoader,
                               DownloadDataProvider downloadDataProvider,
                               String preferredMarketplace,
                               String parentCardId,
                               ReportableSnapshot reportableSnapshot) {
        // Defaults: no badge provider, not expanded, description not pinned, and no detail
        // template. With no detail template, an expandable layout is closed by bindDetailView.
        bindView(bindData, imageLoader, DefaultTextColorProvider.INSTANCE, DefaultTextColorProvider.INSTANCE,
                DefaultActionExecutor.INSTANCE, downloadDataProvider, null,
                preferredMarketplace, false, parentCardId, false, null, NO_SELECTION, null,
                reportableSnapshot);
    }

    /**
     * Passes the template, activity data provider, provider for overall card counts and image
     * loader along to the implementation for binding start.  Also uses the default text color
     * providers.
     *
     * @param bindData The data to bind the view to.
     * @param imageLoader Loads up images for views.
     * @param preferredMarketplace The preferred marketplace
     * @param reportableSnapshot The reportable snapshot
     */
    public final void bindView(Template bindData,
                               ImageLoader imageLoader,
                               ActionExecutor actionExecutor,
                               DownloadDataProvider downloadDataProvider,
                               String preferredMarketplace,
                               String parentCardId,
                               ReportableSnapshot reportableSnapshot) {
        // Same defaults as the overload above, but with a caller-supplied action executor.
        bindView(bindData, imageLoader, DefaultTextColorProvider.INSTANCE,
                DefaultTextColorProvider.INSTANCE, actionExecutor, downloadDataProvider, null,
                preferredMarketplace, false, parentCardId, false, null, NO_SELECTION, null,
                reportableSnapshot);
    }

    /**
     * Passes the template, activity data provider, provider for overall card counts and image
     * loader along to the implementation for binding start.
     *
     * @param bindData The data to bind the view to.
     * @param imageLoader Loads up images for views.
     * @param activityBadgeCountProvider Provides badges to the views
     * @param preferredMarketplace The preferred marketplace
     * @param expandedView Optional parameter to indicate if you want a badge count to be
     *                     expanded or not
     * @param reportableSnapshot The reportable snapshot
     */
    public final void bindView(Template bindData,
                               ImageLoader imageLoader,
                               TextColorProvider primaryTextColorProvider,
                               TextColorProvider secondaryTextColorProvider,
                               ActionExecutor actionExecutor,
                               DownloadDataProvider downloadDataProvider,
                               ActivityBadgeCountProvider activityBadgeCountProvider,
                               String preferredMarketplace,
                               boolean expandedView,
                               String parentCardId,
                               boolean pinItemDescription,
                               ReportableSnapshot reportableSnapshot) {
        // No detail template, so any open detail drawer is closed during this bind.
        bindView(bindData, imageLoader, primaryTextColorProvider, secondaryTextColorProvider,
                actionExecutor, downloadDataProvider, activityBadgeCountProvider,
                preferredMarketplace, expandedView, parentCardId, pinItemDescription, null,
                NO_SELECTION, null,
                reportableSnapshot);
    }

    /**
     * Special variant that only binds with an activity data provider and a single text color
     * provider.
     *
     * @param bindData The data to bind the view to.
     * @param imageLoader Loads up images for views.
     * @param activityBadgeCountProvider Provides badges to the views.
     * @param preferredMarketplace The preferred marketplace
     * @param expandedView Optional parameter to indicate if you want a badge count to be
     *                     expanded or not.
     * @param detailTemplate The template for the detail view.
     * @param clickedItemIndex The index of the item that the touch activated on the parent view.
     * @param detailBindData The specific item to bind the detail view to.
     * @param reportableSnapshot The reportable snapshot
     */
    public final void bindView(Template bindData,
                               ImageLoader imageLoader,
                               TextColorProvider textColorProvider,
                               ActionExecutor actionExecutor,
                               DownloadDataProvider downloadDataProvider,
                               ActivityBadgeCountProvider activityBadgeCountProvider,
                               String preferredMarketplace,
                               boolean expandedView,
                               String parentCardId,
                               boolean pinItemDescription,
                               Template detailTemplate,
                               int clickedItemIndex,
                               Item detailBindData,
                               ReportableSnapshot reportableSnapshot) {
        // The single provider colours the primary text; the secondary text always uses the default
        // provider.
        bindView(bindData, imageLoader, textColorProvider, DefaultTextColorProvider.INSTANCE,
                actionExecutor, downloadDataProvider, activityBadgeCountProvider,
                preferredMarketplace, expandedView, parentCardId, pinItemDescription, detailTemplate,
                clickedItemIndex, detailBindData, reportableSnapshot);
    }

    /**
     * The implementation of the binding process.  Provides the external view builder with a tap
     * listener to allow it to calculate and pass item positions along to a parent view builder's
     * tap listener.
     *
     * @param bindData The data to bind the view to.
     * @param imageLoader Loads up images for views.
     * @param primaryTextColorProvider Provides color for the primary text blocks.
     * @param secondaryTextColorProvider Provides color for the secondary text blocks.
     * @param activityBadgeCountProvider Provides badges to the views.
     * @param preferredMarketplace The preferred marketplace
     * @param expandedView Optional parameter to indicate if you want a badge count to be
     *                     expanded or not.
     * @param detailTemplate The template for the detail view.
     * @param clickedItemIndex The index of the item that the touch activated on the parent view.
     * @param detailBindData The specific item to bind the detail view to.
     * @param reportableSnapshot The reportable snapshot
     */
    public final void bindView(Template bindData,
                                 ImageLoader imageLoader,
                                 TextColorProvider primaryTextColorProvider,
                                 TextColorProvider secondaryTextColorProvider,
                                 ActionExecutor actionExecutor,
                                 DownloadDataProvider downloadDataProvider,
                                 ActivityBadgeCountProvider activityBadgeCountProvider,
                                 String preferredMarketplace,
                                 boolean expandedView,
                                 String parentCardId,
                                 boolean pinItemDescription,
                                 Template detailTemplate,
                                 int clickedItemIndex,
                                 Item detailBindData,
                                 ReportableSnapshot reportableSnapshot) {
        // The steps run in a fixed order: mark started, clear ids, bind, bind detail, mark done.
        // If onBindView started a posted amortization, setBindDone is ignored. hasFinishedBinding
        // then stays false until the last posted item is bound.
        bindStatus.setBindStarted();

        // Cleared before onBindView so that setUpItem repopulates ids for this bind only; stale
        // ids from a previous item would otherwise survive.
        boundIds.clear();

        onBindView(bindData, imageLoader, primaryTextColorProvider, secondaryTextColorProvider,
                actionExecutor, downloadDataProvider, activityBadgeCountProvider,
                preferredMarketplace, expandedView, parentCardId, pinItemDescription, reportableSnapshot);

        // Runs after onBindView, which may have rebuilt the item views that the indicator and
        // scrim are placed on.
        bindDetailView(bindData, detailTemplate, clickedItemIndex, detailBindData,
                primaryTextColorProvider, secondaryTextColorProvider, actionExecutor);

        bindStatus.setBindDone();
    }

    /**
     * Hook for implementations that have an {@link ExpandableTemplateLayout} which
     * should display the given detail.
     */
    protected void bindDetailView(Template bindData,
                                  Template detailTemplate,
                                  int clickedItemIndex,
                                  Item detailBindData,
                                  TextColorProvider primaryTextColorProvider,
                                  TextColorProvider secondaryTextColorProvider,
                                  ActionExecutor actionExecutor) {
        // Builders without an expandable layout, or whose layout has no detail view, ignore all
        // detail arguments.
        ExpandableTemplateLayout expandableLayout = getExpandableLayout();
        if (expandableLayout == null) {
            return;  // not an expandable layout
        }

        if (expandableLayout.getDetailView() == null) {
            return;  // no detail view
        }

        // Hidden on every bind; it is shown again only when a valid, non-null item view exists at
        // clickedItemIndex.
        expandableLayout.hideIndicator();
        if (detailTemplate != null) {
            expandableLayout.open();

            // The index is bounds-checked and null slots are skipped, so NO_SELECTION or a stale
            // index opens the detail without an indicator.
            View[] recyclableChildren = expandableLayout.getItemViewsOfType(View.class);
            // There are implementations where the item view for an index is null. Unless they
            // want a tap to do something, then don't process any tap (index)
            if (clickedItemIndex >= 0 && clickedItemIndex < recyclableChildren.length
                    && recyclableChildren[clickedItemIndex] != null) {
                expandableLayout.placeIndicatorAt(recyclableChildren[clickedItemIndex]);
                expandableLayout.placeScrimAt(recyclableChildren[clickedItemIndex]);
            }

            ViewGroup detailViewRoot = expandableLayout.getDetailView();
            // Cleared first so the newly inflated detail replaces the previous one instead of
            // being added next to it.
            detailViewRoot.removeAllViews();

            DrawerViewBuilder.forTemplate(detailTemplate)
                    .inflateAndBindView(detailViewRoot, actionExecutor, detailTemplate, detailBindData, bindData,
                            primaryTextColorProvider, secondaryTextColorProvider);
        } else {
            // Without a detail template the drawer is closed and the scrim removed; the indicator
            // was already hidden above.
            expandableLayout.close();
            expandableLayout.hideScrim();
        }
    }

    /**
     * Resets the internal state of the {@link ViewBuilder}.
     */
    public final void viewRecycled() {
        // Ids are dropped so a recycled view reports no bound id until it is bound again.
        boundIds.clear();

        if (amortizedRunnable != null) {
            // Removes the queued run. Nulling the field also makes any run that still executes
            // return at its identity check.
            amortizedRunnable.root.removeCallbacks(amortizedRunnable);
            amortizedRunnable = null;
            bindStatus.isAmortizing = false;
        }

        // The subclass hook runs last, after the base state is reset.
        onViewRecycled();
    }

    /**
     * Generates and (re)binds the actual view to the given ImageItem but only after
     * views are ready (if run asynchronously).
     */
    protected final void amortizeBinding(View root,
                                         Object[] views,
                                         Iterator<? extends ImageItem> items,
                                         DownloadDataProvider downloadDataProvider,
                                         ActivityBadgeCountProvider activityBadgeCountProvider,
                                         String preferredMarketplace,
                                         boolean singleFrame,
                                         String parentCardId,
                                         ReportableSnapshot reportableSnapshot) {
        // Set on both paths. The immediate path clears it at the end of contiguouslyBindItems; the
        // posted path clears it in amortizationComplete.
        bindStatus.setAmortizing();

        if (singleFrame) {
            // The field is assigned before posting, so this runnable is the current one when it
            // first runs. It binds one slot per posted message; 5 slots take 5 runs.
            root.post(amortizedRunnable = new AmortizeRunnable(root,
                    views,
                    items,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    preferredMarketplace,
                    parentCardId,
                    reportableSnapshot));
        } else {
            // Binds every slot before returning; nothing is posted. Any earlier posted chain stops
            // at its next run.
            amortizedRunnable = null;
            contiguouslyBindItems(views,
                    items,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    preferredMarketplace,
                    parentCardId,
                    reportableSnapshot);
        }
    }

    /**
     * Binds the {@link Item}s to each of the associated views contiguously, without pausing
     * to render.  This is useful to do when first building the views because this bind
     * will not be interrupted to draw the view first.
     */
    protected final void contiguouslyBindItems(Object[] views,
                                               Iterator<? extends ImageItem> items,
                                               DownloadDataProvider downloadDataProvider,
                                               ActivityBadgeCountProvider activityBadgeCountProvider,
                                               String preferredMarketplace,
                                               String parentCardId,
                                               ReportableSnapshot reportableSnapshot) {
        // Null slots are skipped and do not consume an item. For example, views [a, null, b] with
        // items [x, y] binds a to x and b to y. Once items run out, or if items is null, the
        // remaining slots get a null item and lose their bound id.
        for (int i = 0; i < views.length; ++i) {
            if (views[i] != null) {
                ImageItem item = items == null || !items.hasNext() ? null : items.next();
                setBoundId(views[i], item);

                setUpItem(i, item, downloadDataProvider, activityBadgeCountProvider,
                        preferredMarketplace, parentCardId, reportableSnapshot);
            }
        }

        // Marks the bind finished even when called directly rather than through amortizeBinding.
        bindStatus.setAmortizingDone();
    }

    /**
     * Template implementations that need to do something after they finish amortized binding should
     * override this method with the work they want to do.
     */
    protected void onPostAmortization() {
        // sub-classes should implement if needed
    }

    /**
     * Clears the runnable and marks binding done before the hook, so hasFinishedBinding is already
     * true inside onPostAmortization.
     */
    private void amortizationComplete() {
        amortizedRunnable = null;
        bindStatus.setAmortizingDone();

        onPostAmortization();
    }

    public final boolean hasFinishedBinding() {
        return bindStatus.hasBindFinished();
    }

    /**
     * This method should return the root view for this {@link ViewBuilder}.
     *
     * @return the root view
     */
    public abstract View getView();

    /**
     * The ordinal is packed into the two lowest bits of a view type, so at most four constants
     * fit. Reordering the constants changes already encoded view types. The unused value 3 decodes
     * as HIDDEN.
     */
    public enum DetailLayoutState
    {
        HIDDEN,
        VISIBLE_0,
        VISIBLE_1
    }

    /**
     * Provides a description of the {@link View} for accessibility.
     *
     * @return description of the view, null means default accessibility description
     */
    public String getViewDescription() {
        // Default: no custom description.
        return null;
    }

    /**
     * Set position information on the view for accessibility.
     * @param indexInParentSection Index of the item within the set of items that might appear in a
     *                             section defined by a header.
     * @param indexInBungedGroup Index of the item within a set of items that can be aggregated
     *                           together into a single element at the top level of TalkBack.  The
     *                           values of indexInParentSection and indexInBungedGroup do not need
     *                           to match.
     */
    public View setAccPositionInfo(int indexInParentSection, int indexInBungedGroup) {
        // Default: sets no position info and returns no view.
        return null;
    }

    public ExpandableTemplateLayout getExpandableLayout() {
        // Default: not expandable, so bindDetailView does nothing.
        return null;
    }

    /**
     * Binds the given item to the view built by the view builder.  It is possible to have a non-
     * image item in the list when a view builder has need to insert static items somewhere in
     * the layout, like a title block.
     */
    protected abstract void setUpItem(int position, ImageItem item,
                                      DownloadDataProvider downloadDataProvider,
                                      ActivityBadgeCountProvider activityBadgeCountProvider,
                                      String preferredMarketplace,
                                      String parentCardId,
                                      ReportableSnapshot reportableSnapshot);

    /**
     * Called by {@link #bindView} regardless of amortization.
     */
    public abstract void onBindView(Template bindData,
                                    ImageLoader imageLoader,
                                    TextColorProvider primaryTextColorProvider,
                                    TextColorProvider secondaryTextColorProvider,
                                    ActionExecutor actionExecutor,
                                    DownloadDataProvider downloadDataProvider,
                                    ActivityBadgeCountProvider activityBadgeCountProvider,
                                    String preferredMarketplace,
                                    boolean expandedView,
                                    String parentCardId,
                                    boolean pinItemDescription,
                                    ReportableSnapshot reportableSnapshot);

    /**
     * Called by {@link #viewRecycled()} to perform any cleanup/state resets when this {@link ViewBuilder}
     * is recycled.
     */
    protected void onViewRecycled() {
        // sub-classes should implement if needed
    }

    /**
     * Binds the items in the given iterator to the views, one item per posted run.  The Object[]
     * in the signature represents the View that an item is rendered to.  This doesn't actually
     * have to be a View - a template (which is ultimately a view builder) can also be built out
     * of the view represented by a simpler view builder; the generic signature allows this
     * recursion without excessive casting.
     */
    private class AmortizeRunnable implements Runnable {

        private final View root;
        private final Object[] views;
        private final Iterator<? extends ImageItem> items;
        private final DownloadDataProvider downloadDataProvider;
        private final ActivityBadgeCountProvider activityBadgeCountProvider;
        private final String preferredMarketplace;
        private final String parentCardId;
        private final ReportableSnapshot reportableSnapshot;
        /**
         * Next slot to bind; it starts at 0 and only increases.
         */
        private int index;

        AmortizeRunnable(View root,
                         Object[] views,
                         Iterator<? extends ImageItem> items,
                         DownloadDataProvider downloadDataProvider,
                         ActivityBadgeCountProvider activityBadgeCountProvider,
                         String preferredMarketplace,
                         String parentCardId,
                         ReportableSnapshot reportableSnapshot) {
            this.root = root;
            this.views = views;
            this.items = items;
            this.downloadDataProvider = downloadDataProvider;
            this.activityBadgeCountProvider = activityBadgeCountProvider;
            this.preferredMarketplace = preferredMarketplace;
            this.parentCardId = parentCardId;
            this.reportableSnapshot = reportableSnapshot;
        }

        @Override
        public void run() {
            // prevent binding any more if this isn't the current amortized binding to guarantee
            // only a single binding is running at any one time
            if (this != amortizedRunnable) {
                return;
            }

            // views must hold at least one slot, because slot 0 is read before the length is
            // checked.
            if (views[index] != null) {
                final ImageItem imageItem = items == null || !items.hasNext() ? null : items.next();
                setBoundId(views[index], imageItem);

                setUpItem(index, imageItem, downloadDataProvider,
                        activityBadgeCountProvider, preferredMarketplace, parentCardId, reportableSnapshot);
            }

            // For 3 slots, this runs three times; the third run calls amortizationComplete instead
            // of re-posting.
            if (++index < views.length) {
                root.post(this);    // re-post to handle the next item
            } else {
                amortizationComplete();  // notify binding completion after the final item is processed
            }
        }

    }

    /**
     * Tracks the bind status of the view builder, allowing callers to query whether binding
     * has completed.
     */
    private static class BindStatus {

        /**
         * A bind is done only when the bind call has returned and no amortization is pending,
         * whichever happens last.
         */
        private boolean isBindDone = false;
        private boolean isAmortizing = false;

        private boolean hasBindFinished() {
            return isBindDone;
        }

        private void setBindStarted() {
            // Cleared at the start of every bind, so hasBindFinished is false while onBindView
            // runs.
            isBindDone = false;
        }

        private void setBindDone() {
            // While a posted amortization is still running, completion is left to
            // setAmortizingDone.
            if (!isAmortizing) {
                isBindDone = true;
            }
        }

        private void setAmortizing() {
            isAmortizing = true;
        }

        private void setAmortizingDone() {
            // Marks binding done and ends amortizing.
            isBindDone = true;
            isAmortizing = false;
        }

    }

}
