package com.amazon.firelauncher.kindle;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.services.BackgroundExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A cache for caching the state of books in the Kindle store. Usage of this class will get you:
 * <ul>
 *     <li>The state of your book, whether it's in the user's library or not.</li>
 *     <li>State updates from Kindle content add and delete broadcasts.</li>
 * </ul>
 *
 * Set up should be:
 * <ol>
 *     <li>Call {@link #track(Collection)} to indicate interest in receiving actions on the books.</li>
 *     <li>Call {@link #executeAction(String, KindleStateBasedAction)} to run an action with the
 *     current state of a book.</li>
 *     <li>Call {@link #untrack(Collection)} for each book, when you no longer receive actions for
 *     that book.</li>
 *     <li>To free resources, call {@link #tearDown()}.</li>
 * </ol>
 */
@ThreadSafe
public class KindleLibraryCache {
    private static final String TAG = FireLog.getTag(KindleLibraryCache.class);

    private static final Uri KINDLE_CONTENT_PROVIDER_URI = new Uri.Builder()
            .scheme("content")
            .authority("com.amazon.kindle.bookmetadataprovider")
            .path("item")
            .build();

    private static final String[] PROJECTION = {"key"};

    private static final IntentFilter KINDLE_BROADCAST_FILTER = new IntentFilter() {
        {
            addAction("com.amazon.provider.CONTENT_ADD");
            addAction("com.amazon.provider.CONTENT_DELETE");
        }
    };

    private final Context context;
    private final KindleBroadcastReceiver kindleBroadcastReceiver;
    private final Executor bgExecutor;
    private final BookTracker trackedBooks = new BookTracker();

    /**
     * Constructor
     *
     * @param context The current {@link Context}.
     */
    public KindleLibraryCache(final Context context) {
        this(context, BackgroundExecutor.getInstance());
    }

    /**
     * Constructor
     *
     * @param context    The current {@link Context}.
     * @param bgExecutor To perform operations without blocking.
     */
    KindleLibraryCache(final Context context, final Executor bgExecutor) {
        // The receiver is registered on the application context, and tearDown unregisters through
        // this same field.
        this.context = context.getApplicationContext();
        this.kindleBroadcastReceiver = new KindleBroadcastReceiver();
        this.bgExecutor = bgExecutor;
        kindleBroadcastReceiver.register(this.context);
    }

    /**
     * Track the state of a book. The state of newly tracked books, and of books in an error state,
     * is requested asynchronously from the Kindle content provider.
     *
     * @param bookKeys The books to begin tracking for your actions.
     */
    public void track(final Collection<? extends BookKey<?>> bookKeys) {
        final Map<String, TrackedBook> newBooks = new HashMap<>(bookKeys.size());
        for (final BookKey<?> key : bookKeys) {
            synchronized (this) {
                final TrackedBook book = trackedBooks.getOrCreate(key.bookId);
                // A book is looked up when its first referrer is added or when its last lookup
                // ended in ERROR. add returns false for a key already held, so a repeated key, or
                // a second referrer for a book in another state, triggers nothing.
                if ((book.references.add(key) && book.references.size() == 1) || book.state == BookState.ERROR) {
                    newBooks.put(key.bookId, book);
                }
            }
        }

        if (!newBooks.isEmpty()) {
            // Lookups run on the background executor, so track returns before any state is known.
            new BookStateInitializer(newBooks).executeOn(bgExecutor);
        }
    }

    /**
     * Untrack the state of a set of books. Once untracked, you will no longer receive actions on
     * those books.
     *
     * @param bookKeys The book IDs on which to untrack.
     */
    public void untrack(final Collection<? extends BookKey<?>> bookKeys) {
        for (final BookKey<?> key : bookKeys) {
            synchronized (this) {
                final TrackedBook book = trackedBooks.get(key.bookId);
                if (book == null) {
                    continue;
                }
                book.references.remove(key);
                // Dropping the entry makes executeAction report UNKNOWN for the book. A lookup
                // already in flight still updates the dropped object and still calls
                // onBookStateInitialized.
                if (book.references.isEmpty()) {
                    trackedBooks.remove(key.bookId);
                }
            }
        }
    }

    /**
     * Tears the cache down, unregistering the broadcast receiver.
     */
    public void tearDown() {
        if (kindleBroadcastReceiver != null) kindleBroadcastReceiver.unregister(context);
    }

    /**
     * Executes an action right away with the current state of the book, which is
     * {@link BookState#UNKNOWN} if the book isn't tracked.
     *
     * @param bookId The ID of the book on which to execute your action.
     * @param action The action to execute.
     * @return The current state, may be updated later asynchronously.
     */
    public synchronized BookState executeAction(final String bookId, final KindleStateBasedAction action) {
        // The action runs while this object's monitor is held, so it must not block on work that
        // needs the cache.
        final TrackedBook book = trackedBooks.get(bookId);
        final BookState state = book == null ? BookState.UNKNOWN : book.state;
        action.execute(state);
        return state;
    }

    /**
     * Called once the content provider has returned to us the state of a book.
     *
     * @param bookId The book ID in question.
     * @param state  The state of that book.
     */
    protected void onBookStateInitialized(final String bookId, final BookState state) {
    }

    /**
     * state stays UNKNOWN until a lookup or a Kindle broadcast sets it. references holds one entry
     * per distinct BookKey.
     */
    private static class TrackedBook {
        private BookState state = BookState.UNKNOWN;
        private Set<BookKey<?>> references = new HashSet<>(1);
    }

    /**
     * Class which will initialize books in the map and contact the provider for their state.
     */
    private class BookStateInitializer implements Runnable {
        final Map<String, TrackedBook> newBooks;

        BookStateInitializer(final Map<String, TrackedBook> newBooks) {
            this.newBooks = newBooks;
        }

        void executeOn(final Executor executor) {
            executor.execute(this);
        }

        @Override
        public void run() {
            // With an unstable client, a crash of the Kindle provider process surfaces as a
            // RemoteException here instead of taking this process down. The authority is set
            // above, so requireNonNull does not fire.
            final ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(Objects.requireNonNull(KINDLE_CONTENT_PROVIDER_URI.getAuthority()));

            // With no client, every book goes to ERROR and none gets onBookStateInitialized, so
            // queued actions run only on their timeout.
            boolean didContactKindle = client != null;
            if (client == null && FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to contact Kindle ContentProvider");
            }
            for (final Map.Entry<String, TrackedBook> bookId : newBooks.entrySet()) {
                final String bookIdString = bookId.getKey();
                final TrackedBook book = bookId.getValue();

                if (book == null) {
                    Log.wtf(TAG, "Got a null book");
                    continue;
                }

                if (!didContactKindle) {
                    // Once Kindle can't be reached, the remaining books are marked as errors without a callback
                    synchronized (KindleLibraryCache.this) {
                        if (book.state == BookState.UNKNOWN) book.state = BookState.ERROR;
                    }
                    continue;
                } else {
                    // The flag is cleared before the query and set again only on success. A
                    // RemoteException therefore makes this book ERROR, with a callback, and the
                    // books after it ERROR without one.
                    didContactKindle = false;
                    try (final Cursor query = client.query(
                            KINDLE_CONTENT_PROVIDER_URI
                                    .buildUpon()
                                    .appendPath(bookIdString)
                                    .build(),
                            PROJECTION,
                            null,
                            null,
                            null)) {
                        final BookState found = query == null || query.getCount() <= 0 ? BookState.NOT_IN_LIBRARY : BookState.IN_LIBRARY;
                        synchronized (KindleLibraryCache.this) {
                            // A broadcast received while the query ran is newer than its result.
                            if (book.state == BookState.UNKNOWN || book.state == BookState.ERROR) book.state = found;
                        }
                        didContactKindle = true;
                    } catch (final RemoteException e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Failed to get info from Kindle for " + RuntimeUtils.obscure(bookIdString), e);
                        }
                        synchronized (KindleLibraryCache.this) {
                            if (book.state == BookState.UNKNOWN) book.state = BookState.ERROR;
                        }
                    }
                }

                final BookState state;
                synchronized (KindleLibraryCache.this) {
                    state = book.state;
                }
                onBookStateInitialized(bookIdString, state);
            }
            if (client != null) client.release();
        }
    }

    private class KindleBroadcastReceiver extends BroadcastReceiver {
        private boolean isRegistered = false;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!KINDLE_BROADCAST_FILTER.hasAction(action)) return;

            final String bookId = intent.getStringExtra("ID");
            if (bookId == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, "Didn't find a book ID in Kindle broadcast");
                }
                return;
            }

            synchronized (KindleLibraryCache.this) {
                final TrackedBook book = trackedBooks.get(bookId);
                if (book == null) return;
                // CONTENT_ADD marks the book IN_LIBRARY and CONTENT_DELETE marks it
                // NOT_IN_LIBRARY. Untracked books are ignored. Broadcasts do not call
                // onBookStateInitialized, so they do not release queued actions.
                book.state = "com.amazon.provider.CONTENT_ADD".equals(action) ? BookState.IN_LIBRARY : BookState.NOT_IN_LIBRARY;
            }
        }

        /**
         * Guarded by isRegistered, so repeated register or unregister calls are no-ops.
         */
        public synchronized void register(final Context context) {
            if (!isRegistered) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Register receiver: " + this);
                }
                context.registerReceiver(this, KINDLE_BROADCAST_FILTER);
                isRegistered = true;
            }
        }

        public synchronized void unregister(final Context context) {
            if (isRegistered) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Unregister receiver: " + this);
                }
                context.unregisterReceiver(this);
                isRegistered = false;
            }
        }
    }

    /**
     * Reference to an object and the book ID we're tracking for it. These are immutable objects
     * which may be stored for later use by another method.
     *
     * @param <K> The type of reference which should be tracked for this book ID.
     */
    public static class BookKey<K> extends Pair<K, String> {
        /**
         * equals and hashCode come from Pair over referrer and bookId. The same referrer tracked
         * twice for one book counts once, and different referrers for one book count separately.
         */
        public final K referrer;
        public final String bookId;

        public BookKey(final K referrer, final String bookId) {
            super(referrer, bookId);
            this.referrer = referrer;
            this.bookId = bookId;
        }
    }

    private static class BookTracker extends HashMap<String, TrackedBook> {
        /**
         * Not synchronized itself. Every use in this class happens while the cache's monitor is
         * held.
         */
        public TrackedBook getOrCreate(final String key) {
            TrackedBook book = get(key);
            if (book == null) {
                put(key, book = new TrackedBook());
            }
            return book;
        }
    }

    /**
     * Actions which should be executed when the state of a book (that's being tracked) is known.
     */
    public interface KindleStateBasedAction {
        /**
         * Executes with the state of a book.
         *
         * @param state The state of a book that is being tracked.
         */
        void execute(BookState state);
    }

    /**
     * The current state of this book on the Kindle.
     */
    public enum BookState {
        /**
         * We don't know the book's state yet.
         */
        UNKNOWN,
        /**
         * The book's state couldn't be determined because something errored.
         */
        ERROR,
        /**
         * The book is currently in the user's Kindle library.
         */
        IN_LIBRARY,
        /**
         * The book is not currently in the user's Kindle library.
         */
        NOT_IN_LIBRARY
    }
}
