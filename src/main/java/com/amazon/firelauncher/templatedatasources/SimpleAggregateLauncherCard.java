/*
 * Presents a parent item card and a data source of its child cards as one aggregate card.
 * Identity, order and flags come from the parent card, while the template comes from an
 * AggregatedTemplateHolder built over this object. A listener on the wrapped child source handles
 * each reload, add, remove or update: it rebuilds the template, fires the aggregation listeners
 * with a before/after pair, and then relays the event to this card's own listeners with this card
 * as the source. Instances come from the create factories, which register that listener.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firelauncher.channels.DefaultCardComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of an {@link AggregateLauncherCard}
 *
 */
final class SimpleAggregateLauncherCard extends DecoratedDataSource<LauncherCard> implements AggregateLauncherCard {
    /**
     * Source of every identity getter, of compareTo and of the starting template given to the
     * template holder; it is torn down with this card.
     */
    private final LauncherItemCard parentCard;
    private final AggregationNotifier aggregationNotifier = new AggregationNotifier();
    private final DataSourceNotifier<LauncherCard> dataSourceNotifier = new DataSourceNotifier<>();
    private final AggregatedTemplateHolder templateHolder;
    /**
     * Runs reaggregate before relaying each event, so this card's listeners see the rebuilt
     * template when notified. Positions and lists pass through unchanged from the child source.
     */
    private final DataSourceListener<LauncherCard> listener = new DataSourceListener<LauncherCard>() {
        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldList, List<LauncherCard> newList) {
            reaggregate();
            dataSourceNotifier.notifyReloaded(SimpleAggregateLauncherCard.this, oldList, newList);
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            reaggregate();
            dataSourceNotifier.notifyAdded(SimpleAggregateLauncherCard.this, item, position);
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            reaggregate();
            dataSourceNotifier.notifyRemoved(SimpleAggregateLauncherCard.this, item, position);
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldPosition, int newPosition) {
            reaggregate();
            dataSourceNotifier.notifyUpdated(SimpleAggregateLauncherCard.this, oldItem, newItem, oldPosition, newPosition);
        }
    };

    /**
     * Orders children with DefaultCardComparator.DEFAULT_CARD_COMPARATOR.
     */
    static SimpleAggregateLauncherCard create(Context context, CardConsumerClient cardClient, LauncherCardFactory childCardFactory, CardQueryFactory childCardQueryFactory, LauncherItemCard parentCard) {
        return create(context, cardClient, childCardFactory, childCardQueryFactory, parentCard, DefaultCardComparator.DEFAULT_CARD_COMPARATOR);
    }

    /**
     * The child target is derived from the parent card by ChildCardTarget.getChildTarget.
     */
    static SimpleAggregateLauncherCard create(Context context, CardConsumerClient cardClient, LauncherCardFactory childCardFactory, CardQueryFactory childCardQueryFactory, LauncherItemCard parentCard, Comparator<LauncherCard> childCardComparator) {
        return create(context, cardClient, childCardFactory, childCardQueryFactory, parentCard, childCardComparator, ChildCardTarget.getChildTarget(parentCard));
    }

    /**
     * Builds the child source as an AggregateCardDataSource querying childTarget, with -1 as its
     * unsorted cache size, wrapped by EmptyFilteredCardDataSource.
     */
    static SimpleAggregateLauncherCard create(Context context, CardConsumerClient cardClient, LauncherCardFactory childCardFactory, CardQueryFactory childCardQueryFactory, LauncherItemCard parentCard, Comparator<LauncherCard> childCardComparator, String childTarget) {
        return create(
                parentCard,
                EmptyFilteredCardDataSource.wrap(
                        new AggregateCardDataSource(
                                cardClient,
                                childCardFactory,
                                childCardQueryFactory,
                                childTarget,
                                childCardComparator,
                                context,
                                -1)));
    }

    /**
     * init must run before the card is handed out. The constructor alone does not register the
     * listener on the child source, and without it the template would never follow child changes.
     */
    static SimpleAggregateLauncherCard create(LauncherItemCard parentCard, DataSource<LauncherCard> childCardSource) {
        SimpleAggregateLauncherCard card = new SimpleAggregateLauncherCard(parentCard, childCardSource);
        card.init();
        return card;
    }


    /**
     * Same as the two-argument create, except the child source is first wrapped by
     * ThreadSafeEmptyFilteredCardDataSource.
     */
    static SimpleAggregateLauncherCard createThreadSafe(LauncherItemCard parentCard,
                                                        DataSource<LauncherCard> childCardSource) {
        SimpleAggregateLauncherCard card = new SimpleAggregateLauncherCard(parentCard,
                                                                           ThreadSafeEmptyFilteredCardDataSource.wrap(childCardSource));
        card.init();
        return card;
    }

    private SimpleAggregateLauncherCard(LauncherItemCard parentCard, DataSource<LauncherCard> childCardSource) {
        super(childCardSource);
        this.parentCard = parentCard;
        // The holder gets this card and the parent's first template. getFirstTemplate on this card
        // returns the holder's template, not the parent's.
        this.templateHolder = new AggregatedTemplateHolder(this, parentCard.getFirstTemplate());
    }

    private void init() {
        super.registerListener(listener);
    }

    @Override
    public void tearDown() {
        // Tears down the parent card, then the wrapped source, then detaches the listener and
        // tears down both notifiers.
        parentCard.tearDown();
        super.tearDown();
        super.unregisterListener(listener);
        dataSourceNotifier.tearDown();
        aggregationNotifier.tearDown();
    }

    @Override
    public String getCardId() {
        return parentCard.getCardId();
    }

    @Override
    public String getProducerId() {
        return parentCard.getProducerId();
    }

    @Override
    public String getUniqueId() {
        return parentCard.getUniqueId();
    }

    @Override
    public String getGroupId() {
        return parentCard.getGroupId();
    }

    @Override
    public Date getCreateTime() {
        return parentCard.getCreateTime();
    }

    @Override
    public String getTarget() {
        return parentCard.getTarget();
    }

    @Override
    public Object getExtra(String key) {
        return parentCard.getExtra(key);
    }

    @Override
    public Map<String, Object> getExtras() {
        return parentCard.getExtras();
    }

    @Override
    public BaseItemTemplate<? extends Item> getFirstTemplate() {
        return templateHolder.getTemplate();
    }

    @Override
    public List<BaseItemTemplate<? extends Item>> getTemplates() {
        return Collections.singletonList(getFirstTemplate());
    }

    @Override
    public CardOrder getCardOrder() {
        return parentCard.getCardOrder();
    }

    @Override
    public boolean isAggregate() {
        return parentCard.isAggregate();
    }

    @Override
    public boolean isSyncable() {
        return parentCard.isSyncable();
    }

    @Override
    public String getRequiredConnectionStatus() {
        return parentCard.getRequiredConnectionStatus();
    }

    @Override
    public boolean isRecommendationCard() {
        return parentCard.isRecommendationCard();
    }

    /**
     * Rebuild the aggregated card template based on the current set of sources
     */
    private void reaggregate() {
        // The snapshot is taken before extraction, so aggregation listeners get the pre-rebuild
        // state as oldValue and this card as the new value.
        LauncherCard oldValue = copy();
        try {
            templateHolder.extractParentTemplate();
        } catch(Exception ex) {
            // On any failure, the stack of every live thread is logged with Log.e and the
            // exception is rethrown, so aggregation listeners are not notified.
            Map<Thread, StackTraceElement[]> threaddump = Thread.getAllStackTraces();
            Set<Thread> threads = threaddump.keySet();
            for(Thread thread : threads) {
                Exception exStack = new Exception();
                exStack.setStackTrace(threaddump.get(thread));
                Log.e("L29081", "Thread Dump: " + thread.getName(), exStack);
            }
            throw ex;
        }

        aggregationNotifier.notify(oldValue, this);
    }

    /**
     * Reprocesses the wrapped post-processing data source, if there is one,
     * and rebuilds the aggregated template.
     *
     * @see PostProcessingCardDataSource#processDataChange()
     */
    void processDataChange() {
        // Searches the wrapper chain for a PostProcessingCardDataSource and reprocesses its cards
        // first if one is found. reaggregate runs either way.
        PostProcessingCardDataSource postProcessingDataSource = Wrapper.Unwrapper.unwrap(PostProcessingCardDataSource.class, this);
        if (postProcessingDataSource != null) {
            postProcessingDataSource.processDataChange();
        }
        reaggregate();
    }

    @Override
    public void registerListener(DataSourceListener<LauncherCard> observer) {
        // Listeners go to this card's own notifier, not the wrapped source, so they hear of
        // changes only after the template is rebuilt.
        dataSourceNotifier.registerListener(observer);
    }

    @Override
    public void unregisterListener(DataSourceListener<LauncherCard> observer) {
        dataSourceNotifier.unregisterListener(observer);
    }

    @Override
    public void registerListener(AggregationListener listener) {
        aggregationNotifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(AggregationListener listener) {
        aggregationNotifier.unregisterListener(listener);
    }

    /**
     * Counts only data-source listeners; aggregation listeners are not included.
     */
    @Override
    public int getListenerCount() {
        return dataSourceNotifier.getListenerCount();
    }

    @Override
    public LauncherCard copy() {
        // reaggregate uses this copy as the before-rebuild snapshot it passes to aggregation
        // listeners.
        return new AggregateLauncherCardCopy(this);
    }

    @Override
    public LauncherCard copyWithNewTemplates(List<Template> templates) {
        // Always throws; this card's template comes only from the template holder.
        throw new UnsupportedOperationException();
    }

    @Override
    public LauncherCard copyWithUpdatedTarget(String target) {
        // The new aggregate wraps a parent copy carrying the new target but reuses this card's
        // child source, decorated, instead of copying it. It also registers its own listener on
        // that source.
        return SimpleAggregateLauncherCard.create(
                SimpleLauncherItemCard.create(parentCard.copyWithUpdatedTarget(target)),
                decorated);
    }

    @Override
    public int compareTo(LauncherCard cardObject) {
        // Ordering depends on the parent card alone; child cards do not affect it.
        return parentCard.compareTo(cardObject);
    }
}
