package com.amazon.firelauncher.templatedatasources;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.ConsumerEventListener;
import com.amazon.firecard.consumer.GetCardsCallback;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.utils.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A board cda container. Acts as a middle man for the {@link CardConsumerClient} and a
 * {@link CardContainer}.
 */
final class LauncherCdaClient {
    private static final String TAG = FireLog.getTag(LauncherCdaClient.class);

    private final String targetId;
    private final CardConsumerClient cdaClient;
    private final CardQueryFactory cardQueryFactory;
    private final CardContainer cardContainer;
    private final MainHandler mainHandler;
    private final AtomicBoolean tornDown = new AtomicBoolean(false);
    /**
     * One id per refresh() call, polled in FIFO order by queryCallback; this pairing assumes query
     * results arrive in the order the refreshes were issued.
     */
    private final BlockingQueue<Object> refreshIds = new LinkedBlockingQueue<>();

     private final GetCardsCallback queryCallback = new GetCardsCallback() {
         @Override
         public void onCardsReceived(final List<Card> cards) {
             // Returns before polling, so a refresh id can stay queued after tear down.
             if (tornDown.get()) {
                 return;
             }

             //The refresh id queued by refresh() identifies this particular adaptCards() call and
             //the card ids it yields.
             final Object refreshId = refreshIds.poll();
             // More results arrived than refresh() calls; these cards are dropped.
             if (refreshId == null) {
                 RuntimeUtils.warnOrDie(TAG, "Unbalanced calls to refresh()");
                 return;
             }
             // Runs on the callback's thread, not the main thread; only the resulting operations
             // go to the main handler.
             final List<LauncherCard> launcherCards = cardContainer.adaptCards(refreshId, cards);
             // check tearDown again after adaptCards since that might take a while.
             if (tornDown.get()) {
                 // Cards adapted while tearing down are still torn down on the main thread, so
                 // their resources are released.
                 mainHandler.tearDownLauncherCards(launcherCards);
                 return;
             }
             mainHandler.setCards(launcherCards);
         }
     };

    private final ConsumerEventListener eventListener = new ConsumerEventListener() {

        @Override
        public void onDeleted(final String producerId, final List<String> cardIds, final Long updateId,
                              final boolean isFinalInBatch) {

            if (!tornDown.get()) {
                // Runs synchronously on the listener's thread, before the delete is queued for the
                // main thread.
                cardContainer.onPreDeleteCards(producerId, cardIds);
                mainHandler.deleteCards(producerId, cardIds, updateId, isFinalInBatch);
            }
        }

        @Override
        public void onAdded(final List<Card> cards, final Long updateId, final boolean isFinalInBatch) {

            if (tornDown.get()) {
                return;
            }

            // Pushed adds get a fresh id that is not in refreshIds, so they never consume a
            // pending refresh.
            final Object refreshId = new Object();
            final List<LauncherCard> launcherCards = cardContainer.adaptCards(refreshId, cards);
            // check tearDown again after adaptCards since that might take a while.
            if (tornDown.get()) {
                mainHandler.tearDownLauncherCards(launcherCards);
                return;
            }
            mainHandler.updateCards(launcherCards, updateId, isFinalInBatch);
        }

        @Override
        public void onRefreshed() {
            if (!tornDown.get()) {
                refresh();
            }
        }
    };

    /**
     * Creates an instance with the target id and based cda client.
     *
     * @param targetId the target id
     */
    LauncherCdaClient(final String targetId, final CardConsumerClient cdaClient,
                      final CardQueryFactory cardQueryFactory,
                      final CardContainer cardContainer) {
        this.targetId = targetId;
        this.cdaClient = cdaClient;
        this.cardQueryFactory = cardQueryFactory;
        this.cardContainer = cardContainer;
        this.mainHandler = new MainHandler(targetId, cardContainer);
    }

    /**
     * Gets the underlying cda client.
     */
    CardConsumerClient consumerClient() {
        return cdaClient;
    }

    /**
     * Refreshes card content asynchronously.
     */
    void refresh() {
        refresh(new Object());
    }

    /**
     * Refreshes card content asynchronously.
     *
     * @param refreshId identifier handed to {@link CardContainer#adaptCards} when the cards arrive.
     */
    void refresh(final Object refreshId) {
        // Queued before the query starts, so the id is already present if the callback fires at
        // once.
        refreshIds.offer(refreshId);
        cardQueryFactory.newCardQuery(targetId).execute(queryCallback);
    }

