/*
 * Goes through each trip job from its own screen under Robolectric: starting and reopening a trip,
 * header dialogs, gear, species and bait, set/hauls with undo, validations, the report, XML export
 * and sharing, submitting, emailing, recovery from a backup, deletion, the map, and a trip screen
 * stopped before its trip loads. Before each test the user is signed in through TripTesting and
 * the public folders are pointed into external storage. The trip list is opened too, and most
 * tests start or reopen trips from it. Saves and server calls finish in the background, so tests
 * wait with untilStored or waitUntil before they check stored or server state. Screens started for
 * a result hand it back with returnResult.
 */
package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.Waits.untilNoSnackbarStands;
import static com.zenlatix.ghlskippers.Waits.untilStored;
import static com.zenlatix.ghlskippers.trips.TripTesting.choose;
import static com.zenlatix.ghlskippers.trips.TripTesting.confirm;
import static com.zenlatix.ghlskippers.trips.TripTesting.latestDialog;
import static com.zenlatix.ghlskippers.trips.TripTesting.newTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.openFirstTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.returnResult;
import static com.zenlatix.ghlskippers.trips.TripTesting.shown;
import static com.zenlatix.ghlskippers.trips.TripTesting.startTrip;
import static com.zenlatix.ghlskippers.trips.TripTesting.waitUntil;
import static com.zenlatix.ghlskippers.trips.TripTesting.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.FileProviderPaths;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.LandingActivity;
import com.zenlatix.ghlskippers.activities.MapsActivity;
import com.zenlatix.ghlskippers.activities.SetHaulActivity;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;
import com.zenlatix.ghlskippers.activities.TripReportActivity;
import com.zenlatix.ghlskippers.businessobjects.TaggedFish;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.utilities.UploadUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The trip jobs, each from the screen the user is on, with skipper.one signed in against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * The trip list screen built in setUp; trips are started and reopened from it.
     */
    TripListActivity mList;

    @Before
    public void setUp() throws Exception {
        TripTesting.signIn();
        FileProviderPaths.forget();
        // On a device the public folders lie inside the external storage that the app's FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Built through setup, so the list is created, started and resumed before each test.
        mList = Robolectric.buildActivity(TripListActivity.class).setup().get();
    }

    /** Starts a trip from the list and fills its work order through the form. */
    TripActivity fillNewTrip(String workOrder) {
        TripActivity trip = newTrip(mList);
        ((EditText) trip.findViewById(R.id.txt_work_order)).setText(workOrder);
        return trip;
    }

    @Test
    public void landingOpensTheTripList() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Checks only the target of the started intent; the list screen used by the other tests is
        // built in setUp.
        landing.findViewById(R.id.btn_trips).performClick();
        assertEquals(TripListActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsATripFillsItsHeaderAndReopensIt() {
        TripActivity trip = fillNewTrip("4711");
        // A new trip takes the signed-in profile's uid as its skipper.
        assertEquals(UserData.getProfileUid(), trip.mTrip.getSkipperUid());
        View form = trip.findViewById(R.id.section_trip_edit);
        // Position 1 is the first item after the spinner's prompt; the reopened screen is later
        // expected to show the chosen vessel's name.
        choose(form.findViewWithTag("VesselUid"), 1);
        ((EditText) form.findViewWithTag("Fin")).setText("321");

        // Hail-out, hail-in and tab numbers, each in its dialog.
        form.findViewWithTag("HailOut").performClick();
        ((EditText) latestDialog().findViewById(android.R.id.content).findViewWithTag("HailOut1")).setText("5501");
        // Each of these fields opens its own dialog; the field inside is found by tag under the
        // dialog's content and confirmed before the next dialog opens.
        confirm(latestDialog());
        trip.findViewById(R.id.txt_hail_in).performClick();
        ((EditText) latestDialog().findViewById(android.R.id.content).findViewWithTag("HailIn1")).setText("5502");
        confirm(latestDialog());
        trip.findViewById(R.id.txt_tab_nums).performClick();
        ((EditText) latestDialog().findViewById(android.R.id.content).findViewWithTag("TabNumber1")).setText("T-9");
        confirm(latestDialog());
        // The header label shows the confirmed value with its prefix.
        assertEquals("Hail-out: 5501", ((TextView) form.findViewWithTag("HailOut")).getText().toString());
        String uid = trip.mTrip.getUid();
        // Waits until the last edit is stored, so finishing the screen cannot come before the
        // save.
        untilStored(uid, stored -> "T-9".equals(stored.getTabNumber1()));

        trip.finish();
        // Reopening from the list reads the trip back from storage; every value entered above must
        // come back.
        TripActivity reopened = openFirstTrip(mList);
        assertEquals(uid, reopened.mTrip.getUid());
        View reform = reopened.findViewById(R.id.section_trip_edit);
        assertEquals("4711", ((EditText) reopened.findViewById(R.id.txt_work_order)).getText().toString());
        assertEquals("Northern Dawn", ((TextView) reform.findViewWithTag("VesselUid")).getText().toString());
        assertEquals("321", ((EditText) reform.findViewWithTag("Fin")).getText().toString());
        assertEquals("Hail-in: 5502", ((TextView) reopened.findViewById(R.id.txt_hail_in)).getText().toString());
        assertEquals("Tab numbers: T-9", ((TextView) reopened.findViewById(R.id.txt_tab_nums)).getText().toString());
    }

    @Test
    public void addsGearATargetSpeciesAndBait() {
        TripActivity trip = fillNewTrip("4720");
        // Gear: type and hook type are required before Confirm.
        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_gear).requireView().findViewById(R.id.fab_add).performClick();
        AlertDialog gear = latestDialog();
        // Confirm starts out disabled, because type and hook type are still unset.
        assertTrue(!gear.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        choose(gear.findViewById(android.R.id.content).findViewWithTag("GearType"), 1);
        // A list filtered by its parent field starts with its own "-Select-" after the spinner's prompt.
        choose(gear.findViewById(android.R.id.content).findViewWithTag("HookTrapType"), 2);
        ((EditText) gear.findViewById(android.R.id.content).findViewWithTag("SkateLength")).setText("1800");
        confirm(gear);

        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_target_species).requireView().findViewById(R.id.fab_add).performClick();
        AlertDialog target = latestDialog();
        choose(target.findViewById(android.R.id.content).findViewWithTag("SpeciesUid"), 1);
        confirm(target);

        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_bait).requireView().findViewById(R.id.fab_add).performClick();
        AlertDialog bait = latestDialog();
        choose(bait.findViewById(android.R.id.content).findViewWithTag("SpeciesUid"), 2);
        ((EditText) bait.findViewById(android.R.id.content).findViewWithTag("Weight")).setText("40");
        confirm(bait);

        // Waits until the bait is stored, then checks the display text built from the gear, target
        // species and bait chosen above.
        Trip saved = untilStored(trip.mTrip.getUid(), stored -> !stored.getBaits().isEmpty());
        assertEquals("A - Hook - 1800 - Circle", saved.getGears().get(0).getDisplay());
        assertEquals("Pacific Halibut", saved.getTargetSpecies().get(0).getDisplay());
        assertEquals("40lbs Squid", saved.getBaits().get(0).getDisplay());
    }

    @Test
    public void showsTheValidations() {
        // A new trip without a work order shows the validations button, and its dialog lists
        // exactly one error.
        TripActivity trip = newTrip(mList);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btn_validations).getVisibility());
        trip.findViewById(R.id.btn_validations).performClick();
        RecyclerView errors = latestDialog().findViewById(R.id.list_errors);
        assertEquals(1, errors.getAdapter().getItemCount());
        latestDialog().dismiss();

        ((EditText) trip.findViewById(R.id.txt_work_order)).setText("4721");
        // With the work order filled in, the dialog hides the errors title.
        trip.findViewById(R.id.btn_validations).performClick();
        assertEquals(View.GONE, latestDialog().findViewById(R.id.title_errors).getVisibility());
    }

    @Test
    public void showsTheTaggedFish() {
        TripActivity trip = fillNewTrip("4723");
        // The tag button stays hidden until a set/haul holds a tagged fish.
        assertEquals(View.GONE, trip.findViewById(R.id.btn_tag).getVisibility());
        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_set_haul).requireView().findViewById(R.id.fab_add).performClick();
        // As the set/haul screen records a tagged fish.
        trip.mTrip.getSetHauls().get(0).getTaggedFishes().add(new TaggedFish("TAG-77", ""));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btn_tag).getVisibility());
        trip.findViewById(R.id.btn_tag).performClick();
        assertEquals("Tagged fish", ((TextView) latestDialog().findViewById(R.id.title_warnings)).getText().toString());
        RecyclerView fish = latestDialog().findViewById(R.id.list_warnings);
        assertEquals(1, fish.getAdapter().getItemCount());
    }

    @Test
    public void addsASetHaul() {
        TripActivity trip = fillNewTrip("4722");
        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_set_haul).requireView().findViewById(R.id.fab_add).performClick();
        // Adding creates set number 1 in the trip and starts its screen for a result, with the
        // set/haul's uid as an extra.
        Intent setHaul = shadowOf(trip).getNextStartedActivityForResult().intent;
        assertEquals(SetHaulActivity.class.getName(), setHaul.getComponent().getClassName());
        assertEquals(1, trip.mTrip.getSetHauls().get(0).getSetNumber());
        assertEquals(trip.mTrip.getSetHauls().get(0).getUid(), setHaul.getStringExtra("SetHaulUid"));
        RecyclerView rows = trip.findViewById(R.id.fragment_set_haul).findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());

        // Deleted on its screen, it leaves the list; the snackbar's Undo brings it back.
        SetHaulActivity screen = Robolectric.buildActivity(SetHaulActivity.class, setHaul).setup().get();
        // Confirms the latest dialog three times, once for each question the delete asks.
        screen.findViewById(R.id.btn_delete).performClick();
        for (int i = 0; i < 3; i++)
            confirm(latestDialog());
        // Waits until no snackbar is showing on the set/haul screen before its result goes back.
        untilNoSnackbarStands();
        // The returned result removes the set/haul from the trip; the trip screen's Undo then
        // brings its row back.
        returnResult(screen, trip);
        assertEquals(0, trip.mTrip.getSetHauls().size());
        shown(trip, "Undo").performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void opensTheReport() {
        TripActivity trip = fillNewTrip("4712");
        withText(trip, "Report").performClick();
        // The report screen is built from the intent the Report button started.
        TripReportActivity report = Robolectric.buildActivity(TripReportActivity.class, shadowOf(trip).getNextStartedActivity()).setup().get();
        assertEquals("4712", ((TextView) report.findViewById(R.id.section_report).findViewWithTag("WorkOrder")).getText().toString());
        assertEquals("", ((TextView) report.findViewById(R.id.txt_errors)).getText().toString());
        // With no target species, the report shows no errors but a warning about it.
        assertTrue(((TextView) report.findViewById(R.id.txt_warnings)).getText().toString().contains("Trip Details: Target Species is missing"));
    }

    @Test
    public void exportsTheTripsToXmlFiles() {
        TripActivity trip = fillNewTrip("4713");
        // Waits for the stored work order, so the export writes 4713.
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4713);
        trip.finish();
        RecyclerView rows = mList.findViewById(R.id.list);
        // Keeping the old adapter lets the wait see the refresh, since a refresh replaces the
        // adapter.
        RecyclerView.Adapter<?> before = rows.getAdapter();
        withText(mList, "Export").performClick();
        // Exports go to a GHL Skippers folder under public Documents, which setUp placed inside
        // external storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GHL Skippers");
        // The list is refreshed once the export is done, and its row shows the trip exported.
        waitUntil(() -> rows.getAdapter() != before);
        // Layout creates the row views that getChildAt reads.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertTrue(((CheckBox) withText(rows.getChildAt(0), "Exported")).isChecked());
        // Exactly one exported file must begin with the work order's prefix.
        File[] files = dir.listFiles((folder, name) -> name.startsWith("IPHC-4713-"));
        assertEquals(1, files.length);
        String xml = Utility.readFile(files[0]);
        assertTrue(xml.contains("uid=\"" + trip.mTrip.getUid() + "\"") && xml.contains("workOrder=\"4713\""));

        // Share hands the files to the mail app as content it may read.
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs pending main-looper work so that the share's chooser has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is read from the application's started activities, not the list screen's.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) assertEquals("content", uri.getScheme());
    }

    @Test
    public void submitsOnceToTheServer() {
        TripActivity trip = fillNewTrip("4714");
        // Send opens a dialog whose submit option uploads the trip; the screen finishes once that
        // is done.
        withText(trip, "Send").performClick();
        latestDialog().findViewById(R.id.txt_submit_to_server).performClick();
        waitUntil(trip::isFinishing);
        assertEquals("The trip was submitted.", ShadowToast.getTextOfLatestToast());
        // Reads the trip directly from the server to check its work order and submitted flag.
        Trip onServer = UploadUtility.LoadTripFromServer(trip.mTrip.getUid(), UserData.getAuthToken());
        assertEquals(4714, onServer.getWorkOrder());
        assertTrue(onServer.isSubmitted());

        // Submitted again, the server answers 304.
        untilStored(trip.mTrip.getUid(), Trip::isSubmitted);
        TripActivity again = openFirstTrip(mList);
        withText(again, "Send").performClick();
        latestDialog().findViewById(R.id.txt_submit_to_server).performClick();
        // A second submit is refused, and this toast reports it.
        waitUntil(() -> "This trip was already submitted.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailsTheCatch() {
        TripActivity trip = fillNewTrip("4718");
        withText(trip, "Send").performClick();
        latestDialog().findViewById(R.id.txt_email).performClick();
        // The email dialog takes the address and the catch option; OK sends, and success is
        // reported in a toast naming the address.
        AlertDialog email = latestDialog();
        ((TextView) email.findViewById(R.id.txt_email)).setText("office@example.com");
        email.findViewById(R.id.rdo_catch).performClick();
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "The trip was emailed to office@example.com.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recoversTheTripFromABackup() {
        TripActivity trip = fillNewTrip("4715");
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4715);
        // Writes a backup under a fixed old timestamp, so it sorts after the backup the next save
        // makes.
        trip.mTrip.writeEntity("2000-01-01-0000");
        ((EditText) trip.findViewById(R.id.txt_work_order)).setText("4716");
        // The save writes the trip's backup of this minute after its row.
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4716
                && Utility.readFile(stored.getBackupFile(0)).contains("workOrder=\"4716\""));
        trip.finish();

        TripActivity reopened = openFirstTrip(mList);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btn_recover).getVisibility());
        reopened.findViewById(R.id.btn_recover).performClick();
        // Newest first, so the older backup is the last.
        String[] names = reopened.mTrip.getBackupFileNames();
        // With newest first, the last index is the old backup; its name is the assertion's message
        // if the check fails.
        int which = names.length - 1;
        assertTrue(names[which], names[which].contains("2000-01-01-0000"));
        // Picking that backup and confirming restores it; handing the result to the list lets the
        // list reload.
        latestDialog().getListView().performItemClick(null, which, which);
        confirm(latestDialog());
        returnResult(reopened, mList);

        TripActivity recovered = startTrip(mList);
        // The restored trip holds the work order from the backup, not the later 4716.
        assertEquals("4715", ((EditText) recovered.findViewById(R.id.txt_work_order)).getText().toString());
    }

    @Test
    public void deletesTheTripOnTheServerThenLocally() {
        TripActivity trip = fillNewTrip("4717");
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4717);
        String uid = trip.mTrip.getUid();
        // The sync puts each trip on the server this way; the server has nothing to delete before.
        UploadUtility.SendTripToServer(trip.mTrip, UploadUtility.ACTION_SAVE, "", null, UserData.getAuthToken());
        // A version above 0 shows the trip is on the server before it is deleted.
        waitUntil(() -> Trip.get(uid).getVersion() > 0);

        // Delete is confirmed three times, then its result goes to the list, which removes the
        // trip locally after the server delete.
        withText(trip, "Delete").performClick();
        for (int i = 0; i < 3; i++)
            confirm(latestDialog());
        returnResult(trip, mList);
        waitUntil(() -> Trip.get(uid) == null);
        // LoadTripFromServer gives null once the server no longer holds the uid.
        assertNull(UploadUtility.LoadTripFromServer(uid, UserData.getAuthToken()));
    }

    @Test
    public void theMapOfAllTripsOpensOne() {
        TripActivity trip = fillNewTrip("4719");
        untilStored(trip.mTrip.getUid(), stored -> stored.getWorkOrder() == 4719);
        trip.finish();
        withText(mList, "Map").performClick();
        // The map starts for a result with the show-all extra; a result carrying a trip uid makes
        // the list open that trip.
        Intent map = shadowOf(mList).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.hasExtra(MapsActivity.PARAM_SHOW_ALL_TRIPS));
        shadowOf(mList).receiveResult(map, 12, new Intent().putExtra("TripUid", trip.mTrip.getUid()));
        assertEquals(trip.mTrip.getUid(), startTrip(mList).mTrip.getUid());
    }

    // The base library's controls on the trip screens.

    @Test
    public void aTargetSpeciesTakesTheFirstPriorityFromAListWithoutPrompt() {
        TripActivity trip = fillNewTrip("4724");
        trip.getSupportFragmentManager().findFragmentById(R.id.fragment_target_species).requireView().findViewById(R.id.fab_add).performClick();
        AlertDialog target = latestDialog();
        choose(target.findViewById(android.R.id.content).findViewWithTag("SpeciesUid"), 1);
        // The priority list has no prompt, so position 0 is the first priority, which is stored as
        // 1.
        choose(target.findViewById(android.R.id.content).findViewWithTag("Priority"), 0);
        confirm(target);
        assertEquals(1, trip.mTrip.getTargetSpecies().get(0).getPriority());
    }

    // ---- The trip screen sent to the background before its trip has loaded.

    @Test
    public void goesToTheBackgroundWhileItsTripLoads() {
        // Occupies AsyncTask's serial executor for up to 20 seconds, so tasks queued after it wait
        // until the latch opens.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        mList.findViewById(R.id.btn_new_trip).performClick();
        ActivityController<TripActivity> loading = Robolectric.buildActivity(TripActivity.class, shadowOf(mList).getNextStartedActivityForResult().intent).setup();
        try {
            // Pause, stop and state saving happen while the trip load is still queued; the finally
            // block opens the latch even if one of them throws.
            loading.pause().stop().saveInstanceState(new Bundle());
        } finally {
            busy.countDown();
        }
        // Back in the foreground, the screen must show its content once the load runs, with the
        // new trip's skipper set.
        TripActivity trip = loading.start().resume().get();
        waitUntil(() -> trip.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        assertEquals(UserData.getProfileUid(), trip.mTrip.getSkipperUid());
    }
}
