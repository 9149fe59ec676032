/*
 * Stores the last processed package-change sequence number in the given SharedPreferences,
 * together with the device boot count it was recorded under, each under a key the caller supplies.
 * The constructor reads both saved values and the current boot count once. getSavedSequence
 * returns -1 whenever the saved boot count is missing or differs from the current one, so a number
 * saved before a reboot is treated as stale. updateSequence first records the current boot count
 * and resets the number to 0 when the counts differ, then saves the new number.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Utils;

/**
 * Class for getting and storing the sequence of the package change that Launcher has processed.
 * If a reboot has happened, sequence is not stored, and a new full sync is required.
 */
public class PmSequenceTracker {
    private static final String TAG = FireLog.getTag(PmSequenceTracker.class);
    final String bootCountKey;
    final String seqNumberKey;
    private final Context context;
    private final SharedPreferences sharedPreferences;
    private int savedBootCount;
    private final int currentBootCount;
    private int sequenceNumber;

    public PmSequenceTracker(final Context context, final SharedPreferences sharedPreferences, final String bootCountKey, final String seqNumberKey) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.bootCountKey = bootCountKey;
        this.seqNumberKey = seqNumberKey;

        // -1 marks "never saved", which isBootCountOutOfSync treats as out of sync.
        savedBootCount = sharedPreferences.getInt(bootCountKey, -1);

        sequenceNumber = sharedPreferences.getInt(seqNumberKey, 0);

        // Stays -1 if the setting cannot be read; the finally block then assigns it to the final
        // field on every path.
        int bootCount = -1;
        try {
            bootCount = Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT);
        } catch (final Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Cannot read setting for boot count: " + e.getMessage());
            }
        } finally {
            currentBootCount = bootCount;
        }
    }

    /**
     * @return -1 if Pm sequence hasn't been set or boot count is not the same
     */
    public int getSavedSequence() {
        // Example: saved boot count 5 and current 6 give -1 even if 42 is stored.
        if (isBootCountOutOfSync()) {
            return -1;
        }
        return sequenceNumber;
    }

    public void updateSequence(final int sequenceNumber) {
        // After a reboot the number is written twice: first reset to 0, then overwritten by the
        // branch below.
        if (isBootCountOutOfSync()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Saving boot count: " + currentBootCount);
            }
            Utils.commitPreferenceEdit(sharedPreferences.edit().putInt(bootCountKey, currentBootCount));
            savedBootCount = currentBootCount;
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Resetting sequence number to 0");
            }
            saveSequenceNumber(0);
        }
        // A -1 passed in is stored as 0, not as -1.
        if (sequenceNumber == -1) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Resetting sequence number to 0");
            }
            saveSequenceNumber(0);
        } else {
            saveSequenceNumber(sequenceNumber);
        }
    }

    private void saveSequenceNumber(final int sequenceNumber) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Saving sequence number: " + sequenceNumber);
        }
        this.sequenceNumber = sequenceNumber;
        Utils.commitPreferenceEdit(sharedPreferences.edit().putInt(seqNumberKey, sequenceNumber));
    }

    boolean isBootCountOutOfSync() {
        // The first check matters when the current count is also -1: with nothing saved, the
        // counts would otherwise compare equal.
        return savedBootCount == -1 || savedBootCount != currentBootCount;
    }

    @Override
    public String toString() {
        final String format = "Sequence number: %d Last boot count: %d Current boot count %d";
        return String.format(format, sequenceNumber, savedBootCount, currentBootCount);
    }
}
