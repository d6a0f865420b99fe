/*
 * Holds the auth token type names and their labels, one shared ServerAuthenticate instance, and a
 * lookup that finds the device account of the given type belonging to the user named in UserData.
 */
package com.zenlatix.amrbase.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.zenlatix.amrbase.businessobjects.UserData;

public class AccountGeneral {
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an account";
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an account";
    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final ServerAuthenticate sServerAuthenticate = new AmrComServerAuthenticate();

    /**
     * Returns null when the GET_ACCOUNTS permission is not granted or when no account of
     * accountType has a name equal to UserData.getUsername(); if several match, the last one in
     * the array is returned.
     */
    public static Account getCurrentAccount(Activity context, String accountType) {
        AccountManager accountManager;
        Account ret = null;
        accountManager = AccountManager.get(context);
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = accountManager.getAccountsByType(accountType);
            for (Account account : accounts) {
                if (account.name.equals(UserData.getUsername())) {
                    ret = account;
                }
            }
        }
        return ret;
    }
}
