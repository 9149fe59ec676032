package com.amazon.firelauncher.cardproducer.utils.weblab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.clocks.Clock;
import com.amazon.firecard.utility.clocks.TimeMillisClock;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.firelauncher.cardproducer.utils.Switch;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Switch whose treatment is cached per account and weblab in SharedPreferences and refreshed
 * from the controller at most once per time-to-live.
 */
public class WeblabSwitch implements Switch
{
    private static final String TAG = FireLog.getTag(WeblabSwitch.class);

    /**
     * Keys put the account before the weblab name, so each account keeps its own cached treatment
     * and timestamp.
     */
    protected static final String TREATMENT_KEY_FORMAT = "%s_%s_treatment";
    protected static final String TTL_KEY_FORMAT = "%s_%s_ttl_millis";

    protected final SharedPreferences sharedPrefs;

    private final Weblab weblab;
    private final WeblabController weblabController;
    private final Weblab.Treatment enabledTreatment;
    private final MapAccess mapAccess;
    private final long timeToLiveMillis;
    private final long initTimeoutMillis;
    private final Clock clock;

    /**
     * One-shot latch: once counted down it stays open, so every later wait returns at once.
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    WeblabSwitch(SharedPreferences sharedPrefs,
                 Weblab weblab,
                 WeblabController weblabController,
                 Weblab.Treatment enabledTreatment,
                 MapAccess mapAccess,
                 long timeToLiveMillis,
                 long initTimeoutMillis,
                 Clock clock)
    {
        this.sharedPrefs = sharedPrefs;
        this.weblab = weblab;
        this.weblabController = weblabController;
        this.enabledTreatment = enabledTreatment;
        this.mapAccess = mapAccess;
        this.timeToLiveMillis = timeToLiveMillis;
        this.initTimeoutMillis = initTimeoutMillis;
        this.clock = clock;
    }

    /**
     * Create a WeblabSwitch
     *
     * @param context Context from which a private SharedPreferences shall be accessed.
     * @param weblab Weblab for which a switch shall be created.
     * @param weblabController WeblabController with which this Weblab should be associated.
     * @param enabledTreatment The Weblab.Treatment for which this Set (this Weblab) should be considered enabled.
     * @param timeToLiveMillis The duration in milliseconds for which enabled() should cache a treatment
     */
    public WeblabSwitch(
            Context context,
            Weblab weblab,
            WeblabController weblabController,
            Weblab.Treatment enabledTreatment,
            Long timeToLiveMillis
    ) {
        // The init timeout is 5 milliseconds, so enabled() gives up quickly instead of blocking
        // while the controller starts. A null timeToLiveMillis fails here on unboxing.
        this(
            context.getSharedPreferences(
                    "LAUNCHER_PRODUCER_TREATMENT_CACHE",
                    Context.MODE_PRIVATE
            ),
            weblab,
            weblabController,
            enabledTreatment,
            AccountUtils.getMapAccess(context),
            timeToLiveMillis,
            5L,
            new TimeMillisClock()
        );
    }

    /**
     * Whether this weblab's set is enabled. The set is enabled if the current treatment is the same as the enabledTreatment passed in the constructor.
     *
     * <p>
     * Every call to enabled() caches the current treatment in a SharedPreferences instance, such that the remote weblab service need only be hit every ttl milliseconds.
     * Additionally, we utilize the cached local treatment, rather than the (potentially) updated treatment returned from weblabController.update() when we return enabled().
     * </p>
     *
     * @return true if the current treatment matches the enabledTreatment passed to the constructor.
     */
    @Override
    public boolean enabled()
    {
        long currentTime = clock.currentTime();
        String ttlKey = getKey(TTL_KEY_FORMAT);
        // A missing timestamp reads as 0, so the first call refreshes whenever the current time
        // exceeds the time-to-live.
        long timeOfLastTreatmentRetrieval = sharedPrefs.getLong(ttlKey, 0);
        long timeSinceLastTreatmentRetrieval = currentTime - timeOfLastTreatmentRetrieval;
        // The comparison is strict. With a time-to-live of 60000, a value stored at 1000 is reused
        // through 61000 and refreshed from 61001. A clock that moved backwards gives a negative
        // gap, so the cache is kept.
        if (timeSinceLastTreatmentRetrieval > timeToLiveMillis) {
            try {
                waitForWeblabControllerInit();
                weblabController.update();
                Weblab.Treatment treatment = weblabController.getTreatmentAndRecordTrigger(weblab);
                // Treatment and timestamp go into one commit, so a failure before this point
                // leaves the old cache in place and the next call tries again.
                PreferenceUtils.commit(sharedPrefs.edit().putString(getKey(TREATMENT_KEY_FORMAT), treatment.name())
                        .putLong(ttlKey, clock.currentTime()));
            } catch (InterruptedException | TimeoutException | MobileWeblabException e) {
                // await clears the interrupt flag when it throws, so restore it for callers.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                Log.wtf(TAG, String.format("Exception when evaluating switch for weblab %s, returning false", weblab.getName()), e);
                // Any failure reports false, even when the cache holds the enabled treatment.
                return false;
            }
        }

        // Falls back to the weblab's default when nothing is cached. valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        Weblab.Treatment treatment = Weblab.Treatment.valueOf(sharedPrefs.getString(getKey(TREATMENT_KEY_FORMAT),
                weblab.getDefaultTreatment().name()));
        boolean enabled = treatment == enabledTreatment;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG,
                    String.format("For weblab %s, treatment is %s and enabled treatment is %s, switch enabled = %b",
                    weblab.getName(), treatment.name(), enabledTreatment.name(), enabled));
        }
        return enabled;
    }

    private void waitForWeblabControllerInit() throws InterruptedException, TimeoutException
    {
        // Return early so no listener is added once the controller is ready.
        if (weblabController.isInitialized()) {
            return;
        }
        // Each waiting call adds another listener, and all of them count down the same latch.
        weblabController.addInitializationListener(new Initialized.InitializationListener<WeblabController>() {
            @Override
            public void onInitialized(WeblabController weblabController) {
                initLatch.countDown();
            }
        });
        // await returns false on timeout, and that becomes a TimeoutException, so enabled()
        // reports false.
        if (!initLatch.await(initTimeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("Timed out waiting for weblab controller initialization");
        }
    }

    protected String getKey(String keyFormat) {
        return String.format(keyFormat, mapAccess.getAccount(), weblab.getName());
    }
}
