/*
 * Routes launcher card actions: a KindleLibraryContentAction is resolved against a
 * KindleLibraryCache and becomes an Intent that either opens the book in the Kindle app or shows
 * its store detail page, while every other action goes to the wrapped executor. A
 * KindleActionScanner listens to the card DataSource and keeps the cache's tracked books matching
 * the Kindle actions currently on cards, so book state is already being followed when a card is
 * tapped. The constructor registers the scanner and seeds it with the current items, and tearDown
 * undoes both the registration and the cache.
 */
package com.amazon.firelauncher.kindle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.KindleLibraryContentAction;
import com.amazon.firecard.kcpmodels.BookType;
import com.amazon.firecard.kcpmodels.internal.AmznBookID;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.utils.IntentSenderUtils;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The KindleLibraryContentActionExecutor intercepts actions of type KindleLibraryContentAction and
 * wraps them in Intents that will be used to launch the Kindle read/library/details screen as
 * appropriate for the current state of the media item (owned vs not-owned.)
 *
 * Actions of other types are passed along to a delegate ActionExecutor.
 */
public class KindleLibraryContentActionExecutor extends ActionExecutorWrapper {
    /**
     * Reports each book's state through executeAction's callback; track and untrack decide which
     * books it follows.
     */
    private final KindleLibraryCache kindleLibraryCache;
    /**
     * A single listener instance, so that tearDown can unregister the same object that was
     * registered.
     */
    private final DataSource.DataSourceListener<LauncherCard> kindleActionScanner = new KindleActionScanner();
    /**
     * Kept only so tearDown can unregister the scanner from the same source it was registered on.
     */
    private final DataSource<LauncherCard> dataSource;

    /**
     * Package-private constructor.
     *
     * @param kindleLibraryCache The KindleLibraryCache object that will monitor the current entitlement state
     *                           of all known media items.
     * @param wrappedExecutor The ActionExecutor that will be passed along of non-Kindle Actions.
     * @param dataSource The magazine datasource. This is used to wire up automatic book registration
     *                   so that any updates to the magazine content will lead to querying the state of
     *                   the new media items.
     */
    KindleLibraryContentActionExecutor(final KindleLibraryCache kindleLibraryCache, final ActionExecutor wrappedExecutor,
            final DataSource<LauncherCard> dataSource) {
        super(wrappedExecutor);
        this.kindleLibraryCache = kindleLibraryCache;
        this.dataSource = dataSource;

        // Registering comes before the initial scan, so changes to the source after construction
        // are also mirrored into the cache.
        dataSource.registerListener(kindleActionScanner);
        // Passing an empty old list makes handleChange track every book currently on the cards and
        // untrack nothing.
        kindleActionScanner.onReloaded(dataSource, Collections.<LauncherCard>emptyList(), dataSource.getItems());
    }

    /**
     * Constructor given an Android context with which to create a KindleActionQueue.
     *
     * @param context The context that will be used to create a KindleActionQueue.
     * @param wrappedExecutor The ActionExecutor that will be passed along of non-Kindle Actions.
     * @param dataSource The magazine datasource. This is used to wire up automatic book registration
     *                   so that any updates to the magazine content will lead to querying the state of
     *                   the new media items.
     */
    public KindleLibraryContentActionExecutor(final Context context, final ActionExecutor wrappedExecutor,
                                        DataSource<LauncherCard> dataSource) {
        // The default cache is a KindleActionQueue built from the given context.
        this(new KindleActionQueue(context), wrappedExecutor, dataSource);
    }

    @Override
    public Action onExecute(final View view, final Action action, final Template template, final Item item) {
        // Kindle actions are returned unchanged without consulting the wrapped executor; every
        // other action gets the wrapped executor's result.
        if (action instanceof KindleLibraryContentAction) {
            return action;
        } else {
            return super.onExecute(view, action, template, item);
        }
    }

