/*
 * Stores the agent's persistent boolean flags and the last recorded version code in the
 * app-private CDA_PREFERENCES file. Each flag has a writer and a reader sharing one key. Every
 * write builds a fresh editor and passes it to PreferenceUtils.commit.
 */
package com.amazon.firecard.deviceagent.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.deviceagent.utils.PreferenceUtils;

import javax.inject.Inject;

public class SharedPreferenceManager {
    private final SharedPreferences sharedPreferences;

    @Inject
    public SharedPreferenceManager(final Context context) {
        this.sharedPreferences = context.getSharedPreferences("CDA_PREFERENCES", Context.MODE_PRIVATE);
    }

    public void markSyncCardsDirty() {
        updateSharedPreference("DIRTY_SYNC_CARDS", true);
    }

    public void markSyncCardsClean() {
        updateSharedPreference("DIRTY_SYNC_CARDS", false);
    }

    /**
     * Reads false when the key was never written, so sync cards start out not dirty.
     */
    public boolean isSyncCardsDirty() {
        return sharedPreferences.getBoolean("DIRTY_SYNC_CARDS", false);
    }

    public boolean isExpiryUpdateBootstrapped() {
        return sharedPreferences.getBoolean("KEY_EXPIRY_UPDATE_BOOTSTRAPPED", false);
    }

    public void markRegistrationSucceeded() {
        updateSharedPreference("KEY_REGISTRATION_FAILED", false);
    }

    public void markRegistrationFailed() {
        updateSharedPreference("KEY_REGISTRATION_FAILED", true);
    }

    public boolean isRegistrationFailed() {
        return sharedPreferences.getBoolean("KEY_REGISTRATION_FAILED", false);
    }

    public void setWhitelistDisabled(final boolean value) {
        updateSharedPreference("WHITELIST_DISABLED", value);
    }

    public boolean isWhitelistDisabled() {
        return sharedPreferences.getBoolean("WHITELIST_DISABLED", false);
    }

    public void resetCleanShutdown() {
        updateSharedPreference("CLEAN_SHUTDOWN", false);
    }

    public void setCleanShutdown() {
        updateSharedPreference("CLEAN_SHUTDOWN", true);
    }

    /**
     * Unlike the other flags, this one defaults to true, so until resetCleanShutdown is first
     * called the previous shutdown reads as clean.
     */
    public boolean getCleanShutdown() {
        return sharedPreferences.getBoolean("CLEAN_SHUTDOWN", true);
    }

    public boolean shouldIgnoreDcpSuppressionSetting() {
        return sharedPreferences.getBoolean("IGNORE_DCP_SUPPRESSION_SETTING", false);
    }

    public void setShouldIgnoreDcpSuppressionSetting(boolean shouldIgnoreDcpSuppressionSetting) {
        updateSharedPreference("IGNORE_DCP_SUPPRESSION_SETTING", shouldIgnoreDcpSuppressionSetting);
    }

    public void setExpiryUpdateBootstrapped() {
        updateSharedPreference("KEY_EXPIRY_UPDATE_BOOTSTRAPPED", true);
    }

    /**
     * Shared by all boolean writers; each call writes one key, so changing two flags takes two
     * separate commits.
     */
    private void updateSharedPreference(
            final String key,
            final boolean value) {

        PreferenceUtils.commit(sharedPreferences.edit().putBoolean(key, value));
    }

    public int getLastRecordedCdaVersionCode() {
        // Returns 0 when no version code has been recorded yet.
        return sharedPreferences.getInt("CDA_VERSION_CODE", 0);
    }

    public void recordedCdaVersionCode(final int value) {
        PreferenceUtils.commit(sharedPreferences.edit().putInt("CDA_VERSION_CODE", value));
    }
}
