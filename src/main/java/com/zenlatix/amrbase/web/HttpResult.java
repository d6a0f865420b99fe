/*
 * Wraps the response code and body that HttpHelper.runQuery returns and classifies the code into
 * good, not-modified, auth, bad-request, timeout and server-error groups. runQuery also builds
 * results for failures that never reached the server: 401 when no connection could be made and 504
 * on other exceptions. handleBadResponse and getBadResponseMessage turn a result into one
 * user-facing message.
 */
package com.zenlatix.amrbase.web;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.zenlatix.amrbase.R;

import java.net.HttpURLConnection;

public class HttpResult {
    private Uri uri;
    private int responseCode;
    private String responseBody;

    public Uri getUrl() {
        return uri;
    }

    public void setUrl(Uri uri) {
        this.uri = uri;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * The body defaults to an empty string, not null, so callers reading the body of a failed
     * result get "".
     */
    public HttpResult(Uri url, int responseCode) {
        this(url, responseCode, "");
    }

    public HttpResult(Uri uri, int responseCode, String responseBody) {
        this.uri = uri;
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public boolean isGoodResponse() {
        // Integer division keeps only the hundreds digit: 204 / 100 = 2 counts as good, while 304
        // / 100 = 3 does not.
        return responseCode / 100 == 2;
    }

    public boolean isNotModified() {
        return responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public boolean isAuthError() {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public boolean isBadRequest() {
        return responseCode == HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public boolean isServerUnavailable() {
        // Any code of 500 or above matches, including the 504 that runQuery produces locally when
        // a request throws.
        return responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    public boolean isTimeOut() {
        return responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                || responseCode == HttpURLConnection.HTTP_REQ_TOO_LONG;
    }

    /**
     * Just checks http response code and make a standard error state for activities using http
     *
     * @return true if an error message was shown
     */
    public boolean handleBadResponse(Context context) {
        String errorMessage = getBadResponseMessage(context);
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public String getBadResponseMessage(Context context) {
        // The checks run in order: wifi, then auth, then any non-2xx code. checkWifiEnabled may
        // switch wifi on as a side effect and still report failure for this call. A 2xx result
        // yields null.
        if(!HttpHelper.checkWifiEnabled()) {
            return context.getString(R.string.err_wifi);
        }
        if(isAuthError()){
            return context.getString(R.string.err_auth);
        }
        if(!isGoodResponse()){
            return context.getString(R.string.err_connection);
        }
        return null;
    }
}
