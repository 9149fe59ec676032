/*
 * Runs image prefetching as a platform JobService. onStartJob moves the work to a background
 * AsyncTask, which gathers the cards named by pending CDA change URIs, matches them to launcher
 * cards already held in channel data sources, and hands the sorted list to a PrefetchHandler.
 * Static flags shared across instances allow only one prefetch in this process at a time and
 * record the first reason any stop request supplies. shouldPrefetch polls that flag between steps,
 * so user interaction, query timeouts or cancellation can end the work early. finishJob then maps
 * the stop reason to a reschedule choice through PrefetchTrigger, reports metrics and calls
 * jobFinished, while PrefetchJobManager schedules, checks and cancels the job under one fixed job
 * id.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.GetCardsCallback;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.services.JobServices;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job Service to handle image prefetch.
 */
public class PrefetchJobService extends JobService {
  private static final String TAG = FireLog.getTag(PrefetchJobService.class);
  /**
   * True whenever no run is active or the current run has already been stopped. It starts true, so
   * stop requests that arrive before any run begins fail stopPrefetchJob's compareAndSet and
   * record nothing.
   */
  private static final AtomicBoolean isStopped = new AtomicBoolean(true);
  /**
   * Guards onStartJob so that a second job start, arriving while one prefetch is still running,
   * does no prefetch work. It is set back to false only after finishJob returns.
   */
  private static final AtomicBoolean isPrefetching = new AtomicBoolean(false);

  /**
   * Reason recorded by the first stopPrefetchJob call of the current run. doPrefetch clears it,
   * and finishJob reads it, treating null as UNKNOWN. It is volatile so that writes from any
   * thread are visible to the background thread that reads it.
   */
  private static volatile JobStopReason jobStopReason;

  // maximum attempts of re-scheduling prefetch job immediately because of cache trim
  private static final int MAX_TRIM_CACHE_RESCHEDULE_ATTEMPTS = 5;
  /**
   * Counts cache-trim overflows across runs and is reset only when a run reports COMPLETED. Once
   * it passes the maximum, every further overflow maps to CACHE_TRIM_MAX_ATTEMPTS until some run
   * completes.
   */
  private static int rescheduleAttemptsOnCacheTrim = 0;

  // Prefetching configurations.
  public static final class TimeoutConfig {
    /**
     * Config with all Builder defaults: up to 5 card-query timeouts, a cache-ready wait of 3 in
     * the cache's default unit, a 1 second send timeout and a 5 second receive timeout.
     */
    public static TimeoutConfig standard() {
      return new Builder().build();
    }

    /**
     * Cap on card-query timeouts before the run is aborted. getCardsToBePrefetched lowers it to
     * the number of distinct URIs when that number is smaller.
     */
    public final int maxAllowedTimeouts;
    /**
     * This class does not read this value. It is passed on inside the config to
     * PrefetchHandler.doPrefetch.
     */
    public final long sicsReadyTimeout;
    public final TimeUnit sicsReadyTimeoutUnit;
    /**
     * How long the card callback waits for getCards to take the list from the SynchronousQueue
     * before it drops the list with a warning.
     */
    public final long getCardsSendTimeout;
    public final TimeUnit getCardsSendTimeoutUnit;
    /**
     * How long getCards blocks in poll waiting for the callback's list. If this expires, getCards
     * throws TimeoutException.
     */
    public final long getCardsReceiveTimeout;
    public final TimeUnit getCardsReceiveTimeoutUnit;

    private TimeoutConfig(final Builder builder) {
      maxAllowedTimeouts = builder.maxAllowedTimeouts;
      sicsReadyTimeout = builder.sicsReadyTimeout;
      sicsReadyTimeoutUnit = builder.sicsReadyTimeoutUnit;
      getCardsSendTimeout = builder.getCardsSendTimeout;
      getCardsSendTimeoutUnit = builder.getCardsSendTimeoutUnit;
      getCardsReceiveTimeout = builder.getCardsReceiveTimeout;
      getCardsReceiveTimeoutUnit = builder.getCardsReceiveTimeoutUnit;
    }

