package com.amazon.firelauncher.templatedatasources;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * Processor that marks video ad cards as unserved while CDP is not supported.
 */
public class AdVideoDependencyProcessor implements CardDataSource.CardProcessor, UnservedAdSource {
    private static final String TAG = FireLog.getTag(AdVideoDependencyProcessor.class);

    // Secure setting that tells whether CDP is supported
    private final static String APPSTORE_SUPPORTS_CDP = "appstore_supports_cdp";

    // volatile because while this is read within processCard(), it could be modified
    // on a background thread.
    private volatile boolean isCdpSupported;

    /**
     * Set by processCard on the first video ad card and never reset. Setting changes trigger a
     * refresh only after that.
     */
    private volatile boolean cdpCardSeen;

    private final Executor backgroundExecutor;
    private final InternalContentObserver observer;
    private final ContentResolver resolver;
    private final SharedPreferences prefs;
    private final DataSource<LauncherCard> dataSource;
    private final MetricReporter metricReporter;

    // Reads the CDP setting, persists any change, refreshes the data source if needed and
    // reports the CDP state once.
    private final Runnable settingsChangeHandler = new Runnable() {

        // Posted to the main thread, because run() below executes on the background executor.
        private Runnable refresh = new Runnable() {
            @Override
            public void run() {
                // Supports re-evaluation of which card to show.
                dataSource.refreshItems();
            }
        };

        @SuppressLint("ApplySharedPref")
        @Override
        public void run() {
            // An absent setting reads as 0, meaning unsupported, while the stored preference
            // defaults to supported.
            final boolean isCdpEnabled = Settings.Secure.getInt(resolver,
                    APPSTORE_SUPPORTS_CDP, 0) > 0;
            // On the first run this compares against the persisted value. If the setting agrees
            // with it, nothing is logged, persisted or refreshed.
            if (isCdpEnabled != isCdpSupported) {
                String tag = AdVideoDependencyProcessor.TAG;
                if (FireLog.isLoggable(tag, FireLog.INFO)) {
                    FireLog.i(tag, "CDP supported status changed to " + isCdpEnabled);
                }
                isCdpSupported = isCdpEnabled;

                // Persist the new value
                prefs.edit().putBoolean(APPSTORE_SUPPORTS_CDP, isCdpEnabled).commit();

                // Before any video ad card has been processed there is nothing to re-evaluate, so
                // no refresh is posted.
                if (cdpCardSeen) {
                    // Re-evaluate cards now that CDP support changed.
                    Utils.runOnMain(refresh);
                }
            }

            // The metric is sent on the first run only, using the value read then, whether or not
            // it changed.
            if (!reportedCdpState) {
                reportedCdpState = true;
                final StatusMetric metric = new StatusMetric(MetricsComponent.APPLICATION.toString(),
                        "appstore_cdp_supported");
                metric.addItem(isCdpEnabled ? "supported" : "unsupported");
                try {
                    metricReporter.record(metric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Failed to report CDP state", e);
                }
            }

        }
    };

    // Ensures the CDP state metric is only reported once.
    private boolean reportedCdpState;

    public AdVideoDependencyProcessor(Context context,
                                      Executor backgroundExecutor,
                                      MetricReporter metricReporter,
                                      DataSource<LauncherCard> dataSource) {
        // This is only used in CDP Setting and safe to use Non-Restorable SharedPreferences.
        prefs = LauncherPreferenceManager.getNonRestorableSharedPreferences(context);

        resolver = context.getContentResolver();
        this.backgroundExecutor = backgroundExecutor;
        // Initialize to value read from Shared Preferences as the previously stored value.
        isCdpSupported = prefs.getBoolean(APPSTORE_SUPPORTS_CDP, true);
        this.metricReporter = metricReporter;
        this.dataSource = dataSource;

        final Uri cdpUri = Settings.Secure.getUriFor(APPSTORE_SUPPORTS_CDP);
        // The null handler means onChange arrives on whatever thread delivers it, which is why
        // handleSettingChange moves the work onto the executor.
        observer = new InternalContentObserver(null, this);

        // This registration is undone only in finalize(). Because the observer holds just a weak
        // reference, it does not keep this processor reachable.
        resolver.registerContentObserver(cdpUri, false, observer);

        // Read the current setting asynchronously.
        handleSettingChange();
    }

    @Override
    public ReasonCode getReasonCode() {
        return ReasonCode.CDP_UNSUPPORTED;
    }

    @Override
    public LauncherCard processCard(CardDataSource.ProcessingState processingState, LauncherCard card) {
        final boolean isVideoCard = CardUtils.isAdsCard(card)
                && CardUtils.getContentTypes(card).contains("CONTENT_TYPE_VIDEO");

        // This flag is sticky: once any video ad card is seen, it stays true.
        if (isVideoCard || cdpCardSeen) {
            cdpCardSeen = true;
        }

        // Video ad cards are not dropped while CDP is unsupported. They are returned as copies
        // tagged CDP_UNSUPPORTED, and all other cards pass through unchanged.
        if (!isCdpSupported && isVideoCard) {
            String tag = AdVideoDependencyProcessor.TAG;
            if (FireLog.isLoggable(tag, FireLog.INFO)) {
                FireLog.i(tag, "Setting card " + card.getCardId() + " as unserved");
            }

            return CardUtils.getCopyWithNewMetricReportingInfo(card,
                    CardUtils.getAdaptedMetricReportingInfoCopy(card, getReasonCode().toString()));
        }

        return card;
    }

    @Override
    protected void finalize() throws Throwable {
        resolver.unregisterContentObserver(observer);

        super.finalize();
    }

    /**
     * The settings read and the synchronous preference commit happen on the executor, not on the
     * calling thread.
     */
    private void handleSettingChange() {
        // Handle the setting change on a background thread.
        backgroundExecutor.execute(settingsChangeHandler);
    }

    private static class InternalContentObserver extends ContentObserver {
        private final Reference<AdVideoDependencyProcessor> adVideoDependencyProcessorRef;

        public InternalContentObserver(
                final Handler handlerArg,
                final AdVideoDependencyProcessor adVideoDependencyProcessor) {
            super(handlerArg);

            // Avoiding memory leaks
            adVideoDependencyProcessorRef = new WeakReference<>(adVideoDependencyProcessor);
        }

        @Override
        public void onChange(final boolean selfChange) {
            // Forwards to the two-argument form so both callback variants share one path.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            final AdVideoDependencyProcessor processor = adVideoDependencyProcessorRef.get();

            // The processor was collected before finalize() unregistered this observer, so the
            // change is ignored.
            if (processor == null) {
                // Happens if the parent object is GC'ed
                return;
            }

            processor.handleSettingChange();
        }
    }
}
