/*
 * Lists the device accounts of type "amazon.account" for iteration, asking the Android
 * AccountManager afresh on every iterator() call.
 */
package com.amazon.firelauncher.reccardproducer.csf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;
import java.util.Iterator;

public class CsfAccounts implements Iterable<Account> {
    private final Context context;

    public CsfAccounts(Context context) {
        this.context = context;
    }

    @Override
    public Iterator<Account> iterator() {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // No list is cached, so each loop sees the accounts present when it starts; an empty array
        // yields an iterator with no elements.
        Account[] accounts = accountManager.getAccountsByType("amazon.account");
        // Arrays.asList gives a fixed-size list, so remove() on this iterator throws
        // UnsupportedOperationException.
        return Arrays.asList(accounts).iterator();
    }
}