    /**
     * Starts listening to card events from cda.
     */
    void startListening() {
        try {
            cdaClient.addEventListener(targetId, eventListener);
        } catch (CardValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Received Validation exception while adding event listener or getting cards", e);
        }
    }

    /**
     * Tear down the launcher card data consumer, to remove cda listeners. Callbacks received after
     * tear down are ignored. Also tear down the {@link CardContainer} to tear down its underlying
     * cards.
     */
    void tearDown() {
        // compareAndSet makes tear down run only once, whichever thread calls first.
        if(tornDown.compareAndSet(false, true)) {
            try {
                cdaClient.removeEventListener(targetId, eventListener);
            } catch (CardValidationException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Failed to remove event listener", e);
                }
            }
            mainHandler.tearDown();
        }
    }

    /**
     * This interface lists all operations expected from {@link CardContainer} and an instance can be
     * passed into this class to accept synchronized operations on the cached card objects. If there
     * is no more need to cache it, call {@link #tearDown()} to have it release its resources and
     * this class will ignore all future the calles.
     */
    interface CardContainer {

        /**
         * Adapts cda cards into their launcher representations.
         *
         * @param refreshId identifies this adapt call.
         * @param cdaCards    the card to adapt.
         * @return the adapted cards.
         */
        List<LauncherCard> adaptCards(Object refreshId, List<Card> cdaCards);

        /**
         * Sets LauncherCards to this.
         *
         * @param cards the new list of cards
         */
        void onSetCards(List<LauncherCard> cards);

        /**
         * Updates cards
         *
         * @param cards the list of cards to update
         */
        void onUpdateCards(List<LauncherCard> cards);

        /**
         * Handles deleting of a list of cards identified by their key.
         *
         * @param cards a list of card keys for cards to delete.
         */
        void onDeleteCards(List<CardKey> cards);

        /**
         * Handle pre propagating of deletion operations outward.
         * NOTE: This is called from a worker thread.
         *
         * @param producerId provider producer id of all cards
         * @param cardIds list of cardIds which are being deleted
         */
        void onPreDeleteCards(String producerId, List<String> cardIds);

        /**
         * Tear down all members objects (e.g. LauncherCards) that this class is holding on to should
         * be torn down.
         */
        void onTornDown();

    }

    /**
     * For caching the enqueued operations on the cards that needs to be handled on main thread.
     */
    private static final class MainHandler extends Handler {

        /**
         * EXECUTE_PENDING_OPERATIONS and OP_FINISHING_TEAR_DOWN are sent to the handler; the other
         * codes are only placed in updateQueue, with OP_FLUSH_CARDS marking where a drain stops.
         */
        private static final int EXECUTE_PENDING_OPERATIONS = 0;
        private static final int OP_SET_CARDS = 1;
        private static final int OP_UPDATE_CARDS = 2;
        private static final int OP_DELETE_CARDS = 3;
        private static final int OP_FINISHING_TEAR_DOWN = 4;
        private static final int OP_TEAR_DOWN_CARDS = 5;
        private static final int OP_FLUSH_CARDS = 6;

        private static final int OPERATION_SUCCEEDED = 0;
        private static final int NO_OPERATION_AVAILABLE = 1;
        private static final int LOCK_UNAVAILABLE = 2;

        /**
         * Non-final operations sharing one updateId are held until MAX_BATCH_SIZE of them are
         * waiting, or BATCH_MILLIS_MAX after the latest one, before a flush.
         */
        private static final int MAX_BATCH_SIZE = 100;
        private static final long BATCH_MILLIS_MAX = 1000L;

        /**
         * Written under the write lock from any thread; drained on the main thread under the read
         * lock.
         */
        private final Queue<Message> updateQueue = new ArrayDeque<>();
        private final ReadWriteLock queueLock = new ReentrantReadWriteLock(true);
        private final String targetId;
        private final CardContainer cardContainer;
        private Long currBatch;
        private volatile int batchSize = 0;

        /**
         * Posted to the main looper, so this runs on the main thread; it calls handleMessage
         * directly instead of sending a message.
         */
        private final Runnable batchTimeout = new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Batch timeout on target " + targetId);
                }
                batchSize = 0;
                queueOperation(OP_FLUSH_CARDS, null);
                Message flushOp = Message.obtain();
                flushOp.what = EXECUTE_PENDING_OPERATIONS;
                handleMessage(flushOp);
            }
        };

        /**
         * Creates an instance with the target id and its card container.
         *
         * @param targetId the target id
         * @param cardContainer the container receiving the card operations
         */
        MainHandler(final String targetId, final CardContainer cardContainer) {
            super(Looper.getMainLooper());
            this.targetId = targetId;
            this.cardContainer = cardContainer;
        }

        /**
         * Sets the list of cards for the launcher card consumer. This is called to initialize the
         * cards in launcher card consumer, so that it knows what cards are in this launcher card
         * consume.
         *
         * @param cards the cards to set
         */
        void setCards(final List<LauncherCard> cards) {
            queueOperation(OP_SET_CARDS, cards);
            processQueue();
        }

        /**
         * Updates cards.
         *
         * @param cards the cards to updates
         * @param updateId id for this update batch
         * @param isFinal whether this is the last batch of an operation
         */
        void updateCards(final List<LauncherCard> cards, final Long updateId, final boolean isFinal) {
            queueOperation(OP_UPDATE_CARDS, cards);
            processQueue(updateId, isFinal);
        }

        /**
         * Tears down cards. This is called when cards are removed from the card manager
         *
         * @param tearDownList the list of tearDownList to tear down
         */
        void tearDownLauncherCards(final List<LauncherCard> tearDownList) {
            queueOperation(OP_TEAR_DOWN_CARDS, tearDownList);
            processQueue();
        }

        /**
         * Deletes cards.
         *
         * @param producerId the producerId of the card to delete
         * @param cardIds the ids of the cards to delete
         * @param updateId id for this update batch
         * @param isFinal whether this is the last batch of an operation
         */
        void deleteCards(final String producerId, final List<String> cardIds, final Long updateId, final boolean isFinal) {
            // All keys share the single producer id of the delete event.
            List<CardKey> cardKeys = new ArrayList<>(cardIds.size());
            for (int i = 0; i < cardIds.size(); ++i) {
                cardKeys.add(new CardKey.Builder()
                        .withProducerId(producerId)
                        .withCardId(cardIds.get(i))
                        .build()
                );
            }

            queueOperation(OP_DELETE_CARDS, cardKeys);
            processQueue(updateId, isFinal);
        }

        private void processQueue() {
            processQueue(null, true);
        }

        private void processQueue(final Long updateId, final boolean isFinal) {
            //clear any pending, delayed task that the batch has completed
            removeCallbacks(batchTimeout);

            // Example with updateId 7 and isFinal false: the first call holds (batchSize 1), and
            // further 7s keep holding until 100 are held, so the 101st flushes. A call with
            // updateId 8 while 7 is held flushes at once, including 8's own operation. A null
            // updateId or a final call always flushes.
            boolean canFlush = isFinal || updateId == null || (currBatch != null && !currBatch.equals(updateId)) || batchSize >= MAX_BATCH_SIZE;

            //there are operations from multiple updateIds, set to empty so we flush
            currBatch = canFlush ? null : updateId;

            if (canFlush) {
                //reset our state
                batchSize = 0;

                //make sure FLUSH is the last op and let's get this going
                queueOperation(OP_FLUSH_CARDS, null);
                Message flushOp = Message.obtain();
                flushOp.what = EXECUTE_PENDING_OPERATIONS;
                sendMessage(flushOp);
            } else {
                //wait for the next update and set up the timeout counter
                batchSize++;
                postDelayed(batchTimeout, BATCH_MILLIS_MAX);
            }
        }

        private void queueOperation(final int operation, final Object operand) {
            Lock lock = queueLock.writeLock();
            lock.lock();
            try {
                Message operationMessage = Message.obtain();
                operationMessage.what = operation;
                operationMessage.obj = operand;
                updateQueue.offer(operationMessage);
            } finally {
                lock.unlock();
            }
        }

        void tearDown() {
            // Drops the batch timeout and any pending drain or retry messages; operations still
            // queued are handled by tryTearDown instead.
            removeCallbacksAndMessages(null);

            if (Utils.isMainThread()) {
                //on the main thread, tear down synchronously
                Message tearDown = Message.obtain(this, OP_FINISHING_TEAR_DOWN);
                // Handled synchronously rather than through the looper, so the message is recycled
                // here.
                handleMessage(tearDown);
                tearDown.recycle();
            } else {
                sendEmptyMessage(OP_FINISHING_TEAR_DOWN);
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case OP_TEAR_DOWN_CARDS:
                    List<LauncherCard> tearDownSetList = (List<LauncherCard>) msg.obj;
                    for (int i = 0; i < tearDownSetList.size(); i++) {
                        tearDownSetList.get(i).tearDown();
                    }
                    break;
                case OP_SET_CARDS:
                    List<LauncherCard> cards = (List<LauncherCard>) msg.obj;
                    cardContainer.onSetCards(cards);
                    // Queued messages were never sent through the handler, so nothing else
                    // recycles them.
                    msg.recycle();
                    break;
                case OP_UPDATE_CARDS:
                    List<LauncherCard> updateList = (List<LauncherCard>) msg.obj;
                    cardContainer.onUpdateCards(updateList);
                    msg.recycle();
                    break;
                case OP_DELETE_CARDS:
                    List<CardKey> deleteList = (List<CardKey>) msg.obj;
                    cardContainer.onDeleteCards(deleteList);
                    msg.recycle();
                    break;
                case OP_FINISHING_TEAR_DOWN:
                    if(!tryTearDown()) {
                        retry(msg);
                    }
                    break;
                case EXECUTE_PENDING_OPERATIONS:
                    // Starts at -1 so that after the loop tries equals the number of operations
                    // handled; three operations before the marker give 3.
                    int tries = -1;
                    int result = -1;
                    do {
                        tries++;
                        result = tryExecuteNextOperation();
                    } while(result == OPERATION_SUCCEEDED);

                    if (tries > 1 && FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Batched %d operations with result %d on target %s", tries, result, targetId));
                    }

                    // A thread is queueing and holds the write lock; the drain is re-sent rather
                    // than blocking the main thread.
                    if (result == LOCK_UNAVAILABLE) {
                        retry(msg);
                    }
                    break;
                default:
            }
        }

        /**
         * Reads the next op from the queue and handles it if the queue operation lock is free.
         *
         * @return OPERATION_SUCCEEDED if an op was handled, NO_OPERATION_AVAILABLE if the queue is
         * empty or a flush marker was reached, LOCK_UNAVAILABLE if the lock is busy.
         */
        private int tryExecuteNextOperation() {
            Lock lock = queueLock.readLock();
            // tryLock keeps the main thread from waiting on a thread that is queueing.
            if (lock.tryLock()) {
                try {
                    Message operation = updateQueue.poll();
                    // The flush marker is consumed here, which ends this drain.
                    if ((operation == null) || (operation.what == OP_FLUSH_CARDS)) {
                        return NO_OPERATION_AVAILABLE;
                    }
                    handleMessage(operation);
                    return OPERATION_SUCCEEDED;
                } finally {
                    lock.unlock();
                }
            }

            return LOCK_UNAVAILABLE;
        }

        /**
         * Try to acquire lock and perform tear down.
         *
         * @return true if tear down was performed, false if failed to lock.
         */
        private boolean tryTearDown() {

            // The write lock keeps both enqueues and drains out while the queue is emptied.
            Lock lock = queueLock.writeLock();
            if (lock.tryLock()) {
                try {

                    List<LauncherCard> launcherCards;
                    Message message;
                    while ((message = updateQueue.poll()) != null) {
                        final int type = message.what;
                        // Queued set, update and tear-down operations will never run, so their
                        // cards are torn down here; every drained message is recycled.
                        if (type == OP_SET_CARDS || type == OP_UPDATE_CARDS
                                || type == OP_TEAR_DOWN_CARDS) {
                            launcherCards = (List<LauncherCard>) message.obj;
                            for (int i = 0; i < launcherCards.size(); i++) {
                                launcherCards.get(i).tearDown();
                            }
                        }
                        message.recycle();
                    }
                } finally {
                    lock.unlock();
                }
            } else {
                return false;
            }

            // Called only after the queue has been emptied and the lock released.
            cardContainer.onTornDown();
            return true;
        }

        /**
         * Adds a copy of a message to the end of the queue
         *
         * @param msg message to be transferred
         */
        private void retry(final Message msg) {
            // The looper recycles the original after dispatch, so a copy is sent.
            Message retryMessage = Message.obtain();
            retryMessage.copyFrom(msg);
            sendMessage(retryMessage);
        }

    }
}
