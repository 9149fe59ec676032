/*
 * Extends the deliveries adapter for the Up Next list with three additions: an optional trailing
 * loading row counted after the cards, a per-card item limit pushed into carousel builders, and
 * impression tracking for child carousels. The item limit is a fixed 50 or a configured value,
 * depending on itemsCapped. For tracking, the adapter remembers the parent RecyclerView it is
 * attached to. On each bind it adds one scroll listener per child list to that parent, and
 * recycling removes it again. Binds that happen before attachment still set the handler but
 * register no listener.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.ItemLimitAdapterFactory;
import com.amazon.firecard.view.carousel.NonDisruptiveParent;
import com.amazon.firecard.view.carousel.UpNextChildCarouselViewBuilder;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.FontUtility;
import com.amazon.firecard.view.widget.ConfigurationAwareTextView;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.config.features.CarouselLimitConfig;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * DeliveriesAdapter that gives the option of limiting how many items are displayed in cards.
 */
class UpNextAdapter extends DeliveriesAdapter {

    /**
     * Source of the per-card item limit used while itemsCapped is true.
     */
    private CarouselLimitConfig carouselLimitConfig;
    /**
     * False until setItemsCapped(true); while false, every limiting carousel gets a limit of 50.
     */
    private boolean itemsCapped;
    /**
     * Handed to each newly created builder that is a NonDisruptiveParent; may be null.
     */
    private NonDisruptiveParent.NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier;

    /**
     * True while the trailing loading row is counted, adding one to getItemCount.
     */
    private boolean placeholderAppended;
    /**
     * Starts as an empty weak reference, so get() returns null before attachment instead of
     * failing; being weak, it does not keep the parent list reachable.
     */
    private Reference<RecyclerView> parentUpNextRecyclerViewRef = new WeakReference<>(null);
    /**
     * Holds one scroll listener per child carousel list, keyed weakly by that list, so a rebind
     * can find and remove the listener it added to the parent before adding a new one.
     */
    private Map<RecyclerView, RecyclerView.OnScrollListener> impressionHandlerOnScrollListenerMap = new WeakHashMap<>();

    UpNextAdapter(
            final List<LauncherCard> launcherCards,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final ActionExecutor actionExecutor,
            final String carouselContentDescription,
            final MapCache appearanceMaps,
            final Reference<View> reportableParent,
            final CarouselLimitConfig carouselLimitConfig,
            final @Nullable NonDisruptiveParent.NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier,
            final SectionalReportableSnapshot reportableSnapshot) {
        super(launcherCards, imageLoader, textColorProvider, actionExecutor, carouselContentDescription,
                appearanceMaps, reportableParent, reportableSnapshot);
        this.carouselLimitConfig = carouselLimitConfig;
        this.nonDisruptiveItemIdentifier = nonDisruptiveItemIdentifier;
    }

    /**
     * Set whether the adapter should apply the RecyclerView item limit to carousels
     */
    void setItemsCapped(final boolean itemsCapped) {
        // Skipping unchanged values avoids notifyDataSetChanged, which rebinds every row.
        if (this.itemsCapped == itemsCapped) {
            return;
        }
        this.itemsCapped = itemsCapped;
        notifyDataSetChanged();
    }

