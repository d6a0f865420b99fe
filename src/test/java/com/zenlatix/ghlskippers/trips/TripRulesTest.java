package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.trips.TripTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.ui.controls.CustomSeekBar;
import com.zenlatix.amrbase.ui.controls.CustomTextView;
import com.zenlatix.amrbase.ui.controls.InfoButton;
import com.zenlatix.amrbase.ui.controls.ListItemToggle;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.businessobjects.Gear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.GearFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rules the trip jobs rest on: validations, the numbering of new trips and gear, and the
 * order of the backups that recovery picks from.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    @Before
    public void setUp() {
        UserData.setProfileType(UserData.ProfileType.Skipper);
        UserData.setProfileUid("SKP-RULES");
    }

    static List<String> messages(List<ValidationItem> items) {
        List<String> messages = new ArrayList<>();
        for (ValidationItem item : items) messages.add(item.getErrorMessage());
        return messages;
    }

    static SetHaul setHaul(int setNumber) {
        SetHaul setHaul = new SetHaul();
        setHaul.setSetNumber(setNumber);
        return setHaul;
    }

    @Test
    public void validationsReportMissingAndRepeatedNumbers() {
        Trip trip = new Trip();
        assertEquals("Work Order is missing", trip.validate().get(0).getErrorMessage());
        assertTrue(messages(trip.warnings()).containsAll(List.of("Vessel is missing", "Hail In is missing", "Hail Out is missing", "Target Species is missing")));

        trip.setWorkOrder(12);
        trip.setHailOut1(7);
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(4));
        List<String> errors = messages(trip.validate());
        assertTrue(errors.contains("Set number duplicated: 1"));
        assertEquals(errors.indexOf("Set number duplicated: 1"), errors.lastIndexOf("Set number duplicated: 1"));
        List<String> warnings = messages(trip.warnings());
        assertTrue(warnings.contains("Missing set numbers: 2, 3"));
        assertTrue(!warnings.contains("Hail Out is missing"));
    }

    @Test
    public void aNewTripFollowsTheSkippersLatestTrip() {
        Trip latest = new Trip();
        latest.setSkipperUid("SKP-RULES");
        latest.setTripNumber(7);
        latest.setVesselUid("V-1");
        latest.setFin(55);
        latest.setTabNumber1("T1");
        latest.getGears().add(new Gear('A', "Hook", 1800, "Circle", "13/0", 3, 100));
        latest.setCreated(new Date(1_600_000_000_000L));
        latest.saveSynchronous(true);
        Trip otherSkippers = new Trip();
        otherSkippers.setSkipperUid("SKP-OTHER");
        otherSkippers.setTripNumber(20);
        otherSkippers.saveSynchronous(true);

        TripActivity activity = Robolectric.buildActivity(TripActivity.class, new Intent()).setup().get();
        waitUntil(() -> activity.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        Trip trip = activity.mTrip;
        assertEquals(8, trip.getTripNumber());
        assertEquals("SKP-RULES", trip.getSkipperUid());
        assertEquals("V-1", trip.getVesselUid());
        assertEquals(55, trip.getFin());
        assertEquals("T1", trip.getTabNumber1());
        assertEquals("Hook", trip.getGears().get(0).getGearType());
    }

    @Test
    public void gearIdsFollowTheHighestInUse() {
        Trip trip = new Trip();
        assertEquals('A', GearFragment.getNext(trip).getGearID());
        trip.getGears().add(new Gear('C'));
        trip.getGears().add(new Gear('A'));
        assertEquals('D', GearFragment.getNext(trip).getGearID());
    }

    @Test
    public void aBackupsPlaceInTheListNamesItsFile() {
        Trip trip = new Trip();
        for (String version : new String[]{"2001-01-01-0000", "2002-01-01-0000", "2003-01-01-0000"}) {
            trip.setWorkOrder(Integer.parseInt(version.substring(0, 4)));
            trip.writeEntity(version);
        }
        String[] names = trip.getBackupFileNames();
        assertEquals(3, names.length);
        assertTrue(names[0].contains("2003") && names[2].contains("2001"));
        for (int which = 0; which < names.length; which++) {
            File file = trip.getBackupFile(which);
            assertTrue(names[which], names[which].contains(file.getName().replace(".xml", "")));
            Trip recovered = new Trip();
            recovered.deserialize(Utility.readFile(file));
            assertEquals(file.getName().substring(0, 4), String.valueOf(recovered.getWorkOrder()));
        }
    }

    // Issue 23: the base library's controls.

    @Test
    public void seekBarKeepsItsDecimalValue() {
        CustomSeekBar bar = new CustomSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.decimalMultiplier, "10").build());
        List<Object> values = new ArrayList<>();
        bar.addFieldChangedListener(changed -> values.add(changed.getNewValue()));
        bar.setParams(12.5, 0, 200);
        assertEquals(12.5, values.get(0));
        // New bounds keep the value at 12.5.
        bar.setMax(100);
        bar.setMin(10);
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void toggleShowsAndKeepsTheItemItSteppedTo() {
        ListItemToggle toggle = new ListItemToggle(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemType, "TargetPriority").addAttribute(R.attr.validations, "required").build());
        toggle.updateField(null);
        toggle.updateField("1");
        toggle.performClick();
        assertEquals("2", toggle.getText().toString());
        assertTrue(toggle.validate());
    }

    @Test
    public void textViewShowsAValueAgainAfterItWasCleared() {
        CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());
        view.updateField("Northern Dawn");
        view.updateField(null);
        view.updateField("Northern Dawn");
        assertEquals("Northern Dawn", view.getText().toString());
    }

    @Test
    public void infoButtonWithoutInfoIsClickedQuietly() {
        new InfoButton(RuntimeEnvironment.getApplication(), null).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
