/*
 * Process-wide singleton that mirrors the availability and user-action secure settings into
 * volatile fields and tells listeners when availability changes. initialize posts observer
 * registration and the first reads to a background handler, then initializes the owned
 * DeviceWakeWordState on that same handler. Getters wait up to two seconds on the base-class
 * latch, which is released only after those first reads. In mock mode, the supported, enabled and
 * locale answers come from MockAlexaSettings. Writes go through DefaultAlexaUsabilityActions on
 * the same handler, so reads, writes and observer callbacks all run on one thread.
 */
package com.amazon.firecard.alexastateclient;

import amazon.alexa.locale.AlexaLocaleHelper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.amazon.alexa.utils.TabletAlexaStateHelper;
import com.amazon.firecard.alexastateclient.debugsettings.MockAlexaSettings;
import com.amazon.firecard.utility.FireLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Responsible for notifying clients about changes to Alexa related settings changes,
 * as well as adjusting those settings.
 *
 */
public final class DeviceAlexaState
        extends BaseAlexaFeature<AlexaState, AlexaState.AlexaStateChangeListener>
        implements AlexaState {
    /**
     * The tag is derived from the AlexaState interface class and is used both for logging and as
     * the background HandlerThread's name.
     */
    private static final String TAG = FireLog.getTag(AlexaState.class);

    public static final String ALEXA_WW_TEMP_DISABLE_SETTING = "alexa_ww_tmp_disable";

    // Secure setting holding the Alexa availability value
    private static final String ALEXA_AVAILABILITY = "alexa_availability";

    // Secure setting recording whether the user has performed an Alexa action
    private static final String ALEXA_USER_ACTION_PERFORMED = "alexa_user_action_performed";

    // Locales in which Alexa is supported
    private static final List<Locale> DEFAULT_SUPPORTED_LOCALES = Collections.unmodifiableList(Arrays.asList(
            Locale.US, Locale.UK, Locale.GERMANY, Locale.JAPAN, Locale.CANADA, new Locale.Builder().setLocale(Locale.GERMAN).setRegion("AT").build()
    ));
    /**
     * User has not performed any action.
     */
    private static final int NO_USER_ACTION_PERFORMED = 0;
    /**
     * The application context is null until initialize runs, and the read helpers and logState
     * dereference it.
     */
    private Context context;

    /**
     * A copy-on-write set lets observer callbacks iterate on the handler thread while other
     * threads add or remove listeners. Duplicate registrations collapse to one entry.
     */
    private final Set<AlexaState.AlexaStateChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * This field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile DeviceAlexaState instance;
    /**
     * The owned wake word feature shares this handler and receives the forwarded initialize,
     * tearDown, useMockAlexaState and logState calls.
     */
    private final DeviceWakeWordState wakeWordState;

    private Uri availabilityObserverUri;
    private Uri userActionPerformedObserverUri;
    /**
     * The value is boxed and stays null until the first successful read. A failed read leaves the
     * previous value in place.
     */
    private volatile Integer availabilityValue;
    /**
     * The value is written only on the handler thread and is volatile so getter threads see the
     * latest value once the latch is released.
     */
    private volatile boolean isSupported;
    private volatile boolean isEnabled;
    private volatile boolean userActionPerformed;

    /**
     * This is the background handler on which initialization, the settings reads, observer
     * callbacks and the usability-action writes all run.
     */
    private final Handler handler;

    /**
     * Use {@link #getInstance()} instead.
     */
    DeviceAlexaState(final Handler handler) {
        super(TAG);
        this.wakeWordState = new DeviceWakeWordState(handler);
        this.handler = handler;

        // On any change under the availability URI, this re-reads the settings and then calls
        // onUsabilityChange on every listener, even if the derived flags did not change.
        availabilityObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                readUsabilitySettingsValues();
                for (OnChangeListener listener : listeners) {
                    listener.onUsabilityChange(DeviceAlexaState.this);
                }
            }
        };
        // A change to the user-action setting only refreshes the field; no listener is notified.
        userActionPerformedObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                readUserActionPerformed();
            }
        };
    }

    final ContentObserver availabilityObserver;
    final ContentObserver userActionPerformedObserver;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * racing threads from each building an instance and a handler thread.
     */
    public static DeviceAlexaState getInstance() {
        // Only synchronize for initialization of singleton instance
        if (instance == null) {
            synchronized (DeviceAlexaState.class) {
                if (instance == null) {
                    instance = new DeviceAlexaState(createBackgroundHandler());
                }
            }
        }

        return instance;
    }

    /**
     * Starts a dedicated HandlerThread and builds a Handler on its looper; nothing here ever quits
     * the thread, so it lives as long as the process.
     */
    private static Handler createBackgroundHandler() {
        final HandlerThread handlerThread =
                new HandlerThread(TAG, 1);
        handlerThread.start();

        return new Handler(handlerThread.getLooper());
    }

    @Override
    public void useMockAlexaState(final boolean useMockValues) {
        // The flag is written and passed to the wake word state only when it actually changes, so
        // repeated calls with the same value do nothing.
        if (useMockValues != usingMocks) { // If the value is actually possibly changing.
            usingMocks = useMockValues;
        wakeWordState.useMockAlexaState(usingMocks);
        }
    }

    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        // The Runnable queues behind any pending work on the handler, so initialize returns
        // immediately and the getters block on the latch until it has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On the first call, this branch registers both observers with descendant
                // notification enabled, reads both values and then releases the latch. Later calls
                // take the else branch.
                if (!isInitialized()) {
                    availabilityObserverUri = Settings.Secure.getUriFor(ALEXA_AVAILABILITY);
                    userActionPerformedObserverUri = Settings.Secure.getUriFor(ALEXA_USER_ACTION_PERFORMED);
                    DeviceAlexaState.this.context.getContentResolver().registerContentObserver(
                        availabilityObserverUri, true, availabilityObserver);
                    DeviceAlexaState.this.context.getContentResolver().registerContentObserver(
                        userActionPerformedObserverUri, true, userActionPerformedObserver);

                    readUsabilitySettingsValues();
                    readUserActionPerformed();
                    // The latch is released only after both reads. A getter that does not time out
                    // therefore never sees the default false values.
                    initializationComplete();

                    // This runs on the handler thread, so it lowers the background thread's own
                    // priority once the first initialization is done.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } else if (availabilityObserverUri != null) {
                    // tearDown unregistered the observers, so they are registered again, once.
                    final ContentResolver resolver = DeviceAlexaState.this.context.getContentResolver();
                    // Unregistering before registering keeps a single registration for each
                    // observer, whether or not tearDown ran. The values are then re-read because
                    // they may have changed while no observer was registered.
                    resolver.unregisterContentObserver(availabilityObserver);
                    resolver.unregisterContentObserver(userActionPerformedObserver);
                    resolver.registerContentObserver(availabilityObserverUri, true, availabilityObserver);
                    resolver.registerContentObserver(userActionPerformedObserverUri, true, userActionPerformedObserver);
                    readUsabilitySettingsValues();
                    readUserActionPerformed();
                }
            }
        });
        // The wake word state posts its own work to the same handler. Because the looper runs
        // posts in order, that work runs after this class's Runnable.
        wakeWordState.initialize(context);
    }

    @Override
    public void tearDown() {
        // Listeners are dropped and the content observers unregistered; initialize registers them
        // again.
        listeners.clear();
        // The context is null if initialize never ran, and this check avoids dereferencing it.
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(availabilityObserver);
            context.getContentResolver().unregisterContentObserver(userActionPerformedObserver);
        }
        wakeWordState.tearDown();
    }

    @Override
    public AlexaUsabilityActions getUsabilityActions(Context context) {
        // A new actions object is built on each call; it shares this handler so its writes are
        // serialized with the reads.
        return new DefaultAlexaUsabilityActions(context, handler);
    }

    @Override
    public WakeWordState getWakeWord() {
        return wakeWordState;
    }

    @Override
    public void addListener(AlexaState.AlexaStateChangeListener listener) {
        // A null listener is ignored rather than stored, so the notification loop never calls
        // null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(AlexaState.AlexaStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isUsable() {
        // Outside mock mode, each of the two checks may wait on the latch separately, for up to
        // two seconds each.
        return isSupported() && isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // The mock path answers immediately without waiting for initialization.
        if (usingMocks) {
            return MockAlexaSettings.isAlexaEnabled();
        }

        // After a two-second timeout, this returns whatever the field holds, which is false if the
        // first read has not yet run.
        waitForInitialization("enabled");
        return isEnabled;
    }

    @Override
    public boolean isSupported() {
        if (usingMocks) {
            return MockAlexaSettings.isAlexaSupported();
        } else {
            waitForInitialization("availability");
            return isSupported;
        }
    }

    /**
     * @return True if the device's locale is one of the supported locales.
     */
    @Override
    public boolean isDeviceLocaleSupported(Context context) {
        // The real locale is read and logged even in mock mode, where it is then ignored.
        Locale locale = AlexaLocaleHelper.getOriginalLocale(context);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Current locale: %s", locale));
        }
        if (!usingMocks) {
            // Matching uses Locale equality, so language and region must both match: en_US matches
            // Locale.US, but en_AU or a bare en does not.
            return DEFAULT_SUPPORTED_LOCALES.contains(locale);
        }
        Locale mockLocale = MockAlexaSettings.getLocale();
        Log.d(TAG, String.format("With mocking, found the locale: %s, %s", mockLocale.getLanguage(), mockLocale.getCountry()));
        return DEFAULT_SUPPORTED_LOCALES.contains(mockLocale);
    }

    @Override
    public boolean userActionPerformed() {
        // The mock setting does not apply here; this always uses the value read from the setting.
        waitForInitialization("user action performed");
        return userActionPerformed;
    }

    @Override
    public void logState() {
        // The method waits first so the logged fields reflect the first read. It then logs the
        // wake word state, which waits on its own latch.
        waitForInitialization("availabilityValue, isSupported, isEnabled, userActionPerformed");
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "DeviceAlexaState: availabilityValue = %d, isSupported = %b, isEnabled = %b, userActionPerformed = %b, localeSupported = %b",
                    availabilityValue, isSupported, isEnabled, userActionPerformed, isDeviceLocaleSupported(this.context)));
        }
        wakeWordState.logState();
    }

    /**
     * A missing setting defaults to 0 and reads as false; any other value reads as true, so 2
     * gives true.
     */
    private void readUserActionPerformed() {
        userActionPerformed =
                Settings.Secure.getInt(
                        context.getContentResolver(),
                        ALEXA_USER_ACTION_PERFORMED,
                        NO_USER_ACTION_PERFORMED
                ) != NO_USER_ACTION_PERFORMED;
    }

    private void readUsabilitySettingsValues() {
        try {
            // getInt without a default throws SettingNotFoundException when the key is absent,
            // which sends control to the catch block.
            availabilityValue =
                    Settings.Secure.getInt(context.getContentResolver(), ALEXA_AVAILABILITY);
            // Both flags are derived from the single availability integer by
            // TabletAlexaStateHelper; enabled is the negation of its isAlexaDisabled result.
            isSupported = TabletAlexaStateHelper.isAlexaAvailable(availabilityValue);
            isEnabled = !TabletAlexaStateHelper.isAlexaDisabled(availabilityValue);
        } catch (final Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Current AlexaState settings value: not found");
            }

            // When the setting is absent, both flags become false, so isUsable returns false.
            isSupported = false;
            isEnabled = false;
        }
    }
}
