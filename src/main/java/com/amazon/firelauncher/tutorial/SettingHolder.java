package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Systrace;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Fast precaching method to read and listen to known content provider values.
 *
 * Also may be used for statics you want to look like constants, such as OS version.
 *
 * Note: Do not use this for anything that needs to be exactly up to date. Use {@link android.provider.Settings}
 * directly, because the first read will be pushed to a background thread.
 * @param <T> the setting type
 */
public abstract class SettingHolder<T> {
    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    protected final String tag = FireLog.getTag(getClass());

    protected final String key;

    static final Handler HANDLER;

    static {
        // One background thread, started at class load, is shared by all holders for precache
        // reads and change callbacks.
        final HandlerThread thread = new HandlerThread(SettingHolder.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        HANDLER = new Handler(thread.getLooper());
    }

    /**
     * null means not yet read, so a readValue that returns null is never cached and is repeated on
     * each getValue.
     */
    private AtomicReference<T> value;

    SettingHolder(final String key) {
        this.key = key;
        value = new AtomicReference<>(null);
    }

    protected void init() {
        // Perform a background read before we need the value.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Systrace.traceBegin("SettingHolder::init");
                try {
                    T newValue = readValue();
                    // Stores only if nothing is cached yet, so a slow precache never overwrites a
                    // value that getValue or a change already stored.
                    if (value.compareAndSet(null, newValue)) {
                        if (FireLog.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, "Successfully precached " + key);
                        }
                    } else {
                        if (FireLog.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, "Precache of " + key + " was too slow");
                        }
                    }
                } finally {
                    Systrace.traceEnd();
                }
            }
        });
    }

    public final T getValue() {
        // On a miss, the read runs on the caller's thread. The check and set are not atomic, so
        // two callers may both read; the last write wins.
        if (value.get() == null) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "Cache miss");
            }
            value.set(readValue());
        }
        return value.get();
    }

    public final void putValue(final T value) {
        // The cache is updated before the write, so readers see the new value even if writeValue
        // throws.
        cacheValue(value);
        writeValue(value);
    }

    final void cacheValue(final T value) {
        this.value.set(value);
    }

    final void updateValue() {
        // Called from SharedListener when a watched key changes.
        cacheValue(readValue());
    }

    protected abstract T readValue();

    protected abstract void writeValue(final T value);
}
