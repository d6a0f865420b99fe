/*
 * Carries one request for HttpHelper.runQuery: the target Uri, an optional body, an optional auth
 * token and a free-text info label. runQuery sends a POST when the body is non-null and non-empty,
 * and a GET otherwise. It adds the token as an "authtoken" header only when the token is
 * non-empty.
 */
package com.zenlatix.amrbase.web;

import android.net.Uri;

public class HttpRequest {
    private String authToken;
    private Uri uri;
    private String infoText;
    private String requestBody;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }


    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * The shorter constructors chain down to the full one. They default infoText and requestBody
     * to empty strings and authToken to null, so new HttpRequest(uri) becomes a GET with no token
     * header.
     */
    public HttpRequest(Uri uri) {
        this(uri, "");
    }

    public HttpRequest(Uri uri, String infoText) {
        this(uri, infoText, "");
    }

    public HttpRequest(Uri uri, String infoText, String requestBody) {
        this(uri, infoText, requestBody, null);
    }

    public HttpRequest(Uri uri, String infoText, String requestBody, String authToken) {
        this.uri = uri;
        this.infoText = infoText;
        this.requestBody = requestBody;
        this.authToken = authToken;
    }

}
