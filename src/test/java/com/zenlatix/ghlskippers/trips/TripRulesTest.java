/*
 * Robolectric tests for the trip rules and the base library controls they sit on: validation
 * messages, numbering of new trips and gear IDs, backup file order, list adapters, saves, stored
 * rows, forms, spinners, toggles and date fields. Before each test, setUp switches the current
 * user to a skipper with uid SKP-RULES, and trips saved by one test stay in storage for later
 * ones. Tests that open TripActivity poll until content_scroll turns visible before reading the
 * screen's trip. The small helpers build inputs or read results: messages flattens validation
 * items, setHaul makes numbered set hauls, background reads a row colour, required runs the
 * required check, and press answers dialogs.
 */
package com.zenlatix.ghlskippers.trips;

import static com.zenlatix.ghlskippers.trips.TripTesting.confirm;
import static com.zenlatix.ghlskippers.trips.TripTesting.latestDialog;
import static com.zenlatix.ghlskippers.trips.TripTesting.shown;
import static com.zenlatix.ghlskippers.trips.TripTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.adapters.ItemTouchHelperCallback;
import com.zenlatix.amrbase.businessobjects.EntityAttribute;
import com.zenlatix.amrbase.businessobjects.EntityForm;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.DBHelper;
import com.zenlatix.amrbase.ui.controls.ListItemSpinner;
import com.zenlatix.amrbase.ui.controls.CustomSeekBar;
import com.zenlatix.amrbase.ui.controls.CustomTextView;
import com.zenlatix.amrbase.ui.controls.InfoButton;
import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.ui.Validation;
import com.zenlatix.amrbase.ui.control.EditDate;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.businessobjects.Bait;
import com.zenlatix.ghlskippers.businessobjects.Gear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TargetSpecies;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.BaitFragment;
import com.zenlatix.ghlskippers.fragments.GearFragment;
import com.zenlatix.ghlskippers.sync.LoadTripTask;
import com.zenlatix.ghlskippers.fragments.SetHaulFragment;
import com.zenlatix.ghlskippers.ui.control.BoundSpinner;
import com.zenlatix.ghlskippers.ui.control.ListItemToggle;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the trip jobs rest on: validations, the numbering of new trips and gear, and the
 * order of the backups that recovery picks from.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    /**
     * Every test starts under the same skipper uid. aNewTripFollowsTheSkippersLatestTrip saves its
     * latest trip under this uid so that the new trip screen finds it.
     */
    @Before
    public void setUp() {
        UserData.setProfileType(UserData.ProfileType.Skipper);
        UserData.setProfileUid("SKP-RULES");
    }

    /**
     * Keeps the error message of each item in the same order, so tests can compare plain strings
     * with contains, indexOf and containsAll.
     */
    static List<String> messages(List<ValidationItem> items) {
        List<String> messages = new ArrayList<>();
        for (ValidationItem item : items) messages.add(item.getErrorMessage());
        return messages;
    }

    /**
     * Only the set number is filled in, which is all the duplicate and gap checks in validate and
     * warnings read.
     */
    static SetHaul setHaul(int setNumber) {
        SetHaul setHaul = new SetHaul();
        setHaul.setSetNumber(setNumber);
        return setHaul;
    }

    @Test
    public void validationsReportMissingAndRepeatedNumbers() {
        Trip trip = new Trip();
        // On a blank trip, the first error is the missing work order, and the blank fields show up
        // as warnings rather than errors.
        assertEquals("Work Order is missing", trip.validate().get(0).getErrorMessage());
        assertTrue(messages(trip.warnings()).containsAll(List.of("Vessel is missing", "Hail In is missing", "Hail Out is missing", "Target Species is missing")));

        // Set numbers 1, 1, 1 and 4 test two rules: a repeated number is an error, and a gap
        // between 1 and 4 is a warning that lists 2 and 3. Setting hail out removes that field's
        // warning.
        trip.setWorkOrder(12);
        trip.setHailOut1(7);
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(1));
        trip.getSetHauls().add(setHaul(4));
        List<String> errors = messages(trip.validate());
        assertTrue(errors.contains("Set number duplicated: 1"));
        // The first and last index are equal only if the duplicate message for set 1 appears
        // exactly once, even though three set hauls share that number.
        assertEquals(errors.indexOf("Set number duplicated: 1"), errors.lastIndexOf("Set number duplicated: 1"));
        List<String> warnings = messages(trip.warnings());
        assertTrue(warnings.contains("Missing set numbers: 2, 3"));
        assertTrue(!warnings.contains("Hail Out is missing"));
    }

    @Test
    public void aNewTripFollowsTheSkippersLatestTrip() {
        // This skipper's latest trip is number 7 and carries a vessel, FIN, tab number and one
        // gear. The new trip should copy these fields.
        Trip latest = new Trip();
        latest.setSkipperUid("SKP-RULES");
        latest.setTripNumber(7);
        latest.setVesselUid("V-1");
        latest.setFin(55);
        latest.setTabNumber1("T1");
        latest.getGears().add(new Gear('A', "Hook", 1800, "Circle", "13/0", 3, 100));
        latest.setCreated(new Date(1_600_000_000_000L));
        latest.saveSynchronous(true);
        // A different skipper has a higher trip number, 20. The new trip must still be 8, not 21,
        // because numbering follows only the current skipper's trips.
        Trip otherSkippers = new Trip();
        otherSkippers.setSkipperUid("SKP-OTHER");
        otherSkippers.setTripNumber(20);
        otherSkippers.saveSynchronous(true);

        // An empty Intent opens the screen on a new trip. mTrip can be read only after
        // content_scroll turns visible.
        TripActivity activity = Robolectric.buildActivity(TripActivity.class, new Intent()).setup().get();
        waitUntil(() -> activity.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        Trip trip = activity.mTrip;
        // 7 + 1: one past the skipper's latest trip number.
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
        // An empty trip starts at 'A'. With 'C' and 'A' in use, the next ID is 'D', one past the
        // highest, so the free 'B' is not reused.
        assertEquals('A', GearFragment.getNext(trip).getGearID());
        trip.getGears().add(new Gear('C'));
        trip.getGears().add(new Gear('A'));
        assertEquals('D', GearFragment.getNext(trip).getGearID());
    }

    @Test
    public void aBackupsPlaceInTheListNamesItsFile() {
        Trip trip = new Trip();
        // Each backup's work order is set to the year in its version string, so the contents of
        // each file can be matched to its name afterwards.
        for (String version : new String[]{"2001-01-01-0000", "2002-01-01-0000", "2003-01-01-0000"}) {
            trip.setWorkOrder(Integer.parseInt(version.substring(0, 4)));
            trip.writeEntity(version);
        }
        String[] names = trip.getBackupFileNames();
        assertEquals(3, names.length);
        // The names are listed newest first: index 0 holds 2003 and the last index holds 2001.
        assertTrue(names[0].contains("2003") && names[2].contains("2001"));
        for (int which = 0; which < names.length; which++) {
            File file = trip.getBackupFile(which);
            // getBackupFile must return the file at the same index as the listed name. Its name
            // without .xml has to appear in that entry.
            assertTrue(names[which], names[which].contains(file.getName().replace(".xml", "")));
            Trip recovered = new Trip();
            recovered.deserialize(Utility.readFile(file));
            // The file read back must hold the work order written with it; for example, a file
            // name starting with 2002 holds work order 2002.
            assertEquals(file.getName().substring(0, 4), String.valueOf(recovered.getWorkOrder()));
        }
    }

    // The base library under the trip jobs: the list adapter, saves, stored rows and forms.

    @Test
    public void aSwipedBaitLeavesTheListAndUndoPutsItBackOnce() {
        // Another skipper's new trip, so it is not the latest trip of the other tests.
        UserData.setProfileUid("SKP-BAITS");
        // This opens a new trip for SKP-BAITS, since setProfileUid has just switched the user.
        TripActivity activity = Robolectric.buildActivity(TripActivity.class, new Intent()).setup().get();
        waitUntil(() -> activity.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        // The bait list is the RecyclerView inside the fragment_bait fragment of the trip screen.
        RecyclerView baits = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_bait).getView().findViewById(R.id.list);
        @SuppressWarnings("unchecked") IEntityAdapter<Bait> adapter = (IEntityAdapter<Bait>) baits.getAdapter();
        Bait herring = new Bait("B-1", 10), squid = new Bait("B-2", 20);
        // The baits go straight into the adapter's data set, and notifyDataSetChanged makes the
        // list show them.
        adapter.getDataSet().addAll(List.of(herring, squid));
        adapter.notifyDataSetChanged();

        // No earlier snackbar may remain on screen, so the Undo button found next belongs to this
        // dismissal.
        Waits.untilNoSnackbarStands();
        // Dismissing position 0 removes the first bait. Undo must put it back in its old place,
        // ahead of the second one.
        adapter.onItemDismiss(0, baits);
        assertEquals(List.of(squid), adapter.getDataSet());
        shown(activity, "Undo").performClick();
        assertEquals(List.of(herring, squid), adapter.getDataSet());

        // The bait list drags sideways and does not swipe.
        ItemTouchHelperCallback dragOnly = new ItemTouchHelperCallback(null, baits, 1, true, false);
        // A swipe flag of 0 allows no swipe direction. The ViewHolder is an empty anonymous
        // subclass because RecyclerView.ViewHolder is abstract.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0),
                dragOnly.getMovementFlags(baits, new RecyclerView.ViewHolder(new View(activity)) { }));
    }

    @Test
    public void aSaveThatAsksForABackupWritesOneAfterASaveThatDidNot() {
        // The first save asks for a backup and the second does not.
        Trip trip = new Trip();
        trip.save(true);
        trip.save();
        // The test polls until a backup name is listed, then checks that the two saves left
        // exactly one backup.
        waitUntil(() -> trip.getBackupFileNames().length > 0);
        assertEquals(1, trip.getBackupFileNames().length);
    }

    @Test
    public void aTripReadBackFromItsRowsIsTheSameTrip() {
        // A newly constructed DBHelper is not yet open.
        assertFalse(new DBHelper(RuntimeEnvironment.getApplication()).isOpen());
        Trip trip = new Trip();
        trip.saveSynchronous(true);
        // The stored WorkOrder attribute is overwritten with an empty value, so the read-back must
        // turn that empty text into a number.
        new EntityAttribute(trip.getUid(), "WorkOrder", "").save();

        for (Trip listed : Trip.getAll(false))
            if (listed.getUid().equals(trip.getUid())) {
                // An empty stored work order reads back as 0.
                assertEquals(0, listed.getWorkOrder());
                // The HashSet lookup passes only if equals and hashCode agree between the trip
                // read from its rows and the trip that was saved.
                assertTrue(new HashSet<>(List.of(trip)).contains(listed));
                return;
            }
        // Reached only when getAll does not list the saved trip.
        throw new AssertionError("trip not listed");
    }

    @Test
    public void aGearFormMovedToAnotherGearFollowsThatGearsType() {
        // The layout is inflated through a context themed with AppTheme, so the theme attributes
        // it uses can resolve.
        View form = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(R.layout.dialog_gear, null);
        Gear first = new Gear('A'), second = new Gear('B');
        EntityForm entityForm = new EntityForm(form, first, null);
        // The form is built on the first gear and then moved to the second.
        entityForm.setEntity(second, null);

        ListItemSpinner types = form.findViewWithTag("HookTrapType");
        // The spinner's parent uid follows the type of the second gear. A later change to the
        // first gear leaves it at Trap, so the form no longer follows the gear it left.
        second.setGearType("Trap");
        assertEquals("Trap", types.getParentUid());
        first.setGearType("Hook");
        assertEquals("Trap", types.getParentUid());
    }

    // Target species priorities and loads that outlive their screen.

    @Test
    public void unresolvedTargetSpeciesAreDroppedWhereverTheyStand() {
        String halibut = "87dc325d-a4a1-455f-8f29-0acf96939960";
        // Priorities 1, 2 and 3 go to an unknown species uid, the uid held in halibut, and an
        // empty uid.
        List<TargetSpecies> list = new ArrayList<>(List.of(new TargetSpecies(1, "no-such-species"), new TargetSpecies(2, halibut), new TargetSpecies(3, "")));
        // Both entries that do not resolve are dropped. The one left is renumbered from 2 to
        // priority 1 by its place in the list.
        TargetSpecies.setPrioritiesByOrder(list);
        assertEquals(1, list.size());
        assertEquals(halibut, list.get(0).getSpeciesUid());
        assertEquals(1, list.get(0).getPriority());
    }

    @Test
    public void aTripLoadEndsQuietlyWhenItsScreenIsGone() throws Exception {
        // The loader needs a saved trip to find by uid.
        Trip saved = new Trip();
        saved.saveSynchronous(true);
        TripActivity screen = Robolectric.buildActivity(TripActivity.class, new Intent()).setup().get();
        waitUntil(() -> screen.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);

        // The task holds its screen through the private field mActivityRef. getDeclaredField and
        // setAccessible reach it so the test can clear it.
        LoadTripTask load = new LoadTripTask(screen);
        // Cleared as the collector clears it once the left screen is gone.
        Field ref = LoadTripTask.class.getDeclaredField("mActivityRef");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(load)).clear();
        // get() blocks until the load finishes. The loaded trip must match the saved uid even
        // though the screen reference is gone.
        assertEquals(saved.getUid(), load.execute(saved.getUid()).get().getUid());
        // Idling the main looper runs whatever the task posted there. The test passes only if that
        // raises nothing with the screen reference cleared.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The trip screen's lists and the list controls, each on its own.

    /** Holds what a test puts in it, as the trip screen holds its lists. */
    public static class Host extends AppCompatActivity implements SetHaulFragment.OnSetHaulListInteractionListener {
        /**
         * These listener methods do nothing. They exist so the host is of the listener type that
         * SetHaulFragment declares.
         */
        @Override public void onSetHaulListInteraction(SetHaul setHaul) { }
        @Override public void onSetHaulAdd(SetHaul setHaul) { }
    }

    /**
     * This cast throws ClassCastException if a row's background is not a ColorDrawable.
     */
    static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsShownWithNoTripOfferNoAdd() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SetHaulFragment setHauls = SetHaulFragment.newInstance();
        BaitFragment baits = BaitFragment.newInstance();
        GearFragment gears = GearFragment.newInstance();
        // The three list fragments are added with no trip. commitNow makes their views exist
        // before the asserts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setHauls).add(android.R.id.content, baits).add(android.R.id.content, gears).commitNow();
        // The add buttons stay GONE because there is no trip to add items to.
        assertEquals(View.GONE, setHauls.requireView().findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, baits.requireView().findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.GONE, gears.requireView().findViewById(R.id.fab_add).getVisibility());
    }

    @Test
    public void anEntityListHighlightsTheSelectedRowAndDismissesRows() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Trip trip = new Trip();
        trip.getBaits().add(new Bait("164dde92-d9ec-5458-af03-aa8a9229da2e", 40));
        trip.getBaits().add(new Bait("0cf0ab40-88d8-5329-90ad-dfba8b7610ce", 20));
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rows);
        // This is the ghlskippers adapter, written out in full to set it apart from the imported
        // amrbase one. It works over trip.getBaits() itself, so dismiss and undo change the trip's
        // own list.
        com.zenlatix.ghlskippers.adapters.IEntityAdapter<Bait> adapter = new com.zenlatix.ghlskippers.adapters.IEntityAdapter<>(trip.getBaits(), trip, R.layout.listitem_ientity_horizontal, null, true);
        rows.setAdapter(adapter);
        // Row 1 is clicked first, then row 0, so the highlight must move and not only be set once.
        for (int row : new int[]{1, 0}) {
            // Measuring and laying out before the click makes the child rows exist. Doing it again
            // after the click rebinds them with their new backgrounds.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            rows.getChildAt(row).performClick();
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            // The clicked row is drawn in colorAccent and the other row in colour 0.
            assertEquals(ContextCompat.getColor(host, R.color.colorAccent), background(rows.getChildAt(row)));
            assertEquals(0, background(rows.getChildAt(1 - row)));
        }

        Waits.untilNoSnackbarStands();
        // Dismissing row 0 takes the bait out of the trip. Undo puts it back, returning the count
        // from 1 to 2.
        adapter.onItemDismiss(0, rows);
        assertEquals(1, trip.getBaits().size());
        shown(host, "Undo").performClick();
        assertEquals(2, trip.getBaits().size());
    }

    @Test
    public void aMultiSelectSpinnerStartsAndClearsToNoSelection() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The Port list in the application's ListItemViewModel must have loaded before the spinner
        // binds to it.
        waitUntil(() -> !MyApplication.getListItemViewModel().get("Port", null).isEmpty());
        BoundSpinner ports = new BoundSpinner(host);
        // The spinner is bound to the Port list with no uid and a final argument of true. Its
        // first item is the "- Select -" prompt.
        BoundSpinner.setParams(ports, null, null, "Port", true);
        assertEquals("- Select -", ports.getSelectedItem());
        // Opened with no uid and confirmed with nothing checked.
        ports.performClick();
        confirm(latestDialog());
        // Confirming the dialog with nothing checked leaves an empty uid, not null.
        assertEquals("", ports.getUid());
    }

    @Test
    public void aListModelFollowsItsListsUntilCleared() {
        // A store of the test's own lets store.clear() end this model's life without touching the
        // application's.
        ViewModelStore store = new ViewModelStore();
        ListItemViewModel lists = new ViewModelProvider(store, new ListItemViewModel.Factory(RuntimeEnvironment.getApplication())).get(ListItemViewModel.class);
        // Until its lists load, a toggle bound through it has no item to show or step to.
        MyApplication.setListItemViewModel(lists);
        ListItemToggle toggle = new ListItemToggle(RuntimeEnvironment.getApplication());
        ListItemToggle.setUid(toggle, null, null, "Port");
        ListItemToggle.setUidListener(toggle, () -> { });
        toggle.performClick();
        // Before the Port list loads, clicking has no item to step to, so the uid stays null.
        assertNull(ListItemToggle.getUid(toggle));

        assertTrue(lists.Port.mListItems.hasObservers());
        store.clear();
        // Clearing the store clears the model, and the Port list's LiveData is left with no
        // observers.
        assertFalse(lists.Port.mListItems.hasObservers());
    }

    // The base library's controls.

    @Test
    public void seekBarKeepsItsDecimalValue() {
        // A decimalMultiplier of 10 lets the integer progress hold one decimal place.
        CustomSeekBar bar = new CustomSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.decimalMultiplier, "10").build());
        List<Object> values = new ArrayList<>();
        bar.addFieldChangedListener(changed -> values.add(changed.getNewValue()));
        bar.setParams(12.5, 0, 200);
        // The listener receives the value as a Double equal to 12.5, not as the scaled progress.
        assertEquals(12.5, values.get(0));
        // New bounds keep the value at 12.5.
        bar.setMax(100);
        bar.setMin(10);
        // The value stays 12.5 under the new bounds, so the progress becomes (12.5 − 10) × 10 =
        // 25.
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void toggleShowsAndKeepsTheItemItSteppedTo() {
        // The toggle steps through the TargetPriority list, and its required validation must pass
        // once a value is shown.
        com.zenlatix.amrbase.ui.controls.ListItemToggle toggle = new com.zenlatix.amrbase.ui.controls.ListItemToggle(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemType, "TargetPriority").addAttribute(R.attr.validations, "required").build());
        toggle.updateField(null);
        // Clearing to null first shows that a value set after a clear is taken.
        toggle.updateField("1");
        toggle.performClick();
        // One click steps the toggle from 1 to the next item, 2.
        assertEquals("2", toggle.getText().toString());
        assertTrue(toggle.validate());
    }

    @Test
    public void textViewShowsAValueAgainAfterItWasCleared() {
        CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());
        view.updateField("Northern Dawn");
        view.updateField(null);
        // Setting the same text again after a clear must show it, not be skipped as unchanged.
        view.updateField("Northern Dawn");
        assertEquals("Northern Dawn", view.getText().toString());
    }

    @Test
    public void infoButtonWithoutInfoIsClickedQuietly() {
        // With no info to show, clicking must not raise a toast.
        new InfoButton(RuntimeEnvironment.getApplication(), null).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // The base library's required check and date field, which trip forms can use.

    @Test
    public void theRequiredCheckReadsOnlyNumberFieldsAsNumbers() {
        // Text and phone fields are not read as numbers, so any text passes.
        assertNull(required(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, "Jane Doe"));
        assertNull(required(InputType.TYPE_CLASS_PHONE, "+1 250-555-0100"));
        // A decimal number field holding only "." still counts as filled.
        assertNull(required(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "."));
        // In a plain number field, "0" counts as empty and gets the "is required" error.
        assertEquals("is required", required(InputType.TYPE_CLASS_NUMBER, "0"));
    }

    @Test
    public void aDateFieldBoundOneWayTakesThePickedDateAndTime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditDate day = new EditDate(activity, null);
        // With false, a single OK picks the date. With true, a second dialog follows for the time.
        EditDate.bindTextViewDateClicks(day, null, null, null, false, 1);
        day.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK without changing anything picks today, shown in dateFormat.
        assertEquals(BaseApplication.dateFormat.format(new Date()), day.getText().toString());

        EditDate time = new EditDate(activity, null);
        EditDate.bindTextViewDateClicks(time, null, null, null, true, 15);
        time.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // Both OKs must store a date on the field, and the field's text must show it in
        // dateTimeFormat.
        assertNotNull(EditDate.getDate(time));
        assertEquals(BaseApplication.dateTimeFormat.format(EditDate.getDate(time)), time.getText().toString());
    }

    /**
     * Runs Validation.required on a field of the given input type and text, then returns its error
     * text, or null when there is none.
     */
    private static String required(int inputType, String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setText(text);
        Validation.required(field);
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * Clicks the given button of the most recent dialog, which must be a framework AlertDialog. It
     * then idles the main looper so anything posted by the click, such as the time dialog, exists
     * before the next step.
     */
    private static void press(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