    @Override
    public void doExecute(final Context context, Action action, Template template, Item item) {
        if (action instanceof KindleLibraryContentAction) {
            final KindleLibraryContentAction kindleAction = (KindleLibraryContentAction) action;
            // The intent is built inside the callback from whatever BookState the cache reports
            // for this book id, not at this point.
            kindleLibraryCache.executeAction(kindleAction.getBookId(), new KindleLibraryCache.KindleStateBasedAction() {
                @Override
                public void execute(final KindleLibraryCache.BookState state) {
                    // IN_LIBRARY opens the book through the kindle URI; any other state, null
                    // included, falls back to the store detail page.
                    Intent actionIntent = state == KindleLibraryCache.BookState.IN_LIBRARY
                            ? new KindleLibraryIntent(kindleAction) : new KindleStoreIntent(
                            kindleAction);
                    IntentSenderUtils.safeStartActivity(context, actionIntent);
                }
            });
        } else {
            super.doExecute(context, action, template, item);
        }
    }

    @Override
    public void tearDown() {
        // Unregistering first means later data-source changes no longer call track or untrack on
        // the cache that is being torn down.
        dataSource.unregisterListener(kindleActionScanner);
        kindleLibraryCache.tearDown();
    }

    /**
     * Store detail intent. Its query params are asin, action=detail, ref_ from the action's ref
     * marker, and storefront-context: for example, a BT_EBOOK_MAGAZINE or BT_EBOOK_NEWSPAPER
     * action gets periodicals, and any other type gets ebooks.
     */
    static class KindleStoreIntent extends Intent {
        public KindleStoreIntent(final KindleLibraryContentAction action) {
            setAction(getActionBasedOnOsVersion());

            final boolean isPeriodical = action.getType() == BookType.BT_EBOOK_MAGAZINE
                    || action.getType() == BookType.BT_EBOOK_NEWSPAPER;

            final HashMap<String, Object> queryParams = new HashMap<>(4);
            queryParams.put("asin", action.getAsin());
            queryParams.put("action", "detail");
            queryParams.put("storefront-context", isPeriodical ? "periodicals" : "ebooks");
            queryParams.put("ref_", action.getRefMarker());

            final HashMap<String, Object> metricsParams = new HashMap<>(1);
            // The launch time in milliseconds goes out as a metrics extra under its own key,
            // separate from the store query params.
            metricsParams.put("storeStartTime", System.currentTimeMillis());

            putExtra("destination", "DETAIL");
            putExtra("queryParams", queryParams);
            putExtra("com/amazon/firelauncher/metrics", metricsParams);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        private String getActionBasedOnOsVersion() {
            // API level 28 (P) and below use the web-app store action; newer releases use the
            // Kindle app's store action.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // openWebApp
                return "com.amazon.webapp.msg.openWebApp.KINDLE_STORE";
            } else {
                return "com.amazon.kindle.action.OPEN_STORE";
            }
        }
    }

    static class KindleLibraryIntent extends Intent {
        private static final Uri KINDLE_LIBRARY_URI = new Uri.Builder().scheme("kindle").authority("book").path("").appendQueryParameter("action", "open").build();

        public KindleLibraryIntent(final KindleLibraryContentAction kindleAction) {
            super(Intent.ACTION_VIEW);
            setData(KINDLE_LIBRARY_URI.buildUpon()
                                      .appendQueryParameter("book_id", kindleAction.getBookId())
                                      .build());
        }
    }

    /**
     * Mirrors data-source changes into the cache by turning cards into BookKey sets, then tracking
     * or untracking them.
     */
    private class KindleActionScanner implements DataSource.DataSourceListener<LauncherCard> {

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
            // Each set is built fresh because handleChange modifies the new set it is given.
            Set<BookKey> oldBooks = extractBookIds(oldData, new HashSet<BookKey>());
            Set<BookKey> newBooks = extractBookIds(newData, new HashSet<BookKey>());

