package com.zenlatix.amrbase.web;

import android.os.AsyncTask;
import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Document;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Downloads each document that is not cached yet from its url to its cache path: off the UI thread
 * as a task, or on the caller's thread with download. A document that fails is logged and the rest
 * still download.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, Void> {
    private final List<Document> documents;

    public DownloadFileTask(List<Document> documents) {
        this.documents = documents;
    }

    @Override
    protected Void doInBackground(Void... params) {
        download(documents);
        return null;
    }

    /** The downloads on the calling thread, as the sync runs them for the species documents. */
    public static void download(List<Document> documents) {
        for (Document remoteDoc : documents) {
            File localFile = remoteDoc.getCachePath();

            // A cached file is never fetched again here.
            if (remoteDoc.isCached()) {
                Log.d("DownloadFileTask", "File already cached: " + localFile);
                continue;
            }

            int count;
            try {
                Log.d("DownloadFileTask", "File from net: " + remoteDoc.getUrl());
                Log.d("DownloadFileTask", "Save to: " + localFile.getPath());
                HttpURLConnection urlConnection = HttpHelper.getConnection(remoteDoc.getURLFixed(), null);
                InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 10 * 1024);
                localFile.getParentFile().mkdirs();
                OutputStream output = new FileOutputStream(localFile);

                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("DownloadFileTask", "Download failed: " + remoteDoc.getUrl(), e);
            }
        }
    }
}
