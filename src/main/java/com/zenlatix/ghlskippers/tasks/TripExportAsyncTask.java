/*
 * Exports trips to one XML file each, in a per-app folder under the shared Documents directory,
 * with progress dialogs on the UI thread while the work runs in the background. onPreExecute shows
 * a loading dialog. The first publishProgress from doInBackground swaps it for a horizontal bar
 * sized to the trip count, and each later publish advances the bar by one and shows the file name.
 * onPostExecute replaces that with a completion dialog that offers to email the written files,
 * then refreshes a trip list screen if one launched the task. Each swap dismisses the old dialog
 * before mDialogRef takes the new one.
 */
package com.zenlatix.ghlskippers.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.amrbase.utility.FileUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripListActivity;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TripExportAsyncTask extends AsyncTask<String, String, List<File>> {

    /**
     * Held weakly, so the running task does not keep the activity alive; get() returns null once
     * the activity has been collected.
     */
    private final WeakReference<AppCompatActivity> mActivityRef;
    private WeakReference<ProgressDialog> mDialogRef;
    /**
     * Counts publishProgress calls on the UI thread and sets the bar position, so it counts trips
     * reached, including any whose write later fails.
     */
    private int mCurrentFileNumber = 0;

    public TripExportAsyncTask(AppCompatActivity context) {
        mActivityRef = new WeakReference<>(context);
    }

    /**
     * mkdir runs on every call, so the folder deleted at the start of doInBackground is made again
     * by the next call, before any file is written into it.
     */
    private File getExportDir() {
        File result = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), mActivityRef.get().getString(R.string.app_name));
        result.mkdir();
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialogRef = new WeakReference<>(new ProgressDialog(mActivityRef.get()));
        mDialogRef.get().setTitle("Export Trips");
        mDialogRef.get().setMessage("Loading Data...");
        mDialogRef.get().setCancelable(false);
        mDialogRef.get().show();
    }

    @Override
    protected void onPostExecute(final List<File> files) {
        super.onPostExecute(files);
        mDialogRef.get().dismiss();
        // Show completion dialog with the written files
        mDialogRef = new WeakReference<>(new ProgressDialog(mActivityRef.get()));
        mDialogRef.get().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max and progress both equal the number of written files, so the bar shows full.
        mDialogRef.get().setMax(files.size());
        mDialogRef.get().setTitle("Export Trips - Complete:");
        mDialogRef.get().setMessage("Files can be found in 'Tablet\\Float\\'");
        mDialogRef.get().setCancelable(true);
        // Only Share acts, emailing all written files; Hide relies on the dialog's default close
        // on a button press.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                FileUtility.emailDocument(mActivityRef.get(), files, "data@client.example", "IPHC Data Files: " + files.size());
            }
        };
        mDialogRef.get().setButton(DialogInterface.BUTTON_POSITIVE, "Hide", listener);
        mDialogRef.get().setButton(DialogInterface.BUTTON_NEUTRAL, "Share", listener);
        mDialogRef.get().show();
        mDialogRef.get().setProgress(files.size());

        // Trips may have just been flagged as exported and saved, so a trip list screen redraws.
        if (mActivityRef.get() instanceof TripListActivity)
            ((TripListActivity) mActivityRef.get()).populateUI();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Progress is 0 only on the first update, while mDialogRef still holds the loading dialog;
        // after that the bar is at 1 or more, so the dialog is replaced once.
        if (mDialogRef.get().getProgress() == 0) {
            mDialogRef.get().dismiss();
            mDialogRef = new WeakReference<>(new ProgressDialog(mActivityRef.get()));
            mDialogRef.get().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialogRef.get().setTitle("Export Trips - Writing:");
            mDialogRef.get().setMessage("");
            // values[0] is the trip count as text and values[1] the file name, matching the
            // publishProgress call.
            mDialogRef.get().setMax(Integer.parseInt(values[0]));
            mDialogRef.get().setCancelable(false);
            mDialogRef.get().show();
        }
        mDialogRef.get().setProgress(++mCurrentFileNumber);
        mDialogRef.get().setMessage(values[1]);
    }

    @Override
    protected List<File> doInBackground(String... tripUids) {

        // Files will be written directly to the export directory, which is cleared first
        FileUtility.DeleteRecursive(getExportDir());
        List<File> result = new ArrayList<>();

        // Get Trips, using passed in params if specified otherwise all
        List<Trip> tripsToProcess = new ArrayList<>();
        for (String tripUid : tripUids)
            tripsToProcess.add(Trip.get(tripUid));
        // No uids passed means export every trip: execute() exports all trips, while execute("a",
        // "b") exports just those two.
        if (tripsToProcess.size() == 0)
            tripsToProcess = Trip.getAll();
        // Process each Trip
        for (Trip trip : tripsToProcess) {
            try {
                // Get submission/export date
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
                Date exportDate;
                // A Date of 0 ms (the epoch) counts as unset; the first set date among landing,
                // validator-submitted and submitted wins, otherwise the current time is used.
                if (trip.getLandingDate() != null && !Objects.equals(trip.getLandingDate(), new Date(0)))
                    exportDate = trip.getLandingDate();
                else if (trip.getSubmittedValidatorDate() != null && !Objects.equals(trip.getSubmittedValidatorDate(), new Date(0)))
                    exportDate = trip.getSubmittedValidatorDate();
                else if (trip.getSubmittedDate() != null && !Objects.equals(trip.getSubmittedDate(), new Date(0)))
                    exportDate = trip.getSubmittedDate();
                else
                    exportDate = new Date();
                // Mark as exported and save
                if (!trip.getIsExported()) {
                    // Only unexported trips are saved, so exporting again does not save flagged
                    // trips a second time.
                    trip.setIsExported(true);
                    trip.saveSynchronous(false);
                }
                // Build file name from work order, vessel and date
                String vesselName = trip.getVesselIphc() != null ? trip.getVesselIphc().getDisplay().replace(' ', '-') : "unknown";
                // For work order 42 and vessel "Sea Star" this gives IPHC-42-Sea-Star- plus the
                // chosen yyyyMMdd date and .xml; a trip without a vessel gets "unknown".
                String xmlFilename = String.format("IPHC-%s-%s-%s.xml", trip.getWorkOrder(), vesselName, dateFormat.format(exportDate));
                // Signal progress update to calling thread
                publishProgress(String.valueOf(tripsToProcess.size()), xmlFilename);
                // Write files
                Utility.writeFile(getExportDir(), xmlFilename, trip.serialize());
                // Added only after writeFile returns, so the result and the email list hold only
                // files that were written.
                result.add(new File(getExportDir(), xmlFilename));
            } catch (Exception x) {
                // A failure on one trip is logged and skipped, and the loop goes on with the rest.
                Log.e("TripExportAsyncTask", "doInBackground", x);
            }
        }
        return result;
    }
}
