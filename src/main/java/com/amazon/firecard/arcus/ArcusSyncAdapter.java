/*
 * Android sync adapter that refreshes every app config in an ArcusCache and records a metric for
 * each step. The constructor wraps each config's RemoteSettingsAccess in a SyncEntry and counts a
 * latch down as each access reports ready. onPerformSync waits on that latch, starts all syncs,
 * then collects each result in order, mapping its status onto the framework's SyncResult and a
 * metric. SyncEntry.Reporter turns each outcome into a log line and an event tagged with the
 * config id and a trigger derived from the sync extras.
 */
package com.amazon.firecard.arcus;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.sync.api.SyncAttributeStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class syncs Arcus configs from the cloud and updates the app's remote settings.
 */

final class ArcusSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = FireLog.getTag(ArcusSyncAdapter.class);
	
	private static final TimeUnit DEFAULT_SYNC_TIMEOUT_UNIT = TimeUnit.MINUTES;

	private final MetricReporter metricReporter;

	private final List<SyncEntry> syncEntries;
	
	private final CountDownLatch initLatch;
	
	private final SyncAttributeStore csfAttributeStore;
	
	/**
	 * Longest wait for every settings access to report ready before a run is abandoned; 2000 ms
	 * through the short constructor.
	 */
	private final long initTimeoutMs;
	
	/**
	 * Wait for each single sync result, applied to the futures one after another, so a run can
	 * block for up to the entry count times this value; 1 minute through the short constructor.
	 */
	private final long syncTimeout;
	
	private final TimeUnit syncTimeoutUnit;
	
	/**
	 * @param context The {@link Context} the {@link ArcusSyncAdapter} is running in.
	 * @param arcusCache The {@link ArcusCache} providing the app configs to sync.
	 */
	ArcusSyncAdapter(Context context, ArcusCache arcusCache, SyncAttributeStore csfStore) {
		this(context, arcusCache, csfStore, MetricReporterProvider.getMetricReporter(context),
				2000L, 1, DEFAULT_SYNC_TIMEOUT_UNIT);
	}
	
	ArcusSyncAdapter(Context context, ArcusCache arcusCache, SyncAttributeStore csfStore,
			MetricReporter metricReporter, long initTimeoutMs, long syncTimeout, TimeUnit syncTimeoutUnit) {		
		// autoInitialize is true and parallel syncs are disabled, so the framework runs only one
		// onPerformSync at a time for this adapter.
		super(context, true, false);
		
		// Device-wide attribute store used to record the time of the last sync; may be null
		csfAttributeStore = csfStore;		
		
		this.metricReporter = metricReporter;
		this.initTimeoutMs = initTimeoutMs;
		this.syncTimeout = syncTimeout;
		this.syncTimeoutUnit = syncTimeoutUnit;
		 
		Objects.requireNonNull(arcusCache);
		List<ArcusConfig> appConfigs = arcusCache.getAppConfigs();
		
		int appConfigCount = appConfigs.size();
		syncEntries = new ArrayList<>(appConfigCount);
		// One count per config; with no configs the latch starts at zero and onPerformSync does
		// not wait.
		initLatch = new CountDownLatch(appConfigCount);
		
		for (int i = 0; i < appConfigCount; ++i) {
			ArcusConfig arcusConfig = appConfigs.get(i);
			final RemoteSettingsAccess remoteSettingsAccess = arcusCache.getArcusAccess(arcusConfig);
			String appConfigId = ArcusConfig.getShortId(arcusConfig);
			syncEntries.add(new SyncEntry(metricReporter, remoteSettingsAccess, appConfigId));
			
			// The latch reaches zero only after every access has called onReady; the listener
			// drops itself on that call.
			remoteSettingsAccess.addSettingsListener(new RemoteSettingsListener() {
				@Override
				public void onReady() {
					// Once the settings are ready the listener is no longer needed
					remoteSettingsAccess.removeSettingsListener(this);
					initLatch.countDown();
				}
				
				@Override
				public void onSettingsChanged() {
					// Ignore
				}
			});

		}
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		String syncAction = getSyncAction(extras);
		
		try {
			if (FireLog.isLoggable(TAG, Log.INFO)) {
				FireLog.i(TAG, "In onPerformSync for action : " + syncAction);
			}
			
			// A run that starts before all settings are ready gives up after initTimeoutMs, is
			// counted as an I/O error in the sync stats and is reported as an init timeout.
			if (!initLatch.await(initTimeoutMs, TimeUnit.MILLISECONDS)) {
				++syncResult.stats.numIoExceptions;
				reportInitTimeout(syncAction);
				return;
			}
			
			final int syncEntryCount = syncEntries.size();
			
			// Tell settings access to sync and report that it's syncing
			List<Future<RemoteSettingsAccess.SyncResult>> futures = new ArrayList<>(syncEntryCount);
			// All syncs are started before any result is awaited, so they can proceed together;
			// the attempt metric is recorded just before each one starts.
			for (int i = 0; i < syncEntryCount; ++i) {
				SyncEntry entry = syncEntries.get(i);
				SyncEntry.Reporter r = entry.report(syncAction);
				r.sync();
				futures.add(entry.sync());
			}
			
			// Report sync status when getting the sync result
			for (int i = 0; i < syncEntryCount; ++i) {
				SyncEntry entry = syncEntries.get(i);
				Future<RemoteSettingsAccess.SyncResult> syncResultFuture = futures.get(i);
				
				try {
					RemoteSettingsAccess.SyncResult entrySyncResult =
							syncResultFuture.get(syncTimeout, syncTimeoutUnit);
					switch (entrySyncResult.status()) {
					case SUCCESS:
						boolean settingsChanged = entrySyncResult.settingsHaveChanged();
						entry.report(syncAction).syncSuccess(settingsChanged);
						break;
						
					case THROTTLED:
						// Flags the whole run as throttled through tooManyRetries, not just this
						// entry.
						syncResult.tooManyRetries = true;				
						entry.report(syncAction).syncThrottled();
						break;
						
					case FAILURE:
						++syncResult.stats.numIoExceptions;
						entry.report(syncAction).syncServerFailure();
						break;						
					}
				} catch (TimeoutException | ExecutionException e) {
					++syncResult.stats.numIoExceptions;
					entry.report(syncAction).syncClientFailure(e);
				}
			}
			
			// Record the time of this Arcus sync in the device-wide attribute store
			if (csfAttributeStore != null) {
				csfAttributeStore.put("Arcus Sync Timestamp",
						String.valueOf(System.currentTimeMillis()));
			}
		} catch (InterruptedException ie) {
			// Nothing to do here
		}
	}
	
	/**
	 * Records an ARCUS/INIT event with status SYNC_INIT_TIMEOUT; a metric validation error goes to
	 * RuntimeUtils.warnOrDie instead of propagating.
	 */
	private void reportInitTimeout(String syncAction) {
		if (FireLog.isLoggable(TAG, Log.WARN)) {
			FireLog.w(TAG, "Arcus sync timed out waiting for initialization");
		}
		
		EventMetric metric = new EventMetric("ARCUS",
				"INIT")
				.addStatus("SYNC_INIT_TIMEOUT");

		if (!TextUtils.isEmpty(syncAction)) {
			metric.addTrigger(syncAction);
		}

		try {
			metricReporter.record(metric);
		} catch (MetricsValidationException mve) {
			RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
		}
	}
	
	/**
	 * Maps the sync extras to a trigger name. Missing extras give Unknown, and no __action key
	 * means a periodic sync. The two known actions map to GlobalSync and BootComplete, and any
	 * other action gives Unknown. The result is never null or empty.
	 */
	private String getSyncAction(Bundle extras) {
		if (extras == null) {
			RuntimeUtils.warnOrDie(TAG, "Null sync extras");
			return "Unknown";
		}
		
		String action = extras.getString("__action");
		if (action == null) {
			return "PeriodicSync";
		}
		
		switch (action) {
		case "com.amazon.intent.SYNC":
			return "GlobalSync";
		case Intent.ACTION_BOOT_COMPLETED:
			return "BootComplete";
		default:
			RuntimeUtils.warnOrDie(TAG, "Unknown sync event action: " + action);
			return "Unknown";
		}
	}
    
	private static final class SyncEntry {
		/**
		 * One counter shared by all entries and starting at 1, so the names read SyncEntry_1,
		 * SyncEntry_2 and so on in creation order.
		 */
		private static final AtomicInteger OBSCURE_ID_SOURCE = new AtomicInteger(1);
		
		private final MetricReporter metricReporter;
		
		private final RemoteSettingsAccess settings;

		private final String settingsId;
		
		private final String obscureId = SyncEntry.class.getSimpleName() + "_"
				+ OBSCURE_ID_SOURCE.getAndIncrement();
				
		SyncEntry(MetricReporter metricReporter, RemoteSettingsAccess settings, String settingsId) {
			this.metricReporter = metricReporter;
			this.settings = settings;
			this.settingsId = settingsId;
		}		
		
		Future<RemoteSettingsAccess.SyncResult> sync() {
			return settings.sync();
		}
		
		/**
		 * Makes a new Reporter on each call; it holds only this entry and the action, so one can
		 * be created per event.
		 */
		Reporter report(String syncAction) {
			return new Reporter(syncAction);
		}
		
		@Override
		public String toString() {
			// Log lines show the real config id only in debuggable builds and otherwise use the
			// numbered name.
			return RuntimeUtils.isDebuggable() ? settingsId : obscureId;
		}

		/**
		 * Inner class bound to its SyncEntry; each method logs at a level that matches the outcome
		 * and records one SYNC event.
		 */
		private final class Reporter {
			final SyncEntry entry;
			
			final String syncAction;

			Reporter(String syncAction) {
				this.entry = SyncEntry.this;
				this.syncAction = syncAction;
			}
			
			void sync() {
				if (FireLog.isLoggable(TAG, Log.INFO)) {
					FireLog.i(TAG, entry + ": Syncing");
				}
				
				report("SYNC_ATTEMPT");
			}
			
			void syncSuccess(boolean settingsChanged) {
				if (FireLog.isLoggable(TAG, Log.INFO)) {
					FireLog.i(TAG, String.format("%s: Success (changed=%b)", entry, settingsChanged));
				}
				
				report(settingsChanged ? "SYNC_CONFIG_MODIFIED"
						: "SYNC_CONFIG_UNMODIFIED");
			}
			
			void syncThrottled() {
				if (FireLog.isLoggable(TAG, Log.WARN)) {
					FireLog.w(TAG, entry + ": Throttled");
				}
				
				report("SYNC_THROTTLED");				
			}
			
			void syncServerFailure() {
				if (FireLog.isLoggable(TAG, Log.ERROR)) {
					FireLog.e(TAG, entry + ": Server failure");
				}

				report("SYNC_SERVER_FAILED");
			}
			
			void syncClientFailure(Throwable t) {
				// Timeouts and exceptions from the sync future are unexpected, so they are
				// logged with wtf
				Log.wtf(TAG, entry + ": Client failure", t);

				report("SYNC_CLIENT_FAILED");
			}
			
			/**
			 * The event always carries the real config id as its target, even where log lines use
			 * the numbered name.
			 */
			private void report(String status) {
				EventMetric metric = new EventMetric("ARCUS",
						"SYNC").addStatus(status)
						.addTarget(settingsId);
				
				if (!TextUtils.isEmpty(syncAction)) {
					// The trigger is only added when a sync action is known
					metric.addTrigger(syncAction);
				}
				
				try {
					metricReporter.record(metric);
				} catch (MetricsValidationException mve) {
					RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
				}
			}
		}
	}
}
