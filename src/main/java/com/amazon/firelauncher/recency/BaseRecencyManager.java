/*
 * Keeps a stored, ordered list of ASINs in shared preferences in step with a set of card data
 * sources. The constructor attaches a listener to each source and then refreshes it. Each reload,
 * add or update event calls handleDataSourceChange, which waits until every source has reloaded
 * once. It then merges all cards into one set sorted by RECENCY_COMPARATOR, takes up to asinLimit
 * non-empty "ASINS" extras in that order and hands the list to the debouncer. The debounced
 * runnable writes the serialized list under sharedPrefKey, or clears it when the list is empty,
 * and asks the subclass to report metrics.
 */
package com.amazon.firelauncher.recency;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.reccardproducer.job.JobIds;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.MetricReporter;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * A base class for producing a list of recency recs to increase relevance of a certain appgrid
 * target.
 */
public abstract class BaseRecencyManager implements RecencyManager {
    private static final String TAG = FireLog.getTag(BaseRecencyManager.class);

    /**
     * Starts the producer service for a given intent action. DEFAULT builds an explicit intent for
     * the launcher's ProducerService and queues it through JobIds using the application context.
     */
    public interface RecsServiceStarter {
        void startRecsService(Context context, String action);

        RecsServiceStarter DEFAULT = new RecsServiceStarter() {
            @Override
            public void startRecsService(Context context, String action) {
                Intent work = new Intent(action);
                work.setClassName("com.amazon.firelauncher",
                                  "com.amazon.firelauncher.reccardproducer.ProducerService");
                JobIds.enqueueWork(context.getApplicationContext(), work);
            }
        };
    }

    /**
     * Subclasses pass this to their data sources, and it also orders the merged card set, so both
     * orderings agree.
     */
    protected static final Comparator<LauncherCard> RECENCY_COMPARATOR =
            RecencyCardComparators.LAUNCHER_CARD_COMPARATOR;

    protected final Context context;
    protected final SharedPreferences sharedPrefs;
    protected final MetricReporter minervaMetricReport;

    /**
     * Each source is paired with the listener registered on it. tearDown can then unregister that
     * same instance, and checkDataSourceReload can ask each listener whether its source has
     * reloaded.
     */
    protected final List<Pair<DataSource<LauncherCard>, AsinDataSourceListener>> datasources;

    protected final Debouncer asinRecencyDebouncer;
    private final String sharedPrefKey;
    /**
     * Upper bound on the ASINs collected per update; collection stops as soon as the list reaches
     * this size.
     */
    private final int asinLimit;
    /**
     * Created on first use by getSerializationHelper and then reused by every update task.
     */
    private SerializationHelper serializationHelper;

    protected BaseRecencyManager(Context context,
                                 final List<? extends DataSource<LauncherCard>> datasources,
                                 SharedPreferences sharedPreferences,
                                 MetricReporter metricReporter,
                                 Debouncer debouncer,
                                 String sharedPrefKey,
                                 int asinLimit) {
        this.context = context;
        sharedPrefs = sharedPreferences;
        minervaMetricReport = metricReporter;
        asinRecencyDebouncer = debouncer;
        this.sharedPrefKey = sharedPrefKey;
        this.asinLimit = asinLimit;
        this.datasources = new LinkedList<>();
        // All listeners are registered and all pairs added before any source is refreshed. A
        // reload callback that arrives during refreshItems therefore already finds every pair when
        // checkDataSourceReload walks the list.
        for (DataSource<LauncherCard> dataSource : datasources) {
            AsinDataSourceListener dataSourceListener = new AsinDataSourceListener();
            dataSource.registerListener(dataSourceListener);
            this.datasources.add(new Pair<>(dataSource, dataSourceListener));
        }
        for (DataSource<LauncherCard> dataSource : datasources) {
            dataSource.refreshItems();
        }
    }

    @Override
    public void tearDown() {
        for (Pair<DataSource<LauncherCard>, AsinDataSourceListener> dataSourceListenerPair :
                datasources) {
            DataSource<LauncherCard> dataSource = dataSourceListenerPair.first;
            // The listener is removed before the source is torn down, so it no longer receives
            // events from that source.
            dataSource.unregisterListener(dataSourceListenerPair.second);
            dataSource.tearDown();
        }
    }

    /**
     * Reports metrics for an update of the recency order.
     */
    protected abstract void metricReportOnUpdate(Context context, NavigableSet<LauncherCard> cards);

    /**
     * Updates a list of ASINs based on the order provided by the cards
     */
    private void handleDataSourceChange() {
        // Reload flags are never reset, so every later event goes through once each source has
        // reloaded once. Before that, adds and updates from sources that already loaded are
        // dropped.
        if (!checkDataSourceReload()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Not all listeners reloaded. Ignoring.");
            }
            return;
        }

        // Cards from all sources go into one set ordered by RECENCY_COMPARATOR; of cards the
        // comparator treats as equal, only the first one added is kept.
        NavigableSet<LauncherCard> cards = getAllCardsFromDataSources();
        List<String> asins = new LinkedList<>();
        for (LauncherCard card : cards) {
            // Cards whose "ASINS" extra is missing, not a String, or empty are skipped and do not
            // count toward asinLimit. For example, with asinLimit 2 and cards carrying "A",
            // nothing, "B" and "C" in order, the list becomes [A, B].
            Object asinsValue = card.getExtra("ASINS");
            if (!(asinsValue instanceof String)) {
                continue;
            }

            String asin = (String) asinsValue;
            if (!TextUtils.isEmpty(asin)) {
                asins.add(asin);
                if (asins.size() >= asinLimit) {
                    break;
                }
            }
        }