    /**
     * Append a placeholder to the end of the list for the loading recs animation
     */
    void appendLoadingPlaceholder(final boolean insert) {
        // Acts only on a real change and only when the separate recs placeholder flag is on;
        // otherwise the count and notifications stay untouched.
        if (placeholderAppended != insert && UpNextBinderManager.SEPARATE_RECS_PLACEHOLDER_ENABLED) {
            placeholderAppended = insert;

            if (insert) {
                // super.getItemCount() is the card count, which is also the placeholder's index:
                // with 3 cards, the placeholder is inserted and removed at position 3.
                notifyItemInserted(super.getItemCount());
            } else {
                notifyItemRemoved(super.getItemCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The placeholder, when present, always sits after every card.
        return super.getItemCount() + (placeholderAppended ? 1 : 0);
    }

    /**
     * The position equal to the card count (position 3 with 3 cards) is reported as
     * Integer.MAX_VALUE instead of asking the base class, which has no card at that index.
     */
    @Override
    public int getItemViewType(final int position) {
        // Assign 1 extra type for the loading placeholder
        return (position == super.getItemCount()) ? Integer.MAX_VALUE : super.getItemViewType(position);
    }

    @Override
    public DeliveryItemBinder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // The placeholder type is rejected in both branches, so no holder is created for it here;
        // only the exception type depends on the flag.
        if (viewType == Integer.MAX_VALUE) {
            if (UpNextBinderManager.SEPARATE_RECS_PLACEHOLDER_ENABLED) {
                throw new IllegalStateException("Recs placeholders should not be enabled");
            } else {
                throw new IllegalArgumentException("Recs placeholders are not enabled");
            }
        }

        final DeliveryItemBinder binder = super.onCreateViewHolder(parent, viewType);

        final ViewBuilder builder = binder.builder;
        // Only builders implementing NonDisruptiveParent receive the identifier; other builders
        // are returned as built.
        if (builder instanceof NonDisruptiveParent) {
            ((NonDisruptiveParent) builder).setNonDisruptiveItemIdentifier(nonDisruptiveItemIdentifier);
        }

        return binder;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Keep a weak reference to the parent RecyclerView this adapter is attached to
        this.parentUpNextRecyclerViewRef = new WeakReference<>(recyclerView);
    }


    @Override
    public void onBindViewHolder(final DeliveryItemBinder binder, final int position) {

        // This is the index the placeholder occupies; returning early also skips the base binding,
        // which has no card at that index.
        if (position == super.getItemCount()) {
            // This the loading placeholder, no binding to do here
            return;
        }

        final ViewBuilder viewBuilder = binder.builder;
        final int templateId = getCards().get(position).getFirstTemplate().getTemplateId();
        final String cardId = getCards().get(position).getCardId();

        // Cap carousel if necessary
        if (viewBuilder instanceof ItemLimitAdapterFactory.AdapterItemLimit) {
            // Uncapped carousels get 50 items; capped ones take whatever limit the config returns
            // for this card's id.
            final int limit = !itemsCapped ? 50 :
                    carouselLimitConfig.getLimit(cardId);
            ((ItemLimitAdapterFactory.AdapterItemLimit) viewBuilder).setItemLimit(limit);
        }

        //Bind UpNextChildCarouselViewBuilder with proper handler and listener
        if (viewBuilder instanceof UpNextChildCarouselViewBuilder) {

            final UpNextChildCarouselViewBuilder upNextChildCarouselViewBuilder = (UpNextChildCarouselViewBuilder) viewBuilder;
            final RecyclerView recyclerView = upNextChildCarouselViewBuilder.getItemList();
            final ImpressionMetricsHandler childImpressionHandler;

            // A handler is wired only if the inherited map has an entry for this card's template
            // id that is still alive; a missing entry or a collected handler leaves the carousel
            // without a handler from this bind.
            if (impressionMetricsHandlerHashMap.get(templateId) != null) {
                childImpressionHandler = impressionMetricsHandlerHashMap.get(templateId).get();
                if (childImpressionHandler != null) {
                    // Get a reference to impressionHandler
                    final Reference<ImpressionMetricsHandler> impressionMetricsHandlerRef = new WeakReference<>(childImpressionHandler);

                    // Get OnScrollListener from map
                    final RecyclerView parentUpNextRecyclerView = parentUpNextRecyclerViewRef.get();
                    if (parentUpNextRecyclerView != null) {
                        // Keying by the child list keeps at most one listener on the parent for
                        // that list at a time: the earlier one is removed before its replacement
                        // is added.
                        RecyclerView.OnScrollListener scrollListener = impressionHandlerOnScrollListenerMap.get(recyclerView);

                        // Remove OnScrollListener from parent (previous one)
                        if (scrollListener != null) {
                            parentUpNextRecyclerView.removeOnScrollListener(scrollListener);
                        }

                        // Create and add new OnScrollListener to parent
                        scrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                                // The listener reads the handler through a weak reference, so a
                                // registered listener does not keep the handler reachable; once
                                // the handler is collected, scroll events do nothing.
                                final ImpressionMetricsHandler impressionMetricsHandler = impressionMetricsHandlerRef.get();
                                // Only the parent list settling to idle records the last accepted
                                // card position; dragging and settling states are ignored.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE && impressionMetricsHandler != null) {
                                    impressionMetricsHandler.setLastAcceptedCardPosition();
                                }
                            }
                        };
                        parentUpNextRecyclerView.addOnScrollListener(scrollListener);
                        impressionHandlerOnScrollListenerMap.put(recyclerView, scrollListener);
                    }
                    // The handler is set on the child carousel even when no parent is attached and
                    // no scroll listener could be added.
                    upNextChildCarouselViewBuilder.setHandler(childImpressionHandler, recyclerView);
                }
            }
        }

