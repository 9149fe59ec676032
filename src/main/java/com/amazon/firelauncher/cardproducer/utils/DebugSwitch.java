/*
 * Lets debuggable or internal builds override a feature switch through a private SharedPreferences
 * file, and otherwise defers to a fallback switch. The stored key is the given key plus an
 * "_override" suffix, so key "news" is looked up as "news_override".
 */
package com.amazon.firelauncher.cardproducer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.RuntimeUtils;

public class DebugSwitch implements Switch {
    private final String switchKey;
    private final Switch fallbackSwitch;
    private final SharedPreferences sharedPreferences;

    public DebugSwitch(Context context, String sharedPreferencesFile, String switchKey, Switch fallbackSwitch) {
        this(context.getSharedPreferences(sharedPreferencesFile,
                Context.MODE_PRIVATE),
                switchKey,
                fallbackSwitch);
    }

    private DebugSwitch(SharedPreferences sharedPreferences,
                       String switchKey,
                       Switch fallbackSwitch) {
        this.sharedPreferences = sharedPreferences;
        this.switchKey = String.format("%s_override", switchKey);
        this.fallbackSwitch = fallbackSwitch;
    }

    @Override
    public boolean enabled() {
        // The override needs both a qualifying build and a present key. A stored false can
        // therefore force a feature off even when the fallback would enable it.
        if ((RuntimeUtils.isDebuggable() || RuntimeUtils.isInternalApk()) && sharedPreferences.contains(switchKey)) {
            return sharedPreferences.getBoolean(switchKey, false);
        } else {
            return fallbackSwitch.enabled();
        }
    }
}
