/*
 * Each test opens a fresh set/haul on a new trip through SetHaulScreen's static helpers, does one
 * job through the real views, and checks both the SetHaul object and what the screen shows. Fields
 * are found by view tags named like the SetHaul values they edit, such as NumberOfGearSet and
 * SetStartLocation. A test takes the dialog that a click opened with dialog() and answers it
 * before the next click. GPS fixes give west longitudes as negative numbers, the set/haul stores
 * them as positive degrees, and the screen shows degrees and decimal minutes.
 */
package com.zenlatix.ghlskippers.sethaul;

import static com.zenlatix.ghlskippers.sethaul.SetHaulScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.SetHaulActivity;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.GhostGear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TaggedFish;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.TargetSpeciesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

/**
 * The set/haul screen's jobs, one each, as the skipper does them on an open trip.
 */
@RunWith(RobolectricTestRunner.class)
public class SetHaulJobsTest {
    /**
     * Set again before each test by openTheFirstSet; screen is the controller's activity.
     */
    private Trip trip;
    private SetHaul set;
    private ActivityController<SetHaulActivity> controller;
    private SetHaulActivity screen;

    /**
     * JUnit runs this before each test, so no trip, set or screen carries over between tests.
     */
    @Before
    public void openTheFirstSet() {
        trip = openTrip();
        set = trip.makeNewSetHaul(new SetHaul());
        controller = open(set);
        screen = controller.get();
    }

    @Test
    public void stampsTheTimesAndTheGpsPositions() {
        // The fix gives the west longitude as negative, and the set stores 125.5.
        gpsFix(49.25, -125.5);
        click(screen.findViewById(R.id.btn_set_start));
        click(screen.findViewById(R.id.btn_haul_start));
        click(screen.findViewById(R.id.btn_haul_end));
        // The phone sleeps on the screen and wakes before the next fix.
        controller.pause().resume();
        gpsFix(49.27, -125.53);
        click(screen.findViewById(R.id.btn_set_end));

        // The Calculated flags mark values stamped by the buttons; a typed value clears them (see
        // typesAPositionByHand).
        assertTrue(Utility.isSet(set.getSetStartDate()) && set.getIsSetStartDateCalculated());
        assertTrue(Utility.isSet(set.getHaulStartDate()) && set.getIsHaulStartDateCalculated());
        assertTrue(Utility.isSet(set.getHaulEndDate()) && set.getIsHaulEndDateCalculated());
        assertEquals(49.25, set.getSetStartLat(), 1e-9);
        assertEquals(125.5, set.getSetStartLong(), 1e-9);
        assertTrue(set.getIsSetStartLocationCalculated());
        assertEquals(49.27, set.getSetEndLat(), 1e-9);
        assertEquals(125.53, set.getSetEndLong(), 1e-9);
        assertTrue(set.getIsSetEndLocationCalculated());
        // 0.25° × 60 = 15.0'; for the end, 0.27 × 60 = 16.2' and 0.53 × 60 = 31.8'.
        assertEquals("49° 15.0', 125° 30.0'", shown(screen.findViewById(R.id.content), "SetStartLocation"));
        assertEquals("49° 16.2', 125° 31.8'", shown(screen.findViewById(R.id.content), "SetEndLocation"));
    }

    @Test
    public void takesADecimalTypedKeyByKey() {
        EditText gearSet = screen.findViewById(R.id.content).findViewWithTag("NumberOfGearSet");
        gearSet.requestFocus();
        // Each key goes in at the cursor and the looper runs between keys, as with real typing.
        // The intermediate text "12." must survive, or the field would not end as "12.5".
        for (char key : "12.5".toCharArray()) {
            gearSet.getText().insert(gearSet.getSelectionEnd(), String.valueOf(key));
            idle();
        }
        assertEquals(12.5, set.getNumberOfGearSet(), 1e-9);
        assertEquals("12.5", gearSet.getText().toString());
    }

