package com.zenlatix.ghlskippers.trips;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.auth.AccountGeneral;
import com.zenlatix.amrbase.utility.SecurityUtility;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the trip tests share: signing in a seed user, waiting for the app's background work, and
 * working the screens and dialogs as a user would.
 */
final class TripTesting {
    private TripTesting() { }

    /** Signs in skipper.one as the sign-in screen does (server stand-in on localhost:8443). */
    static void signIn() throws Exception {
        AccountGeneral.sServerAuthenticate.userSignIn("skipper.one@example.com", SecurityUtility.MD5("halibut1"),
                AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS).loadToUserData();
    }

    /** Runs the main looper until done holds: tasks, saves and requests run on other threads. */
    static void waitUntil(BooleanSupplier done) {
        Waits.until(15000, done);
    }

    /** Starts the activity the last one asked for, as the system would, and waits for its trip to load. */
    static TripActivity startTrip(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        waitUntil(() -> trip.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        return trip;
    }

    /** Opens the list's first trip. */
    static TripActivity openFirstTrip(TripListActivity list) {
        list.populateUI();
        RecyclerView rows = list.findViewById(R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        return startTrip(list);
    }

    /** From the trip list, starts a new trip. */
    static TripActivity newTrip(TripListActivity list) {
        list.findViewById(R.id.btn_new_trip).performClick();
        return startTrip(list);
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(text, found.size() > 0);
        return found.get(0);
    }

    static View withText(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the text is shown, as a snackbar's action is once its snackbar has come in. */
    static View shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        waitUntil(() -> {
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item at index in a ListItemSpinner's choice dialog. */
    static void choose(View spinner, int index) {
        spinner.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    static void confirm(AlertDialog dialog) {
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
