/*
 * Builds a news-style card from a TimedDescriptiveHeaderFooterTemplate: a header, a grid of item
 * slots that each show an image, primary and secondary text and a relative age, and a footer. The
 * constructor inflates a theme-chosen layout. For each grid slot present in it, the constructor
 * pairs the slot's views with a RelativeTimeUpdater and a TextWatcher keyed by slot index.
 * onBindView stores the template, hides slots beyond the item count, may record a missing-articles
 * metric, and passes the bound slots to the inherited amortizeBinding. setUpItem fills one slot
 * from the stored template by index. onVisibilityChanged attaches the watchers and runs the
 * updaters only while the card is visible, and the watchers keep each slot's content description
 * in step with its age text.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TimedDescriptiveHeaderFooterTemplate;
import com.amazon.firecard.template.TimedDescriptiveImageItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.RelativeTimeUpdater;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * View builder for Template74.
 *
 * <p>Layout:<br>
 * [ Item 0 ]
 * [ Item 1 ]
 */
public class Template74ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {

    private static final String TAG = FireLog.getTag(Template74ViewBuilder.class);
    /**
     * IDs for items view resources
     */
    private static final int[] item_resource_ids = new int[] {
            R.id.item_0,
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5,
            R.id.item_6,
            R.id.item_7
    };
    /**
     * One hour, 3,600,000 ms, given to every slot's RelativeTimeUpdater as its update interval.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1);
    /**
     * {@link ViewHelper} to facilitate view setup
     */
    private final ViewHelper helper;
    /**
     * Root view
     */
    private final View root;
    /**
     * Header divider view
     */
    private final View divider;
    /**
     * Header text view
     */
    private final TextView header;
    /**
     * Footer text view
     */
    private final TextView footer;
    /**
     * Number of views for items.
     */
    private int itemViewCount;
    /**
     * Template currently bound.
     */
    private TimedDescriptiveHeaderFooterTemplate template;
    /**
     * Number of items actually shown: the smaller of item views found and template items. It is
     * also the total in each slot's spoken position.
     */
    private int minItemCount;
    /**
     * Grid size from resources, column count times row count. It must not exceed the eight ids in
     * item_resource_ids, because the constructor indexes that array up to this value.
     */
    private final int itemCount;
    /**
     * One controller per grid slot, indexed by slot position; an entry is null where the layout
     * lacks that slot's view.
     */
    private final ViewController[] viewControllers;
    /**
     * One watcher per slot index, created only for slots present in the layout. The same instance
     * is removed and re-added in onVisibilityChanged, so it must not be replaced.
     */
    private Map<Integer, TextChangeListener> listenerMap;
    /**
     * Receives the missing-articles event recorded in onBindView.
     */
    private final MetricReporter minervaMetricReporter;