        // Runs after the limit and handler are set, so both are already on the builder when the
        // base class binds the card.
        super.onBindViewHolder(binder, position);

        // getItemCount includes the placeholder. With 3 cards and the placeholder shown, position
        // 2 is not last (2 < 3) and keeps its divider. Without the placeholder, 2 < 2 is false and
        // the divider is hidden.
        final boolean isNotLastItem = position < getItemCount() - 1;
        if (binder.divider != null) {
            binder.divider.setVisibility(isNotLastItem ? View.VISIBLE : View.GONE);
        }
        if (binder.sectionHeader != null) {
            // Records the current text size as the configured size, then caps it to the Up Next
            // header maximum on every bind.
            binder.sectionHeader.setActualFontSizeForConfiguration((int) binder.sectionHeader.getTextSize());
            FontUtility.capFontSizeWithMaxSize(binder.sectionHeader, R.dimen.up_next_section_header_text_max_size);
        }
    }

    @Override
    public void onViewRecycled(@NonNull final DeliveryItemBinder viewHolder) {
        super.onViewRecycled(viewHolder);

        final ViewBuilder viewBuilder = viewHolder.builder;
        // Reset UpNextChildCarouselViewBuilder's handler and reset listener
        if (viewBuilder instanceof UpNextChildCarouselViewBuilder) {
            final UpNextChildCarouselViewBuilder upNextChildCarouselViewBuilder = (UpNextChildCarouselViewBuilder) viewBuilder;
            final RecyclerView recyclerView = upNextChildCarouselViewBuilder.getItemList();
            // Every live handler in the inherited map is detached from this child list, not only
            // the one for the card last bound here. The parent's listener is removed on each pass,
            // and removing an already removed listener has no further effect.
            for (final Reference<ImpressionMetricsHandler> impressionMetricsHandlerReference : impressionMetricsHandlerHashMap.values()) {
                final ImpressionMetricsHandler handler = impressionMetricsHandlerReference != null ? impressionMetricsHandlerReference.get() : null;
                if (handler != null) {
                    // Get and remove OnScrollListener from parent RecyclerView
                    final RecyclerView parentUpNextRecyclerView = parentUpNextRecyclerViewRef.get();
                    if (parentUpNextRecyclerView != null) {
                        final RecyclerView.OnScrollListener scrollListener = impressionHandlerOnScrollListenerMap.get(recyclerView);
                        if (scrollListener != null) {
                            parentUpNextRecyclerView.removeOnScrollListener(scrollListener);
                        }
                    }
                    // The map entry for this child list stays; the next bind removes that listener
                    // from the parent again before replacing it.
                    upNextChildCarouselViewBuilder.removeHandler(handler, recyclerView);
                }
            }
        }
    }
}
