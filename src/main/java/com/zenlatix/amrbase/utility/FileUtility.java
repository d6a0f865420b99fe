/*
 * Static helpers for storage permissions, file picking, file name and extension parsing,
 * uploading, opening, sharing and emailing cached files, icon choice and byte-size formatting. For
 * an upload, uploadFileAsync starts a thread that calls uploadFile. uploadFile streams the file or
 * content Uri held by a FileProgressHandler as a chunked POST to the PutDocument endpoint and
 * posts progress to the UI thread through a ProgressRunnable. On HTTP 200 the thread copies the
 * same source into the Document's cache path and saves the Document. showDocument, shareDocument
 * and emailDocument wrap files in FileProvider URIs and grant read access to the receiving app.
 */
package com.zenlatix.amrbase.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.businessobjects.Document;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpResult;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtility {

    public static String TAG = FileUtility.class.getSimpleName();

    /**
     * Request code passed with the storage prompt, so the activity's onRequestPermissionsResult
     * can tell this prompt's answer from others.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * Both permissions must be granted for checkStoragePermissions to return true, and the same
     * array is what verifyStoragePermissions asks for.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        if (!checkStoragePermissions(activity)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Checks if has storage permissions
     * @param context
     * @return true if we have permissions, otherwise false
     */
    public static boolean checkStoragePermissions(Context context) {
        // Starts true and ANDs in each grant, so a single missing permission makes the result
        // false.
        boolean permission = true;
        for (String s : PERMISSIONS_STORAGE)
            permission &= (ActivityCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_GRANTED);
        return permission;
    }

    /**
     * The MIME type that showDocument compares against to send a file to the package installer
     * instead of a viewer.
     */
    public static String INSTALLER_MIME = "application/vnd.android.package-archive";

    /**
     * Request code for the picker; the chosen document comes back to the activity's
     * onActivityResult under this code.
     */
    public static final int FILE_SELECT_CODE = 3478;

    /**
     * Opens an activity to allow user to select a file
     * @param activity used to show activity
     */
    public static void showFileChooser(Activity activity) {
        // ACTION_OPEN_DOCUMENT with any type and CATEGORY_OPENABLE offers only documents that can
        // be opened as streams, which is how uploadFile reads a Uri through the content resolver.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no activity can handle the chooser; the user only gets a short hint and
            // no result comes back.
            Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get a path's extension
     * @param path path of a file
     * @return extension of a file
     */
    @Nullable
    public static String getExtension(@Nullable String path) {
        if (path == null) return null;

        // The returned extension keeps its dot, e.g. "docs/report.final.pdf" gives ".pdf", and a
        // path with no dot gives "".
        int dot = path.lastIndexOf(".");
        if (dot >= 0) {
            return path.substring(dot);
        }
        // No extension.
        return "";
    }

    /**
     * Get a path's file name
     * @param uri uri of a file
     * @return file name of a uri
     */
    @Nullable
    public static String getFileName(@Nullable Uri uri) {
        if (uri == null) return null;

        String uriText = uri.toString();
        int slash = uriText.lastIndexOf("/");
        if (slash >= 0) {
            return uriText.substring(slash + 1);
        }
        // No slash.
        return "";
    }

    /**
     * Delete files recursively
     * @param fileOrDirectory file to delete
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete only removes empty directories; the
        // results of delete are not checked.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // For content URIs the legacy "_data" column is queried for a file-system path; a provider
        // without that column makes getColumnIndexOrThrow throw, which the catch logs, and the
        // method then returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try {
                String[] projection = { "_data" };
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                // An empty cursor skips the read, is closed, and the method falls through to
                // return null.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(column_index);
                    cursor.close();
                    return path;
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("File Utility", "Failed to load file path", e);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries its path, so no query is needed.
            return uri.getPath();
        }

        // Reached for other schemes, empty results and failed queries, so callers must handle
        // null.
        return null;
    }

    public static String getFile(Context context, Uri uri) throws URISyntaxException {
        return getPath(context, uri);
    }

    public static void uploadFileAsync(
            final Activity activity,
            final FileProgressHandler fileProgressHandler) {

        // The upload and the cache copy both run on a new thread; only the failure toast is posted
        // back to the UI thread.
        new Thread(() -> {
            try {
                // Upload the data.
                HttpResult httpResult =
                        uploadFile(activity, fileProgressHandler);

                // Only HTTP 200 creates the local Document. Any other code leaves nothing cached,
                // including code 0 from uploadFile's caught errors and the 500 it builds for an
                // IOException.
                if (httpResult.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // The key is "UPLOADED/" plus the file name, e.g. "UPLOADED/report.pdf", and
                    // it serves as both the URL and the uid.
                    String url = "UPLOADED" + "/" + fileProgressHandler.getFileFullName();
                    Document document =
                            new Document(
                                    fileProgressHandler.getFileFullName(),
                                    url,
                                    "UPLOADED/");
                    document.setUid(url);
                    document.setModifyDate(new Date());
                    // A provisional length from the handler; it is replaced by the byte count
                    // measured during the copy below.
                    document.setLength(fileProgressHandler.getFileSize());

                    try {

                        File destFile = document.getCachePath();

                        // The parent directory must exist or be created before the output file is
                        // opened; if mkdirs fails, the copy and the save are both skipped.
                        if (destFile.getParentFile().isDirectory() || destFile.getParentFile().mkdirs()) {

                            // The source is opened again because uploadFile consumed and closed
                            // its own stream. A File takes precedence over the Uri, as it does in
                            // uploadFile.
                            InputStream fis = fileProgressHandler.getFile() != null ?
                                    new FileInputStream(fileProgressHandler.getFile()) :
                                    activity.getContentResolver().openInputStream(fileProgressHandler.getUri());
                            FileOutputStream fos = new FileOutputStream(destFile);

                            byte[] buffer = new byte[1024];
                            int bytesRead = 0;
                            int total = 0;
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                total += bytesRead;
                                // Progress here is in whole KiB, unlike uploadFile, which reports
                                // bytes; after 5000 bytes it shows 4.
                                fileProgressHandler.setProgress(total / 1024);
                                fos.write(buffer, 0, bytesRead);
                            }
                            fos.close();
                            document.setLength(total);

                            // The save runs only after the whole copy succeeded, because an
                            // IOException mid-copy jumps to the catch below.
                            document.saveSynchronous();
                        }
                    } catch (IOException ex) {
                        Log.e(TAG, "Could not write cache file", ex);
                    }
                }
            } catch (Exception ex) {
                // Any other exception from the upload or from building the Document ends up here.
                // The toast is posted to the UI thread, and the ProgressRunnable is used only as a
                // plain Runnable.
                Log.e(TAG, "uploadFileAsync", ex);
                activity.runOnUiThread(
                        new ProgressRunnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        "Failed to upload file",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Posts the handler's file synchronously and calls onFinished before returning. The result is
     * a placeholder (null URI, code 0, empty message) unless the server's response is read, or
     * unless an IOException produces a 500 result.
     */
    public static HttpResult uploadFile(
            final Activity activity,
            final FileProgressHandler fileProgressHandler) {
        HttpResult httpResult =
                new HttpResult(null, 0, "");

        Uri.Builder uri =
                HttpHelper.buildUrl("/PutDocument")
                        .appendQueryParameter("fileName", Uri.encode(fileProgressHandler.getFileFullName()))
                        .appendQueryParameter("folder", Uri.encode(fileProgressHandler.getFolder()));

        try {
            // open the file to upload
            InputStream fileStream = fileProgressHandler.getFile() != null ?
                    new FileInputStream(fileProgressHandler.getFile()) :
                    activity.getContentResolver().openInputStream(fileProgressHandler.getUri());

            // Only an estimate for the progress bar: a content provider's stream may report fewer
            // bytes than it holds, so the body is streamed in chunks until the end of the stream.
            int bytesAvailable = fileStream.available();
            // 256 KiB is used both as the read size and as the HTTP chunk length, so each read is
            // sent as at most one chunk.
            int maxBufferSize = 256 * 1024;
            int bufferSize = maxBufferSize;

            // Allocated once, at the chunk size.
            byte[] buffer = new byte[bufferSize];

            HttpURLConnection conn = HttpHelper.getConnection(uri.build());

            // Enable POST method
            // No need to connect because getOutputStream() does it.
            conn.setChunkedStreamingMode(maxBufferSize);
            // Every connection setting must be applied before getOutputStream below, because that
            // call opens the connection.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The body is the raw file bytes, written as they are read from the stream.
            conn.setRequestProperty("Content-Type", "multipart/form-data;");

            // Opens the connection and starts the request; from here on the request headers can no
            // longer be changed.
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

            // A local subclass, so run can read the max and progress fields the loop below
            // updates. The one instance is reposted for each chunk, so the UI sees whatever total
            // is current when run actually executes.
            class UpdateProgressRunnable extends ProgressRunnable {
                @Override
                public void run() {
                    fileProgressHandler.setFileSize(max);
                    fileProgressHandler.setProgress(progress);
                    fileProgressHandler.setMessage(fileProgressHandler.getFileFullName());
                }
            }
            UpdateProgressRunnable updateProgressRunnable = new UpdateProgressRunnable();

            // max is set once, from available(), so the byte total shown at the end can exceed it.
            updateProgressRunnable.max = bytesAvailable;

            // The first post shows progress 0 with the file name before any bytes are sent.
            activity.runOnUiThread(updateProgressRunnable);

            // The loop ends when read returns -1, at the end of the stream.
            int bytesRead = fileStream.read(buffer, 0, bufferSize);

            // send file
            while (bytesRead > 0) {
                // write file output using stream
                outputStream.write(buffer, 0, bytesRead);
                // Flushing each chunk pushes it to the connection, so progress follows bytes
                // actually handed to the network stream.
                outputStream.flush();

                // Progress counts bytes sent so far; after two full chunks it is 524288.
                updateProgressRunnable.progress += bytesRead;

                activity.runOnUiThread(updateProgressRunnable);

                // Get data from file, until the end of the stream
                bytesRead = fileStream.read(buffer, 0, bufferSize);
            }

            // Responses from the server (code and message)
            int serverResponseCode = conn.getResponseCode();
            // The response is read only after the whole body has been written.
            String serverResponseMessage = conn.getResponseMessage();
            // The result records the connection's own URL rather than the built Uri.
            httpResult =
                    new HttpResult(
                            Uri.parse(conn.getURL().toString()),
                            serverResponseCode,
                            serverResponseMessage);

            Log.i(TAG, "Server Response is: " + serverResponseMessage + ": " + serverResponseCode);

            // close the streams //
            fileStream.close();

            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException ex) {
            // These three catches come before IOException because their exceptions are IOException
            // subclasses. Each only shows a toast and keeps the code-0 placeholder, so callers see
            // neither 200 nor 500.
            ex.printStackTrace();
            activity.runOnUiThread(
                    () -> Toast.makeText(
                            activity,
                            "File Not Found",
                            Toast.LENGTH_LONG).show());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            activity.runOnUiThread(
                    () -> Toast.makeText(
                            activity,
                            "Credentials not found",
                            Toast.LENGTH_LONG).show());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            activity.runOnUiThread(
                    () -> Toast.makeText(
                            activity,
                            "URL error!",
                            Toast.LENGTH_LONG).show());
        } catch (IOException ex) {
            ex.printStackTrace();

            String message =
                    "Could not Read/Write File. Or Network Error.";

            // An IOException becomes a 500 result against the built URI, which makes
            // uploadFileAsync skip the cache copy.
            httpResult =
                    new HttpResult(
                            uri.build(),
                            HttpURLConnection.HTTP_INTERNAL_ERROR,
                            message);

            activity.runOnUiThread(
                    () -> {
                        Toast.makeText(
                                activity,
                                message,
                                Toast.LENGTH_LONG).show();
                        // The error flag and the "- failed" message are set on the UI thread,
                        // together with the toast.
                        fileProgressHandler.setError(true);
                        fileProgressHandler.setMessage(fileProgressHandler.getFileFullName() + " - failed");
                    });
        }

        // Runs on the calling thread after success and after every caught failure, possibly before
        // the UI updates posted above have run.
        fileProgressHandler.onFinished();

        return httpResult;
    }

    public static void showDocument(final Activity activity, File cachePath) {
        try {
            final String mime = Document.getMimeType(cachePath.toString());

            // cachePath must lie under a path the FileProvider exposes for this authority;
            // otherwise getUriForFile throws, and the outer catch only prints the trace.
            Uri document = FileProvider.getUriForFile(activity, BaseApplication.getAuthority(), cachePath);

            boolean isInstaller = mime.equals(INSTALLER_MIME);
            if (isInstaller) {
                // On Android 7 and later, a package is handed to ACTION_INSTALL_PACKAGE with a
                // read grant on the content URI, and the method returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7
                    Uri uriInstaller = FileProvider.getUriForFile(activity, BaseApplication.getAuthority(), cachePath);
                    final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setDataAndType(uriInstaller, INSTALLER_MIME);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    return;
                }
                try {
                    File temporaryFile = new File(BaseApplication.getInstance().getExternalCacheDir().getPath() + "/" + cachePath.getName());
                    if (temporaryFile.exists() || temporaryFile.createNewFile()) {
                        copy(cachePath, temporaryFile);
                        document = Uri.parse(temporaryFile.toURI().toString());
                    }

                } catch (Exception e) {
                    Log.e(TAG, "FileUtility", e);
                }
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The extra marking the package as not from an unknown source is only added for
            // installers.
            if (isInstaller) intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

            Log.d(TAG, cachePath.getAbsolutePath());
            Log.d(TAG, document.toString());

            intent.setDataAndType(document, mime);

            Intent chooser = Intent.createChooser(intent, "Open with");

            // An installer intent is started directly; every other type goes through the "Open
            // with" chooser.
            if (isInstaller) activity.startActivity(intent);
            else activity.startActivity(chooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each unit's ordinal equals its power of 1024, which FormatBytesToUnits relies on to scale
     * the value.
     */
    public enum SizeUnits {
        Bytes,
        KB,
        MB,
        GB
    }

    /**
     * Calculate the maximum units up to GB to accommodate byteLength bytes
     * @param byteLength - Length to compare
     * @return - Max SizeUnits
     */
    public static SizeUnits ByteLengthMaxUnits(long byteLength) {
        // Counts how many powers of 1024 fit. For 1500000 bytes, 1024^1 and 1024^2 fit and 1024^3
        // does not, so place stops at 3 and index 2 gives MB. Values under 1024, including 0 and
        // negatives, give Bytes, and results are capped at GB.
        int place = 0;
        while ((int) (byteLength / Math.pow(1024, ++place)) > 0);

        return SizeUnits.values()[Math.min(place - 1, SizeUnits.values().length - 1)];
    }

    /**
     *
     * @param byteLength - Length to get Units for
     * @return Formatted in Max Size Units
     */
    public static String FormatBytesToUnits(long byteLength) {
        // For 1500000 bytes this gives "1.43MB", with no space before the unit.
        return FormatBytesToUnits(byteLength, ByteLengthMaxUnits(byteLength), true);
    }
    public static String FormatBytesToUnits(long byteLength, SizeUnits sizeUnit, boolean withUnits) {
        // Locale.CANADA makes the decimal separator a '.' whatever the device locale; the value is
        // rounded to two places.
        String f = String.format(Locale.CANADA,"%.2f", byteLength / Math.pow(1024, sizeUnit.ordinal()));
        if (withUnits) return f + sizeUnit.toString();
        else return f;
    }

    public static void shareDocument(final Activity activity, String authority, File cachePath) {
        // The file path is shown in a toast before sharing starts.
        Toast.makeText(activity.getApplicationContext(), cachePath.getPath(), Toast.LENGTH_LONG).show();
        try {
            // Uses the caller's authority, unlike showDocument and emailDocument, which take
            // BaseApplication.getAuthority().
            Uri document = FileProvider.getUriForFile(activity, authority, cachePath);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(Document.getMimeType(cachePath.toString()));
            intent.putExtra(Intent.EXTRA_STREAM, document);

            activity.startActivity(Intent.createChooser(intent, "Sharing"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void emailDocument(final Activity activity, List<File> cachePathList, String to, String subject) {
        try {
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The type string is passed exactly as written here.
            emailIntent.setType("plain/text");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            // One file outside the provider's paths throws and aborts the whole email, because the
            // catch is outside the loop.
            for (File cachePath : cachePathList) {
                uris.add(FileProvider.getUriForFile(activity, BaseApplication.getAuthority(), cachePath));
            }

            // ACTION_SEND_MULTIPLE takes the attachments as a Uri list under EXTRA_STREAM.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            activity.startActivity(Intent.createChooser(emailIntent, "Sharing"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DrawableRes
    public static int getIconId(@Nullable Document document) {
        // A null document is looked up as "", so it gets whichever icon Document.getMimeType("")
        // leads to.
        return getIconId(document != null ? document.getUrl() : "");
    }

    @DrawableRes
    public static int getIconId(@Nullable String uri) {
        // The generic document icon is the default for a null MIME type and for any type not
        // matched below.
        int iconId = R.drawable.ic_file_document_60;
        String mime = Document.getMimeType(uri);
        if (mime != null) {
            switch (mime) {
                // The "dir" value from Document.getMimeType selects the folder icon.
                case "dir":
                    iconId = R.drawable.ic_folder_open_black_60dp;
                    break;
                case "application/pdf":
                    iconId = R.drawable.ic_file_pdf_60;
                    break;
                case "image/gif":
                case "image/jpeg":
                case "image/png":
                    iconId = R.drawable.ic_file_image_60;
                    break;
                case "text/xml":
                    iconId = R.drawable.ic_file_xml_60;
                    break;
            }
        }

        return iconId;
    }

    /**
     * Copy the given file to another
     * @param src File to read

     * @param dst File to write
     * @throws IOException if IO fails
     */
    public static void copy(File src, File dst) throws IOException {
        // Try-with-resources closes both streams even when reading or writing fails; an existing
        // dst is overwritten.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
