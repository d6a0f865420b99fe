package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.trips.TripTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.ui.Validation;
import com.zenlatix.amrbase.ui.control.EditDate;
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
import org.robolectric.shadows.ShadowDialog;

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

    // The base library's required check and date field, which trip forms can use.

    @Test
    public void theRequiredCheckReadsOnlyNumberFieldsAsNumbers() {
        assertNull(required(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, "Jane Doe"));
        assertNull(required(InputType.TYPE_CLASS_PHONE, "+1 250-555-0100"));
        assertNull(required(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "."));
        assertEquals("is required", required(InputType.TYPE_CLASS_NUMBER, "0"));
    }

    @Test
    public void aDateFieldBoundOneWayTakesThePickedDateAndTime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditDate day = new EditDate(activity, null);
        EditDate.bindTextViewDateClicks(day, null, null, null, false, 1);
        day.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BaseApplication.dateFormat.format(new Date()), day.getText().toString());

        EditDate time = new EditDate(activity, null);
        EditDate.bindTextViewDateClicks(time, null, null, null, true, 15);
        time.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(EditDate.getDate(time));
        assertEquals(BaseApplication.dateTimeFormat.format(EditDate.getDate(time)), time.getText().toString());
    }

    private static String required(int inputType, String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setText(text);
        Validation.required(field);
        return field.getError() == null ? null : field.getError().toString();
    }

    private static void press(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