    /**
     * The Builder for this class.
     */
    public static final class Builder {
      /**
       * The ready-wait unit follows the cache's own default, while both card timeouts default to
       * seconds.
       */
      private static final TimeUnit DEFAULT_SICS_READY_TIMEOUT_UNIT = LauncherSicsCache.DEFAULT_READY_TIMEOUT_UNIT;
      private static final TimeUnit DEFAULT_GET_CARDS_SEND_TIMEOUT_UNIT = TimeUnit.SECONDS;
      private static final TimeUnit DEFAULT_GET_CARDS_RECEIVE_TIMEOUT_UNIT = DEFAULT_GET_CARDS_SEND_TIMEOUT_UNIT;
      private int maxAllowedTimeouts = 5;
      private long sicsReadyTimeout = 3;
      private TimeUnit sicsReadyTimeoutUnit = DEFAULT_SICS_READY_TIMEOUT_UNIT;
      private long getCardsSendTimeout = 1;
      private TimeUnit getCardsSendTimeoutUnit = DEFAULT_GET_CARDS_SEND_TIMEOUT_UNIT;
      private long getCardsReceiveTimeout = 5;
      private TimeUnit getCardsReceiveTimeoutUnit = DEFAULT_GET_CARDS_RECEIVE_TIMEOUT_UNIT;

      public Builder withMaxAllowedTimeouts(final int newMaxAllowedTimeouts) {
        maxAllowedTimeouts = newMaxAllowedTimeouts;
        return this;
      }

      public Builder withSicsReadyTimeout(final long newSicsReadyTimeout,
          final TimeUnit newSicsReadyTimeoutUnit) {
        sicsReadyTimeout = newSicsReadyTimeout;
        sicsReadyTimeoutUnit = newSicsReadyTimeoutUnit;
        return this;
      }

      public Builder withGetCardsSendTimeout(final long newGetCardsSendTimeout,
          final TimeUnit newGetCardsSendTimeoutUnit) {
        getCardsSendTimeout = newGetCardsSendTimeout;
        getCardsSendTimeoutUnit = newGetCardsSendTimeoutUnit;
        return this;
      }

      public Builder withGetCardsReceiveTimeout(final long newGetCardsReceiveTimeout,
          final TimeUnit newGetCardsReceiveTimeoutUnit) {
        getCardsReceiveTimeout = newGetCardsReceiveTimeout;
        getCardsReceiveTimeoutUnit = newGetCardsReceiveTimeoutUnit;
        return this;
      }

      public TimeoutConfig build() {
        return new TimeoutConfig(this);
      }
    }
  }

  /**
   * Source of the target-to-DataSource map that getCardsToBePrefetched walks for in-memory cards.
   * StaticChannelDataSourceProvider is the default wired in by onCreate.
   */
  public interface ChannelDataSourceProvider {
    /** Get created ChannelDataSources. This cannot have side effect on Launcher process by calling createChannelDataSources() */
    Map<String, DataSource<LauncherCard>> getCreatedChannelDataSources();
  }

  /**
   * {@link ImagePrefetcher} instance factory.
   */
  public static interface ImagePrefetcherFactory {
    /**
     * The factory is passed through to PrefetchHandler.doPrefetch together with the image locator.
     * DefaultImagePrefetcherFactory is the default.
     */
    public ImagePrefetcher createPrefetcher(Context applicationContext,
        LauncherSicsCache sicsCache,
        ImageLocator imageLocator);
  }

  /**
   * When false, onCreate skips dependency setup, and the caller must invoke initialize before any
   * job starts, because every job path dereferences prefetchHandler and trigger.
   */
  private final boolean initOnCreate;

  private CardConsumerClient cdaClient;
  private TimeoutConfig timeoutConfig;
  private ImageLocator imageLocator;
  private MetricReporter minervaMetricReporter;
  /**
   * Performs prefetch.
   */
  private PrefetchHandler prefetchHandler;
  /**
   * Supplies the pending CDA change URIs at the start of a run, is told when a run ends, and
   * schedules the next run.
   */
  private PrefetchTrigger trigger;
  private ImagePrefetcherFactory prefetcherFactory;
  private ChannelDataSourceProvider dataSourceProvider;

