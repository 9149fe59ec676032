/*
 * Caches an integer from Android's secure settings by name and keeps it current. create builds the
 * holder and calls init, which starts the background precache from SettingHolder and registers the
 * holder with one observer shared by all instances. On a platform change, the observer passes the
 * setting name to the shared listener, which rereads holders with that key. Writes are refused.
 */
package com.amazon.firelauncher.tutorial;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Fast precaching method to read and listen to known Secure content provider values.
 */
class SecureSettingHolder extends SettingHolder<Integer> {
    private static final SharedListener<ContentResolver> SETTING_OBSERVER = new SharedListener<ContentResolver>() {
        private final ContentObserver contentObserver = new ContentObserver(SettingHolder.HANDLER) {
            @Override
            public void onChange(final boolean selfChange) {
                // Without a URI the change cannot be tied to a key, so null is passed and every
                // registered holder rereads its value.
                SecureSettingHolder.SETTING_OBSERVER.onChange(null);
            }

            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                // The last path segment of a settings URI is the setting's name.
                SecureSettingHolder.SETTING_OBSERVER.onChange(uri == null ? null : uri.getLastPathSegment());
            }
        };

        @Override
        protected void onFirstRegistration(final ContentResolver source, final String key) {
            // Runs once per key across all holders, and changes arrive on the shared background
            // handler thread.
            source.registerContentObserver(Settings.Secure.getUriFor(key), false, contentObserver);
        }
    };

    private final ContentResolver contentResolver;
    private final int defaultValue;

    static SecureSettingHolder create(final Context context, final String key, final int defaultValue) {
        final SecureSettingHolder holder = new SecureSettingHolder(context, key, defaultValue);
        // init runs only after the constructor has set the resolver, which the precache read and
        // the observer registration both use.
        holder.init();
        return holder;
    }

    SecureSettingHolder(final Context context, final String key, final int defaultValue) {
        super(key);
        this.contentResolver = context.getApplicationContext().getContentResolver();
        this.defaultValue = defaultValue;
    }

    @Override
    protected void init() {
        super.init();
        SETTING_OBSERVER.register(contentResolver, key, this);
    }

    @Override
    protected Integer readValue() {
        try {
            return Settings.Secure.getInt(contentResolver, key);
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                Log.i(tag, String.format("readValue - " + "%s not set, returning default %s", key, defaultValue));
            }
            // A setting that was never written yields defaultValue instead of an exception; for
            // example, a missing key with default 0 reads as 0.
            return defaultValue;
        }
    }

    @Override
    protected void writeValue(final Integer value) {
        throw new UnsupportedOperationException();
    }
}
