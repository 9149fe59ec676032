/*
 * Lazily creates one process-wide id provider backed by a PersistentId. That PersistentId is built
 * over the non-restorable launcher preferences, the key weblab-account-id, and an AccountId read
 * through account map access. invalidate() raises the shared signal handed to that PersistentId,
 * and asString() simply forwards to it.
 */
package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.utils.Signal;
import com.amazon.firelauncher.utils.SimpleSignal;

import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * Provide a weblab id for the current account.
 */
public final class WeblabAccountId implements WeblabId {

    private static volatile WeblabAccountId instance;
    private final Signal signal = new SimpleSignal();
    private final PersistentId persistentId;

    /**
     * Double-checked locking on the volatile field builds the instance once; the context is used
     * only on that first call and ignored afterwards.
     */
    public static WeblabAccountId getInstance(final Context context) {
        if (instance == null) {
            synchronized (WeblabAccountId.class) {
                if (instance == null) {
                    instance = new WeblabAccountId(
                            "weblab-account-id",
                            LauncherPreferenceManager.getNonRestorableSharedPreferences(context),
                            new AccountId(AccountUtils.getMapAccess(context)));
                }
            }
        }
        return instance;
    }

    private WeblabAccountId(final String prefKey, final SharedPreferences prefs, final WeblabId accountId) {
        persistentId = PersistentId.create(
                Objects.requireNonNull(prefKey),
                Objects.requireNonNull(prefs),
                signal,
                Objects.requireNonNull(accountId));
    }

    public void invalidate() {
        signal.signal();
    }

    @Override
    public String asString() throws InterruptedException, TimeoutException {
        return persistentId.asString();
    }
}