  /**
   * Public no-arg constructor used when the platform instantiates the service; it always
   * initializes in onCreate.
   */
  public PrefetchJobService() {
    this(true);
  }

  /**
   * Package-private variant that lets callers skip automatic setup and supply their own
   * dependencies through initialize.
   */
  PrefetchJobService(final boolean initOnCreate) {
    this.initOnCreate = initOnCreate;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (this.initOnCreate) {
      // This is used when we operate as a real service in Launcher process.
      LauncherApp app = (LauncherApp) getApplication();
      // Wires the production collaborators: the app's image locator, the shared CDA client and
      // metric reporter, the standard timeouts, and the singleton trigger, factory and provider.
      this.initialize(
          app.getDefaultImageLocator(),
          LauncherState.getCdaClient(),
          MetricReporterProvider.getMetricReporter(app),
          TimeoutConfig.standard(),
          PrefetchTrigger.getInstance(this.getApplication()),
          DefaultImagePrefetcherFactory.INSTANCE,
          StaticChannelDataSourceProvider.INSTANCE);
    }
  }

  /**
   * Stores every collaborator and builds a fresh PrefetchHandler. The service context must already
   * be attached, because this calls getApplicationContext.
   */
  void initialize(
      final ImageLocator imageLocator,
      final CardConsumerClient cdaClient,
      final MetricReporter minervaMetricReporter,
      final TimeoutConfig timeoutConfig,
      final PrefetchTrigger trigger,
      final ImagePrefetcherFactory prefetcherFactory,
      final ChannelDataSourceProvider dataSourceProvider) {
    this.imageLocator = imageLocator;
    this.cdaClient = cdaClient;
    this.minervaMetricReporter = minervaMetricReporter;
    this.timeoutConfig = timeoutConfig;
    this.trigger = trigger;
    this.prefetcherFactory = prefetcherFactory;
    this.dataSourceProvider = dataSourceProvider;
    this.prefetchHandler = new PrefetchHandler(this.getApplicationContext(), this.minervaMetricReporter);
  }

