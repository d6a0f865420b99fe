/*
 * Refreshes every list returned by the application's getItemInfos() on a background thread. For
 * each list it loads the local copy and, unless updates are suppressed, fetches a newer copy from
 * the server and saves it. onPreExecute shows a horizontal progress dialog only when no progress
 * views are given and the task is not silent. doInBackground publishes a percentage and sets
 * currentLabel, and onProgressUpdate writes both into whichever of the dialog, bar and text exist.
 * onPostExecute and onCancelled close the dialog and pass the outcome to the optional listener,
 * while suppressUpdate is shared state that can start true from the constructor or be switched on
 * mid-run.
 */
package com.zenlatix.amrbase.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.ImportEntity;
import com.zenlatix.amrbase.businessobjects.ListItemInfo;
import com.zenlatix.amrbase.utility.IAsyncTaskListener;
import com.zenlatix.amrbase.utility.NetworkUtility;

public class UpdateData extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private final ProgressBar progressBar;
    private final TextView progressText;
    /**
     * Optional; it receives the result in onPostExecute, or false when the task is cancelled.
     */
    private IAsyncTaskListener<String, Integer, Boolean> listener;
    /**
     * String resource id of the list being processed; doInBackground writes it before each
     * publishProgress and onProgressUpdate reads it for the message.
     */
    private int currentLabel;
    /**
     * When true, onPreExecute never creates the dialog, so only the supplied views, if any, show
     * progress.
     */
    private boolean silent;
    /**
     * When true, lists are still loaded locally but no server request is made; doInBackground also
     * sets it when the server cannot be reached.
     */
    private boolean suppressUpdate;
    private ProgressDialog mProgressDialog;
    /**
     * loadedItems is bumped before an item is converted and loaded, so an item that fails still
     * counts toward the percentage.
     */
    private long loadedItems = 0;
    private long totalItems = 0;

    public IAsyncTaskListener<String, Integer, Boolean> getListener() {
        return listener;
    }

    public void setListener(IAsyncTaskListener<String, Integer, Boolean> listener) {
        this.listener = listener;
    }

    public UpdateData(Activity activity) {
        this(activity, null, null, null, false, false);
    }

    public UpdateData(Activity activity, boolean silent) {
        this(activity, null, null, null, silent, false);
    }

    public UpdateData(Activity activity, boolean silent, boolean suppressUpdate) {
        this(activity, null, null, null, silent, suppressUpdate);
    }

    public UpdateData(Activity activity, boolean silent, IAsyncTaskListener<String, Integer, Boolean> listener) {
        this(activity, null, null, listener, silent, false);
    }

    public UpdateData(Activity activity, IAsyncTaskListener<String, Integer, Boolean> listener) {
        this(activity, null, null, listener, false, false);
    }

    public UpdateData(Activity activity, ProgressBar progressBar, TextView progressText) {
        this(activity, progressBar, progressText, null, false, false);
    }

    /**
     * All other constructors delegate here with nulls and false defaults; leaving both views null
     * and silent false is what makes onPreExecute create the dialog.
     */
    public UpdateData(Activity activity, ProgressBar progressBar, TextView progressText, IAsyncTaskListener<String, Integer, Boolean> listener, boolean silent, boolean suppressUpdate) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.listener = listener;
        this.silent = silent;
        this.suppressUpdate = suppressUpdate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.progressText == null && this.progressBar == null && !this.silent) {
            // No text, progress bar or silent flag given, so show a progress dialog
            this.mProgressDialog = new ProgressDialog(activity);
            this.mProgressDialog.setIndeterminate(false);
            this.mProgressDialog.setMax(100);
            this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute or onCancelled closes it.
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setMessage(activity.getString(R.string.msg_updates));
            this.mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (this.mProgressDialog != null) {
            this.mProgressDialog.cancel();
        }

        // The listener gets the Boolean that doInBackground returned, which is false only when the
        // initial connectivity check failed.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.cancel();
        }

        if (listener != null) {
            // A cancelled run reports false to the listener and shows the authentication error
            // toast.
            listener.onPostExecute(false);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.err_auth, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (this.progressText != null) {
            try {
                // Builds "Loading: " followed by the label and a value such as 25%; any failure
                // here is swallowed so the bar and dialog still advance.
                progressText.setText(String.format("Loading: %s %s%%", activity.getString(currentLabel), progress[0] + ""));
            } catch (Exception e) {
                // Do nothing
            }
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress[0]);
        }

        if (this.mProgressDialog != null) {
            try
            {
                this.mProgressDialog.setMessage(String.format("Loading: %s %s%%",activity.getString(currentLabel), progress[0] + ""));
            } catch (Exception e) {
                // Do nothing
            }

            this.mProgressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        boolean isServerAvailable = true;

        try {
            // The device network check runs only when the dialog is shown; when it fails,
            // short-circuiting skips the server check. Either failure makes the method return
            // false.
            if ((mProgressDialog != null && !NetworkUtility.isConnected(activity)) || !HttpHelper.isServerAvailable()) {
                // doInBackground runs off the UI thread, so the toast is posted to it.
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.err_connection, Toast.LENGTH_LONG).show());

                // Skip server requests for all lists
                this.suppressUpdate = true;

                isServerAvailable = false;
            }

            this.totalItems += BaseApplication.getInstance().getItemInfos().size();

            for (ListItemInfo itemInfo : BaseApplication.getInstance().getItemInfos()) {
                try {
                    currentLabel = itemInfo.getLabel(); // label shown in the progress message

                    // The percentage is published before the item is handled, so with 4 lists the
                    // values are 0, 25, 50 and 75, each paired with that item's label; a total of
                    // 0 yields 0 instead of dividing by zero.
                    publishProgress((int) ((totalItems > 0) ? ((loadedItems * 100) / totalItems) : 0));

                    loadedItems++;

                    ImportEntity importEntity = itemInfo.convertToImportEntity();

                    // The local copy is loaded first, even when updates are suppressed, and its
                    // signature is sent with the list type in the request below.
                    importEntity.load();

                    // A request is made only when neither the task-wide flag nor the item's own
                    // flag suppresses it.
                    if (!suppressUpdate && !itemInfo.isSupressUpdate()) {
                        HttpResult result = HttpHelper.getList(itemInfo.getType(), importEntity.getSignature());

                        if (result.isGoodResponse()) {
                            // A good response body is written to both external and internal
                            // storage before the entity is recached.
                            ImportEntity.saveToExternal(itemInfo.getType(), result.getResponseBody());
                            ImportEntity.saveToInternal(itemInfo.getType(), result.getResponseBody());

                            importEntity.recacheList();
                        } else if (result.isServerUnavailable()) {
                            // Once the server reports itself unavailable, every remaining list
                            // skips its request, but the return value stays true.
                            this.suppressUpdate = true;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one list is logged and the loop moves on to the next.
                    Log.e("Update Data", "Update Failed", e);
                }
            }

            // After the loop loadedItems equals totalItems, so the integer division gives 1 and
            // the value is 100 (for example 4/4*100); with no lists it is 0.
            publishProgress((int) ((totalItems > 0) ? ((loadedItems / totalItems) * 100) : 0));

            Log.i("Update Data", "Data Loaded");
        } catch (Exception e) {
            Log.e("Update Data", this.getClass().getName(), e);
        }

        return isServerAvailable;
    }
}
