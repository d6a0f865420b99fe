/*
 * Drives one whole set/haul session through the real screens under Robolectric and checks what was
 * stored. It signs in, walks from the landing screen to the trip list, a new trip and the set/haul
 * screen, and fills the set's times, positions, two catches, a tagged fish and ghost gear. It then
 * adds and deletes a second set and reopens the trip from the list. Each screen is built from the
 * intent its predecessor started, read off that screen's shadow, so the steps must run in this
 * order. The statically imported helpers idle the main looper after each tap, and waits cover
 * loads and saves that run off the main thread.
 */
package com.zenlatix.ghlskippers.sethaul;

import static com.zenlatix.ghlskippers.sethaul.SetHaulScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.auth.AccountGeneral;
import com.zenlatix.amrbase.utility.SecurityUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.activities.LandingActivity;
import com.zenlatix.ghlskippers.activities.SetHaulActivity;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A skipper's set from the app's start: signed in (server stand-in), from the landing screen to a new
 * trip, its set filled on the set/haul screen, a second set made and deleted, and the trip reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class SetHaulRunTest {

    @Test
    public void aSetIsRecordedAndFoundWhenTheTripIsReopened() throws Exception {
        // Signs in with the MD5 of the password and loads the answer into user data before any
        // screen is built, so the trip is made under a signed-in user.
        AccountGeneral.sServerAuthenticate.userSignIn("skipper.one@example.com", SecurityUtility.MD5("halibut1"),
                AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS).loadToUserData();
        // Location permissions are granted before the set/haul screen exists, because that screen
        // takes its positions from fixes handed to the location manager.
        allowLocation();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        click(landing.findViewById(R.id.btn_trips));
        // The shadow's queue yields each started intent once, so this reads the intent the landing
        // button just started.
        TripListActivity list = Robolectric.buildActivity(TripListActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        click(list.findViewById(R.id.btn_new_trip));
        TripActivity tripScreen = startTrip(list);
        // The uid is kept to find the stored trip later and to match it after reopening.
        String tripUid = tripScreen.mTrip.getUid();

        click(tripScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_set_haul).requireView().findViewById(R.id.fab_add));
        // The trip screen started this screen for a result, which returnResult hands back once the
        // screen finishes.
        SetHaulActivity screen = Robolectric.buildActivity(SetHaulActivity.class, shadowOf(tripScreen).getNextStartedActivityForResult().intent).setup().get();

        // Times and positions: the set start from a fix, the end from a later fix, then typed.
        gpsFix(49.25, -125.5);
        // The set start takes the first fix, 49.25, -125.5, which is stored as 49° 15.0', 125°
        // 30.0' (0.25 × 60 = 15, 0.5 × 60 = 30).
        click(screen.findViewById(R.id.btn_set_start));
        click(screen.findViewById(R.id.btn_haul_start));
        click(screen.findViewById(R.id.btn_haul_end));
        // gpsFix first idles five minutes, so this fix comes after the haul buttons' times.
        gpsFix(49.27, -125.53);
        click(screen.findViewById(R.id.btn_set_end));
        // The typed position replaces the fix for the set end. The fix would read 49° 16.2' (0.27
        // × 60), but 49, 16, 50 and 125, 32, 00 are stored as 49° 16.5', 125° 32.0'.
        click(screen.findViewById(R.id.content).findViewWithTag("SetEndLocation"));
        typePosition(dialog(), "49", "16", "50", "125", "32", "00");

        View catches = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_catch).requireView();
        // addCatch picks the species in the choice dialog and returns the catch dialog that
        // follows, whose fields are found by their tags.
        AlertDialog halibut = addCatch(catches, "Pacific Halibut");
        type(halibut.getWindow().getDecorView(), "RetainedPieces", "12");
        type(halibut.getWindow().getDecorView(), "RetainedWeight", "240");
        // Saved, the catch displays as species, weight, then pieces: "Pacific Halibut - 240 - 12".
        press(halibut, DialogInterface.BUTTON_POSITIVE);
        AlertDialog sablefish = addCatch(catches, "Sablefish");
        // Only sub-legal released pieces are typed for this catch, and they are checked as 3 after
        // reloading.
        type(sablefish.getWindow().getDecorView(), "ReleasedPiecesSubLegal", "3");
        press(sablefish, DialogInterface.BUTTON_POSITIVE);

        click(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_tagged_fish).requireView().findViewById(R.id.fab_add));
        AlertDialog tag = dialog();
        type(tag.getWindow().getDecorView(), "TagNumber", "A123");
        // choose taps the list spinner and clicks the item whose text equals the display, or
        // throws an AssertionError when there is none.
        choose(tag.getWindow().getDecorView(), "SpeciesUid", "Pacific Halibut");
        press(tag, DialogInterface.BUTTON_POSITIVE);

        click(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_ghost_gear).requireView().findViewById(R.id.fab_add));
        AlertDialog ghost = dialog();
        choose(ghost.getWindow().getDecorView(), "GearType", "Groundline");
        type(ghost.getWindow().getDecorView(), "Amount", "2 skates");
        press(ghost, DialogInterface.BUTTON_POSITIVE);

        // A second set, back to the first and forth again, then the second is deleted.
        click(screen.findViewById(R.id.btn_new_set_haul));
        // After the neutral button and a step back and forth, the trip screen's in-memory trip
        // holds two sets.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        click(screen.findViewById(R.id.btn_prev_set_haul));
        click(screen.findViewById(R.id.btn_next_set_haul));
        assertEquals(2, tripScreen.mTrip.getSetHauls().size());
        click(screen.findViewById(R.id.btn_delete));
        // Deleting takes three positive confirmations in a row, each pressed on the latest dialog.
        for (int i = 0; i < 3; i++)
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The set/haul screen must already be finishing, and its result reaches the trip screen,
        // whose trip then holds one set.
        returnResult(screen, tripScreen);
        assertEquals(1, tripScreen.mTrip.getSetHauls().size());
        // Stored with the second set gone and the first as filled, up to its ghost gear.
        Waits.untilStored(tripUid, stored -> stored.getSetHauls().size() == 1 && !stored.getSetHauls().get(0).getGhostGears().isEmpty());
        tripScreen.finish();

        // Reopened from the trip list: the trip as stored.
        list.populateUI();
        RecyclerView trips = list.findViewById(R.id.list);
        // Measuring and laying out the list creates its row views, and getChildAt(0) needs them.
        trips.measure(0, 0);
        trips.layout(0, 0, 1000, 2000);
        // The first row is this trip, which the uid check below confirms.
        click(trips.getChildAt(0));
        Trip trip = startTrip(list).mTrip;
        assertEquals(tripUid, trip.getUid());
        assertEquals(1, trip.getSetHauls().size());
        SetHaul set = trip.getSetHauls().get(0);
        assertEquals("Set 1", set.getDisplay());
        // Each of the three button-stamped times must be set.
        assertTrue(Utility.isSet(set.getSetStartDate()) && Utility.isSet(set.getHaulStartDate()) && Utility.isSet(set.getHaulEndDate()));
        assertEquals("49° 15.0', 125° 30.0'", set.getSetStartLocation());
        assertEquals("49° 16.5', 125° 32.0'", set.getSetEndLocation());
        assertEquals(2, set.getCatches().size());
        Catch first = set.getCatches().get(0);
        assertEquals("Pacific Halibut - 240 - 12", first.getDisplay());
        assertEquals(3, set.getCatches().get(1).getReleasedPiecesSubLegal());
        assertEquals("A123 - Pacific Halibut", set.getTaggedFishes().get(0).getDisplay());
        assertEquals("Groundline - 2 skates", set.getGhostGears().get(0).getDisplay());
    }

    /** Starts the trip screen the list asked for and waits for its trip to load. */
    private static TripActivity startTrip(TripListActivity list) {
        // The list started the trip screen for a result, so its intent is read from that queue.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        // The content scroll becomes visible only once the trip has loaded, which happens off the
        // main thread.
        waitUntil(() -> trip.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        return trip;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void returnResult(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent serves as the request intent the result is matched to.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
