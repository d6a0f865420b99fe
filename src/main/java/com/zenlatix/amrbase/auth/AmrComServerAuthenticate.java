/*
 * Implements ServerAuthenticate over HTTP: each call builds an endpoint URL with HttpHelper, sends
 * the email plus a password or token, and turns the HttpResult into an AuthAccount parsed by Gson
 * or into a message. Sign-in and password change throw AuthenticatorException on failure, while
 * the reset request reports each outcome as a returned string. Sign-up has no endpoint of its own
 * and goes through sign-in.
 */
package com.zenlatix.amrbase.auth;

import android.accounts.AuthenticatorException;
import android.net.Uri;
import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpRequest;
import com.zenlatix.amrbase.web.HttpResult;
import com.google.gson.Gson;

import java.io.Serializable;

public class AmrComServerAuthenticate implements ServerAuthenticate {

    public void tryThing() {
        AuthAccount accountData = new AuthAccount();
        new Gson().toJson(accountData);
    }

    @Override
    public AuthAccount userSignUp(final String name, final String pass, String authType) throws Exception {
        // Sends the same /login request as sign-in, with name used as the email.
        return userSignIn(name, pass, authType);
    }

    @Override
    public AuthAccount userSignIn(final String email, final String pass, String authType) throws Exception {
        Log.d("ServerAuthenticate", "userSignIn");
        AuthAccount authAccount = null;
        boolean isServerBad = false;
        try {
            Uri.Builder builder = HttpHelper.buildUrl("/login");
            builder.appendQueryParameter("email", email);
            // The password is URL-encoded into a pass=... string given as the request's body
            // argument, so it does not go into the query string with the email.
            HttpResult postResult = HttpHelper.runQuery(new HttpRequest(builder.build(), "", "pass=" + Uri.encode(pass)));
            if (postResult.isGoodResponse()) {
                authAccount = new Gson().fromJson(postResult.getResponseBody(), AuthAccount.class);
            } else if (postResult.isServerUnavailable()) {
                isServerBad = true;
            }
        } catch (final Exception e) {
            Log.e("ServerAuthenticate", "userSignIn", e);
        }

        // Only an unavailable-server result gives the connectivity error; any other outcome that
        // leaves authAccount null, including a bad response or an exception caught above, is
        // reported as incorrect login.
        if (isServerBad) {
            throw new AuthenticatorException("Server not reachable, check your internet connection");
        } else if (authAccount == null) {
            throw new AuthenticatorException("Incorrect login information");
        }

        return authAccount;
    }

    @Override
    public String userRequestResetPassword(final String email) throws Exception {
        Log.d("ServerAuthenticate", "userRequestResetPassword");
        // Request failures do not throw here: a good response, a bad response and a caught
        // exception each produce a message string, the bad-response text coming from HttpResult
        // using the application context.
        try {
            Uri.Builder builder = HttpHelper.buildUrl("/requestResetPassword");
            builder.appendQueryParameter("email", email);
            HttpResult postResult = HttpHelper.runQuery(new HttpRequest(builder.build()));
            if (postResult.isGoodResponse()) {
                return "An email has been sent with a reset request";
            } else {
                return postResult.getBadResponseMessage(BaseApplication.getInstance().getApplicationContext());
            }
        } catch (final Exception e) {
            Log.e("ServerAuthenticate", "userRequestResetPassword", e);
            return "Bad response or could not communicate with server";
        }
    }

    @Override
    public AuthAccount userChangePassword(final String email, final String pass, String authToken) throws Exception {
        Log.d("ServerAuthenticate", "userChangePassword");
        AuthAccount authAccount = null;
        try {
            Uri.Builder builder = HttpHelper.buildUrl("/changePassword");
            builder.appendQueryParameter("email", email);
            // The current auth token travels in the query string next to the email, while the new
            // password goes in the body as for sign-in.
            builder.appendQueryParameter("token", authToken);
            HttpResult postResult = HttpHelper.runQuery(new HttpRequest(builder.build(), "", "pass=" + Uri.encode(pass)));
            if (postResult.isGoodResponse()) {
                authAccount = new Gson().fromJson(postResult.getResponseBody(), AuthAccount.class);
            }
        } catch (final Exception e) {
            Log.e("ServerAuthenticate", "userChangePassword", e);
        }
        // Any failure, whether a bad response or a caught exception, surfaces as this single
        // message.
        if (authAccount == null) {
            throw new AuthenticatorException("Unknown user email address");
        }
        return authAccount;
    }

    private class ParseComError implements Serializable {
        String error;
        int code;
    }
}
