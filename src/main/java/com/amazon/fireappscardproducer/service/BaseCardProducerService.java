package com.amazon.fireappscardproducer.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;
import androidx.core.app.JobIntentService;

import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.AppstoreLockerFacade;
import com.amazon.fireappscardproducer.apps.AutoDownloadedAppState;
import com.amazon.fireappscardproducer.apps.CardAppIconInventory;
import com.amazon.fireappscardproducer.apps.DefaultAutoDownloadedAppState;
import com.amazon.fireappscardproducer.apps.PackageManagerUtils;
import com.amazon.fireappscardproducer.database.AppRecencyDao;
import com.amazon.fireappscardproducer.database.DefaultAppRecencyDao;
import com.amazon.fireappscardproducer.deck.AppDecks;
import com.amazon.fireappscardproducer.deck.Deck;
import com.amazon.fireappscardproducer.deck.ProcessedCards;
import com.amazon.fireappscardproducer.recency.AppRecency;
import com.amazon.fireappscardproducer.recency.DefaultAppRecency;
import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class exists to handle the boilerplate required to handle work
 */
abstract class BaseCardProducerService extends InternalJobIntentService {

    /**
     * Every enqueue from this service uses this one job ID, including retries, so a retry joins
     * the same queue as the original work.
     */
    private final int jobId;

    private static final String TAG = FireLog.getTag(BaseCardProducerService.class);

    /**
     * These fields are package-private and non-final so they can be set before onHandleWork runs.
     * Any still null there is built on first use.
     */
    CardProducerClient cardProducerClient;
    SerializationHelper serializationHelper;
    PackageManagerUtils packageManagerUtils;
    AppRecency appRecency;
    AppstoreLockerFacade appstoreLockerFacade;
    CardAppIconInventory appIconInventory;
    AppRecencyDao appRecencyDao;
    MetricReporter metricReporter;
    AppDecks appDecks;
    AutoDownloadedAppState autoDownloadedAppState;

    /**
     * Create a service with its job  Id.
     *
     * @param jobId the service job ID
     */
    protected BaseCardProducerService(int jobId) {
        this.jobId = jobId;
    }

    /**
     * schedules a retry by wrapping the current intent in a new intent with the RETRY_REASON and
     * TRIGGER_INTENT extras and enqueuing it into the class's job scheduler.
     *
     * @param originalIntent current intent
     * @param label the reason for retry
     */
    protected final void enqueueRetry(Intent originalIntent, String label) {
        // The original intent travels whole as a parcelable extra. onHandleWork unwraps it, so
        // handleWork sees the original action and not RETRY_WORK.
        Intent retry = new Intent();
        retry.setAction("com.amazon.cmsfirecardproducer.RETRY_WORK");
        retry.putExtra("RETRY_REASON", label);
        retry.putExtra("TRIGGER_INTENT", originalIntent);

        enqueueWork(this.getClass(), jobId, retry);
    }

    /**
     * This is an instance hook around the static JobIntentService call, giving one place to
     * override how work is scheduled.
     */
    void enqueueWork(Class clazz, int jobId, Intent intent) {
        JobIntentService.enqueueWork(this, clazz, jobId, intent);
    }

