/*
 * Keeps one launcher feature's on/off state, taken from HomeInfo.isFeatureSupported and cached in
 * shared preferences under enableKey. Subclasses must call loadState before enabled() is read.
 * loadState reuses the cached value if the key exists and otherwise runs evaluate. evaluate
 * queries HomeInfo again and writes to preferences only when the answer differs from the held
 * value.
 */
package com.amazon.firelauncher.reccardproducer.pablo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firehome.info.HomeInfo;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;

import java.util.Objects;

/**
 * Base class for a feature state which is enabled based on the value returned by
 * {@link HomeInfo#isFeatureSupported(String)}. The state is cached in shared preferences.
 */
public class BaseCachedFeatureState implements CachedFeatureState {
    private final String tag;
    private final HomeInfo homeInfo;
    private final SharedPreferences sharedPreferences;
    private final String enableKey;
    private final String featureName;
    /**
     * Null until loadState or evaluate assigns it, which is why loadState must run first.
     */
    private Boolean enabled;

    protected BaseCachedFeatureState(String tag, HomeInfo homeInfo, SharedPreferences sharedPreferences,
                                     String enableKey, String featureName) {
        this.tag = tag;
        this.homeInfo = homeInfo;
        this.sharedPreferences = sharedPreferences;
        this.enableKey = enableKey;
        this.featureName = featureName;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public void evaluate() {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "Evaluating launcher " + featureName);
        }
        boolean launcherUpNextEnabled = homeInfo.isFeatureSupported(featureName);
        // Comparing as objects lets a null held value count as a change. The first evaluate that
        // gets, say, true stores true and commits it, while a later evaluate that again gets true
        // writes nothing.
        if (!Objects.equals(launcherUpNextEnabled, enabled)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, String.format(featureName + " enabled changed to %b", launcherUpNextEnabled));
            }
            enabled = launcherUpNextEnabled;
            saveState();
        }
    }

    protected void loadState() {
        if (!sharedPreferences.contains(enableKey)) {
            evaluate();
        } else {
            enabled = sharedPreferences.getBoolean(enableKey, false);
        }
    }

    @SuppressLint("CommitPrefEdits")
    protected void saveState() {
        PreferenceUtils.commit(sharedPreferences.edit().putBoolean(enableKey, enabled));
    }
}
