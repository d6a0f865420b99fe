/*
 * Answers AccountManager with bundles: getAuthToken reuses a stored token, then tries signing in
 * with the stored password, and only when both give nothing returns an intent for the sign-in
 * screen instead of a token. addAccount and that fallback share signInIntent, which carries the
 * account type, the token type and the caller's response.
 */
package com.zenlatix.amrbase.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The account authenticator that AuthenticatorService hands the system. Adding an account, or a
 * token that can't be had from the stored password, opens the app's sign-in screen (its launcher).
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // AccountManager starts the intent found under KEY_INTENT; IS_ADDING_ACCOUNT marks this
        // sign-in as a new account.
        Intent intent = signInIntent(response, accountType, authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        AccountManager am = AccountManager.get(mContext);
        // peekAuthToken only reads what AccountManager has stored, with no network call, and gives
        // null when nothing is stored.
        String authToken = am.peekAuthToken(account, authTokenType);

        // No stored token: sign in again with the stored password.
        if (TextUtils.isEmpty(authToken)) {
            String password = am.getPassword(account);
            if (password != null) {
                try {
                    // Any failure, thrown or an empty token, leaves authToken empty, so the branch
                    // below falls back to the sign-in screen.
                    authToken = AccountGeneral.sServerAuthenticate.userSignIn(account.name, password, authTokenType).getAuthToken();
                } catch (Exception ignored) {
                    // The sign-in screen below asks for the password.
                }
            }
        }

        Bundle result = new Bundle();
        // A success carries the name, type and token, the keys AccountManager expects in a token
        // result.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // The caller gets an intent rather than a token, and the intent carries the account
            // name for the screen.
            Intent intent = signInIntent(response, account.type, authTokenType);
            intent.putExtra("ACCOUNT_NAME", account.name);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    private Intent signInIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType) {
        // The launcher intent of this package is used, so the sign-in screen is the activity the
        // app launches.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        // The response lets the sign-in screen send its result back to the caller waiting on
        // AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Any other type, null included, gets the full-access label.
        if (AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
            return AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
        return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered false, even one for an empty list.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
