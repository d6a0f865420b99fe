/*
 * An AsyncTask that sends each given HttpRequest through HttpHelper.runQuery, one after another,
 * on a background thread. When a context is supplied, a non-cancelable, indeterminate progress
 * dialog stays up while the requests run. The list of results then goes to the optional listener
 * on the UI thread.
 */
package com.zenlatix.amrbase.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenlatix.amrbase.utility.IAsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The RestClient class to do asynchronous HttpRequests to a rest api.
 */
public class RestClient
        extends AsyncTask<HttpRequest, String, List<HttpResult>> {

    private ProgressDialog pd = null;
    private Context context;
    private IAsyncTaskListener<HttpRequest, String, List<HttpResult>> listener;

    public IAsyncTaskListener<HttpRequest, String, List<HttpResult>> getListener() {
        return listener;
    }

    public void setListener(IAsyncTaskListener<HttpRequest, String, List<HttpResult>> listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public RestClient(Context context) {
        this.context = context;
    }

    /**
     * Http call performed off the UI thread.
     */
    @Override
    protected List<HttpResult> doInBackground(HttpRequest... params) {
        // Requests run sequentially, giving one result per request in the same order as the
        // params. With no params, the list is empty.
        final List<HttpResult> result = new ArrayList<>();

        for (HttpRequest request : params) {
            result.add(HttpHelper.runQuery(request));
        }

        return result;
    }

    /**
     * Displays a Progress Dialog.  No inputs or outputs.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            // The dialog is created only when a context exists; otherwise pd stays null.
            pd = ProgressDialog.show(context, "Contacting Server", "", true, false);
        }
    }

    @Override
    protected void onProgressUpdate(String... currentInfoText) {
        super.onProgressUpdate(currentInfoText);
        // Only the first published string becomes the dialog message.
        pd.setMessage(currentInfoText[0]);
    }

    /**
     * Dismiss the Progress Dialog and runs callback function
     */
    @Override
    protected void onPostExecute(List<HttpResult> results) {
        // The null check covers the case where no context was given and no dialog was created.
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }
        if (listener != null) {
            listener.onPostExecute(results);
        }
    }
}
