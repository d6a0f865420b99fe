/*
 * Sends trips and hails to the server and pulls or cancels them, turning each HTTP reply into
 * local saves, trip field updates and user messages. The Send and Delete methods build a
 * RestClient, register a listener that inspects only the first HttpResult, and then execute one
 * request whose body is the serialized object. All UI work happens in that listener, and only when
 * an activity was given. The Load and Cancel methods instead call HttpHelper.runQuery and hand the
 * outcome back to the caller, and LoadHailTask wraps LoadHailFromServer in an AsyncTask that shows
 * a progress dialog and passes the Hail to a listener.
 */
package com.zenlatix.ghlskippers.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.Callback;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.IAsyncTaskListener;
import com.zenlatix.amrbase.web.DmpHttpHelper;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpRequest;
import com.zenlatix.amrbase.web.HttpResult;
import com.zenlatix.amrbase.web.RestClient;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.EmailProcessingResponse;
import com.zenlatix.ghlskippers.businessobjects.Hail;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

/**
 * Utility class to handle IO operations and their callbacks.
 */

@SuppressWarnings("deprecation")
@SuppressLint("StaticFieldLeak")
public class UploadUtility {

    /**
     * These action codes choose both the URL in SendTripToServer and how its success reply is
     * handled; a value outside 0 to 3 posts to the save URL and shows the default saved message
     * without a version update.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_SUBMIT = 1;
    public static final int ACTION_EMAIL = 2;
    public static final int ACTION_EMAIL_BASIC = 3;
    public static final String TAG = "UploadUtility";

    // Submit the trip to the cloud
    public static void SendTripToServer(final Trip exportTrip, final int action, final String emailList, @Nullable final Activity activity, String authToken){

        // Toasts use the application context, so they still show after a successful submit
        // finishes the activity; with no activity there is no context and no toast, although local
        // saves still happen.
        final Application app = (activity == null) ? null : activity.getApplication();

        // If this is the final submit, record the date.
        if (action == ACTION_SUBMIT) {
            // Set before the request body is serialized at the end of this method, so the stamped
            // date is on the object when the body is built.
            exportTrip.setSubmittedDate(new Date());
        }
        final RestClient client = new RestClient(activity);
        // Runs once the request completes; the message starts as the saved text and each case
        // below may replace it.
        client.setListener((List<HttpResult> result) -> {
            String message = Cache.getString(R.string.savedtoserver);
            if (result.get(0).isGoodResponse()){
                switch (action) {
                    case ACTION_SUBMIT:
                        message = Cache.getString(R.string.submittedtoserver);
                        // Saved locally before the activity is closed, so the submitted date is
                        // kept even though the screen goes away.
                        exportTrip.save();
                        if (activity != null){
                            activity.finish();
                        }
                        // Submitting also records the version returned by the server.
                    case ACTION_SAVE:
                        try {
                            // The reply body is read as the new version number after all
                            // whitespace is removed, so "12\n" becomes 12; a body that is not an
                            // integer is only logged, and the toast is shown as usual.
                            int version = Integer.parseInt(result.get(0).getResponseBody().replaceAll("\\s+",""));
                            EntityDataSource.updateVersion(exportTrip.getUid(), version);
                        }
                        catch (Exception e){
                            Log.i(TAG, "Failed to update version: " + exportTrip.getDisplay());
                        }
                        break;
                    case ACTION_EMAIL:
                    case ACTION_EMAIL_BASIC:
                        // The address list is formatted into the message, so the user sees where
                        // the trip was sent.
                        message = Cache.getString(R.string.emailedfromserver, emailList);
                        break;
                }
                if (app != null) {
                    Toast.makeText(app, message, Toast.LENGTH_LONG).show();
                }
            } else if (app != null) {
                if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
                    Toast.makeText(app, R.string.err_tripsubmitnotfound, Toast.LENGTH_LONG).show();
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                    Toast.makeText(app, R.string.err_tripsubmitconflict, Toast.LENGTH_LONG).show();
                    // A 304 reply is shown as a conflict, but the trip is still stamped and saved
                    // locally as submitted.
                    exportTrip.setSubmittedDate(new Date());
                    exportTrip.save();
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
                    Toast.makeText(app, R.string.err_tripunreadable, Toast.LENGTH_LONG).show();
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN){
                    Toast.makeText(app, R.string.err_tripwrongskipper, Toast.LENGTH_LONG).show();
                } else if (result.get(0).isAuthError()){
                    Toast.makeText(app, R.string.err_auth, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(app, R.string.err_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The save URL is the default, so ACTION_SAVE and any unknown action post there.
        Uri.Builder url = DmpHttpHelper.TripHelper.getSaveUrl();
        switch(action){
            case ACTION_SUBMIT:
                url = DmpHttpHelper.TripHelper.getSubmitUrl();
                break;
            case ACTION_EMAIL:
                url = DmpHttpHelper.TripHelper.getEmailUrl(emailList);
                break;
            case ACTION_EMAIL_BASIC:
                url = DmpHttpHelper.TripHelper.getEmailUrl(emailList);
                // The basic variant reuses the email endpoint and adds basic=true.
                url.appendQueryParameter("basic", "true");
                break;
        }

        client.execute(new HttpRequest(url.build(), "",
                exportTrip.serialize(), authToken));
    }

    // Get trip from the cloud
    public static Trip LoadTripFromServer(String tripUID, String authToken){

        // HttpHelper.runQuery hands back its HttpResult directly, so this method waits for the
        // server's reply before returning.
        Uri.Builder url = HttpHelper.buildUrl("/pullTrip")
                .appendQueryParameter("uid", tripUID);
        final HttpResult result = HttpHelper.runQuery(new HttpRequest(url.build(), null, null, authToken));

        // Stays null for any reply that is not good, so callers must check for null.
        Trip trip = null;
        if (result.isGoodResponse()){
            trip = new Trip();
            trip.deserialize(result.getResponseBody());
            // Marked dirty and saved locally at once, so the version written after the pulls finds
            // the row; the cached entry for the trip list is then dropped so later reads do not
            // return the copy from before this save.
            trip.setDirty();
            trip.saveSynchronous(false);
            Cache.removeCacheItem(Trip.class.getName() + "|[]");
        }
        return trip;
    }

    // Delete the trip on the cloud
    public static void DeleteTripOnServer(final Trip exportTrip, @Nullable final Activity activity, final Callback callback, String authToken){
        // The trip is removed locally only after the server confirms the delete, and the callback
        // runs only on that success path, with a null argument.
        final RestClient client = new RestClient(activity);
        client.setListener((List<HttpResult> result) -> {
            if (result.get(0).isGoodResponse()){
                exportTrip.delete();
                if (activity != null) {
                    DialogUtils.showInfo(activity, R.string.trip_deleted);
                }
                if (callback != null){
                    callback.call(null);
                }
            } else if (activity != null) {
                // Uses the same status mapping as trip sending but shows dialogs instead of
                // toasts; a 304 reply again stamps and saves the trip as submitted.
                if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
                    DialogUtils.showInfo(activity, R.string.err_tripsubmitnotfound);
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED){
                    DialogUtils.showInfo(activity, R.string.err_tripsubmitconflict);
                    exportTrip.setSubmittedDate(new Date());
                    exportTrip.save();
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
                    DialogUtils.showInfo(activity, R.string.err_tripunreadable);
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN){
                    DialogUtils.showInfo(activity, R.string.err_tripwrongskipper);
                } else if (result.get(0).isAuthError()){
                    DialogUtils.showInfo(activity, R.string.err_auth);
                } else {
                    DialogUtils.showInfo(activity, R.string.err_connection);
                }
            }
        });
        Uri.Builder deleteUrl = DmpHttpHelper.TripHelper.getDeleteUrl();
        client.execute(new HttpRequest(deleteUrl.build(), "",
                exportTrip.serialize(), authToken));
    }

    // Submit the hail to the cloud
    public static void SendHailToServer(
            final Trip trip, final Hail hail, @Nullable final AppCompatActivity activity, String authToken){

        final RestClient client = new RestClient(activity);
        client.setListener((List<HttpResult> result) -> {
            // A good reply carries an EmailProcessingResponse whose body text is shown to the user
            // and whose hail number is stored when it is positive.
            if (result.get(0).isGoodResponse()){
                final EmailProcessingResponse response = new EmailProcessingResponse();
                response.deserialize(result.get(0).getResponseBody());

                final String body = response.getBody();
                final int hailNumber = response.getHailNumber();

                // A zero or negative number leaves the hail and trip unchanged, but the body is
                // still shown.
                if (response.getHailNumber() > 0) {
                    if (hail.getHailType() == Hail.HailType.OUT){
                        hail.setHailOutNumber(response.getHailNumber());
                    } else {
                        hail.setHailInNumber(response.getHailNumber());
                    }
                    if (trip != null){
                        if (hail.getHailType() == Hail.HailType.OUT){
                            // Cancelling an out hail clears both out numbers on the trip;
                            // otherwise the trip number returned becomes the work order.
                            if (hail.getCancelHail()){
                                trip.setHailOut1(0);
                                trip.setHailOut2(0);
                            } else {
                                trip.setWorkOrder(response.getTripNumber());
                                trip.setHailOut1(response.getHailNumber());
                                // The second number is written only when the server returns a
                                // positive combo number, so an earlier second number is otherwise
                                // kept.
                                if (response.getHailNumberCombo() > 0) trip.setHailOut2(response.getHailNumberCombo());
                            }
                        } else {
                            trip.setHailIn1(response.getHailNumber());
                            if (response.getHailNumberCombo() > 0) trip.setHailIn2(response.getHailNumberCombo());
                        }
                        // Persists the trip only when a trip was given and a positive hail number
                        // came back.
                        trip.update();
                    }
                }

                if (activity != null) {
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.getSupportActionBar().getThemedContext());
                    alertBuilder.setTitle("Hail Result");
                    alertBuilder.setMessage(body);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setPositiveButton(android.R.string.ok,
                            (dialog, which) -> {
                                // OK closes the screen only when a hail number was issued;
                                // otherwise the screen stays open.
                                if (hailNumber > 0){
                                    activity.finish();
                                }
                            }
                    );
                    alertBuilder.show();
                }
            } else if (activity != null) {
                if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
                    // A 400 reply shows the server's own body text rather than a fixed message.
                    DialogUtils.showInfo(activity, result.get(0).getResponseBody());
                } else if (result.get(0).getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN){
                    DialogUtils.showInfo(activity, R.string.err_tripwrongskipper);
                } else if (result.get(0).isAuthError()){
                    DialogUtils.showInfo(activity, R.string.err_auth);
                } else {
                    DialogUtils.showInfo(activity, R.string.err_connection);
                }
            }
        });
        // The endpoint follows the hail type: /hailIn for IN and /hailOut for any other value; the
        // request body is the hail's email string.
        Uri.Builder url = HttpHelper.buildUrl("/hailOut");
        if (hail.getHailType() == Hail.HailType.IN) {
            url = HttpHelper.buildUrl("/hailIn");
        }
        client.execute(new HttpRequest(url.build(), "", hail.getEmailString(), authToken));
    }

    // Get hail from the cloud
    public static Hail LoadHailFromServer(final int hailNumber, final int tripNumber, final String hailType, String authToken){

        // Hail number, trip number and type are sent as query strings; the call waits for the
        // reply and returns null unless the reply is good.
        Uri.Builder url = HttpHelper.buildUrl("/pullHail")
                .appendQueryParameter("hailnum", "" + hailNumber)
                .appendQueryParameter("tripnum", "" + tripNumber)
                .appendQueryParameter("hailtype", "" + hailType);
        final HttpResult result = HttpHelper.runQuery(new HttpRequest(url.build(), null, null, authToken));

        Hail hail = null;
        if (result.isGoodResponse()){
            hail = new Hail(Hail.HailType.OUT);
            hail.deserialize(result.getResponseBody());
        }
        return hail;
    }

    /**
     * Weak references stop the task from holding the activity, listener and dialog alive while the
     * request runs; when one is gone, its step is skipped and logged.
     */
    public static class LoadHailTask extends AsyncTask<Integer, Integer, Hail> {
        private final WeakReference<Activity> mActivityReference;
        private WeakReference<ProgressDialog> mDialogLoading;
        private final String mHailType;
        private final int mTripNumber;
        private final int mHailNumber;
        @SuppressLint("StaticFieldLeak")
        private final WeakReference<IAsyncTaskListener> mListenerReference;

