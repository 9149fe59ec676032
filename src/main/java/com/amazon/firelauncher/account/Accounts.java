/*
 * Registers a fixed default account of the "amazon.account" type with the platform AccountManager
 * and returns that one shared Account instance to every caller.
 */
package com.amazon.firelauncher.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class Accounts {
    public static final String TYPE = "amazon.account";
    private static final Account DEFAULT = new Account("default_account", TYPE);

    public static Account getDefault(final Context context) {
        AccountManager mgr = AccountManager.get(context);
        // The boolean result is ignored, so an account that already exists still yields the same
        // returned instance.
        mgr.addAccountExplicitly(DEFAULT, null, null);
        return DEFAULT;
    }

    private Accounts() {
    }
}
