/*
 * Adapts a readable card dataset to a RecyclerView. Each position's view type comes from its
 * card's first template id and card id, and onCreateViewHolder wraps a factory-made view builder
 * in a holder. onBindViewHolder binds the card's first template through that builder, together
 * with shared image, text-color, action, download and badge providers. Registered callbacks run
 * before and after every bind and unbind, unbinding detaches the holder's three scroll-driven
 * animations from their managers, and recycling clears the holder's template. A scroll listener
 * added on attach keeps an isScrolling flag that is passed into every bind; any scroll callback
 * turns it on, and only the idle state turns it off.
 */
package com.amazon.firelauncher.cardlist;

import android.content.Context;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.IdentityDisplay;
import com.amazon.firecard.view.Resizable;
import com.amazon.firecard.view.StatefulTemplateViewBuilder;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.ViewBuilderFactory;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.animation.ScrollDrivenAnimation;
import com.amazon.firelauncher.metrics.viewability.ReportableRowBinder;
import com.amazon.firelauncher.metrics.viewability.RowSectionSnapshot;
import com.amazon.firelauncher.metrics.viewability.RowSnapshot;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.view.UnbindingAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements a {@link RecyclerView.Adapter} for a {@link RecyclerView} layout that inflates views
 * using {@link ViewBuilderFactory}.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder>
                             implements UnbindingAdapter<CardListAdapter.CardViewHolder> {
    /**
     * Keeps one view builder for the holder's whole life, plus a row snapshot that is reused
     * across binds for viewability reporting. The three animation fields are assigned from outside
     * this file and cleared by the adapter on unbind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder implements ReportableRowBinder {
        public final ViewBuilder viewBuilder;
        public final RowSnapshot snapshot;
        public ScrollDrivenAnimation transitionAnimation;
        public ScrollDrivenAnimation scrollAnimation;
        public ScrollDrivenAnimation settleAnimation;
        /**
         * The template from the most recent bind; null after recycling.
         */
        private Template template;

        public CardViewHolder(final ViewBuilder viewBuilder) {
            super(viewBuilder.getView());
            this.snapshot = new RowSnapshot();
            this.viewBuilder = viewBuilder;
        }

        /**
         * Binds the first template of the given card to this holder's view.
         */
        public final void bindView(final LauncherCard card,
                                   final ImageLoader imageLoader,
                                   final String defaultContentType,
                                   final TextColorProvider textColorProvider,
                                   final TextColorProvider subTextColorProvider,
                                   final ActionExecutor actionExecutor,
                                   final DownloadDataProvider downloadDataProvider,
                                   final ActivityBadgeCountProvider badgeCountProvider,
                                   final String pfm,
                                   final boolean isScrolling,
                                   final boolean touchExplorationEnabled,
                                   final String identity) {
            // The template id is set before bindView so that a stateful builder can tie its state
            // to this card's unique id.
            if (viewBuilder instanceof StatefulTemplateViewBuilder) {
                ((StatefulTemplateViewBuilder)viewBuilder).setTemplateId(card.getUniqueId());
            }

            // Size and dimensions come from the overridable hooks below. The base holder returns
            // null from both for every view type.
            if (viewBuilder instanceof Resizable) {
                int viewType = getItemViewType();
                ((Resizable)viewBuilder).setSize(overrideSize(viewType, card),
                        overrideDimensions(viewType, card));
            }

            if (viewBuilder instanceof IdentityDisplay) {
                ((IdentityDisplay)viewBuilder).setIdentity(identity);
            }

            // Only the first template is bound, so any further templates of the card are not shown
            // by this holder.
            this.template = card.getFirstTemplate();

            // The snapshot is cleared with the new card id before binding, so viewability data
            // from the previous card does not carry over when the holder is reused.
            snapshot.clear(card.getCardId());
            viewBuilder.bindView(template,
                                 imageLoader,
                                 textColorProvider,
                                 subTextColorProvider,
                                 actionExecutor,
                                 downloadDataProvider,
                                 badgeCountProvider,
                                 pfm,
                                 isScrolling,
                                 findBestContentType(card, defaultContentType),
                                 touchExplorationEnabled,
                                 // Viewability tracking
                                 new RowSectionSnapshot(card.getCardId(), snapshot));
        }

        @Override
        public RowSnapshot getSnapshot() {
            return this.snapshot;
        }

        /**
         * Notifies this card that it has been recycled.
         */
        public void onViewRecycled() {
            viewBuilder.viewRecycled();
            this.template = null;
        }

        /**
         * With no content types the default is returned, and with exactly one, that type is
         * returned even if it differs from the default.
         */
        private String findBestContentType(final LauncherCard card,
                                           final String defaultContentType) {
            List<String> contentTypes = CardUtils.getContentTypes(card);
            if (contentTypes.size() < 1) {
                return defaultContentType;
            } else if (contentTypes.size() < 2) {
                return contentTypes.get(0);
            } else { // Multiple content types are available
                // Use the default content type if it is among them, null otherwise
                return contentTypes.contains(defaultContentType) ? defaultContentType : null;
            }
        }

        /**
         * Hook for subclasses to choose dimensions per view type and card; the base holder
         * supplies null.
         */
        protected ImageDimensions overrideDimensions(final int viewType,
                                                                final LauncherCard card) {
            return null;
        }

        /**
         * Hook for subclasses to choose a size type per view type and card; the base holder
         * supplies null.
         */
        protected ItemSizes.SizeType overrideSize(final int viewType, final LauncherCard card) {
            return null;
        }
    }

    /**
     * View types that switch binding to the separate text color provider. Each is compared with
     * the bound position's getItemViewType.
     */
    private static final int[] gSeriesTemplateIds = {
            -7,
            -701,
    };
    /**
     * Callbacks run around every bind and unbind. A HashSet, so adding the same callbacks twice
     * still runs them once.
     */
    private final Set<Callbacks<CardViewHolder>> callbacks = new HashSet<>();
    private Context context = null;
    private final ReadableDataset<LauncherCard> cardDataset;
    private final ScrollAnimationManager transitionAnimationManager;
    private final ScrollAnimationManager scrollAnimationManager;
    private final ScrollAnimationManager settleAnimationManager;
    private ImageLoader imageLoader;
    private final String defaultContentType;
    private final TextColorProvider textColorProvider;
    private final TextColorProvider subTextColorProvider;
    private final TextColorProvider gSeriesTextColorProvider;
    private final ActionExecutor actionExecutor;
    private final MapCache mapCache;
    private final DownloadDataProvider downloadDataProvider;
    private final ActivityBadgeCountProvider badgeCountProvider;
    private final CardListScrollListener cardListScrollListener;
    /**
     * Set true by any scroll callback and false only when the scroll state becomes idle, then read
     * at each bind.
     */
    private boolean isScrolling;
    private final AccessibilityManager accessibilityManager;

    /** Initializes a new instance for a specific data source. */
    public CardListAdapter(final ReadableDataset<LauncherCard> cardProvider,
                           final ScrollAnimationManager transitionAnimationManager,
                           final ScrollAnimationManager scrollAnimationManager,
                           final ScrollAnimationManager settleAnimationManager,
                           final ImageLoader imageLoader,
                           final String defaultContentType,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final TextColorProvider gSeriesTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final MapCache mapCache,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final AccessibilityManager accessibilityManager) {
        this.cardDataset = cardProvider;
        this.transitionAnimationManager = transitionAnimationManager;
        this.scrollAnimationManager = scrollAnimationManager;
        this.settleAnimationManager = settleAnimationManager;
        this.imageLoader = imageLoader;
        this.defaultContentType = defaultContentType;
        this.textColorProvider = textColorProvider;
        this.subTextColorProvider = subTextColorProvider;
        this.gSeriesTextColorProvider = gSeriesTextColorProvider;
        this.actionExecutor=actionExecutor;
        this.mapCache = mapCache;
        this.downloadDataProvider = downloadDataProvider;
        this.badgeCountProvider = activityBadgeCountProvider;
        this.cardListScrollListener = new CardListScrollListener();
        this.accessibilityManager = accessibilityManager;
        // Records this adapter together with its data source's identity at construction.
        InconsistencyDiagnostics.log(this,
                                     cardProvider,
                                     "ctor, for DataSource: "
                                         + InconsistencyDiagnostics.identity(cardProvider));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The application context is stored rather than the view's own context, and a null context
        // stays null.
        if (recyclerView.getContext() == null) {
            context = null;
        } else {
            context = recyclerView.getContext().getApplicationContext();
        }
        // The listener is added here and removed on detach, so isScrolling follows only the list
        // this adapter is attached to.
        recyclerView.addOnScrollListener(cardListScrollListener);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(cardListScrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count and the items are read live from the dataset on every call, so the dataset
        // must match what the RecyclerView was last told.
        return cardDataset.getCount();
    }

    @Override
    public int getItemViewType(final int position) {
        return getItemViewType(position, cardDataset.getItem(position));
    }

    protected int getItemViewType(final int position, final LauncherCard card) {
        // Needs a non-null first template on every card. The factory builds the view type from the
        // template id and the card id, with 0 as its third argument.
        return ViewBuilderFactory.getViewType(card.getFirstTemplate().getTemplateId(), card.getCardId(), 0);
    }

    @Override
    public CardViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The trace section is named after the decoded template id, and the finally block ends it
        // even when inflation throws.
        Systrace.traceBegin("TemplateInflate-" + ViewBuilderFactory.decodeTemplateId(viewType));
        try {
            ViewBuilder builder = ViewBuilderFactory.getViewBuilder(viewType, parent);
            return new CardViewHolder(builder);
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int i) {
        // Pre-bind callbacks run before the holder sees the card, and post-bind callbacks run
        // after.
        for (Callbacks<CardViewHolder> callbacks : callbacks) {
            callbacks.onPreBindViewHolder(holder, i);
        }

        // Starts from the normal color provider and swaps in the special one when this position's
        // view type matches an entry of gSeriesTemplateIds. getItemViewType is recomputed from the
        // dataset on each pass of the loop.
        TextColorProvider textColorProvider = this.textColorProvider;
        for (int templateId : gSeriesTemplateIds) {
            if (getItemViewType(i) == templateId) {
                textColorProvider = gSeriesTextColorProvider;
                break;
            }
        }

        LauncherCard card = cardDataset.getItem(i);
        // pfm falls back to an empty string when there is no map cache. The touch-exploration
        // state is read again at each bind, and the identity passed here is always empty.
        holder.bindView(card,
                        imageLoader,
                        defaultContentType,
                        textColorProvider,
                        subTextColorProvider,
                        actionExecutor,
                        downloadDataProvider,
                        badgeCountProvider,
                        mapCache!=null ? mapCache.getPfm() : "",
                        isScrolling,
                        accessibilityManager.isTouchExplorationEnabled(),
                        "");

        for (Callbacks<CardViewHolder> callbacks : callbacks) {
            callbacks.onPostBindViewHolder(holder, i);
        }
    }

    @Override
    public void onUnbindViewHolder(final CardViewHolder holder) {
        for (Callbacks<CardViewHolder> callbacks : callbacks) {
            callbacks.onPreUnbindViewHolder(holder);
        }

        // Each animation is unregistered from its own manager and then set to null, so a holder
        // that is bound again starts with no animations attached.
        transitionAnimationManager.unregisterAnimation(holder.transitionAnimation);
        scrollAnimationManager.unregisterAnimation(holder.scrollAnimation);
        settleAnimationManager.unregisterAnimation(holder.settleAnimation);

        holder.transitionAnimation = null;
        holder.scrollAnimation = null;
        holder.settleAnimation = null;

        for (Callbacks<CardViewHolder> callbacks : callbacks) {
            callbacks.onPostUnbindViewHolder(holder);
        }
    }

    @Override
    public void onViewRecycled(final CardViewHolder holder) {
        // The base class handles recycling first, then the holder tells its builder and drops its
        // bound template.
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * The new loader is used from the next bind onward.
     */
    public void setImageLoader(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void addCallbacks(final Callbacks<CardViewHolder> callbacks) {
        this.callbacks.add(callbacks);
    }

    @Override
    public void removeCallbacks(final Callbacks<CardViewHolder> callbacks) {
        this.callbacks.remove(callbacks);
    }

    @Override
    public void tearDown() {
        // Only the action executor is torn down here; the other providers are not touched.
        if (actionExecutor != null) {
            actionExecutor.tearDown();
        }
    }

    /**
     * An inner, non-static class because it writes the adapter's isScrolling field.
     */
    public class CardListScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state clears the flag; dragging and settling leave it as onScrolled
            // set it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every onScrolled callback sets the flag, whatever the values of dx and dy.
            isScrolling = true;
        }
    }
}
