/*
 * Turns a list of LauncherCard into DeliveryItemBinder rows for a RecyclerView. getItemViewType
 * uses the template id of each card's first template, and onCreateViewHolder builds a view for
 * that template through ViewBuilderFactory. onBindViewHolder binds the card with the current touch
 * exploration state and forces full height with content width. Cards are kept both as the live
 * list used for binding and as an unmodifiable view returned by getCards, and setCards replaces
 * both together.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.ViewBuilderFactory;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveriesAdapter extends RecyclerView.Adapter<DeliveryItemBinder> {
    private final ImageLoader imageLoader;
    private final TextColorProvider colorProvider;
    private final ActionExecutor actionExecutor;

    /**
     * Replaced wholesale by setImpressionHandlers, so the adapter then shares the caller's map
     * instead of keeping its own empty one.
     */
    protected Map<Integer, Reference<ImpressionMetricsHandler>> impressionMetricsHandlerHashMap = new HashMap<>();

    private List<LauncherCard> cards;
    /**
     * Read-only view over the same list as cards, so changes made through the original list show
     * up here, while callers of getCards cannot modify it.
     */
    private List<LauncherCard> cardsExternal;
    private final MapCache mapCache;
    private final String contentDescriptionTemplate;
    private Reference<View> parentView;
    private final SectionalReportableSnapshot snapshot;

    public DeliveriesAdapter(final List<LauncherCard> cards, final ImageLoader iLoader,
                             final TextColorProvider tColorProvider, final ActionExecutor actionExecutor,
                             final String contentDescription, final MapCache cache, final Reference<View> parentView,
                             final SectionalReportableSnapshot snapshot) {
        imageLoader = iLoader;
        colorProvider = tColorProvider;
        this.actionExecutor = actionExecutor;
        this.cards = cards;
        // Built from the same list as cards so the two never point at different lists.
        this.cardsExternal = Collections.unmodifiableList(cards);
        contentDescriptionTemplate = contentDescription;
        mapCache = cache;
        this.parentView = parentView;
        this.snapshot = snapshot;
    }

    /**
     * Nothing here notifies the RecyclerView of the new list, so the caller has to do that.
     */
    public void setCards(final List<LauncherCard> cards) {
        this.cards = cards;
        this.cardsExternal = Collections.unmodifiableList(cards);
    }

    protected List<LauncherCard> getCards() {
        return this.cardsExternal;
    }

    @Override
    public DeliveryItemBinder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // viewType is the template id from getItemViewType, so each template gets its own builder,
        // created with the detail layout hidden.
        ViewBuilder viewBuilder = ViewBuilderFactory.getViewBuilder(viewType, viewGroup, ViewBuilder.DetailLayoutState.HIDDEN);
        // Carousel builders also get the id as text; for example, view type 7 becomes "7".
        if (viewBuilder instanceof CarouselViewBuilder) {
            ((CarouselViewBuilder) viewBuilder).setTemplateId(Integer.toString(viewType));
        }
        return new DeliveryItemBinder(viewBuilder, viewType, imageLoader, colorProvider, actionExecutor,
                contentDescriptionTemplate, mapCache, this.parentView, snapshot);
    }

    @Override
    public void onBindViewHolder(final DeliveryItemBinder deliveryItemBinder, final int position) {
        LauncherCard card = cards.get(position);
        // Looked up on each bind, so turning touch exploration on or off applies to rows bound
        // afterwards; a missing service counts as disabled.
        AccessibilityManager accessibilityManager = (AccessibilityManager)deliveryItemBinder.itemView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled();
        deliveryItemBinder.bindView(card, accessibilityEnabled);
        // Applied after bindView, so whatever the builder set, rows fill the list's height and
        // size their width to their content.
        deliveryItemBinder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        deliveryItemBinder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Cards whose first template is the same share a view type, so RecyclerView can reuse
        // their holders for one another.
        return cards.get(position).getFirstTemplate().getTemplateId();
    }

    /**
     * Inject the shared map of impression metrics handlers.
     * @param handlers the shared impression handler map
     */
    public void setImpressionHandlers(final Map<Integer, Reference<ImpressionMetricsHandler>> handlers) {
        impressionMetricsHandlerHashMap = handlers;
    }
}