            handleChange(oldBooks, newBooks);
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard newItem, int newIndex) {
            // An added card's books are tracked outright, since there is no old set to diff
            // against.
            kindleLibraryCache.track(extractBookIds(newItem, new HashSet<BookKey>()));
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard oldItem, int oldIndex) {
            // A removed card's books are untracked in the same way, without a diff.
            kindleLibraryCache.untrack(extractBookIds(oldItem, new HashSet<BookKey>()));
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldIndex, int newIndex) {
            Set<BookKey> oldBooks = extractBookIds(oldItem, new HashSet<BookKey>());
            Set<BookKey> newBooks = extractBookIds(newItem, new HashSet<BookKey>());

            handleChange(oldBooks, newBooks);
        }

        /**
         * Diff example: old {A,B} and new {B,C} untrack {A}, then track {C}, and leave B alone.
         * trackBooks is the caller's newBooks set itself, so that set ends up changed.
         */
        private void handleChange(Set<BookKey> oldBooks, Set<BookKey> newBooks) {
            Set<BookKey> untrackBooks = new HashSet<>(oldBooks);
            untrackBooks.removeAll(newBooks);
            kindleLibraryCache.untrack(untrackBooks);

            Set<BookKey> trackBooks = newBooks;
            trackBooks.removeAll(oldBooks);
            kindleLibraryCache.track(trackBooks);
        }

        private Set<BookKey> extractBookIds(DataSource dataSource, Set<BookKey> extractedBookIds) {
            for (Object item : dataSource.getItems()) {
                if (!(item instanceof LauncherCard)) {
                    break;
                }

                extractBookIds((LauncherCard) item, extractedBookIds);
            }
            return extractedBookIds;
        }

        private Set<BookKey> extractBookIds(List<LauncherCard> cards, Set<BookKey> extractedBookIds) {
            for (LauncherCard card : cards) {
                extractBookIds(card, extractedBookIds);
            }
            return extractedBookIds;
        }

        /**
         * Collects keys from each template and, for item templates, from each of their items; a
         * card that is itself a DataSource also has its child items scanned into the same set.
         */
        private Set<BookKey> extractBookIds(LauncherCard card, Set<BookKey> extractedBookIds) {
            CardKey key = new CardKey(card);
            for (Template t : card.getTemplates()) {
                extractBookIds(key, t, extractedBookIds);
                if (t instanceof BaseItemTemplate) {
                    for (Item item : (List<Item>) ((BaseItemTemplate) t).getItems()) {
                        extractBookIds(key, item, extractedBookIds);
                    }
                }
            }

            if (card instanceof DataSource) {
                extractBookIds((DataSource) card, extractedBookIds);
            }


            return extractedBookIds;
        }

        /**
         * Checks the primary action and every secondary action of the item.
         */
        private Set<BookKey> extractBookIds(CardKey cardKey, Item item, Set<BookKey> extractedBookIds) {
            extractBookIds(cardKey, item.getPrimaryAction(), extractedBookIds);
            for (Action a : item.getSecondaryActions()) {
                extractBookIds(cardKey, a, extractedBookIds);
            }
            return extractedBookIds;
        }

        private Set<BookKey> extractBookIds(CardKey cardKey, Action action, Set<BookKey> extractedBookIds) {
            // Only Kindle library actions yield keys; any other action, null included, leaves the
            // set unchanged.
            if (!(action instanceof KindleLibraryContentAction)) {
                return extractedBookIds;
            }
            final KindleLibraryContentAction kindleLibraryContentAction = (KindleLibraryContentAction) action;
            extractedBookIds.add(new BookKey(cardKey, kindleLibraryContentAction));
            return extractedBookIds;
        }
    }

    /**
     * Pairs the card's key with the serialized AmznBookID built from the asin and book type, so
     * the same book on two cards gives keys with different card parts.
     */
    private static class BookKey extends KindleLibraryCache.BookKey<CardKey>{

        public BookKey(CardKey cardKey, KindleLibraryContentAction action) {
            super(cardKey, new AmznBookID(action.getAsin(), action.getType()).getSerializedForm());
        }
    }
}