    /**
     * Initializes all necessary objects and perform version upgrade changes for service
     *
     * @param intent incoming intent that was sent to the service
     */
    @Override
    protected final void onHandleWork(Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG,
                    String.format("Handling work for %s", intent.getAction()));
        }

        // Create the main objects that have not been set yet

        metricReporter = metricReporter == null ? MetricReporterProvider.getMetricReporter(getApplicationContext()) : metricReporter;
        // Order matters here. The metric reporter must exist before the locker facade, the
        // auto-download state before the DAO, the DAO before recency, and recency before the
        // decks.
        packageManagerUtils = packageManagerUtils == null ? new PackageManagerUtils(getApplicationContext()) : packageManagerUtils;
        appstoreLockerFacade = appstoreLockerFacade == null ? new AppstoreLockerFacade(getApplicationContext(), metricReporter) : appstoreLockerFacade;
        appIconInventory = appIconInventory == null ? new CardAppIconInventory(getApplicationContext()) : appIconInventory;
        cardProducerClient = cardProducerClient == null ? CardProducerClient.create(getApplicationContext(), "com.amazon.firelauncher.fireappscardproducer")
                : cardProducerClient;
        autoDownloadedAppState = autoDownloadedAppState == null
                ? new DefaultAutoDownloadedAppState(getApplicationContext())
                : autoDownloadedAppState;
        appRecencyDao = appRecencyDao == null ? new DefaultAppRecencyDao(getApplicationContext(), autoDownloadedAppState) : appRecencyDao;
        appRecency = appRecency == null ? new DefaultAppRecency(appRecencyDao, appIconInventory, packageManagerUtils) : appRecency;

        // Unlike the other fields, this is replaced on every call even if it was already set.
        serializationHelper = new SerializationHelper();
        appDecks = appDecks == null ? new AppDecks(getApplicationContext(), appRecency, packageManagerUtils,
                serializationHelper, new UserRestrictions(getApplicationContext())) : appDecks;

        // Update the stored producer version and notify the subclass when it increases
        SharedPreferences prefs =
                getApplicationContext().getSharedPreferences("fire_apps_card_producer_prefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a first run calls the hook with previousVersion 0.
        int currentVersion = prefs.getInt("producer_version", 0);

        if(currentVersion < 1) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format(
                                Locale.US, "Incrementing producer version from %d to %d.",
                                currentVersion,
                                1
                        )
                );
            }

            // The hook runs before the new version is saved. If it throws, nothing is stored and
            // it runs again on the next job. It also sits outside the try below, so such an
            // exception is not caught here.
            onProducerVersionIncrement(currentVersion);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("producer_version", 1);
            // commit() writes synchronously, so the new version is persisted before any work is
            // handled.
            editor.commit();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No increment in producer version.");
            }
        }

        // A retry is unwrapped here, and its reason is copied onto the original intent for
        // handleWork to read.
        if ("com.amazon.cmsfirecardproducer.RETRY_WORK".equals(intent.getAction())) {
            Intent tempIntent = intent.getParcelableExtra("TRIGGER_INTENT");
            tempIntent.putExtra("RETRY_REASON", intent.getStringExtra("RETRY_REASON"));
            intent = tempIntent;
        }

        try {
            // A null action is treated as a failure and goes through the same catch as errors from
            // handleWork.
            if (intent.getAction() == null) {
                throw new IllegalArgumentException("Intent with null action trying to start service.");
            }

            handleWork(intent);
        } catch(Exception e) {
            // Debuggable builds rethrow so the failure is visible. Other builds log through wtf
            // and drop the work item; nothing here enqueues a retry.
            if (RuntimeUtils.isDebuggable()) {
                throw new RuntimeException("FireAppsCardProducer: unable to handle work",
                        e);
            } else {
                Log.wtf(TAG, "FireAppsCardProducer: unable to handle work",
                        e);
            }
        }
    }

    /**
     * Called when this service is destroyed; releases the recency DAO.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This can be null if onHandleWork never ran and nothing set the field beforehand.
        if (appRecencyDao != null) {
            appRecencyDao.onDestroy();
        }
    }

    /**
     * Handles the specific work type to be done by each service
     *
     * @param intent incoming intent that was sent to the service; for a retried intent, this is
     *               the original trigger intent carrying the retry reason.
     */
    protected abstract void handleWork(Intent intent) throws Exception;

    /**
     * Gives a hook into the process of incrementing the producer version. All code that should be
     * executed as soon as the version is incremented (for example, configuring preferences to
     * override previous save states) should go here.
     * @param previousVersion version number before the increment.
     */
    protected abstract void onProducerVersionIncrement(int previousVersion);

    //Getters for package-private variables.
    protected final AppDecks getDecks() { return appDecks; }
    protected final CardProducerClient getCardProducerClient() { return cardProducerClient; }
    protected final MetricReporter getMetricReporter() { return metricReporter; }
    protected final AppRecency getRecency() { return appRecency; }
    protected final AppRecencyDao getAppRecencyDao() { return appRecencyDao; }
    protected final PackageManagerUtils getPackageManagerUtils() { return packageManagerUtils; }
    protected final AppstoreLockerFacade getAppstoreLockerFacade() { return appstoreLockerFacade; }
    protected final CardAppIconInventory getAppIconInventory() { return appIconInventory; }
    protected final AutoDownloadedAppState getAutoDownloadedAppState() { return autoDownloadedAppState; }

    /**
     * Updates cards based on trigger, sending them to the CardProducerClient.
     *
     * @param trigger user trigger that events
     */
    protected final void updateCards(String trigger) throws Exception {
        updateCards(trigger, Collections.emptyList());
    }

    /**
     * Updates cards based on trigger, sending them the CardProducerClient.
     *
     * @param trigger user trigger that events
     * @param appIds additional appIds to reevaluate in deck population
     */
    protected final void updateCards(String trigger, List<AppId> appIds) throws Exception {
        // get the cards from the deck
        Map<Deck, ProcessedCards> processedCardsMap = getDecks().drawCards(trigger, appIds);
        List<Card> allCardsToAdd = new ArrayList<>();
        List<String> allCardsToDelete = new ArrayList<>();
        // Results from all decks are merged so the client gets a single delete and a single push
        // per update.
        for (Deck deck : processedCardsMap.keySet()) {
            // log and collect each deck's cards
            List<Card> cardsToAdd = processedCardsMap.get(deck).getCardsToAdd();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format(Locale.US,
                                "Pushing %d cards for deck %s. Triggered by %s",
                                cardsToAdd.size(),
                                deck.getClass().getSimpleName(),
                                trigger));
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format(Locale.US,
                                "Deleting %d cards for deck %s. Triggered by %s",
                                processedCardsMap.get(deck).getCardsToDelete().size(),
                                deck.getClass().getSimpleName(),
                                trigger));
            }

            allCardsToAdd.addAll(cardsToAdd);
            allCardsToDelete.addAll(processedCardsMap.get(deck).getCardsToDelete());
        }

        // Deletes are sent before pushes, and both calls are made even when their lists are empty.
        getCardProducerClient().delete(allCardsToDelete);
        getCardProducerClient().push(allCardsToAdd);
    }
}
