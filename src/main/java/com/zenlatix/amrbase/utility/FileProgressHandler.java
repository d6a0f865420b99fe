/*
 * Holds the state of one file transfer: its Uri, name, extension, size, byte progress and a
 * finished flag. The constructor resolves the metadata once, from a filesystem path when
 * FileUtility yields one, otherwise from the content resolver's size column. Failures are logged
 * and leave the defaults of empty strings, size 0 and a null file. Later calls just read or
 * overwrite fields, and both setError and onFinished mark the transfer finished.
 */
package com.zenlatix.amrbase.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/** This class used to handle progress of file transfers
 */
public class FileProgressHandler {
    private static final String TAG = "FileProgressHandler";
    private boolean mIsFinished = false;
    private long mProgress = 0, mFileSize = 0;
    private Uri mUri;
    private File mFile;
    private String mFileName = "", mFileExt = "", mFolder = "";

    public FileProgressHandler(Context context, Uri uri) {
        mUri = uri;
        try {
            String path = FileUtility.getPath(context.getApplicationContext(), mUri);
            if (path != null && !path.equals("")) {
                Log.d(TAG, "File Path: " + path);
                // File
                mFile = new File(path);
                mFileSize = mFile.length();
                mFileName = mFile.getName();
                // The split is at the last dot and the extension keeps that dot, so
                // "report.v2.pdf" gives name "report.v2" and extension ".pdf", which
                // getFileFullName joins back.
                if (mFileName.contains(".")) {
                    mFileExt = mFileName.substring(mFileName.lastIndexOf('.'));
                    mFileName = mFileName.substring(0, mFileName.lastIndexOf('.'));
                }
            } else if (mUri.getScheme() != null) {
                Log.d(TAG, "File Path: " + mUri);
                // Resolve the name and size through the content resolver
                mFileName = FileUtility.getFileName(mUri);
                if (mFileName.contains(".")) {
                    mFileExt = mFileName.substring(mFileName.lastIndexOf('.'));
                    mFileName = mFileName.substring(0, mFileName.lastIndexOf('.'));
                }
                Cursor returnCursor = null;
                try {
                    returnCursor = context.getContentResolver().query(mUri, null, null, null, null);
                    // The cursor must be moved to its first row before a column is read; a null
                    // cursor throws here, and the exception is logged, leaving mFileSize at 0
                    // while the name already set stays.
                    returnCursor.moveToFirst();
                    mFileSize = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                } catch (Exception ex) {
                    Log.e(TAG, "Could not get path for: " + mUri, ex);
                } finally {
                    // Closing in finally releases the cursor even when reading the size fails.
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "FileProgressHandler", ex);
        }
    }

    /**
     * Not supported
     * @param viewHolder
     */
    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        throw new UnsupportedOperationException();
    }

    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long value) {
        mProgress = value;
    }

    public void setMessage(String value) {
        throw new UnsupportedOperationException();
    }

    /**
     * The argument is ignored, so a call with either true or false marks the transfer finished.
     */
    public void setError(boolean value) {
        mIsFinished = true;
    }

    public void onFinished() {
        mIsFinished = true;
    }

    public boolean getIsFinished() {
        return mIsFinished;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri value) {
        mUri = value;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File value) {
        mFile = value;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long value) {
        mFileSize = value;
    }

    /**
     * With an empty extension this is the bare name, so a file "README" returns "README".
     */
    public String getFileFullName() {
        return mFileName + mFileExt;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String value) {
        mFileName = value;
    }

    public String getFileExt() {
        return mFileExt;
    }

    public void setFileExt(String value) {
        mFileExt = value;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setFolder(String value) {
        mFolder = value;
    }
}