        @SuppressWarnings("SameParameterValue")
        public LoadHailTask(String hailType, int hailNumber, int tripNumber, Activity activity, IAsyncTaskListener<Void, Void, Hail> listener) {
            this.mActivityReference = new WeakReference<>(activity);
            this.mListenerReference = new WeakReference<>(listener);
            this.mHailType = hailType;
            this.mHailNumber = hailNumber;
            this.mTripNumber = tripNumber;
        }

        @Override
        protected Hail doInBackground(Integer... values) {
            // The Integer arguments given to execute are ignored; the task uses the constructor
            // values and the stored auth token.
            return UploadUtility.LoadHailFromServer(mHailNumber, mTripNumber, mHailType, UserData.getAuthToken());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress dialog is created when the activity is already gone, and onPostExecute
            // then logs instead of dismissing.
            if (this.mActivityReference.get() != null)
            {
                this.mDialogLoading = new WeakReference<>(new ProgressDialog(this.mActivityReference.get()));
                this.mDialogLoading.get().setTitle("Checking for hail");
                this.mDialogLoading.get().show();
            } else {
                Log.d("UploadUtility", "Activity Reference not found.");
            }
        }

        @Override
        protected void onPostExecute(final Hail result) {
            if (this.mDialogLoading != null && this.mDialogLoading.get() != null){
                this.mDialogLoading.get().dismiss();
            } else {
                Log.d("UploadUtility", "Dialog Reference not found.");
            }
            if (this.mListenerReference != null && this.mListenerReference.get() != null){
                // The listener receives the Hail, or null when the reply was not good.
                this.mListenerReference.get().onPostExecute(result);
            } else {
                Log.d("UploadUtility", "Listener Reference not found.");
            }
            Log.d("UploadUtility", "loadHail: Finish Async");
        }
    }

    /**
     * Waits for the server and returns true only for a good reply; any other outcome, including an
     * error response, gives false.
     */
    public static boolean CancelHailFromServer(final int hailNumber, String authToken){

        Uri.Builder url = HttpHelper.buildUrl("/cancelHail")
                .appendQueryParameter("hailnum", "" + hailNumber);

        final HttpResult result = HttpHelper.runQuery(new HttpRequest(url.build(), null, null, authToken));

        boolean cancelled = false;
        if (result.isGoodResponse()){
            cancelled = true;
        }
        return cancelled;
    }

}
