package com.zenlatix.ghlskippers.sethaul;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.ui.controls.ListItemSpinner;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.SetHaulActivity;
import com.zenlatix.ghlskippers.businessobjects.Gear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the set/haul tests do as the skipper would: open the trip's set, tap its buttons and fill
 * its dialogs.
 */
class SetHaulScreen {

    /** A skipper's trip with one gear, saved, open as the current trip, location allowed. */
    static Trip openTrip() {
        UserData.InitUserData();
        UserData.setProfileType(UserData.ProfileType.Skipper);
        UserData.setProfileUid("skipper-1");
        allowLocation();

        Trip trip = new Trip();
        trip.setSkipperUid("skipper-1");
        trip.getGears().add(new Gear('A', "Longline", 1800, "Circle", "14", 18, 100));
        trip.saveSynchronous(true);
        MyApplication.setCurrentTrip(trip);
        return trip;
    }

    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static ActivityController<SetHaulActivity> open(SetHaul set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetHaulActivity.class)
                .putExtra(SetHaulActivity.PARAM_SET_HAUL_UID, set.getUid());
        return Robolectric.buildActivity(SetHaulActivity.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds: loads and saves run on other threads. */
    static void waitUntil(BooleanSupplier done) {
        Waits.until(15000, done);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * A GPS fix handed to Android's location manager, as the device would, five minutes (the
     * interval the screen asks for) after the last.
     */
    static void gpsFix(double latitude, double longitude) {
        gpsFix(latitude, longitude, System.currentTimeMillis());
    }

    static void gpsFix(double latitude, double longitude, long time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types into the field bound to the entity field (its tag). */
    static void type(View root, String field, String text) {
        EditText edit = root.findViewWithTag(field);
        edit.setText(text);
        idle();
    }

    /** Chooses an item, by its display, in the list spinner bound to the field. */
    static void choose(View root, String field, String display) {
        ListItemSpinner spinner = root.findViewWithTag(field);
        click(spinner);
        android.app.AlertDialog choices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(display)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        throw new AssertionError("no " + display + " in " + field);
    }

    /** Adds a catch of the species, from the catch list's add button; returns its catch dialog. */
    static AlertDialog addCatch(View catches, String species) {
        click(catches.findViewById(R.id.fab_add));
        AlertDialog choice = dialog();
        choose(choice.getWindow().getDecorView(), "SpeciesUid", species);
        press(choice, DialogInterface.BUTTON_POSITIVE);
        return dialog();
    }

    /** Fills the location dialog (degrees, minutes, minute decimals) and saves it. */
    static void typePosition(AlertDialog dialog, String latDeg, String latMin, String latDec, String lonDeg, String lonMin, String lonDec) {
        int[] ids = {R.id.txt_degrees_lat, R.id.txt_minutes_lat, R.id.txt_minutes_decimal_lat,
                R.id.txt_degrees_long, R.id.txt_minutes_long, R.id.txt_minutes_decimal_long};
        String[] values = {latDeg, latMin, latDec, lonDeg, lonMin, lonDec};
        for (int i = 0; i < ids.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
