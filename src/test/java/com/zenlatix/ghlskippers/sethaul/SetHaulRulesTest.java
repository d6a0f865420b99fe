/*
 * Checks the rules the set/haul jobs rely on. These are the fields Catch.warnings names, haul
 * numbering from the auto_number_haul preference, and how a GPS fix is taken when it is stale or
 * when it would replace a stored position. It also checks that the position dialog gives back an
 * unchanged position and the base-library parts under the screens: the sectioned catch adapter's
 * positions, VeryObservableList's events, Catch ordering, and ValidatedEditText's clearing,
 * padding and reporting. Most tests open a fresh trip and set/haul through SetHaulScreen's
 * helpers; the list and sort tests build their objects directly.
 */
package com.zenlatix.ghlskippers.sethaul;

import static com.zenlatix.ghlskippers.sethaul.SetHaulScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.SectionedRecyclerViewAdapter;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.businessobjects.VeryObservableList;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatix.amrbase.ui.controls.ValidatedEditText;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.SetHaulActivity;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the set/haul jobs rest on: catch warnings, haul numbering by haul start and positions.
 */
@RunWith(RobolectricTestRunner.class)
public class SetHaulRulesTest {
    /**
     * HALIBUT holds the same uid as MapFixture.HALIBUT.
     */
    static final String HALIBUT = "87dc325d-a4a1-455f-8f29-0acf96939960";
    static final String YELLOWEYE = "e804ba3a-d511-5f2e-8b22-af12af7b2fbc";

    @Test
    public void catchWarningsNameTheFieldToFix() {
        openTrip();
        Catch rockfish = new Catch(YELLOWEYE);
        rockfish.setReleasedPieces(3);
        rockfish.setRetainedBait(1);
        rockfish.setRetainedWeight(40);
        // The expected field names are listed in the order warnings returns them.
        assertEquals(List.of("ReleasedPieces", "RetainedBait", "RetainedPieces"), fields(rockfish.warnings("Set 1")));

        // The same counts on halibut are no rockfish warnings; kept unmarketable fish are.
        Catch halibut = new Catch(HALIBUT);
        halibut.setReleasedPieces(3);
        halibut.setRetainedBait(1);
        halibut.setRetainedPiecesSubLegal(2);
        halibut.setReleasedWeightSubLegal(30);
        // Kept sub-legal pieces and released sub-legal weight are warned about for halibut; the
        // released and bait counts are not.
        assertEquals(List.of("RetainedPiecesSubLegal", "ReleasedPiecesSubLegal"), fields(halibut.warnings("Set 1")));
    }

    @Test
    public void haulsAreNumberedByHaulStartWhenTheSettingIsOn() throws InterruptedException {
        // commit() writes at once, so the screen reads the setting when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_number_haul", true).commit();
        Trip trip = openTrip();
        // Each makeNewSetHaul call is given the set made before it, giving sets 1, 2 and 3.
        SetHaul first = trip.makeNewSetHaul(new SetHaul());
        SetHaul second = trip.makeNewSetHaul(first);
        SetHaul third = trip.makeNewSetHaul(second);
        SetHaulActivity screen = open(first).get();

        // Set 1 is hauled first, then set 3; set 2 is not hauled yet.
        click(screen.findViewById(R.id.btn_haul_start));
        // Keeps the two haul starts apart in time, so set 1's start is strictly the earlier one.
        Thread.sleep(5);
        // Next moves from set 1 to set 2, then to set 3.
        click(screen.findViewById(R.id.btn_next_set_haul));
        click(screen.findViewById(R.id.btn_next_set_haul));
        click(screen.findViewById(R.id.btn_haul_start));

        // Numbered by haul start: set 1 was hauled first (1), set 3 second (2), and set 2 has no
        // haul start (0).
        assertEquals(1, first.getHaulNumber());
        assertEquals(0, second.getHaulNumber());
        assertEquals(2, third.getHaulNumber());
        assertEquals("Set 3 - Haul 2", ((TextView) screen.findViewById(R.id.txt_set_haul)).getText().toString());
    }

    @Test
    public void hauledSetsKeepTheirNumbersWhenTheSettingIsOff() {
        Trip trip = openTrip();
        SetHaul set = trip.makeNewSetHaul(new SetHaul());
        // The preference is not set in this test, so starting the haul keeps the number given
        // here.
        set.setHaulNumber(7);
        SetHaulActivity screen = open(set).get();
        click(screen.findViewById(R.id.btn_haul_start));
        assertEquals(7, set.getHaulNumber());
    }

