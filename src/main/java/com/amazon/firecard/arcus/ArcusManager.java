/*
 * Wraps a remote configuration client, keeps the latest configuration as a JSON snapshot and
 * serves typed settings from it. initialize() schedules a one-time setup on the serial executor.
 * That setup builds the client with merged attributes and an optional default configuration, loads
 * the first snapshot, marks the manager initialized and calls onReady on registered settings
 * listeners. sync() re-applies attributes and starts a client sync. It returns a Future filled
 * from a one-slot queue by the sync callback. The callback posts snapshot updates, listener
 * notifications and segment-change reporting to the same serial executor.
 */
package com.amazon.firecard.arcus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.firecard.arcus.debug.WritableSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.remotesettings.SimpleSyncResult;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager to read values from a config obtained by the Arcus API. Setting up, reading and syncing
 * the remote configuration are done here.
 * To use this class, make sure to call initialize() before accessing any of the getters. If
 * initialize() is not called or the configuration isn't ready yet, the getters will throw exceptions.
 */
final class ArcusManager
    implements RemoteSettingsAccess, ConfigProvider, WritableSettings {
  /**
   * Keys into each sync's timerMap. Each maps to a wall-clock millisecond time that is used only
   * to build the message logged when a timed get() expires.
   */
  private static final String START_POLL_RESULT = "start_poll_result";
  private static final String SYNC_FAILED = "sync_failed";
  private static final String SYNC_FINSIHED = "sync_finished";
  private static final String SYNC_THROTTLED = "sync_throttled";
  private static final String ARCUS_SYNC_STARTED = "arcus_sync_started";
  private static final String TAG = FireLog.getTag(ArcusManager.class);
  /**
   * Key read from the configuration JSON. With shortId appended, it is also the shared-preferences
   * key that holds the last segment seen for this configuration.
   */
  private static final String SEGMENT_ID_KEY = "_segmentId";

  /**
   * The first initialize() call flips this to false, so setup is scheduled at most once even when
   * callers race.
   */
  private final AtomicBoolean shouldInitialize = new AtomicBoolean(true);
  /**
   * Copy-on-write lists let listeners be added or removed while the executor is iterating over
   * them.
   */
  private final List<RemoteSettingsListener> settingsListeners = new CopyOnWriteArrayList<RemoteSettingsListener>();
  private final List<RemoteSettingsSyncListener> syncListeners = new CopyOnWriteArrayList<RemoteSettingsSyncListener>();
  /**
   * May be null; mergedAttributes treats null as an empty collection.
   */
  private final Collection<ArcusAttribute<?>> defaultAttributes;
  /** May be null, if no attributes are to be included */
  private final Collection<ArcusAttribute<?>> additionalAttributes;
  private final Context context;
  private final String appConfigId;
  private final SerialExecutor serialExecutor;
  private final AwsArcusClient.BuilderFactory arcusClientBuilderFactory;
  /**
   * Set on the executor thread after the first snapshot is loaded. Being volatile, a thread that
   * reads true also sees that load.
   */
  private volatile boolean isInitialized = false;
  /**
   * May be null, in which case the builder gets no default configuration.
   */
  private final DefaultConfigurationProvider defaultProvider;
  private final MetricReporter metricReporter;
  private final String shortId;
  /**
   * Getters read from this snapshot. In the shown code its contents are replaced through
   * overwriteSettings, and the field itself is never reassigned.
   */
  private volatile JsonRemoteSettingsAccess currentConfigAccess = new JsonRemoteSettingsAccess();
  /**
   * Assigned only in initializeInBackground and null before that. assertInit guards the methods
   * that call it.
   */
  private AwsArcusClient arcusClient;

  ArcusManager(
      final Context context,
      final String appConfigId,
      final SerialExecutor serialExecutor,
      final AwsArcusClient.BuilderFactory arcusClientBuilderFactory,
      final MetricReporter metricReporter,
      final Collection<ArcusAttribute<?>> defaultAttributes,
      final Collection<ArcusAttribute<?>> additionalAttributes,
      final DefaultConfigurationProvider defaultProvider) {
    // Checked first so that a null context fails with this message before getApplicationContext is
    // called on it.
    Objects.requireNonNull(context, "ArcusManager needs non-null Context");
    this.context = Objects.requireNonNull(context.getApplicationContext(),
        "ArcusManager needs non-null application Context");
    this.appConfigId = Objects.requireNonNull(appConfigId);
    this.serialExecutor = Objects.requireNonNull(serialExecutor);
    this.arcusClientBuilderFactory = Objects.requireNonNull(arcusClientBuilderFactory);
    this.defaultAttributes = defaultAttributes;
    this.additionalAttributes = additionalAttributes;
    this.defaultProvider = defaultProvider;
    this.metricReporter = metricReporter;
    // shortId appears in the timeout exception and suffixes the stored segment key.
    this.shortId = ArcusConfig.getShortId(appConfigId);
  }

  /**
   * Returns at once. isInitialized stays false until the executor runs the setup, so getters
   * called immediately afterwards can still throw IllegalStateException.
   */
  void initialize() {
    if (shouldInitialize.compareAndSet(true, false)) {
      serialExecutor.execute(new Runnable() {
        @Override
        public void run() {
          initializeInBackground();
        }
      });
    }
  }

  @Override
  public void clearThrottle() {
    assertInit();
    arcusClient.clearThrottle();
  }

  /**
   * Writes into the client's stored configuration, then re-opens it and hands it to
   * updateCurrentConfig. The snapshot and listener updates therefore happen later, on the
   * executor.
   */
  @Override
  public void overwriteSettings(JSONObject settings) {
    arcusClient.overwriteConfiguration(settings);
    updateCurrentConfig(arcusClient.openConfiguration());
  }

  /**
   * Runs on the serial executor, so it is ordered with every listener callback and snapshot update
   * posted there.
   */
  private void initializeInBackground() {
    // Build the Arcus client
    final AwsArcusClient.Builder builder = arcusClientBuilderFactory.forAppId(appConfigId);
    // The same merged list goes to the default provider and to the client.
    final Collection<ArcusAttribute<?>> attributes = mergedAttributes();
    if (defaultProvider != null) {
      // If the provider returns null, the builder is left without a default configuration.
      final JSONObject defaultConfig = defaultProvider.getDefaultConfig(context, attributes);
      if (defaultConfig != null) {
        builder.withDefaultConfiguration(defaultConfig);
      }
    }
    arcusClient = builder.createOrGet();
    // Add default attributes if provided
    ArcusClientAttributeAcceptor.apply(attributes, arcusClient);

    // Fetch an initial set of settings to start
    final Configuration configuration = arcusClient.openConfiguration();
    JSONObject configValues = configuration.getAsJsonObject();
    // Loaded before isInitialized is set, so a caller that sees true never reads a snapshot older
    // than this one.
    currentConfigAccess.overwriteSettings(configValues);

    // Update access and trigger listeners (on a background thread)
    isInitialized = true;
    // Reaches only listeners registered by now. Listeners added after isInitialized is true get
    // onReady from addSettingsListener instead.
    for (RemoteSettingsListener settingsListener : settingsListeners) {
      settingsListener.onReady();
    }
  }

  @Override
  public JSONObject getCurrentConfiguration() {
    // Reads the snapshot without the initialization check that the typed getters perform.
    return currentConfigAccess.getCurrentConfiguration();
  }

  @Override
  public void addSettingsListener(final RemoteSettingsListener listener) {
    // A null listener throws NullPointerException before anything is added.
    settingsListeners.add(Objects.requireNonNull(listener));
    // if the manager is already initialized, we need to alert the caller that settings are ready.
    if (isInitialized) {
      // onReady is posted to the serial executor rather than called inline, so it runs in order
      // with the other listener callbacks.
      serialExecutor.execute(new Runnable() {
        @Override
        public void run() {
          listener.onReady();
        }
      });
    }
  }

  @Override
  public void removeSettingsListener(final RemoteSettingsListener listener) {
    settingsListeners.remove(Objects.requireNonNull(listener));
  }

  @Override
  public void addSyncListener(final RemoteSettingsSyncListener listener) {
    // Sync listeners hear the outcome of every sync() call, posted through the serial executor.
    syncListeners.add(Objects.requireNonNull(listener));
  }

  @Override
  public void removeSyncListener(final RemoteSettingsSyncListener listener) {
    syncListeners.remove(Objects.requireNonNull(listener));
  }

  @Override
  public boolean isInitialized() { return isInitialized; }

  @Override
  public void addAttribute(String name, String value) {
    arcusClient.openAttributes().addAttribute(name, value);
  }

  @Override
  public Future<SyncResult> sync() {
    // A fresh map per sync, shared between the callback below and the returned Future so a timeout
    // can report how far the sync got.
    final Map<String, Long> timerMap = new HashMap<String, Long>();
    assertInit();
    timerMap.put(ARCUS_SYNC_STARTED, System.currentTimeMillis());

    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
      FireLog.v(TAG, "Performing Arcus Sync");
    }
    // Holds one result. Each callback branch offers exactly one, and offer on a full queue returns
    // false instead of blocking.
    final BlockingQueue<SyncResult>
        resultQueue = new ArrayBlockingQueue<SyncResult>(1);
    final Future<SyncResult> result = new Future<SyncResult>() {
      // Caches the result after the first successful take, because the queue is empty from then on
      // and later get calls must still return it.
      private volatile SyncResult result = null;

      @Override
      public boolean cancel(final boolean b) {
        return false;  // not supported
      }

      @Override
      public boolean isCancelled() {
        return false;  // not supported
      }

      @Override
      public boolean isDone() {
        // True only after some get call has taken the result; a result still waiting in the queue
        // does not count.
        return result != null;
      }

      @Override
      public SyncResult get() throws InterruptedException,
                                     ExecutionException {
        // Synchronized so two concurrent get calls cannot both take. The second would otherwise
        // block forever on the emptied one-slot queue.
        synchronized (this) {
          if (!isDone()) {
            result = resultQueue.take();
          }
        }
        return result;
      }

      @Override
      public SyncResult get(final long timeout,
                            final TimeUnit unit) throws InterruptedException,
                                                        ExecutionException,
                                                        TimeoutException {
        synchronized (this) {
          if (!isDone()) {
            // Marks when polling began; used for pullTime if the poll times out.
            timerMap.put(START_POLL_RESULT, System.currentTimeMillis());
            result = resultQueue.poll(timeout, unit);
            // poll returns null when the timeout passes with no result offered.
            if (result == null) {
              // Any exception raised while building the log message is logged and ignored, so the
              // TimeoutException below is still thrown.
              try {
                long curTime = System.currentTimeMillis();
                // For example, with sync at 1000, poll at 1200 and timeout at 6200, pullTime is
                // 5000 and scheduledTime is 5200.
                long syncStartedTime = timerMap.get(ARCUS_SYNC_STARTED);
                long pullTime = curTime - timerMap.get(START_POLL_RESULT);
                long scheduledTime = curTime - syncStartedTime;
                String finalMessageString;
                // Outcomes are checked in the order finished, failed, throttled. A key is present
                // once a callback has recorded its time, even if its result was not taken in time.
                if (timerMap.containsKey(SYNC_FINSIHED)) {
                  finalMessageString =
                      "sync took: " + (timerMap.get(SYNC_FINSIHED) - syncStartedTime) + "ms with Result succeed";
                } else if (timerMap.containsKey(SYNC_FAILED)) {
                  finalMessageString =
                      "sync took: " + (timerMap.get(SYNC_FAILED) - syncStartedTime) + "ms with Result failed";
                } else if (timerMap.containsKey(SYNC_THROTTLED)) {
                  finalMessageString =
                      "sync took: " + (timerMap.get(SYNC_THROTTLED) - syncStartedTime) + "ms with Result throttled";
                } else {
                  finalMessageString = "sync took: " + "sync result never returned";
                }
                Log.wtf(TAG, "throw timeoutException when sync for " + appConfigId
                    + " with pullTime: " + pullTime + "ms which is scheduled after "
                    + scheduledTime + "ms when sync finished in " + finalMessageString);
              } catch (Exception e) {
                Log.wtf(TAG, "got exception when try to log time", e);
              }
              // result stays null, so a later get call polls the queue again and can still receive
              // a late result.
              throw new TimeoutException("Syncing config " + shortId + " timed out");
            }
          }
        }
        return result;
      }
    };
    // Attributes are applied again before every sync, not only at initialization.
    ArcusClientAttributeAcceptor.apply(mergedAttributes(), arcusClient);
    // Every branch records its time, offers one result to the Future's queue, and then posts
    // listener notifications to the serial executor.
    arcusClient.sync(new ConfigurationSyncCallback() {
      @Override
      public void onConfigurationModified(final Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(
              TAG,
              "Arcus config " + RuntimeUtils.obscure(appConfigId) + " modified. Notifying listeners."
          );
        }
        // Only this branch replaces the snapshot. The unmodified, failure and throttle branches
        // leave the current settings unchanged.
        updateCurrentConfig(configuration);
        timerMap.put(SYNC_FINSIHED, System.currentTimeMillis());
        // success(true) marks a changed configuration; the unmodified branch reports
        // success(false).
        resultQueue.offer(SimpleSyncResult.success(true));
        onSyncSuccess(true);
      }

      @Override
      public void onConfigurationUnmodified(final Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(
              TAG,
              "Arcus config " + RuntimeUtils.obscure(appConfigId) + " was not modified."
          );
        }
        timerMap.put(SYNC_FINSIHED, System.currentTimeMillis());
        resultQueue.offer(SimpleSyncResult.success(false));
        onSyncSuccess(false);
      }

      @Override
      public void onFailure(final Exception exception) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(
              TAG,
              "Syncing Arcus config " + RuntimeUtils.obscure(appConfigId) + " failed:",
              exception
          );
        }
        timerMap.put(SYNC_FAILED, System.currentTimeMillis());
        resultQueue.offer(SimpleSyncResult.failure());
        onSyncFailure();
      }

      @Override
      public void onThrottle(final long throttledUntilMillis) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(
              TAG,
              "Syncing Arcus config " + RuntimeUtils.obscure(appConfigId) +
                  " throttled for " + throttledUntilMillis + " ms."
          );
        }
        timerMap.put(SYNC_THROTTLED, System.currentTimeMillis());
        resultQueue.offer(SimpleSyncResult.throttled());
        onSyncThrottled(throttledUntilMillis);
      }
    });
    return result;
  }

  /**
   * Builds a new list on each call, defaults first and then additional attributes. For example, 2
   * defaults and null additional give a list of 2.
   */
  private Collection<ArcusAttribute<?>> mergedAttributes() {
    final int defaultSize = (defaultAttributes == null) ? 0 : defaultAttributes.size();
    final int additionalSize =
        (additionalAttributes == null) ? 0 : additionalAttributes.size();
    final Collection<ArcusAttribute<?>> attributes
        = new ArrayList<ArcusAttribute<?>>(defaultSize + additionalSize);
    if (defaultAttributes != null) {
      attributes.addAll(defaultAttributes);
    }
    if (additionalAttributes != null) {
      attributes.addAll(additionalAttributes);
    }
    return attributes;
  }

  @Override
  public boolean getBoolean(String settingId, boolean defaultVal) {
    assertInit();
    return currentConfigAccess.getBoolean(settingId, defaultVal);
  }

  @Override
  public String getString(String settingId, String defaultVal) {
    assertInit();
    return currentConfigAccess.getString(settingId, defaultVal);
  }

  @Override
  public List<String> getStringList(String settingId, List<String> defaultVal) {
    assertInit();
    return currentConfigAccess.getStringList(settingId, defaultVal);
  }

  @Override
  public long getLong(String settingId, long defaultVal) {
    assertInit();
    return currentConfigAccess.getLong(settingId, defaultVal);
  }

  @Override
  public JSONObject getJsonObject(String settingId, JSONObject defaultVal) {
    assertInit();
    return currentConfigAccess.getJsonObject(settingId, defaultVal);
  }

  @Override
  public JSONArray getJsonArray(String settingId, JSONArray defaultVal) {
    assertInit();
    return currentConfigAccess.getJsonArray(settingId, defaultVal);
  }

  /**
   * Every typed getter, clearThrottle and sync start with this check.
   */
  private void assertInit() {
    if (!isInitialized()) {
      throw new IllegalStateException(
          "Attempt to use ArcusManager before it was initialized properly");
    }
  }

  /**
   * On the executor, the snapshot is overwritten before onSettingsChanged fires, so listeners read
   * the new values. The segment is reported afterwards.
   */
  private void updateCurrentConfig(final Configuration configuration) {
    serialExecutor.execute(new Runnable() {
      @Override
      public void run() {
        currentConfigAccess.overwriteSettings(configuration.getAsJsonObject());
        for (RemoteSettingsListener settingsListener : settingsListeners) {
          settingsListener.onSettingsChanged();
        }
        reportSegment(configuration);
      }
    });
  }

  /**
   * Each of these three helpers posts one loop over the sync listeners to the serial executor, so
   * the listeners are called in order with the other posted work.
   */
  private void onSyncSuccess(final boolean configurationChanged) {
    serialExecutor.execute(new Runnable() {
      @Override
      public void run() {
        for (RemoteSettingsSyncListener syncListener : syncListeners) {
          syncListener.onSuccess(configurationChanged);
        }
      }
    });
  }

  private void onSyncFailure() {
    serialExecutor.execute(new Runnable() {
      @Override
      public void run() {
        for (RemoteSettingsSyncListener syncListener : syncListeners) {
          syncListener.onFailure();
        }
      }
    });
  }

  private void onSyncThrottled(final long throttledUntilMillis) {
    serialExecutor.execute(new Runnable() {
      @Override
      public void run() {
        for (RemoteSettingsSyncListener syncListener : syncListeners) {
          syncListener.onThrottled(throttledUntilMillis);
        }
      }
    });
  }

  /**
   * A null configuration or a null JSON body returns without touching the stored segment.
   */
  private void reportSegment(final Configuration configuration) {
    if (configuration == null) {
      return;
    }
    final JSONObject config = configuration.getAsJsonObject();
    if (config == null) {
      return;
    }
    // An absent or null segment id becomes null here.
    final String currentSegment = config.optString(SEGMENT_ID_KEY, null);
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The key is per configuration, so a shortId of x gives "_segmentIdx", and each configuration
    // tracks its own segment.
    final String oldSegment = prefs.getString(SEGMENT_ID_KEY + shortId, null);
    // Objects.equals treats two nulls as equal, so staying outside any segment does nothing.
    if (Objects.equals(oldSegment, currentSegment)) {
      return;
    }
    // A null segment is also written, which removes the key in SharedPreferences. A later
    // assignment to any segment then counts as a change.
    prefs.edit().putString(SEGMENT_ID_KEY + shortId, currentSegment).apply();
    if (currentSegment != null) {
      // Only record an event when we're assigned to a segment
      final EventMetric metric = new EventMetric("ARCUS", "SEGMENT_CHANGE").addTarget(currentSegment);
      try {
        // The preference has already been saved, so a failed record is not retried on the next
        // update. The failure goes to warnOrDie.
        metricReporter.record(metric);
      } catch (MetricsValidationException ex) {
        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
      }
    }
  }
}
