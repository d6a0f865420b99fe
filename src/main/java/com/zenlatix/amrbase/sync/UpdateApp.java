/*
 * Checks a server for a newer app build and installs it, using two runs of this task class. The
 * first run compares the server version with the installed versionCode; if it is newer, it shows a
 * confirm dialog. Confirming starts a second instance with upgrade set. That instance downloads
 * the APK into the external cache and checks its package name and signatures against the installed
 * app. If they match, it opens the system installer through a FileProvider URI built from
 * authority.
 */
package com.zenlatix.amrbase.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.web.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApp extends AsyncTask<Void, Void, Boolean> {
    /**
     * Held weakly, so the context may be cleared while the task runs; the check path and
     * onPostExecute test get() for null, while in the download path a cleared context ends in the
     * catch and returns false.
     */
    private WeakReference<Context> context;
    private final String authority;
    /**
     * false means check for a newer version and true means download; it must be set before
     * execute() on the second instance.
     */
    boolean upgrade = false;

    public UpdateApp(Context context, String authority) {
        this.setContext(context);
        this.authority = authority;
    }

    public void setContext(Context c) {
        context = new WeakReference<>(c);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        if (!upgrade) {
            // Stays 0 if the context is gone or the package lookup fails, so any positive server
            // version counts as newer; the null test in the return still gives false without a
            // context.
            int version = 0;
            try {
                if (context.get() != null) {
                    PackageInfo pInfo = context.get().getPackageManager().getPackageInfo(context.get().getPackageName(), 0);
                    version = pInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return HttpHelper.getApplicationVersion() > version && context.get() != null;
        } else {
            //update the apk
            try {
                HttpURLConnection c = HttpHelper.getConnection(HttpHelper.getApplicationUrl());
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                // mkdirs creates the cache folder and also a folder named update.apk; the delete
                // removes that empty folder, or an older download, so the stream can create the
                // file.
                File file = new File(context.get().getExternalCacheDir().getAbsolutePath(), "update.apk");
                file.mkdirs();
                if (file.exists()) //noinspection ResultOfMethodCallIgnored
                    file.delete();
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
                is.close();

                // A download that is not the same package with the same set of signers is deleted
                // and reported as a failure.
                if (!matchesInstalledPackage(context.get(), file)) {
                    Log.e("UpdateAPP", "Update error! Package does not match the installed application");
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                    return false;
                }

            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean matchesInstalledPackage(Context ctx, File apk) {
        if (ctx == null) {
            return false;
        }
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean updateAvailable) {
        super.onPostExecute(updateAvailable);
        // One callback serves both runs: after a successful download it launches the installer,
        // and after a positive check it asks the user.
        if (context.get() == null) {
            return;
        }

        if (updateAvailable && upgrade) {
            File file = new File(context.get().getExternalCacheDir().getAbsolutePath(), "update.apk");

            Uri apkUri = FileProvider.getUriForFile(context.get(), authority, file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI for the file in this app's
            // cache.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            context.get().startActivity(install);
        } else if (updateAvailable) {
            upgrade = true;
            DialogUtils.showConfirm(context.get(), "Update available!", "Please update to the new version.",
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // A fresh task is needed because an AsyncTask instance can execute
                            // only once.
                            UpdateApp update = new UpdateApp(context.get(), authority);
                            update.upgrade = true;
                            update.execute();
                        }
                    });
        }
    }
}