    /**
     * Takes the reporter as an argument; the public constructor below supplies the one from
     * MetricReporterProvider for the parent's context.
     */
    Template74ViewBuilder(
            final ViewGroup parent,
            final MetricReporter metricsCollector) {
        helper = new ViewHelper(TAG);

        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout comes from the template74Layout theme attribute, with template_74_magazine
        // passed as the default resource.
        final int layoutResId = ThemeUtils.getLayout(context,
                R.attr.template74Layout, R.layout.template_74_magazine);

        root = inflater.inflate(layoutResId, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        itemViewCount = 0;
        // Example: 2 columns by 3 rows gives 6 slots, looked up as item_0 through item_5.
        itemCount = root.getResources().getInteger(R.integer.template_74_column_count) *
                        root.getResources().getInteger(R.integer.template_74_row_count);
        viewControllers = new ViewController[itemCount];
        listenerMap = new HashMap<>();
        this.minervaMetricReporter = metricsCollector;

        for (int i = 0; i < itemCount; i++) {
            LinearLayout itemView = (LinearLayout) root.findViewById(item_resource_ids[i]);
            if (itemView != null) {
                CoverHolderFrame image = (CoverHolderFrame) itemView.findViewById(R.id.item_holder);
                TextView primaryText = (TextView) itemView.findViewById(R.id.primary_text);
                TextView secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
                TextView durationText = (TextView) itemView.findViewById(R.id.time);
                // Keyed by slot index rather than by the count of views found, so
                // listenerMap.get(i) in onVisibilityChanged matches viewControllers[i].
                listenerMap.put(i, new TextChangeListener(i, durationText));
                ViewContainer vc = new ViewContainer(itemView, image, primaryText, secondaryText,
                        durationText);
                // Each slot gets its own updater, bound to that slot's own duration view.
                RelativeTimeUpdater articleAgeUpdater =
                        new RelativeTimeUpdater(parent.getContext(), UPDATE_INTERVAL, durationText, "", null);
                ViewController vgc =
                        new ViewController(vc, articleAgeUpdater);
                viewControllers[i] = vgc;
                // Counts only the slots present, so a layout with fewer item views than the grid
                // size leaves itemViewCount below itemCount.
                itemViewCount += 1;
            }
        }
    }

    public Template74ViewBuilder(final ViewGroup parent) {
        this(parent, MetricReporterProvider.getMetricReporter(parent.getContext()));
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template t,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String tag,
            final boolean compactUi,
            final String redirectId,
            final boolean accessibilityEnabled,
            final ReportableSnapshot snapshot) {

        // A null template is reported through warnOrDie, and the previous binding stays on screen.
        if (t == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Stored for setUpItem and for the watchers. A template of another type makes this cast
        // throw ClassCastException.
        template = (TimedDescriptiveHeaderFooterTemplate) t;
        // Example: 6 item views and a template with 4 items give 4; with 9 items the result is 6.
        minItemCount = Math.min(itemViewCount, template.getItemCount());

        // No text color providers are given to the helper here; the divider receives
        // textColorProvider directly on the next step.
        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(minItemCount, accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        ViewHelper.setUpDivider(divider, textColorProvider, R.integer.top_divider_alpha);
        helper.setUpHeader(template.getHeaderLines(), 0, header);
        // The header can take focus, but it does not act as a click target.
        header.setClickable(false);
        header.setFocusable(true);
        helper.setUpFooter(footer, template.getFooter());
        List<ViewContainer> views = new ArrayList<>();
        // Only the first minItemCount slots are handed to binding; setUpItem reads the slot index,
        // so an absent slot stays null and is skipped.
        for (int i = 0; i < minItemCount; i++) {
            views.add(viewControllers[i] == null ? null : viewControllers[i].getViewContainer());
        }

        // Slots from minItemCount onward are hidden. With 4 items in a 6-slot grid, slots 4 and 5
        // become GONE, and setUpItem sets a bound slot back to VISIBLE.
        for (int i = minItemCount; i < itemCount; i++) {
            if (viewControllers[i] != null) {
                viewControllers[i].getViewContainer().itemView.setVisibility(View.GONE);
            }
        }

        // Fires when the template has fewer items than the layout has item views, for example 3
        // items for 4 views. A validation failure goes to warnOrDie instead of propagating.
        if (template.getItemCount() < itemViewCount) {
            try {
                minervaMetricReporter.record(new EventMetric("LOCAL_NEWS_COMPONENT",
                        "MISSING_ARTICLES"));
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }
        }

        // No item iterator is given; setUpItem reads each slot's item from the stored template by
        // index instead of using its item argument.
        amortizeBinding(root, views.toArray(), null, downloadDataProvider,
                activityBadgeCountProvider, tag, compactUi,
                redirectId, snapshot);
    }

    @Override
    protected void setUpItem(final int index,
                             final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String tag, final String redirectId,
                             final ReportableSnapshot snapshot) {
        // Returns early for indices past the grid and for slots missing from the layout.
        if (index >= viewControllers.length || viewControllers[index] == null) {
            return;
        }
        ViewController viewController = viewControllers[index];
        ViewContainer vc = viewController.getViewContainer();

        // Depends on onBindView having stored template; index is a slot position in the template's
        // item list.
        TimedDescriptiveImageItem timedItem =
                template.getItems().get(index);

        // A null entry leaves the slot as it was, including its visibility.
        if (timedItem != null) {
            vc.itemView.setVisibility(View.VISIBLE);
            helper.setUpThumbnailImage(vc.image, timedItem.getImageItem(), ItemSizes.SizeType.LARGE,
                    downloadDataProvider, activityBadgeCountProvider, tag, redirectId);
            helper.setUpClickAction(vc.itemView, timedItem);

            ViewUtils.removeChildImageFocus(vc.image);
            RelativeTimeUpdater articleAgeUpdater =
                    viewControllers[index].getArticleAgeUpdater();
            // The event time is set before the stop and start, so the restarted updater works from
            // this item's time.
            articleAgeUpdater.setEventTime(timedItem.getTimeItem().getTime());
            viewController.stopUpdater();
            viewController.startUpdater();

            final String primary = timedItem.getImageItem().getPrimaryText();
            final String secondary = timedItem.getImageItem().getSecondaryText();

            helper.setText(vc.primaryText, primary);
            helper.setText(vc.secondaryText, secondary);

            // The spoken description joins both texts, the updater's full age text and a position;
            // for example, index 0 with 4 items shown gives position 1 of 4.
            final String accessibilityString =
                    root.getContext().getString(
                            R.string.acc_news_item,
                            primary,
                            secondary,
                            articleAgeUpdater.getFullDisplayText(),
                            index + 1,
                            minItemCount);
            vc.itemView.setContentDescription(accessibilityString);
        }
    }

    /**
     * Attaches each slot's watcher and runs its updater only while the card is visible; when the
     * card is hidden, the updaters are stopped and the watchers stay detached.
     */
    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Walks every grid slot; a slot absent from the layout has no controller and is skipped.
        for (int i = 0; i < itemCount; i++) {
            ViewController viewController = viewControllers[i];
            if (viewController == null) {
                continue;
            }
            TextView durationText = viewController.getViewContainer().durationText;
            // Removing first keeps the watcher from being registered twice when visibility is
            // reported as true more than once in a row.
            durationText.removeTextChangedListener(listenerMap.get(i));
            if (isVisible) {
                durationText.addTextChangedListener(listenerMap.get(i));
                viewController.startUpdater();
            } else {
                viewController.stopUpdater();
            }
        }
    }

    /**
     * Reset the view and code state to enable it to be in a tabula rasa state for its next use.
     */
    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Rebuilds a slot's content description whenever its duration text changes, using the same
     * string format as setUpItem.
     */
    private class TextChangeListener implements TextWatcher {
        final int index;

        TextChangeListener(int index, TextView duration) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Read by index at change time, so it uses the slot's current texts and the current
            // minItemCount.
            ViewContainer vc = viewControllers[index].getViewContainer();
            if (vc.itemView.getContext() != null) {
                String accessibilityString =
                        vc.itemView.getContext().getString(
                                R.string.acc_news_item,
                                vc.primaryText.getText().toString(),
                                vc.secondaryText.getText().toString(),
                                vc.durationText.getText().toString(),
                                index + 1,
                                minItemCount);

                vc.itemView.setContentDescription(accessibilityString);
            }
        }
    }

    /**
     * Pairs a slot's views with the updater that refreshes that slot's age text.
     */
    private static class ViewController {
        private final RelativeTimeUpdater articleAgeUpdater;
        private final ViewContainer viewContainer;

        public ViewController(
                ViewContainer viewContainer,
                RelativeTimeUpdater articleAgeUpdater) {
            this.articleAgeUpdater = articleAgeUpdater;
            this.viewContainer = viewContainer;
        }

        protected ViewContainer getViewContainer() {
            return this.viewContainer;
        }

        protected RelativeTimeUpdater getArticleAgeUpdater() {
            return this.articleAgeUpdater;
        }

        protected void startUpdater() {
            articleAgeUpdater.start();
        }

        protected void stopUpdater() {
            articleAgeUpdater.stop();
        }
    }

    /**
     * Holds the views of one grid slot as found in the constructor.
     */
    private static class ViewContainer {
        private final View itemView;
        private final CoverHolderFrame image;
        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView durationText;

        public ViewContainer(
                View itemView,
                CoverHolderFrame image,
                TextView primaryText,
                TextView secondaryText,
                TextView durationText) {
            this.itemView = itemView;
            this.image = image;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.durationText = durationText;
        }
    }
}