    @Test
    public void typesAPositionByHand() {
        gpsFix(49.25, -125.5);
        click(screen.findViewById(R.id.btn_set_start));

        // The dialog opens on the stored position: 49 degrees, and 0.5° of longitude gives 30
        // minutes.
        click(screen.findViewById(R.id.content).findViewWithTag("SetStartLocation"));
        AlertDialog dialog = dialog();
        assertEquals("49", ((TextView) dialog.findViewById(R.id.txt_degrees_lat)).getText().toString());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.txt_minutes_long)).getText().toString());
        // Degrees, whole minutes and hundredths of a minute: 20 and 50 make 20.50', so the
        // latitude is 49 + 20.5/60. Likewise 126, 05 and 00 give 126 + 5.0/60.
        typePosition(dialog, "49", "20", "50", "126", "05", "00");

        assertEquals(49 + 20.5 / 60, set.getSetStartLat(), 1e-9);
        assertEquals(126 + 5.0 / 60, set.getSetStartLong(), 1e-9);
        // A typed position is not marked as calculated.
        assertFalse(set.getIsSetStartLocationCalculated());
        assertEquals("49° 20.5', 126° 5.0'", shown(screen.findViewById(R.id.content), "SetStartLocation"));
    }

    @Test
    public void addsTheCatchesOfTwoSpecies() {
        View catches = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_catch).getView();

        AlertDialog halibut = addCatch(catches, "Pacific Halibut");
        // The halibut form has halibut-only release fields; the rockfish form has no sub-legal
        // fields.
        assertNotNull(halibut.getWindow().getDecorView().findViewWithTag("ReleasedLicedSubLegal"));
        type(halibut.getWindow().getDecorView(), "RetainedPieces", "12");
        type(halibut.getWindow().getDecorView(), "RetainedWeight", "240");
        type(halibut.getWindow().getDecorView(), "ReleasedPiecesSubLegal", "4");
        press(halibut, DialogInterface.BUTTON_POSITIVE);

        AlertDialog rockfish = addCatch(catches, "Yelloweye Rockfish");
        assertNull(rockfish.getWindow().getDecorView().findViewWithTag("RetainedPiecesSubLegal"));
        type(rockfish.getWindow().getDecorView(), "RetainedPieces", "2");
        press(rockfish, DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, set.getCatches().size());
        Catch first = set.getCatches().get(0);
        assertTrue(first.isHalibut());
        assertEquals(12, first.getRetainedPieces());
        assertEquals(240, first.getRetainedWeight());
        assertEquals(4, first.getReleasedPiecesSubLegal());
        assertEquals(2, set.getCatches().get(1).getRetainedPieces());

        // A header and a row for the main species, then for the others.
        RecyclerView list = catches.findViewById(R.id.list);
        // 4 items: a header and a row for halibut, then a header and a row for rockfish.
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out makes the RecyclerView build its child views. Child 0 is a
        // header, child 1 the halibut row, child 2 a header and child 3 the rockfish row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Pacific Halibut", ((TextView) list.getChildAt(1).findViewById(R.id.txt_species)).getText().toString());
        assertEquals("12", ((TextView) list.getChildAt(1).findViewById(R.id.txt_retained_pieces)).getText().toString());
        assertEquals("Marketable", ((TextView) list.getChildAt(1).findViewById(R.id.title_legal)).getText().toString());
        assertEquals("Yelloweye Rockfish", ((TextView) list.getChildAt(3).findViewById(R.id.txt_species)).getText().toString());
    }

    @Test
    public void addsATaggedFishAndShowsWhatIsMissing() {
        View tagged = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_tagged_fish).getView();
        // The empty form shows its required errors at once, and OK stays disabled until every
        // required field is filled.
        click(tagged.findViewById(R.id.fab_add));
        AlertDialog dialog = dialog();
        View form = dialog.getWindow().getDecorView();

        assertEquals("is required", error(form, "TagNumber"));
        assertEquals("is required", error(form, "SpeciesUid"));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        type(form, "TagNumber", "A123");
        // Filling a field clears its error, but OK stays disabled while the species is still
        // missing.
        assertNull(error(form, "TagNumber"));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        choose(form, "SpeciesUid", "Pacific Halibut");
        assertNull(error(form, "SpeciesUid"));
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, set.getTaggedFishes().size());
        TaggedFish fish = set.getTaggedFishes().get(0);
        // The display joins the tag number and the species name with " - ".
        assertEquals("A123 - Pacific Halibut", fish.getDisplay());
        RecyclerView list = tagged.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addsGhostGear() {
        // A stored set start, so the new ghost gear form starts at that position: 49.25 gives 49°
        // 15.0' and 125.5 gives 125° 30.0'.
        set.setSetStartLat(49.25);
        set.setSetStartLong(125.5);
        View ghosts = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_ghost_gear).getView();
        click(ghosts.findViewById(R.id.fab_add));
        AlertDialog dialog = dialog();
        View form = dialog.getWindow().getDecorView();
        assertEquals("49° 15.0', 125° 30.0'", shown(form, "EventLocation"));

        choose(form, "GearType", "Groundline");
        type(form, "Amount", "2 skates");
        click(form.findViewWithTag("EventLocation"));
        // The position dialog opens over the gear form. Once it is answered, the gear dialog is
        // still the one pressed afterwards.
        typePosition(dialog(), "49", "20", "50", "126", "10", "00");
        assertEquals("49° 20.5', 126° 10.0'", shown(form, "EventLocation"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, set.getGhostGears().size());
        GhostGear gear = set.getGhostGears().get(0);
        // The display joins the gear type and the amount with " - ".
        assertEquals("Groundline - 2 skates", gear.getDisplay());
        assertEquals(126 + 10.0 / 60, gear.getLocationLong(), 1e-9);
        assertEquals(1, ((RecyclerView) ghosts.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void makesANewSetAndMovesBetweenTheTwo() {
        View catches = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_catch).getView();
        // A catch on the first set; the new set must copy its species.
        press(addCatch(catches, "Sablefish"), DialogInterface.BUTTON_POSITIVE);

        // The first set is not complete: the errors are shown, and Skip makes the new set anyway.
        click(screen.findViewById(R.id.btn_new_set_haul));
        // The neutral button is Skip.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, trip.getSetHauls().size());
        assertEquals("Set 2", title());
        // The new set is at index 0, ahead of the first one.
        SetHaul second = trip.getSetHauls().get(0);
        assertEquals("Set 2", second.getDisplay());
        assertEquals(set.getCatches().get(0).getSpeciesUid(), second.getCatches().get(0).getSpeciesUid());
        // Next is disabled on the newest set, and Prev on set 1.
        assertFalse(screen.findViewById(R.id.btn_next_set_haul).isEnabled());

        click(screen.findViewById(R.id.btn_prev_set_haul));
        assertEquals("Set 1", title());
        assertFalse(screen.findViewById(R.id.btn_prev_set_haul).isEnabled());
        click(screen.findViewById(R.id.btn_next_set_haul));
        assertEquals("Set 2", title());
    }

    @Test
    public void deletesTheSetAfterThreeConfirmations() {
        // Three confirmations; the screen is still open after two.
        click(screen.findViewById(R.id.btn_delete));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        // The result code and the set's uid tell the caller which set to delete.
        assertEquals(SetHaulActivity.RESULT_DELETE_SET_HAUL, Shadows.shadowOf(screen).getResultCode());
        assertEquals(set.getUid(), Shadows.shadowOf(screen).getResultIntent().getStringExtra(SetHaulActivity.PARAM_SET_HAUL_UID));
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.txt_set_haul)).getText().toString();
    }

    private static String shown(View root, String field) {
        return ((TextView) root.findViewWithTag(field)).getText().toString();
    }

    /**
     * The tagged edit text sits two parents below its TextInputLayout, which holds the error.
     * Returns null when no error is shown.
     */
    private static String error(View form, String field) {
        CharSequence error = ((TextInputLayout) form.findViewWithTag(field).getParent().getParent()).getError();
        return error == null ? null : error.toString();
    }

    // A target species list given its set by uid.

    @Test
    public void aTargetSpeciesListGivenTheSetByUidAddsToIt() {
        Bundle args = new Bundle();
        // The fragment gets only the set's uid and must find the set from it.
        args.putString(TargetSpeciesFragment.ARG_SET_HAUL_UID, set.getUid());
        TargetSpeciesFragment targets = new TargetSpeciesFragment();
        targets.setArguments(args);
        // commitNow adds the fragment at once, so requireView works on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, targets).commitNow();
        click(targets.requireView().findViewById(R.id.fab_add));
        AlertDialog target = dialog();
        choose(target.getWindow().getDecorView(), "SpeciesUid", "Sablefish");
        press(target, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, set.getTargetSpecies().size());
        assertEquals(1, ((RecyclerView) targets.requireView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    // ---- Positions typed by hand with the west longitude as negative.

    @Test
    public void keepsATypedWestLongitudeAsTheGpsDoes() {
        // A position typed with the minus sign, as a GPS fix gives west longitudes.
        click(screen.findViewById(R.id.content).findViewWithTag("SetStartLocation"));
        typePosition(dialog(), "49", "20", "50", "-126", "05", "00");
        click(screen.findViewById(R.id.content).findViewWithTag("SetEndLocation"));
        typePosition(dialog(), "49", "21", "00", "-126", "10", "00");

        // Stored as positive degrees west, the same as a GPS fix.
        assertEquals(126 + 5.0 / 60, set.getSetStartLong(), 1e-9);
        assertEquals(126 + 10.0 / 60, set.getSetEndLong(), 1e-9);
        assertEquals("49° 21.0', 126° 10.0'", shown(screen.findViewById(R.id.content), "SetEndLocation"));
    }
}