  @Override
  public boolean onStartJob(final JobParameters jobParameters) {
    // Prefetching blocks on card queries and on the handler, so it runs off the thread that calls
    // onStartJob. Returning true tells JobScheduler that the work continues until finishJob calls
    // jobFinished.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(final Void... params) {
        Systrace.traceBegin("PrefetchJobService::start");
        try {
          // compareAndSet lets only one run enter at a time; a start that loses the race only logs
          // a warning.
          if (isPrefetching.compareAndSet(false, true)) {
            final PrefetchMetrics metrics = PrefetchJobService.this.doPrefetch();
            PrefetchJobService.this.finishJob(jobParameters, metrics);
            // The flag is cleared only after finishJob, so a new start cannot begin before the
            // previous run has reported and released its job.
            isPrefetching.set(false);
          } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "There is prefetch job running, not creating new prefetch task");
          }
        } finally {
          Systrace.traceEnd();
        }
        return null;
      }
    }.execute();
    return true;
  }

  /**
   * Opens a new run by marking it not stopped and clearing the last reason. It then builds the
   * card list and hands it, together with a status callback, to PrefetchHandler. The reason the
   * callback receives, possibly remapped, becomes the run's stop reason through stopPrefetchJob.
   */
  PrefetchMetrics doPrefetch() {
    final long startTime = System.currentTimeMillis();
    isStopped.set(false);
    jobStopReason = null;

    // return empty metrics when prefetch failed before it even starts
    final List<LauncherCard> cardsToBePrefetched = this.getCardsToBePrefetched();
    // A null list means the run was stopped, or card queries timed out, before prefetching began.
    // All counts are then zero, and only the start and end times carry data.
    if (cardsToBePrefetched == null) {
      return new PrefetchMetrics(startTime, System.currentTimeMillis(), 0, 0, 0, 0, 0);
    }

    final PrefetchMetrics metrics =
      this.prefetchHandler.doPrefetch(
        this.timeoutConfig,
        cardsToBePrefetched,
        this.prefetcherFactory,
        this.imageLocator, new PrefetchJobStatusCallback() {
          @Override
          public void updateJobStatus(JobStopReason jobStopReason) {
            // Cache overflow is turned into a rescheduling stop until the counter passes the
            // maximum. With a limit of 5, overflows 1 to 5 become CACHE_TRIM_OVERFLOW, and the 6th
            // becomes CACHE_TRIM_MAX_ATTEMPTS, which counts as completed and does not reschedule.
            if (jobStopReason == JobStopReason.CACHE_TRIM_OVERFLOW_NO_RESCHEDULE) {
              if (++rescheduleAttemptsOnCacheTrim <= MAX_TRIM_CACHE_RESCHEDULE_ATTEMPTS) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                  FireLog.i(TAG,  "Stop current prefetch job and reschedule because disk cache is full");
                }
                // This assigns the callback parameter, which shadows the static field. The static
                // field changes only through stopPrefetchJob below.
                jobStopReason = JobStopReason.CACHE_TRIM_OVERFLOW;
              } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                  FireLog.w(TAG,  "Hitting cache full too many times during prefetch, clear stored CDA changes");
                }
                jobStopReason = JobStopReason.CACHE_TRIM_MAX_ATTEMPTS;
              }
            } else if (jobStopReason == JobStopReason.COMPLETED) {
              PrefetchJobService.rescheduleAttemptsOnCacheTrim = 0;
            }
            // Every reason, remapped or not, goes through stopPrefetchJob, so it is recorded only
            // if nothing has stopped this run yet.
            PrefetchJobService.stopPrefetchJob(jobStopReason);
          }
        });

    return metrics;
  }

  // Get the LauncherCard object associated with Uri described in current set of
  // CARD_CHANGED_URI broadcast.
  private List<LauncherCard> getCardsToBePrefetched() {
    // Getting unique Uris from CDA card changes
    final Set<Uri> cardsChangedUris = new HashSet<Uri>(this.trigger.getCdaChangesOnPrefetchStart());
    final List<Card> changedCards = new ArrayList<Card>();

    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Querying for CDA cards...");
    }
    int timeoutCount = 0;
    for (Uri cardUri: cardsChangedUris) {
      // Checked before each blocking query, so user interaction or an external stop ends the run
      // between calls. Returning null tells doPrefetch that nothing was prepared.
      if (!this.shouldPrefetch()) {
        return null;
      }
      try {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
          FireLog.d(TAG, "Getting Cards for " + RuntimeUtils.obscure(cardUri));
        }
        changedCards.addAll(this.getCards(cardUri));
      } catch (TimeoutException e) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
          FireLog.w(TAG, String.format("Prefetching images for %s timed out", RuntimeUtils.obscure(cardUri)), e);
        }
        timeoutCount++;
        // Allowed timeouts are capped by the URI count. With the default of 5 and 3 URIs, the run
        // aborts only when all 3 time out; with 10 URIs it aborts at the 5th timeout. A configured
        // 0 aborts on the first timeout.
        int allowedTimeouts = Math.min(this.timeoutConfig.maxAllowedTimeouts, cardsChangedUris.size());
        if (timeoutCount >= allowedTimeouts) {
          if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Timed out too many times, stop prefetch");
          }
          PrefetchJobService.stopPrefetchJob(JobStopReason.QUERY_CARD_TIMEOUT);
          return null;
        }
      }
    }

    // Orders the changed cards with RecencyCardComparators.CARD_COMPARATOR; that order carries
    // into the list handed to the handler.
    Collections.sort(changedCards, RecencyCardComparators.CARD_COMPARATOR);
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "...complete. Got " + changedCards.size() + " Cards");
    }

    // Construct Card Key to Card object map
    final Map<CardKey, LauncherCard> launcherCards = new HashMap<CardKey, LauncherCard>();
    // If the map is empty, as the default provider returns before channel sources exist, every
    // changed card is wrapped as a SimpleLauncherCard below.
    final Map<String, DataSource<LauncherCard>> allDataSources = this.dataSourceProvider.getCreatedChannelDataSources();
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Retrieving available Launcher cards in memory...");
    }
    for (Map.Entry<String, DataSource<LauncherCard>> entry: allDataSources.entrySet()) {
      if (!this.shouldPrefetch()) {
        return null;
      }
      // Fills the map from each channel's items, recursing into aggregate cards. A later card with
      // an equal CardKey replaces an earlier one.
      this.addCardsFromDataSource(launcherCards, entry.getValue(), entry.getKey());
    }
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "...complete. Got " + launcherCards.size() + " available Launcher cards");
    }

    // Invoke prefetch passed on Fire Cards if a LauncherCard is not found
    final List<LauncherCard> cardsToBePrefetched = new ArrayList<LauncherCard>(changedCards.size());
    for (final Card changedCard: changedCards) {
      if (!this.shouldPrefetch()) {
        return null;
      }
      final CardKey cardKey = new CardKey(changedCard);
      // A card already held in memory is reused by its CardKey; otherwise a SimpleLauncherCard is
      // built from the raw card. A card that fails processing is logged and left out, so the
      // result may be shorter than changedCards, or empty.
      if (launcherCards.containsKey(cardKey)) {
        cardsToBePrefetched.add(launcherCards.get(cardKey));
      } else {
        try {
          cardsToBePrefetched.add(SimpleLauncherCard.create(changedCard, this.minervaMetricReporter));
        } catch (ProcessingException e) {
          if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, String.format("Error processing Card (cid: %s, pid: %s)",
                RuntimeUtils.obscure(changedCard.getCardId()), changedCard.getProducerId()), e);
          }
        }
      }
    }

    return cardsToBePrefetched;
  }

  /**
   * Recursively add the cards from an {@link DataSource}.
   *
   * @param launcherCards The map of cards to add nested cards to.
   * @param dataSource The data source of cards.
   * @param dataSourceTarget The target of the data source.
   */
  private void addCardsFromDataSource(final Map<CardKey, LauncherCard> launcherCards,
      final DataSource dataSource,
      final String dataSourceTarget) {
    // Uninitialized sources are skipped, including nested aggregate cards, so their cards fall
    // back to SimpleLauncherCard wrapping in the caller.
    if (!dataSource.isInitialized()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, String.format("DataSource target %s is not initialized, ignored", dataSourceTarget));
      }
      return;
    }
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, String.format("DataSource target %s is available", dataSourceTarget));
    }
    // Safely get a snapshot of all items to prevent concurrency issues.
    final List<Object> items = new ArrayList<Object>(dataSource.getItems());
    for (final Object item: items) {
      // A stop returns only from this level of the recursion. Enclosing loops see the stop at
      // their own next shouldPrefetch check.
      if (!this.shouldPrefetch()) {
        return;
      }
      // Items that are not LauncherCard instances are ignored.
      if (item instanceof LauncherCard) {
        final LauncherCard card = (LauncherCard) item;
        launcherCards.put(new CardKey(card), card);
        // An aggregate card that is also a DataSource holds child cards. These are added under a
        // child target built from the card's target, producer id and card id, and nesting of any
        // depth is followed.
        if (card.isAggregate() && card instanceof DataSource) {
          this.addCardsFromDataSource(
              launcherCards,
              (DataSource) card,
              Targets.getChildTarget(card.getTarget(), card.getProducerId(), card.getCardId()));
        }
      }
    }
  }

  /**
   * The compareAndSet makes the first stop of a run win: later calls change neither the flag nor
   * the reason. Calls made while the flag is already true record nothing.
   */
  private static void stopPrefetchJob(final JobStopReason stopReason) {
    // Only first caller takes effect
    if (isStopped.compareAndSet(false, true)) {
      jobStopReason = stopReason;
    }
  }

  /**
   * JobScheduler calls this when it stops the job early. It halts the handler and marks the run
   * stopped with whatever reason is already recorded; that reason may be null, which finishJob
   * reads as UNKNOWN. Returning true asks the scheduler to reschedule the job.
   */
  @Override
  public boolean onStopJob(final JobParameters jobParameters) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "onStopJob");
    }
    this.prefetchHandler.stopPrefetching();
    PrefetchJobService.stopPrefetchJob(jobStopReason);
    return true;
  }

  /**
   * Gets the Cards for a target in blocking fashion.
   *
   * @param uriTarget The target to get Cards for.
   * @return The list of Cards. This should never be null, but we handle that case gracefully.
   * @throws TimeoutException if no Cards arrive within the receive timeout
   */
  private List<Card> getCards(final Uri uriTarget) throws TimeoutException {
    // A SynchronousQueue has no capacity: the callback's offer succeeds only while this thread is
    // waiting in poll, so each side's timeout bounds how long it waits for the other.
    final SynchronousQueue<List<Card>> synchronousQueue = new SynchronousQueue<List<Card>>();
    try {
      this.cdaClient.getCards(uriTarget, new GetCardsCallback() {
        @Override
        public void onCardsReceived(final List<Card> list) {
          try {
            // If poll has already given up, this offer waits the send timeout (1 second by
            // default), then the list is dropped with a warning.
            if (!synchronousQueue.offer(
                list,
                PrefetchJobService.this.timeoutConfig.getCardsSendTimeout,
                PrefetchJobService.this.timeoutConfig.getCardsSendTimeoutUnit) &&
                FireLog.isLoggable(TAG, android.util.Log.WARN)) {
              FireLog.w(TAG, "Timed out sending Cards back");
            }
          } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
              FireLog.e(TAG, "Interrupted getting Cards", e);
            }
            // Offers an empty list without waiting; it is taken only if the poller is waiting at
            // that moment.
            synchronousQueue.offer(Collections.<Card>emptyList());
          }
        }
      });

      final List<Card> cards = synchronousQueue.poll(
          PrefetchJobService.this.timeoutConfig.getCardsReceiveTimeout,
          PrefetchJobService.this.timeoutConfig.getCardsReceiveTimeoutUnit);
      // poll returns null only when the receive timeout (5 seconds by default) expires. The caller
      // counts that timeout toward its abort limit.
      if (cards != null) {
        return cards;
      } else {
        throw new TimeoutException("Timed out getting Cards for " + RuntimeUtils.obscure(uriTarget));
      }
    } catch (InterruptedException | CardValidationException e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Error getting Cards for " + RuntimeUtils.obscure(uriTarget), e);
      }
      return Collections.emptyList();
    }
  }

  /**
   * Ends a run. It finishes the handler and turns the recorded stop reason into completion and
   * reschedule flags. It then tells the trigger the run ended, logs and reports metrics, and
   * releases the job.
   */
  void finishJob(final JobParameters jobParameters, final PrefetchMetrics prefetchMetrics) {
    this.prefetchHandler.finish();

    final long prefetchEndTime = prefetchMetrics.getPrefetchEndTime();
    final long prefetchDuration = prefetchMetrics.getPrefetchDuration();
    final int totalCardCount = prefetchMetrics.getTotalCardCount();
    final int processedCardCount = prefetchMetrics.getProcessedCardCount();
    final long requestedImageCount = prefetchMetrics.getRequestedImageCount();
    final long prefetchedImageCount = prefetchMetrics.getPrefetchedImageCount();
    final long downloadedImageCount = prefetchMetrics.getDownloadedImageCount();

    // When no reason was recorded, the run is treated as UNKNOWN, which is neither completed nor
    // rescheduled.
    JobStopReason jobStopReason = PrefetchJobService.jobStopReason != null ?
        PrefetchJobService.jobStopReason : JobStopReason.UNKNOWN;

    final String stopReason = jobStopReason.getReason();
    final boolean isCompleted = jobStopReason.isCompleted();

    final RescheduleMode rescheduleMode = jobStopReason.rescheduleMode();
    // This is called before the reschedule check, so needsPrefetch sees the trigger's state after
    // this run's end is recorded. The returned URIs feed the metrics report.
    final Set<Uri> processedCdaChanges = this.trigger.onPrefetchEnd(prefetchEndTime, isCompleted);
    boolean rescheduled;

    // CACHE_TRIM_OVERFLOW always schedules another run, and COMPLETED does so only while the
    // trigger still needs a prefetch. Every other reason does not reschedule.
    if (rescheduleMode == RescheduleMode.RESCHEDULE ||
        (rescheduleMode == RescheduleMode.RESCHEDULE_IF_CDA_CHANGED && this.trigger.needsPrefetch())) {
      this.trigger.schedulePrefetchIfNeeded(this.getApplicationContext(),true);
      rescheduled = true;
    } else {
      rescheduled = false;
    }

    if (FireLog.isLoggable(TAG, Log.INFO)) {
      String msg = String.format(
          "Prefetch job ends after %d milliseconds, stopReason: %s, rescheduleMode: %b",
          prefetchDuration, stopReason, rescheduled);

      if (totalCardCount > 0) {
        msg += String.format(", processed processed/total cards: %d/%d", processedCardCount,
            totalCardCount);
      }
      msg += String.format(", prefetch requests/processed/downloaded images: %d/%d/%d",
          requestedImageCount, prefetchedImageCount, downloadedImageCount);

      FireLog.i(TAG, msg);
    }

    this.prefetchHandler.reportMetrics(jobStopReason, prefetchMetrics, processedCdaChanges);

    // false tells JobScheduler not to retry this job; the next run comes only from an explicit
    // schedule call, such as the one above.
    this.jobFinished(jobParameters, false /* Do not re-try job */);
  }

  /**
   * Stops the run with USER_INTERACTION when the launcher was used less than 5000 ms of uptime
   * ago, then reports whether the run is still live. With a last interaction at uptime 100000,
   * 103000 gives a gap of 3000 and the run stops; at 105000 the gap is 5000 and the run continues.
   */
  private boolean shouldPrefetch() {
    if ((SystemClock.uptimeMillis() - Launcher.getLastInteractTime()) < 5000) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Stop prefetch job due to user interaction with Launcher");
      }
      PrefetchJobService.stopPrefetchJob(JobStopReason.USER_INTERACTION);
    }

    return !PrefetchJobService.isStopped.get();
  }

  /**
   * Tells finishJob whether a stop reason leads to another run.
   */
  private enum RescheduleMode {
    RESCHEDULE,
    RESCHEDULE_IF_CDA_CHANGED,
    NO_RESCHEDULE,
  }

  /**
   * Reasons to stop prefetch job
   */
  public enum JobStopReason {
    /**
     * Each reason carries a string for logs, a flag saying whether the run counts as completed for
     * the trigger, and a reschedule mode. Only COMPLETED and CACHE_TRIM_MAX_ATTEMPTS count as
     * completed.
     */
    LAUNCHER_START("launcher_start", false, RescheduleMode.NO_RESCHEDULE),
    LAUNCHER_STOP("launcher_stop", false, RescheduleMode.NO_RESCHEDULE),
    /**
     * doPrefetch's callback always remaps this reason to CACHE_TRIM_OVERFLOW or
     * CACHE_TRIM_MAX_ATTEMPTS before recording it.
     */
    CACHE_TRIM_OVERFLOW_NO_RESCHEDULE("cache_trim_overflow_no_reschedule", false, RescheduleMode.NO_RESCHEDULE),
    CACHE_TRIM_OVERFLOW("cache_trim_overflow", false, RescheduleMode.RESCHEDULE),
    CACHE_TRIM_LOW_STORAGE("cache_trim_low_storage", false, RescheduleMode.NO_RESCHEDULE),
    CACHE_TRIM_MAX_ATTEMPTS("cache_trim_hit_max_attempts", true, RescheduleMode.NO_RESCHEDULE),
    CACHE_NOT_READY("cache_not_ready", false, RescheduleMode.NO_RESCHEDULE),
    QUERY_CARD_TIMEOUT("query_card_timeout", false, RescheduleMode.NO_RESCHEDULE),
    USER_INTERACTION("user_interaction", false, RescheduleMode.NO_RESCHEDULE),
    COMPLETED("completed", true, RescheduleMode.RESCHEDULE_IF_CDA_CHANGED),
    UNKNOWN("unknown", false, RescheduleMode.NO_RESCHEDULE);

    private final String reason;
    private final RescheduleMode rescheduleMode;

    //indication of whether the prefetch ends with COMPLETED
    private final boolean isCompleted;

    JobStopReason(final String reason, final boolean isCompleted, final RescheduleMode mode) {
      this.reason = reason;
      this.rescheduleMode = mode;
      this.isCompleted = isCompleted;
    }

    public String getReason() {
      return this.reason;
    }

    public boolean isCompleted() {
      return this.isCompleted;
    }

    public RescheduleMode rescheduleMode() {
      return rescheduleMode;
    }
  }

  public static class PrefetchJobManager {
    private static final PrefetchJobManager INSTANCE = new PrefetchJobManager();

    /**
     * Fixed job id from JobServices, so schedule, checkPendingJobs and cancelPendingJobs all
     * address the same job.
     */
    private static final int JOB_ID = JobServices.getInstance()
        .getJobId(JobServices.Action.IMAGE_PREFETCH_EVENT, JobServices.Reason.CDA_CHANGE)
        .getId();

    public static PrefetchJobManager getInstance() {
      return INSTANCE;
    }

    private PrefetchJobManager() {}

    /**
     * Schedule or reschedule the prefetch job.
     */
    public void schedule(final Context context, final long triggerDelayInMillis) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "schedule prefetch job with " + triggerDelayInMillis + " ms delay from now");
      }

      JobScheduler jobScheduler;

      jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

      if (jobScheduler == null) {
        RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
        return;
      }

      // Scheduling with an existing id replaces the pending job, so repeated calls move the run
      // instead of queueing more runs. The minimum latency and the override deadline are equal, so
      // the job runs once the delay passes; a delay of 2000 sets both to 2000 ms.
      final int result = jobScheduler.schedule(new JobInfo.Builder(JOB_ID,
          new ComponentName(context, PrefetchJobService.class))
          .setOverrideDeadline(triggerDelayInMillis)
          .setMinimumLatency(triggerDelayInMillis)
          .build());
      // A failed schedule is only logged and is not retried.
      if (result != JobScheduler.RESULT_SUCCESS) {
        Log.wtf(TAG, "Unable to schedule prefetch job");
      }
    }

    /**
     * Returns true when the platform lists a pending job with this id.
     */
    public boolean checkPendingJobs(final Context context) {
      JobScheduler jobScheduler;

      jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

      if (jobScheduler == null) {
        RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
        return false;
      }

      for (final JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
        if (JOB_ID == pendingJob.getId()) {
          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("pending job with id: %d exists", JOB_ID));
          }
          return true;
        }
      }
      return false;
    }

    /**
     * Only when a pending job with this id is found does this record the cancel reason and cancel
     * the job. Recording goes through stopPrefetchJob, so it takes effect only if a run is active
     * and not yet stopped.
     */
    public boolean cancelPendingJobs(final Context context, final JobStopReason cancelReason) {
      JobScheduler jobScheduler;

      jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

      if (jobScheduler == null) {
        RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
        return false;
      }

      for (final JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
        if (JOB_ID == pendingJob.getId()) {
          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("cancel pending prefetch job, cancel reason: %s", cancelReason.getReason()));
          }
          PrefetchJobService.stopPrefetchJob(cancelReason);
          jobScheduler.cancel(JOB_ID);
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Returns the launcher's channel data sources once they have been created, and an empty map
   * before that.
   */
  private static final class StaticChannelDataSourceProvider implements ChannelDataSourceProvider {
    static final ChannelDataSourceProvider INSTANCE = new StaticChannelDataSourceProvider();

    @Override
    public Map<String, DataSource<LauncherCard>> getCreatedChannelDataSources() {
      if (LauncherState.isChannelDataSourcesCreated()) {
        return LauncherState.getChannelDataSources();
      } else {
        return Collections.emptyMap();
      }
    }
  }

  /**
   * Default factory that builds a plain ImagePrefetcher from the given context, cache and locator.
   */
  public static final class DefaultImagePrefetcherFactory implements ImagePrefetcherFactory {
    public static final ImagePrefetcherFactory INSTANCE = new DefaultImagePrefetcherFactory();

    @Override
    public ImagePrefetcher createPrefetcher(final Context applicationContext,
        final LauncherSicsCache sicsCache,
        final ImageLocator imageLocator) {
      return new ImagePrefetcher(applicationContext, sicsCache, imageLocator);
    }
  }
}
