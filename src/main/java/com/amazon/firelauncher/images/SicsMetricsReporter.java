/*
 * Reports image cache load failures as metric events, one for each card image location that points
 * at the failed file. It registers itself as an observer of the launcher's SICS cache once,
 * through init. On each error it drops offline download errors and file names already reported,
 * snapshots the cards of every data source on the calling thread, and posts the matching work to a
 * lowest-priority background handler. That work walks each card's first-template images, compares
 * locations by base file path, and records an event. The event's status, trigger, reason, target
 * and producer come from the error and the card.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.collection.LruCache;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.images.sics.wrapper.SicsCacheWrapper;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

/**
 * Generates metrics for any failure to load an image cached by SICS,
 * reporting the same errors SICS sees to minerva.
 */
public final class SicsMetricsReporter implements ISicsObserver {
    private static final String TAG = FireLog.getTag(SicsMetricsReporter.class);

    /**
     * Singleton instance, created by {@link #init}.
     */
    private static SicsMetricsReporter INSTANCE;

    /**
     * Cache of SICS metric names, keyed by error type, error cause and throwable name.
     */
    private static final Map<SicsError.Type, Map<SicsError.Cause, Map<String, String>>> METRIC_NAMES_CACHE =
            new HashMap<>(SicsError.Type.values().length);

    private final MetricReporter minervaMetricReporter;
    private final Context context;
    private final ImageLocator imageLocator;
    private final Map<String, DataSource<LauncherCard>> cardProviders;
    /**
     * Background handler on which location matching and metric recording run, away from the thread
     * that delivered the error.
     */
    private final Handler errorHandler;
    /**
     * Remembers up to 128 reported file names, so a file is not reported again while its name
     * remains in this least-recently-used cache.
     */
    private final LruCache<String, Boolean> reportedErrors;
    private final NetworkState networkState;

    SicsMetricsReporter(final Context context,
                        final MetricReporter minervaMetricReporter,
                        final Map<String, DataSource<LauncherCard>> cardProviders,
                        final ImageLocator imageLocator,
                        final Handler errorHandler,
                        final NetworkState networkState) {
        this.minervaMetricReporter = minervaMetricReporter;
        reportedErrors = new LruCache<>(128);
        this.context = context.getApplicationContext();
        this.imageLocator = imageLocator;
        this.cardProviders = cardProviders;
        this.errorHandler = errorHandler;
        this.networkState = networkState;
    }

    public static void init(final Context context,
                            final MetricReporter metricReporter,
                            final Map<String, DataSource<LauncherCard>> cardProviders,
                            final ImageLocator imageLocator) {
        // Only the first call builds the reporter; later calls are ignored even when they pass
        // different arguments. The application context must be a LauncherApp and the cache
        // instance a SicsCacheWrapper, or the casts throw ClassCastException.
        if (INSTANCE == null) {
            final HandlerThread handlerThread = new HandlerThread("SicsErrorReporter",
                    Process.THREAD_PRIORITY_LOWEST);
            // The thread must be started before its looper is taken for the handler.
            handlerThread.start();
            INSTANCE = new SicsMetricsReporter(
                    context.getApplicationContext(),
                    metricReporter,
                    cardProviders,
                    imageLocator,
                    new Handler(handlerThread.getLooper()),
                    ((LauncherApp) context.getApplicationContext()).getNetworkState());
            ((SicsCacheWrapper) LauncherSicsCache.getInstance(context)).registerObserver(INSTANCE);
        }
    }

    @Override
    public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
        // Offline download errors return before the file name is recorded, so the same file can
        // still be reported once the network is connected. A null error passes this check.
        if (sicsError != null && sicsError.getErrorType() == SicsError.Type.DownloadError && !networkState.isConnected()) {
            return;
        }

        final IFileIdentifier fileIdentifier = sicsImage.getFileIdentifier();
        if (fileIdentifier == null) {
            return;
        } else if (Boolean.TRUE.equals(reportedErrors.put(fileIdentifier.getFilename(), Boolean.TRUE))) {
            return;
        }