    @Test
    public void aStaleFixIsNotStampedAndThePositionIsAskedFor() {
        Trip trip = openTrip();
        SetHaul set = trip.makeNewSetHaul(new SetHaul());
        SetHaulActivity screen = open(set).get();
        // The fix is 26 minutes old, so it is not stamped and the position dialog asks for the
        // position.
        gpsFix(49.25, -125.5, System.currentTimeMillis() - 26 * 60 * 1000);

        click(screen.findViewById(R.id.btn_set_start));
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lbl_no_gps_location).getVisibility());
        // The latitude stays 0 until a position is typed.
        assertEquals(0, set.getSetStartLat(), 0);
        // 49° 15.00' is 49.25.
        typePosition(dialog, "49", "15", "00", "125", "30", "00");
        assertEquals(49.25, set.getSetStartLat(), 1e-9);
        assertFalse(set.getIsSetStartLocationCalculated());
    }

    @Test
    public void aNewFixReplacesAStoredPositionOnlyWhenConfirmed() {
        Trip trip = openTrip();
        SetHaul set = trip.makeNewSetHaul(new SetHaul());
        // A stored end position; a new fix only replaces it after the user confirms.
        set.setSetEndLat(49.1);
        set.setSetEndLong(125.1);
        SetHaulActivity screen = open(set).get();
        gpsFix(49.25, -125.5);

        click(screen.findViewById(R.id.btn_set_end));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(49.1, set.getSetEndLat(), 1e-9);

        click(screen.findViewById(R.id.btn_set_end));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(49.25, set.getSetEndLat(), 1e-9);
        assertEquals(125.5, set.getSetEndLong(), 1e-9);
        assertTrue(set.getIsSetEndLocationCalculated());
    }

    @Test
    public void thePositionDialogKeepsAnUnchangedPosition() {
        Trip trip = openTrip();
        SetHaul set = trip.makeNewSetHaul(new SetHaul());
        // 49° 20.9994' and 125° 5.04': the first rounds to 21.00', the second has a leading zero.
        set.setSetStartLat(49.34999);
        set.setSetStartLong(125.084);
        SetHaulActivity screen = open(set).get();

        click(screen.findViewById(R.id.content).findViewWithTag("SetStartLocation"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // 0.01/60 of a degree is a hundredth of a minute, the resolution the dialog shows.
        assertEquals(49.34999, set.getSetStartLat(), 0.01 / 60);
        assertEquals(125.084, set.getSetStartLong(), 0.01 / 60);
    }

    // The base library under the catch list: its sections and its observable list.

    @Test
    public void aCatchRowChangeReachesTheRowUnderItsHeader() {
        Trip trip = openTrip();
        SetHaul set = trip.makeNewSetHaul(new SetHaul());
        // One catch, so the list has a header at position 0 and the row at 1.
        set.getCatches().add(new Catch(HALIBUT));
        SetHaulActivity screen = open(set).get();
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_catch).getView().findViewById(R.id.list);
        SectionedRecyclerViewAdapter rows = (SectionedRecyclerViewAdapter) list.getAdapter();
        List<Integer> changed = new ArrayList<>();
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });

        // Base position 0 comes out as sectioned position 1, just under its header.
        rows.getBaseAdapter().notifyItemChanged(0);
        assertEquals(List.of(1), changed);
    }

    @Test
    public void theCatchListFollowsOnlyTheCatchesItHolds() {
        // The set/haul's catch list is a VeryObservableList; the cast below depends on this.
        List<Catch> catches = new SetHaul().getCatches();
        Catch deleted = new Catch(HALIBUT), replaced = new Catch(YELLOWEYE), kept = new Catch(HALIBUT);
        catches.add(deleted);
        catches.add(replaced);
        List<String> events = new ArrayList<>();
        ((VeryObservableList<Catch>) catches).addListener(event -> events.add(event.getListName()));

        // Removing a catch and replacing one each fire one event, so there are 2.
        catches.remove(deleted);
        catches.set(0, kept);
        assertEquals(2, events.size());
        // Once out of the list, changes to the removed and the replaced catch fire nothing; a
        // change to the kept catch fires at least one event.
        deleted.setRetainedPieces(1);
        replaced.setRetainedPieces(1);
        assertEquals(2, events.size());
        kept.setRetainedPieces(1);
        assertTrue(events.size() > 2);
    }

    // Sorting catches.

    @Test
    public void catchesOfAnUnknownSpeciesStillSort() {
        // A uid with no known species must still compare without failing; the test fixes where it
        // ends up.
        List<Catch> catches = new ArrayList<>(List.of(new Catch(YELLOWEYE), new Catch("no-such-species"), new Catch(HALIBUT)));
        Collections.sort(catches);
        List<String> uids = new ArrayList<>();
        for (Catch item : catches) uids.add(item.getSpeciesUid());
        assertEquals(List.of(HALIBUT, "no-such-species", YELLOWEYE), uids);
    }

    // The edit fields the set/haul forms are made of (ValidatedEditText).

    @Test
    public void aFieldAttachedAgainStillReportsAndValidates() {
        SetHaul set = openTrip().makeNewSetHaul(new SetHaul());
        View form = open(set).get().findViewById(R.id.content);
        ValidatedEditText gearSet = form.findViewWithTag("NumberOfGearSet");
        TextInputLayout layout = (TextInputLayout) gearSet.getParent().getParent();
        ViewGroup holder = (ViewGroup) layout.getParent();
        // The layout is removed and added back at the same index, so the field is detached and
        // attached again.
        int at = holder.indexOfChild(layout);
        holder.removeView(layout);
        holder.addView(layout, at);

        type(form, "NumberOfGearSet", "3");
        assertEquals(3, set.getNumberOfGearSet(), 1e-9);
        // Zero counts as missing for this field.
        type(form, "NumberOfGearSet", "0");
        assertEquals("is required", layout.getError().toString());
    }

    @Test
    public void clearingEmptiesDecimalAndZeroPaddedFields() {
        SetHaul set = openTrip().makeNewSetHaul(new SetHaul());
        SetHaulActivity screen = open(set).get();
        View form = screen.findViewById(R.id.content);
        ValidatedEditText gearSet = form.findViewWithTag("NumberOfGearSet");
        // With padZeros set to 5, a number is padded to five digits: 42 shows as 00042.
        ValidatedEditText padded = field(screen, R.attr.padZeros, "5");
        type(form, "NumberOfGearSet", "12.5");
        padded.updateField(42);
        assertEquals("00042", padded.getText().toString());

        // What the clear dialog's Yes does.
        gearSet.updateField("");
        padded.updateField("");
        assertEquals("", gearSet.getText().toString());
        assertEquals("", padded.getText().toString());
    }

    @Test
    public void aFieldThatReportsOnLeavingReportsTheUsersEdits() {
        // With updateOnDefocus, the field reports a change when it loses focus rather than on each
        // key.
        ValidatedEditText field = field(open(openTrip().makeNewSetHaul(new SetHaul())).get(), R.attr.updateOnDefocus, "true");
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        List<Object> reported = new ArrayList<>();
        field.addFieldChangedListener(change -> reported.add(change.getNewValue()));

        field.requestFocus();
        // ".5" is normalised to "0.5" when focus leaves, and the normalised text is what gets
        // reported.
        field.setText(".5");
        field.clearFocus();
        assertEquals("0.5", field.getText().toString());
        assertEquals(List.of("0.5"), reported);

        // A value set while the field has focus is not reported back; an edit after it is.
        field.requestFocus();
        // Values set through updateField are not reported, even across a focus change; only the
        // typed 3.5 is.
        field.updateField(2.0);
        field.clearFocus();
        field.requestFocus();
        field.updateField(4.0);
        field.setText("3.5");
        field.clearFocus();
        assertEquals(List.of("0.5", "3.5"), reported);
    }

    /** A field with one attribute, nested in the screen as the forms nest theirs. */
    private static ValidatedEditText field(SetHaulActivity screen, int attr, String value) {
        // Built from an attribute set, the same way inflation from XML passes attributes. Idling
        // lets the attach finish before the field is used.
        ValidatedEditText field = new ValidatedEditText(screen, Robolectric.buildAttributeSet().addAttribute(attr, value).build());
        FrameLayout layout = new FrameLayout(screen);
        layout.addView(field);
        ((ViewGroup) screen.findViewById(R.id.content)).addView(layout);
        idle();
        return field;
    }

    private static List<String> fields(List<ValidationItem> items) {
        // Keeps the order of the warnings, so the tests also check their order.
        List<String> fields = new ArrayList<>();
        for (ValidationItem item : items) fields.add(item.getFieldName());
        return fields;
    }
}
