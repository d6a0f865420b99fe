/*
 * Downloads an updated APK and starts the platform installer for it. onPreExecute shows a 0–100
 * horizontal progress dialog, and cancelling that dialog cancels the task. doInBackground checks
 * connectivity and server availability, then compares the server's version number with the
 * installed versionCode. Only a newer server version leads it to stream the Uri passed as the
 * first parameter into filesDir/<user-agent string>/installer.apk, publishing percentages as it
 * goes. It then opens the file through FileProvider. The listener receives false on any failure,
 * when no update is needed, or on cancellation, and is not called after a successful launch.
 */
package com.zenlatix.amrbase.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.utility.IAsyncTaskListener;
import com.zenlatix.amrbase.utility.NetworkUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * AsyncTask on a download an install the apps update apk
 *
 */
public class UpdateApplication extends AsyncTask<Uri, Integer, Boolean> {
    private static final String TAG = UpdateApplication.class.getSimpleName();

    public IAsyncTaskListener<String, Integer, Boolean> getListener() {
        return listener;
    }

    public void setListener(IAsyncTaskListener<String, Integer, Boolean> listener) {
        this.listener = listener;
    }

    private IAsyncTaskListener<String, Integer, Boolean> listener;
    private final Activity activity;
    private ProgressDialog mProgressDialog;

    public UpdateApplication(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built here on the UI thread; onProgressUpdate and onPostExecute both
        // depend on it existing.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(R.string.msg_downloadprogress));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes the download loop stop at its next isCancelled check, and it
                // routes completion to onCancelled instead of onPostExecute.
                UpdateApplication.this.cancel(true);
            }
        });
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgressDialog.cancel();
        // On success, the install activity has already been started, so only a false result
        // reaches the listener.
        if (listener != null && !result) {
            this.listener.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        // After a cancel, onPostExecute is skipped, so the listener learns of the outcome only
        // through this call.
        if (listener != null) {
            this.listener.onPostExecute(false);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a percentage that matches setMax(100).
        mProgressDialog.setProgress(values[0]);
    }

    /**
     * use an instance update apk url
     * if the version is greater than the version code
     * go and download update apk and go through the intended
     * process for install updates so we don't have to run another
     * activity to do it.
     */
    @Override
    protected Boolean doInBackground(Uri... params) {
        boolean result = false;
        try {
            BaseApplication baseApplication = BaseApplication.getInstance();
            String folderName = baseApplication.getApplicationContext().getString(R.string.http_useragent);
            File updateDir = new File(activity.getFilesDir(), folderName);
            String fileName = "installer.apk";
            File outputFile = new File(updateDir, fileName);
            // Any earlier installer.apk is removed, so a stale or partial file is never handed to
            // the installer.
            updateDir.mkdirs();
            if (outputFile.exists()) {
                outputFile.delete();
            }

            // isServerAvailable makes a synchronous request to the version URL; it succeeds for
            // codes from 1 to 499.
            if (!NetworkUtility.isConnected(this.activity) || !HttpHelper.isServerAvailable()) {
                // toasts must be shown on the UI thread
                this.activity.runOnUiThread(() ->
                        Toast.makeText(this.activity, R.string.err_connection, Toast.LENGTH_LONG).show());
                return result;
            }
            // If the package lookup fails, versionCode stays 0, so any positive server version
            // triggers a download.
            int versionCode = 0;

            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "UpdateApplication", e);
            }
            int newAppVersion = HttpHelper.getApplicationVersion();
            // getApplicationVersion returns -1 when the body can't be parsed, which always stops
            // here. For example, server 42 against installed 41 proceeds, while 41 against 41
            // stops.
            if (newAppVersion <= versionCode) {
                return result;
            }
            if (isCancelled()) {
                return result;
            }
            // For an https Uri, getConnection also attaches the user's Basic credentials and the
            // profile pass header.
            HttpURLConnection connection = HttpHelper.getConnection(params[0]);
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(outputFile);

            int fileLength = connection.getContentLength();
            byte[] data = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    break;
                }
                total += count;
                // total is a long, so total * 100 can't overflow an int on large files. For
                // example, 512000 of 1024000 bytes gives 50.
                publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            // A cancel during the loop leaves a partial file, and this check keeps it from being
            // installed.
            if (!isCancelled()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The installer can't read app-private files directly, so the file is exposed as a
                // content Uri with a temporary read grant.
                intent.setDataAndType(FileProvider.getUriForFile(activity, BaseApplication.getAuthority(), outputFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                activity.startActivityForResult(intent, 0);
                // true is returned only once the install intent has been started.
                result = true;
            }
        } catch (Exception ex) {
            // Any exception, including I/O errors during the download, leaves result false.
            Log.e(TAG, "UpdateApplication", ex);
            ex.printStackTrace();
        }
        return result;
    }
}