        // The card list is collected here, on the thread that delivered the error, and that
        // snapshot is handed to the background task.
        final List<LauncherCard> _allCards = collectAllCards();
        errorHandler.post(new Runnable() {
            @Override
            public void run() {
                recordSicsErrorMetrics(fileIdentifier, _allCards, sicsError);
            }
        });
    }

    @Override
    public void onSicsImageChanged(ISicsImage sicsImage) {

    }

    @Override
    public void onSicsReady() {

    }

    /**
     * Breadth-first walk over all card providers. Every card of a source is added, and each
     * AggregateLauncherCard is then queued as a source of its own. Example: a provider with card
     * c1 and aggregate a1, where a1 holds c2, yields c1, a1, c2.
     */
    private List<LauncherCard> collectAllCards() {
        List<LauncherCard> allCards = new LinkedList<>();
        Queue<DataSource<LauncherCard>> dataSourceQueue = new LinkedList<>();
        dataSourceQueue.addAll(cardProviders.values());

        // Using this level order traversal to avoid recursion.
        while (!dataSourceQueue.isEmpty()) {
            DataSource<LauncherCard> dataSource = dataSourceQueue.remove();
            List<LauncherCard> cardList = dataSource.getItems();
            allCards.addAll(cardList);

            // Enqueue any aggregation data sources
            for (LauncherCard launcherCard : cardList) {
                if (launcherCard instanceof AggregateLauncherCard) {
                    dataSourceQueue.add((AggregateLauncherCard) launcherCard);
                }
            }
        }

        return allCards;
    }

    private void recordSicsErrorMetrics(final IFileIdentifier identifier,
                                        final List<LauncherCard> cards,
                                        final SicsError sicsError) {
        // The failed file's base path is computed once and compared with the base path of every
        // candidate location.
        final String fileName = identifier.getFilename();
        final String fileBasePath = imageLocator.getBaseFilePath(fileName);

        for (LauncherCard card : cards) {
            Template firstTemplate = card.getFirstTemplate();
            if (firstTemplate == null) {
                continue;
            }

            List<? extends ImageItem> images = firstTemplate.getImages();
            if (images == null) {
                continue;
            }

            for (ImageItem image : images) {
                // Each of the three sizes is checked separately, so one error can record several
                // events for the same image or card.
                for (ImageItem.Location location : Arrays.asList(
                        image.getSmallImageLocation(),
                        image.getMediumImageLocation(),
                        image.getLargeImageLocation())) {
                    if (location == null) {
                        continue;
                    }
                    LocationType locationType;
                    try {
                        // The first non-null path wins, in the order remote, local, fallback. A
                        // location with none of them is reported through warnOrDie and skipped.
                        locationType = getLocationType(location);
                    } catch (IllegalArgumentException e) {
                        RuntimeUtils.warnOrDie(TAG,
                                String.format(
                                        "Card %s produced by %s with template %s contains an image %s without valid location",
                                        card.getCardId(),
                                        card.getProducerId(),
                                        firstTemplate.getTemplateId(),
                                        image.getContentDescription()),
                                e);
                        continue;
                    }

                    final boolean containsFileName = containsPath(fileBasePath, location, locationType);
                    if (containsFileName) {
                        recordMinervaMetric(card, image, locationType, sicsError);
                    }
                }
            }
        }
    }

    private void recordMinervaMetric(final LauncherCard card,
                                     final ImageItem image,
                                     final LocationType locationType,
                                     final SicsError sicsError) {
        // The event name is "SICS_E_" plus the location type, for example "SICS_E_REMOTE".
        final EventMetric eventMetric = new EventMetric(
                MetricsComponent.IMAGE_CACHE.toString(),
                "SICS_E_" + locationType);

        final String serialNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serialNumber = Build.getSerial();
        } else {
            serialNumber = Build.SERIAL;
        }

        final String producer = card.getProducerId();
        final String contentType1 = CardUtils.getContentType(card, image);
        // Every "CONTENT_TYPE_" occurrence is removed, so "CONTENT_TYPE_VIDEO" becomes "VIDEO". A
        // null content type stays null, and no target is added.
        final String contentType = contentType1 != null ? contentType1.replaceAll("CONTENT_TYPE_", "") : null;

        // A null error gets status "null" and no trigger, reason or log line.
        if (sicsError == null) {
            eventMetric.addStatus("null");
        } else {
            // Missing parts of the error fall back to Other for the type and Unknown for the
            // cause. The reason is the simple class name of the innermost related throwable.
            final SicsError.Type errorType = sicsError.getErrorType() != null ? sicsError.getErrorType() : SicsError.Type.Other;
            eventMetric.addStatus(errorType.toString());
            final SicsError.Cause errorCause = sicsError.getErrorCause() != null ? sicsError.getErrorCause() : SicsError.Cause.Unknown;
            eventMetric.addTrigger(errorCause.toString());
            final Class<?> relatedThrowable = sicsError.getRelatedThrowable() != null
                    ? Utils.getInnermostException(sicsError.getRelatedThrowable()).getClass()
                    : null;
            if (relatedThrowable != null) {
                eventMetric.addReason(relatedThrowable.getSimpleName());
            }
            final String metricName = getNameForError(sicsError);
            // Logs Audible download / open file errors on a sample of devices, chosen by serial number hash.
            if ((errorType == SicsError.Type.DownloadError || errorType == SicsError.Type.OpenFileError) &&
                    "com.audible.application.kindle".equals(producer) &&
                    (serialNumber.hashCode() % 1000) == 0) {
                String sb = "Download error or Open File error from Audible and reported metric: " +
                        metricName +
                        createMetricSuffix(contentType, producer, locationType);
                Log.wtf(TAG, sb);
            }
        }
        if (contentType != null) {
            eventMetric.addTarget(contentType);
        }
        eventMetric.addProducer(producer);

        try {
            minervaMetricReporter.record(eventMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private boolean containsPath(final String path,
                                 final ImageItem.Location imageLocation,
                                 final LocationType locationType) {
        // The location's path for its type is mapped through the image locator to a base path and
        // compared with the failed file's base path.
        final String newPath = imageLocator.getBaseFilePath(locationType.getFileId(imageLocation));
        return Objects.equals(path, newPath);
    }

    private LocationType getLocationType(final ImageItem.Location imageLocations) throws IllegalArgumentException {
        if (imageLocations.getRemotePath() != null) {
            return LocationType.REMOTE;
        } else if (imageLocations.getLocalPath() != null) {
            return LocationType.LOCAL;
        } else if (imageLocations.getFallbackPath() != null) {
            return LocationType.FALLBACK;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds names and memoizes them in a three-level map keyed by type, cause and throwable
     * simple name. Example: type DownloadError, a null cause and an innermost IOException give
     * "SICS_E_DownloadError_Unknown_IOException". With no throwable, the last part is "null".
     */
    private static String getNameForError(final SicsError sicsError) {
        final SicsError.Type errorType = sicsError.getErrorType() != null
                ? sicsError.getErrorType()
                : SicsError.Type.Other;
        final SicsError.Cause errorCause = sicsError.getErrorCause() != null
                ? sicsError.getErrorCause()
                : SicsError.Cause.Unknown;
        final Class<?> relatedThrowable = sicsError.getRelatedThrowable() != null
                ? Utils.getInnermostException(sicsError.getRelatedThrowable()).getClass()
                : null;

        Map<SicsError.Cause, Map<String, String>> causeToThrowableMap = METRIC_NAMES_CACHE.get(errorType);
        if (causeToThrowableMap == null) {
            causeToThrowableMap = new HashMap<>();
            METRIC_NAMES_CACHE.put(errorType, causeToThrowableMap);
        }

        Map<String, String> throwableNameMap = causeToThrowableMap.get(errorCause);
        if (throwableNameMap == null) {
            throwableNameMap = new HashMap<>();
            causeToThrowableMap.put(errorCause, throwableNameMap);
        }

        final String throwableName = relatedThrowable != null
                ? relatedThrowable.getSimpleName()
                : "null";
        String metricName = throwableNameMap.get(throwableName);
        if (metricName == null) {
            metricName = "SICS_E_" + errorType.name() + "_" + errorCause.name() + "_" + throwableName;
            throwableNameMap.put(throwableName, metricName);
        }

        return metricName;
    }

    private static String createMetricSuffix(final String contentType,
                                             final String producer,
                                             final LocationType locationType) {
        // Example: content type "VIDEO", producer "p" and REMOTE give "_VIDEO_p_REMOTE"; a null
        // content type appears as "null".
        return "_" + contentType + "_" + producer + "_" + locationType;
    }

    enum LocationType {
        REMOTE, LOCAL, FALLBACK;

        /**
         * FALLBACK is handled by the default branch, which returns the fallback path.
         */
        private String getFileId(final ImageItem.Location imageLocation) {
            switch (this) {
            case REMOTE:
                return imageLocation.getRemotePath();
            case LOCAL:
                return imageLocation.getLocalPath();
            default:
                return imageLocation.getFallbackPath();
            }
        }
    }
}
