package com.amazon.firelauncher.cardproducer.utils.account;

import android.accounts.Account;

import com.amazon.firelauncher.account.Accounts;

/**
 * The account the producers' periodic syncs run under. It is the launcher's shared sync account,
 * which {@link Accounts#getDefault} registers.
 */
public final class GenericAccountService {
    private static final String ACCOUNT_NAME = "default_account";

    private GenericAccountService() {
    }

    /**
     * @return the account the producers' periodic syncs are added to and removed from
     */
    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, Accounts.TYPE);
    }
}
