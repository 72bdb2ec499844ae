package com.torlabex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the address of the device's Google account.
 */
public class UserEmailFetcher {

    //returns null when the device has no Google account
    public static String getEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // With several Google accounts, the first the AccountManager lists is returned.
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
