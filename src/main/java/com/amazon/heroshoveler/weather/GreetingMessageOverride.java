package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Whether the welcome card greets a newly registered user instead of showing its usual greeting.
 * The override is set when an account is added and reset when it is removed. It is kept in
 * preferences, so every refresh sees it, and it lasts one day from the time it was set.
 */
public final class GreetingMessageOverride {
    private static final String PREFERENCES = "greeting_message_override";
    private static final String KEY_TIME = "override_time";
    private static final String KEY_OVERRIDE = "override";
    private static final long OVERRIDE_DURATION_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static GreetingMessageOverride instance;

    private final SharedPreferences preferences;

    private GreetingMessageOverride(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized GreetingMessageOverride getInstance(Context context) {
        if (instance == null) {
            instance = new GreetingMessageOverride(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param timeMillis when the override starts
     * @param override whether the greeting is overridden
     */
    public void setOverride(long timeMillis, boolean override) {
        preferences.edit()
                .putLong(KEY_TIME, timeMillis)
                .putBoolean(KEY_OVERRIDE, override)
                .apply();
    }

    /**
     * @return true while an override is set and less than a day old
     */
    public boolean shouldOverride() {
        if (!preferences.getBoolean(KEY_OVERRIDE, false)) {
            return false;
        }
        long age = System.currentTimeMillis() - preferences.getLong(KEY_TIME, 0L);
        return age >= 0 && age < OVERRIDE_DURATION_MILLIS;
    }
}
