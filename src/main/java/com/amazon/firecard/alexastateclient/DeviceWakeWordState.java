/*
 * Mirrors wake word state: whether the privacy-mode secure setting marks wake word as on, and the
 * active wake word name from a content provider. Support is derived from a system feature flag on
 * each call, not from a stored value. initialize posts registration and the first reads to the
 * shared handler and then releases the latch that isEnabled and logState wait on. Observers
 * refresh the fields and notify listeners on that handler thread. When wake word is unsupported,
 * the latch is released without registering anything.
 */
package com.amazon.firecard.alexastateclient;

import amazon.alexa.locale.util.LogUtil;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.amazon.alexa.utils.TabletAlexaExperienceHelper;
import com.amazon.firecard.alexastateclient.debugsettings.MockAlexaSettings;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Responsible for notifying clients about changes to Alexa wake word settings.
 *
 */
public final class DeviceWakeWordState
        extends BaseAlexaFeature<WakeWordState, WakeWordState.WakeWordStateChangeListener>
        implements WakeWordState {

    /**
     * The tag is passed to the base class, so the latch warnings and this class's own logs share
     * it.
     */
    private static final String TAG = LogUtil.getTag(DeviceWakeWordState.class);

    /**
     * This is the same key that DefaultAlexaUsabilityActions writes through setWakeWordEnabled.
     */
    private static final String ALEXA_WW_PRIVACY_MODE_ENABLED = "alexa_ww_privacy_mode_enabled";

    /**
     * The key stores the inverse of wake word enablement: 1 means disabled and 0 means enabled.
     */
    public static final int WAKEWORD_DISABLED_VALUE = 1;
    public static final int WAKEWORD_ENABLED_VALUE = 0;
    /**
     * The application context stays null until initialize. isSupported checks for null before
     * using it.
     */
    private Context context;

    // Uris used for reading Content Provider values
    private volatile Uri wakeWordStateObserverUri;
    /**
     * The URI is written on the handler thread and read again on re-initialization; it is volatile
     * for visibility across threads.
     */
    private volatile Uri wakeWordObserverUri;
    private volatile Uri wakeWordContentUri;

    /**
     * A copy-on-write set allows safe iteration in observer callbacks while other threads add or
     * remove listeners, and it ignores duplicates.
     */
    private Set<WakeWordState.WakeWordStateChangeListener> listeners = new CopyOnWriteArraySet<>();

    private volatile boolean isWwEnabled;
    /**
     * The field stays null until the first readWakeWordValue. getWakeWordText does not wait on the
     * latch, so it can return null before then.
     */
    private volatile String wakeWord;

    private Handler handler;

    DeviceWakeWordState(Handler handler) {
        super(TAG);
        this.handler = handler;

        // When the privacy setting changes, this re-reads it and calls onUsabilityChange on every
        // listener.
        wakeWordStateObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                readWakeWordStateSettingsValues();
                for (WakeWordStateChangeListener listener : listeners) {
                    listener.onUsabilityChange(DeviceWakeWordState.this);
                }
            }
        };

        // When the sync signal changes, this re-reads the active model name and calls
        // onWakeWordTextChange on every listener.
        wakeWordObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                readWakeWordValue();
                for (WakeWordStateChangeListener listener : listeners) {
                    listener.onWakeWordTextChange(DeviceWakeWordState.this);
                }
            }
        };
    }

    final ContentObserver wakeWordStateObserver;
    final ContentObserver wakeWordObserver;

    @Override
    public void useMockAlexaState(final boolean useMockValues) {
        // Only the flag changes here; this class owns no further mock state to update.
        if (useMockValues != usingMocks) {
            usingMocks = useMockValues;
        }
    }

    @Override
    public void initialize(final Context context) {
        // The context is stored before posting so the isSupported check inside the posted Runnable
        // has a context to query.
        this.context = context.getApplicationContext();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // If wake word is unsupported, the latch is released without registering
                // observers, so later isEnabled calls return false at once instead of waiting out
                // the two-second timeout.
                if (!isSupported()){
                    if (!isInitialized()) { // Pretend initialization to keep waitForInit code from
                        // failing prematurely.
                        initializationComplete();
                    }
                    return;
                }

                if (!isInitialized()) {
                    wakeWordStateObserverUri = Settings.Secure.getUriFor(ALEXA_WW_PRIVACY_MODE_ENABLED);
                    wakeWordObserverUri =  Uri.parse("content://amazon.speech.wakewordservice.provider/SYNC_SIGNAL");
                    wakeWordContentUri = Uri.parse("content://amazon.speech.wakewordservice.provider/wakeword_model");
                    DeviceWakeWordState.this.context.getContentResolver().registerContentObserver(
                            wakeWordStateObserverUri,
                            true,
                            wakeWordStateObserver
                    );

                    // The sync-signal observer is registered only when the app experience is off.
                    // Otherwise the wake word text comes from the default in readWakeWordValue.
                    if (!TabletAlexaExperienceHelper.isAlexaAppExperienceEnabled(context)) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            Log.i(TAG, "Alexa app experience is not enabled, register the content observer for CSM Content Provider");
                        }
                        DeviceWakeWordState.this.context.getContentResolver().registerContentObserver(
                                wakeWordObserverUri,
                                true,
                                wakeWordObserver
                        );
                    }

                    // Both values are read before the latch is released, so waiting getters see
                    // real values.
                    readWakeWordStateSettingsValues();
                    readWakeWordValue();
                    initializationComplete();
                    // This runs on the handler thread and lowers that thread's priority after the
                    // first initialization.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } else if (wakeWordStateObserverUri != null) {
                    // tearDown unregistered the observers, so they are registered again, once.
                    final ContentResolver resolver = DeviceWakeWordState.this.context.getContentResolver();
                    // Unregistering first keeps a single registration for each observer, whether
                    // or not tearDown ran.
                    resolver.unregisterContentObserver(wakeWordStateObserver);
                    resolver.registerContentObserver(wakeWordStateObserverUri, true, wakeWordStateObserver);
                    if (!TabletAlexaExperienceHelper.isAlexaAppExperienceEnabled(context)) {
                        resolver.unregisterContentObserver(wakeWordObserver);
                        resolver.registerContentObserver(wakeWordObserverUri, true, wakeWordObserver);
                    }
                    readWakeWordStateSettingsValues();
                    readWakeWordValue();
                }
            }
        });
    }

    @Override
    public void tearDown() {
        // Dropping the listeners means callers must add them again after calling initialize again.
        listeners.clear();
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(wakeWordStateObserver);
            context.getContentResolver().unregisterContentObserver(wakeWordObserver);
        }
    }

    @Override
    public String getWakeWordText() {
        // The method does not wait on the latch and returns the last value read, or null before
        // the first read.
        return wakeWord;
    }

    @Override
    public boolean supportedWhenScreenOff() {
        if (usingMocks) {
            // In mock mode, support when the screen is off requires mocked wake word support and
            // no mocked screenlit support.
            return MockAlexaSettings.isWakeWordSupported() && !MockAlexaSettings.isScreenlitWakewordSupported();
        }
        // The && short-circuits, so the context is dereferenced only after isSupported returned
        // true, and on the real path that requires a non-null context.
        return isSupported() && context.getPackageManager().hasSystemFeature("amazon.hardware.voicedsp");
    }

    @Override
    public void addListener(final WakeWordState.WakeWordStateChangeListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(final WakeWordState.WakeWordStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isUsable() {
        return isSupported() && isEnabled();
    }

    @Override
    public boolean isEnabled() {
        if (usingMocks) {
            return MockAlexaSettings.isWakeWordEnabled();
        } else {
            // After a two-second timeout this returns the current field, which is false before the
            // first read.
            waitForInitialization("wakeword enabled");
            return isWwEnabled;
        }
    }

    @Override
    public boolean isSupported() {
        if (usingMocks) {
            return MockAlexaSettings.isWakeWordSupported();
        }

        // Before initialize there is no package manager to ask, so the method reports false after
        // calling RuntimeUtils.warnOrDie.
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "Unable to retrieve DeviceWakeWordState isSupported() prior to initialization");
            return false;
        }

        // Support is computed on every call from the package manager's feature list and does not
        // wait on the latch.
        return context.getPackageManager().hasSystemFeature("amazon.speech.wakeword");
    }

    @Override
    public void logState() {
        // Only the enabled field needs the latch, because isSupported is computed directly.
        waitForInitialization("isWwEnabled");
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, String.format("DeviceWakeWordState: isSupported = %b, isWakeWordEnabled = %b",
                    isSupported(), isWwEnabled));
        }
    }

    private void readWakeWordStateSettingsValues() {
        try {
            // Only an exact 0 counts as enabled: a value of 1 gives false, and an absent key
            // throws and also gives false.
            isWwEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    ALEXA_WW_PRIVACY_MODE_ENABLED) == WAKEWORD_ENABLED_VALUE;
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Current WakeWordState AlexaState settings value: not found");
            }

            isWwEnabled = false;
        }
    }

    /**
     * Reads the active wake word model from the wake word content provider,
     * falling back to "Alexa" when none is known.
     */
    private void readWakeWordValue() {
        // If Alexa app experience is enabled and no wake word is known yet, default to "Alexa".
        if (TabletAlexaExperienceHelper.isAlexaAppExperienceEnabled(context) && wakeWord == null) {
            // With the app experience on, the first call sets the default name and skips the
            // provider. Once wakeWord is non-null, later calls fall through and query the
            // provider.
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, String.format("Alexa app experience is enabled, set wake word to default value %s", "Alexa"));
            }
            wakeWord = "Alexa";
            return;
        }

        Cursor rcr = null;
        ContentProviderClient contentProviderClient = null;

        try {
            // An unstable client is used so this process does not depend on the provider process
            // staying alive. A null result skips the query.
            contentProviderClient = this.context.getContentResolver().acquireUnstableContentProviderClient(wakeWordContentUri);
            if (contentProviderClient != null) {
                rcr = contentProviderClient.query(wakeWordContentUri, null, null, null, null);
            }

            if (rcr != null) {
                while (rcr.moveToNext()) {
                    // Rows are scanned in cursor order, and the first with model_status 1 sets the
                    // name. If no row matches, the previous value is kept.
                    String modelName = rcr.getString(rcr.getColumnIndex("model_name"));
                    int modelStatus = rcr.getInt(rcr.getColumnIndex("model_status"));

                    // The first model with status 1 is the active one.
                    if (modelStatus == 1) {
                        wakeWord = modelName;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure during the query is logged, and control then goes to the finally block.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Remote exception trying to query content provider.", e);
            }
        }
        finally {
            // The default is applied in finally, so after any call wakeWord is non-null even if
            // the provider is absent or the query failed.
            if (wakeWord == null) {
                wakeWord = "Alexa";
            }

            // The client and cursor are both released here on every path, including after an
            // exception.
            if (contentProviderClient != null) {
                contentProviderClient.release();
            }

            if (rcr != null) {
                rcr.close();
            }
        }
    }
}
