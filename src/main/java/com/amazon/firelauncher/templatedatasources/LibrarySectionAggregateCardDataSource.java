/*
 * Keeps library section cards as a preloading aggregate sorted by LibrarySectionCardComparator.
 * The same comparator instance is passed to the superclass and kept here, so refreshing its
 * customized order in place changes how the superclass sorts. create loads the current order and
 * subscribes to rearrange changes, and tearDown unsubscribes.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;

// Data source for library section cards, ordered by the customized section order
public class LibrarySectionAggregateCardDataSource extends PreLoadingAggregateCardDataSource {
    /**
     * On an order change the comparator is refreshed first, so reorderCard sorts with the new
     * order. Hidden-section changes are ignored here.
     */
    final LibraryRearrangeOrderManager.LibrarySectionChangeListener sectionChangeListener = new LibraryRearrangeOrderManager.LibrarySectionChangeListener() {
        @Override
        public void onSectionOrderChanged() {
            updateComparator();
            reorderCard();
        }

        @Override
        public void onHiddenSectionChanged() {
        }
    };
    private Context context;
    private LibrarySectionCardComparator comparator;

    /**
     * Not registered for order changes. Use create, which also loads the initial order.
     */
    LibrarySectionAggregateCardDataSource(CardConsumerClient cardClient, LauncherCardFactory cardFactory, String target,
                                          LibrarySectionCardComparator cardComparator, int preLoadingWindow, Context applicationContext) {
        super(cardClient, cardFactory, target, cardComparator, applicationContext, preLoadingWindow);
        this.context = applicationContext;
        this.comparator = cardComparator;
    }

    /**
     * The order is loaded before the listener is attached, so the comparator is not left empty
     * when change notifications start arriving.
     */
    public static LibrarySectionAggregateCardDataSource create(CardConsumerClient cardClient,
                                                               LauncherCardFactory cardFactory,
                                                               String target,
                                                               final LibrarySectionCardComparator cardComparator,
                                                               int preLoadingWindow,
                                                               Context applicationContext) {
        LibrarySectionAggregateCardDataSource source =
                new LibrarySectionAggregateCardDataSource(cardClient, cardFactory, target, cardComparator,
                        preLoadingWindow, applicationContext);
        source.updateComparator();
        LibraryRearrangeOrderManager.getInstance(applicationContext)
                .addSectionChangeListener(source.sectionChangeListener);
        return source;
    }

    /**
     * Detaches the listener and clears the context and comparator, so updateComparator must not be
     * called after this.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        LibraryRearrangeOrderManager.getInstance(context).removeSectionChangeListener(sectionChangeListener);
        context = null;
        comparator = null;
    }

    /**
     * Copies the manager's current customized order into the shared comparator.
     */
    public void updateComparator() {
        comparator.updateCustomizedOrder(context);
    }
}