        // Each call builds a new task holding this call's ASIN list and card set.
        AsinRecencyUpdateRunnable updateTask = new AsinRecencyUpdateRunnable(context, sharedPrefs,
                                                                             getSerializationHelper(),
                                                                             asins, cards);
        // Path may travel here a few times in a row, wait to persist ASIN recency until it hasn't
        // been called for a short duration
        asinRecencyDebouncer.debounce(updateTask);
    }

    @Override
    public void clearRecency() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Clearing recommendations recency");
        }
        // Putting null for a key removes it from the preferences, so a later getString on this key
        // returns its default.
        Utils.commitPreferenceEdit(sharedPrefs.edit().putString(sharedPrefKey, null));
    }

    private NavigableSet<LauncherCard> getAllCardsFromDataSources() {
        NavigableSet<LauncherCard> cards = new TreeSet<>(RECENCY_COMPARATOR);
        for (Pair<DataSource<LauncherCard>, AsinDataSourceListener> datasourceListenerPair : datasources) {
            cards.addAll(datasourceListenerPair.first.getItems());
        }
        return cards;
    }

    /** This method acts as lazy initializer for serializationHelper */
    private SerializationHelper getSerializationHelper() {
        if (serializationHelper == null) {
            serializationHelper = new SerializationHelper();
        }
        return serializationHelper;
    }

    /** Returns true if all dataSource reloaded. This allows us to ignore intermittent update events.
     * */
    private boolean checkDataSourceReload() {
        // Returns false as soon as one listener has not yet seen onReloaded; with no data sources
        // at all it returns true.
        for (Pair<DataSource<LauncherCard>, AsinDataSourceListener> datasourceListenerPair : datasources) {
            if (!datasourceListenerPair.second.wasReloaded()) {
                return false;
            }
        }
        return true;
    }

    /** This listener records whether its data source has reloaded and triggers an update of the
     * stored ASIN recency on changes.
     * */
    private final class AsinDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {

        /**
         * Set on the first onReloaded and never cleared, so it marks that the source has loaded at
         * least once.
         */
        private boolean wasReloaded = false;

        private boolean wasReloaded() {
            return wasReloaded;
        }

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldItems,
                               List<LauncherCard> newItems) {
            // The flag is set before handleDataSourceChange so that this reload counts when that
            // method checks whether all sources have loaded.
            wasReloaded = true;
            handleDataSourceChange();
        }

        @Override public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
            handleDataSourceChange();
        }

        @Override  public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem,
                                         LauncherCard newItem, int oldIndex, int newIndex) {
            handleDataSourceChange();
        }

        @Override public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard oldItem,
                                        int oldIndex) {
        }
    }

    /**
     * Persists one snapshot of ASINs and cards. It reads sharedPrefKey from the enclosing manager
     * and calls that manager's clearRecency and metricReportOnUpdate.
     */
    private class AsinRecencyUpdateRunnable implements Runnable {

        final Context context;
        final SharedPreferences sharedPrefs;
        final SerializationHelper serializationHelper;
        final List<String> newAsins;
        final NavigableSet<LauncherCard> cards;

        AsinRecencyUpdateRunnable(Context context,
                                  SharedPreferences sharedPrefs,
                                  SerializationHelper serializationHelper,
                                  List<String> newAsins,
                                  NavigableSet<LauncherCard> cards) {
            this.context = context;
            this.sharedPrefs = sharedPrefs;
            this.serializationHelper = serializationHelper;
            this.newAsins = newAsins;
            this.cards = cards;
        }

        @Override
        public void run() {
            String sharedPrefKey = BaseRecencyManager.this.sharedPrefKey;
            try {
                // Read once, so the comparison below is made against the value stored before this
                // run.
                String currentSharedPrefRecencyString = sharedPrefs.getString(sharedPrefKey, null);

                // An empty ASIN list removes the stored value instead of writing an empty
                // serialized list.
                if (!newAsins.isEmpty()) {
                    String newSharedPrefRecencyString = serializationHelper.writeObjectAsString(newAsins);

                    // The write and the metric report both happen only when the stored string does
                    // not already begin with the new list, so repeated events that produce the
                    // same order skip both.
                    if (!newSubsetOfCurrent(currentSharedPrefRecencyString, newSharedPrefRecencyString)) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, String.format("Saved recency for %s : %s", sharedPrefKey,
                                    RuntimeUtils.obscure(newSharedPrefRecencyString)));
                        }
                        Utils.commitPreferenceEdit(sharedPrefs.edit()
                                .putString(sharedPrefKey, newSharedPrefRecencyString));
                        metricReportOnUpdate(context, cards);
                    } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Recency order has not changed");
                    }
                } else {
                    clearRecency();
                }
            } catch (ProcessingException e) {
                // A serialization failure is only logged; the stored value is left as it was and
                // no metric is reported.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Error updating recency for %s", sharedPrefKey), e);
                }
            }
        }

        private boolean newSubsetOfCurrent(String old, String newStr) {
            // Drops the last character of the new serialized string and checks whether the stored
            // string begins with the rest, so a new list that matches the start of the stored one
            // counts as unchanged. For example, with the new list written as [a,b] and the stored
            // value [a,b,c], the prefix [a,b matches and nothing is saved. A null stored value
            // always counts as changed.
            return (old != null
                    && old.startsWith(newStr.substring(0, newStr.length() - 1)));
        }
    }
}
