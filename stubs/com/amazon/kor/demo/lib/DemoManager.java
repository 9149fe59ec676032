// Stand-in for the retail demo mode library, written from the launcher's calls.
package com.amazon.kor.demo.lib;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells whether the device is in retail demo mode. The flag is the device's secure setting
 * {@link #DEMO_MODE_SETTING}; observers hear about its changes.
 */
public class DemoManager {
    public static final String DEMO_MODE_SETTING = "retail_demo_mode";

    private final Context context;
    private final Map<DemoFlagObserver, ContentObserver> observers = new HashMap<>();

    public DemoManager(final Context context) {
        this.context = context;
    }

    public boolean isDemo() {
        return Settings.Secure.getInt(context.getContentResolver(), DEMO_MODE_SETTING, 0) != 0;
    }

    /** Must be called on a thread with a looper; the observer is called on it. */
    public void registerDemoFlagObserver(final DemoFlagObserver observer) {
        synchronized (observers) {
            if (observers.containsKey(observer)) {
                return;
            }
            final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            final ContentObserver contentObserver = new ContentObserver(new Handler(looper)) {
                @Override
                public void onChange(final boolean selfChange, final Uri uri) {
                    observer.demoFlagChanged(isDemo());
                }
            };
            observers.put(observer, contentObserver);
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(DEMO_MODE_SETTING), false, contentObserver);
        }
    }

    public void unregisterDemoFlagObserver(final DemoFlagObserver observer) {
        synchronized (observers) {
            final ContentObserver contentObserver = observers.remove(observer);
            if (contentObserver != null) {
                context.getContentResolver().unregisterContentObserver(contentObserver);
            }
        }
    }
}
