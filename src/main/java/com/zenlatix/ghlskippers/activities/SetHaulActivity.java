/*
 * Lets the user view and edit one set/haul record of the current trip: its header form, times,
 * start and end positions, gear, and the target species, tagged fish, catch and ghost gear
 * sections shown by embedded fragments. The record is looked up by UID, and setSetHaul rebinds the
 * header form, navigation state and all four fragments whenever the user moves to another record
 * or creates one. A fused location subscription keeps mLastLocation up to date while the screen is
 * resumed, and the set start and end buttons copy that fix into the record if it is recent enough.
 * When there is no recent fix, they open a manual location dialog instead. Deleting is not done
 * here: after three confirmations the activity returns RESULT_DELETE_SET_HAUL with the record UID
 * to its caller.
 */
package com.zenlatix.ghlskippers.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.Debouncer;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.LocationUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Gear;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TaggedFish;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.CatchFragment;
import com.zenlatix.ghlskippers.fragments.GearFragment;
import com.zenlatix.ghlskippers.fragments.GhostGearFragment;
import com.zenlatix.ghlskippers.fragments.TaggedFishFragment;
import com.zenlatix.ghlskippers.fragments.TargetSpeciesFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SetHaulActivity extends AppCompatActivity implements LocationListener {

    static final String TAG = "SetHaulActivity";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Interval of the fused location request, in milliseconds. hasValidLocation also accepts fixes
     * up to five times this old.
     */
    private static final long LOCATION_REFRESH_TIME = 300000; // 5 minutes

    // Parameters
    public static final String PARAM_SET_HAUL_UID = "SetHaulUid";
    /**
     * Result code sent back with PARAM_SET_HAUL_UID in the result intent so the caller can remove
     * that set/haul.
     */
    public static final int RESULT_DELETE_SET_HAUL = 5;

    // State
    private Trip mTrip;
    /**
     * Record currently shown. It is replaced only through setSetHaul, so that the form, navigation
     * and fragments stay bound to the same object.
     */
    private SetHaul mSetHaul;
    /**
     * Created on the first setSetHaul call over the header edit section, then reused with
     * setEntity for later records.
     */
    private EntityForm mEntityForm;

    // Fragments
    private TargetSpeciesFragment mTargetSpeciesFragment;
    private TaggedFishFragment mTaggedFishFragment;
    private CatchFragment mCatchFragment;
    private GhostGearFragment mGhostGearFragment;

    // Location
    private GoogleApiClient mGoogleApiClient;
    /**
     * Best fix accepted so far. Its latitude and longitude are stored as absolute values, so the
     * sign is dropped before any record gets them.
     */
    private Location mLastLocation;
    /**
     * Created lazily on the first accepted fix with setLocationLost as its action. Each later
     * accepted fix calls it again.
     */
    private Debouncer mLocationTimeout;
    private LocationCallback mLocationCallback;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up button only closes this screen, with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_haul);
        MyApplication.SetupActionBarBase(this);

        findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

        // The record is resolved by UID against the shared current trip. On a fresh start the UID
        // comes from the launching intent, and after recreation it comes from the "SetUid" entry
        // written in onSaveInstanceState.
        mTrip = MyApplication.getCurrentTrip();
        if (savedInstanceState == null)
            mSetHaul = mTrip.getSetHaul((String) getIntent().getSerializableExtra(PARAM_SET_HAUL_UID));
        else
            mSetHaul = mTrip.getSetHaul(savedInstanceState.getString("SetUid"));

        FragmentManager fm = getSupportFragmentManager();
        mTargetSpeciesFragment = (TargetSpeciesFragment)fm.findFragmentById(R.id.fragment_target_species);
        mTaggedFishFragment = (TaggedFishFragment)fm.findFragmentById(R.id.fragment_tagged_fish);
        mCatchFragment = (CatchFragment)fm.findFragmentById(R.id.fragment_catch);
        mGhostGearFragment = (GhostGearFragment)fm.findFragmentById(R.id.fragment_ghost_gear);

        // With no gear on the trip yet, the user goes straight to adding one. Otherwise they pick
        // from the existing gear.
        View.OnClickListener gearClick = view -> {
            if (mTrip.getGears().size() == 0)
                showGearAdd();
            else
                showGearSelect();
        };

        findViewById(R.id.wrapper_gear).setOnClickListener(gearClick);
        findViewById(R.id.txt_gear).setOnClickListener(gearClick);

        // Same acceptance logic as onLocationChanged: only a fix that LocationUtility rates as
        // better replaces mLastLocation. It then switches both position buttons to the GPS icon
        // and calls the lost-location debouncer.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.d(TAG, "onLocationChanged: Start");


                if (LocationUtility.isBetterLocation(locationResult.getLastLocation(), mLastLocation)) {
                    Log.d(TAG, "onLocationChanged: Updating location");

                    mLastLocation = locationResult.getLastLocation();
                    // Coordinates are stored as absolute values, so both the set start and set end
                    // positions get unsigned latitude and longitude.
                    mLastLocation.setLatitude(Math.abs(mLastLocation.getLatitude()));
                    mLastLocation.setLongitude(Math.abs(mLastLocation.getLongitude()));

                    ((FloatingActionButton) findViewById(R.id.btn_set_start)).setImageResource(R.drawable.ic_crosshairs_gps);
                    ((FloatingActionButton) findViewById(R.id.btn_set_end)).setImageResource(R.drawable.ic_crosshairs_gps);

                    if (mLocationTimeout == null)
                        mLocationTimeout = new Debouncer(o -> setLocationLost(), 1500000);
                    mLocationTimeout.call();
                }
            }
        };

        // Called before setSetHaul, so the location subscription (or the permission prompt) starts
        // while the loading spinner is still up.
        startLocationUpdates();
        setSetHaul(mSetHaul);

        // Refreshes the toolbar title from the record's display text after either the set number
        // or the haul number field changes.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.txt_set_haul)).setText(mSetHaul.getDisplay());
            }
        };

        ((EditText)findViewById(R.id.txt_set_number)).addTextChangedListener(textWatcher);
        ((EditText)findViewById(R.id.txt_haul_number)).addTextChangedListener(textWatcher);

        // The IPHC reason code field is only shown to IPHC users.
        findViewById(R.id.txt_iphc_reason_code).setVisibility(UserData.isIphc() ? View.VISIBLE : View.GONE);

        findViewById(R.id.loading_progress).setVisibility(View.GONE);
        findViewById(R.id.content_scroll).setVisibility(View.VISIBLE);

        // Fragments
        mTargetSpeciesFragment.setData(mTrip, mSetHaul);
        mTaggedFishFragment.setSetHaul(mSetHaul);
        mCatchFragment.setSetHaul(mSetHaul);
        mGhostGearFragment.setSetHaul(mSetHaul);
    }

    public void onToggleSectionEditable(View view) {
        // The header is shown again only when it is fully GONE. Any other visibility counts as
        // shown, so the call hides it.
        setSectionEditable(findViewById(R.id.section_header_edit).getVisibility() == View.GONE);
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores whether the header section was collapsed, so onRestoreInstanceState can collapse
        // it again after recreation.
        outState.putBoolean("HeaderHidden", findViewById(R.id.section_header_edit).getVisibility() != View.VISIBLE);
        outState.putString("SetUid", mSetHaul.getUid());
    }

    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Toggles only when the saved state says hidden and the freshly built layout shows the
        // header, which avoids expanding a section that is already collapsed.
        if (savedInstanceState.getBoolean("HeaderHidden", false))
            if (findViewById(R.id.section_header_edit).getVisibility() == View.VISIBLE)
                onToggleSectionEditable(null);
    }

    /**
     * Changes only the header section visibility and the icon of its toggle button. The form's
     * read-only state is handled separately by EntityForm.
     */
    public void setSectionEditable(boolean editable) {
        View headerSection = findViewById(R.id.section_header_edit);
        FloatingActionButton hiddenButton = findViewById(R.id.fab_toggle_hidden_section);
        if (!editable) {
            hiddenButton.setImageResource(R.drawable.ic_arrow_expand);
            headerSection.setVisibility(View.GONE);
        } else {
            hiddenButton.setImageResource(R.drawable.ic_arrow_collapse);
            headerSection.setVisibility(View.VISIBLE);
        }
    }

    public void showSetNumberEdit(View view) {
        // Opens the set number dialog bound to the current record, with no callback, so edits go
        // through the dialog's own binding.
        DialogUtils.showInfo(this, mSetHaul, mTrip, true, false, Cache.getString(R.string.set_number), R.layout.dialog_set_num, null);

    }

    public void onSetHaulDelete() {
        trySetHaulDelete(0);
    }

    /**
     * Delete needs three positive answers in a row. From onSetHaulDelete, tries runs 0 → 1 → 2,
     * and only the third "yes" puts the UID in the result intent, returns RESULT_DELETE_SET_HAUL
     * and finishes. A negative answer at any step just closes the dialog and leaves the record in
     * place.
     */
    private void trySetHaulDelete(final int tries) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (tries < 2)
                        trySetHaulDelete(tries + 1);
                    else {
                        Intent res = new Intent();
                        res.putExtra(PARAM_SET_HAUL_UID, mSetHaul.getUid());
                        setResult(RESULT_DELETE_SET_HAUL, res);
                        finish();
                    }

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        DialogUtils.showDelete(this, mSetHaul, dialogClickListener);
    }

    public void showGearAdd() {

        // GearFragment decides which gear comes next for this trip. A null result means nothing
        // can be added, so no dialog is shown.
        final Gear nextGear = GearFragment.getNext(mTrip);
        if (nextGear == null)
            return;

        DialogInterface.OnClickListener positiveCallBack = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The new gear joins the trip and becomes this record's gear only on confirm.
                    // Cancelling leaves both the trip's gear list and the record unchanged.
                    mTrip.getGears().add(nextGear);
                    mSetHaul.setGearID(nextGear.getGearID());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }

        };

        DialogUtils.showInfo(this, nextGear, mTrip, true, true, Cache.getString(R.string.gear) + ": " + nextGear.getGearID(), R.layout.dialog_gear, positiveCallBack);
    }

    private void showGearSelect() {

        // The active row is found by comparing each gear UID with the record's gear ID as a
        // string. For example, gear ID 3 matches the gear whose UID is "3". It stays -1 when none
        // match.
        int activeIndex = -1;
        for (int i = 0; i < mTrip.getGears().size(); i++)
            if (mTrip.getGears().get(i).getUid().equals(String.valueOf(mSetHaul.getGearID()))) {
                activeIndex = i;
                break;
            }

        final IEntityAdapter gearAdapter = new IEntityAdapter<>(mTrip.getGears(), mTrip, R.layout.griditem_gear, null, null, true, activeIndex);
        gearAdapter.setSelectedIndex(Entity.positionByUid(mTrip.getGears(), "" + mSetHaul.getGearID()));

        RecyclerView content_list = (RecyclerView) getLayoutInflater().inflate(R.layout.content_list, null);

        // One listener serves all three buttons. Confirm copies the selected gear's ID into the
        // record, Add switches to showGearAdd, and Cancel matches no case, so it changes nothing.
        DialogInterface.OnClickListener positiveCallBack = (dialog, which) -> {
            switch (which) {

                case AlertDialog.BUTTON_POSITIVE:

                    mSetHaul.setGearID(((Gear) gearAdapter.getSelectedItem()).getGearID());
                    break;

                case AlertDialog.BUTTON_NEUTRAL:
                    showGearAdd();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content_list);
        builder.setTitle(R.string.gear);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, positiveCallBack);
        builder.setPositiveButton(R.string.confirm, positiveCallBack);
        builder.setNeutralButton(R.string.add, positiveCallBack);

        builder.show();

        // The list gets its two-column grid and adapter after show(). The view was already handed
        // to the builder, so the dialog displays it once populated.
        content_list.setLayoutManager(new GridLayoutManager(this, 2));
        content_list.setAdapter(gearAdapter);
    }

    /**
     * Without the fine location permission this only asks for it, and onRequestPermissionsResult
     * calls back in on a grant. With the permission granted, it subscribes mLocationCallback to
     * high-accuracy fused updates at LOCATION_REFRESH_TIME. A SecurityException is turned into a
     * snackbar instead of crashing the screen.
     */
    protected void startLocationUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                if (LocationUtility.checkLocationPermission(this)) {

                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
                    LocationRequest request = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, LOCATION_REFRESH_TIME).build();

                    client.requestLocationUpdates(request, mLocationCallback, null);
                }
            }
        } catch (SecurityException e) {
            Snackbar.make(findViewById(R.id.content), "Could not get location, requires permissions.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                Snackbar.make(findViewById(R.id.content), "Could not get location, requires permissions.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void stopLocationUpdates() {
        Log.d(TAG, "stopLocating");

        // Removes the same callback object registered in startLocationUpdates. Any other instance
        // would leave the subscription running.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates stopped in onPause start again; onCreate alone asks for the permission.
        if (LocationUtility.checkLocationPermission(this))
            startLocationUpdates();
    }

    @Override
    protected void onPause() {
        // Location updates run only while the screen is in the foreground. onResume subscribes
        // again if permission is present.
        super.onPause();

        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        stopLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: Start");

        // Mirrors the LocationCallback in onCreate: accept only a better fix, strip coordinate
        // signs, show the GPS icon and call the lost-location debouncer.
        if (LocationUtility.isBetterLocation(location, mLastLocation)) {
            Log.d(TAG, "onLocationChanged: Updating location");

            mLastLocation = location;
            mLastLocation.setLatitude(Math.abs(mLastLocation.getLatitude()));
            mLastLocation.setLongitude(Math.abs(mLastLocation.getLongitude()));

            ((FloatingActionButton) findViewById(R.id.btn_set_start)).setImageResource(R.drawable.ic_crosshairs_gps);
            ((FloatingActionButton) findViewById(R.id.btn_set_end)).setImageResource(R.drawable.ic_crosshairs_gps);

            if (mLocationTimeout == null)
                mLocationTimeout = new Debouncer(o -> setLocationLost(), 1500000);
            mLocationTimeout.call();
        }
    }

    /**
     * Puts back the plain crosshair icons to show there is no current fix. The icon change is
     * posted to the UI thread so it works on whatever thread the debouncer runs its action.
     */
    private void setLocationLost() {
        Log.d(TAG, "setLocationLost: Start");

        SetHaulActivity.this.runOnUiThread(() -> {
            ((FloatingActionButton) findViewById(R.id.btn_set_start)).setImageResource(R.drawable.ic_crosshairs);
            ((FloatingActionButton) findViewById(R.id.btn_set_end)).setImageResource(R.drawable.ic_crosshairs);
        });
    }

    public void onSectionControlClicked(View view) {
    }

    public void onSetStartCurrentLocation(View view) {

        if (hasValidLocation()) {

            // The confirm prompt appears only when both the stored latitude and longitude are
            // non-zero. If either is zero, the fix is written without asking. Either path marks
            // the position as calculated.
            if (mSetHaul.getSetStartLat() != 0 && mSetHaul.getSetStartLong() != 0)
                DialogUtils.showConfirm(this, "", "Do you really want to update the set start location?", (dialog, which) ->
                {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mSetHaul.setSetStartLat(mLastLocation.getLatitude());
                        mSetHaul.setSetStartLong(mLastLocation.getLongitude());
                        mSetHaul.setIsSetStartLocationCalculated(true);
                    }
                });
            else {
                mSetHaul.setSetStartLat(mLastLocation.getLatitude());
                mSetHaul.setSetStartLong(mLastLocation.getLongitude());
                mSetHaul.setIsSetStartLocationCalculated(true);
            }
        } else
            onStartLocationClicked(null);
    }

    public void onSetEndCurrentLocation(View view) {

        if (hasValidLocation()) {

            // Same rule as the set start: confirm only when both stored end coordinates are
            // non-zero, otherwise overwrite directly.
            if (mSetHaul.getSetEndLat() != 0 && mSetHaul.getSetEndLong() != 0)
                DialogUtils.showConfirm(this, "", "Do you really want to update the set end location?", (dialog, which) ->
                {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mSetHaul.setSetEndLat(mLastLocation.getLatitude());
                        mSetHaul.setSetEndLong(mLastLocation.getLongitude());
                        mSetHaul.setIsSetEndLocationCalculated(true);
                    }
                });
            else {
                mSetHaul.setSetEndLat(mLastLocation.getLatitude());
                mSetHaul.setSetEndLong(mLastLocation.getLongitude());
                mSetHaul.setIsSetEndLocationCalculated(true);
            }
        } else
            onEndLocationClicked(null);
    }

    private boolean hasValidLocation() {
        // A fix counts only if it exists and is younger than 5 × 300000 ms = 1,500,000 ms (25
        // minutes). For example, a 20-minute-old fix is used, while a 30-minute-old one sends the
        // user to the manual location dialog.
        return mLastLocation != null && mLastLocation.getTime() > new Date().getTime() - LOCATION_REFRESH_TIME * 5;
    }

    /**
     * Stamps the start time first, then the start position. Each step may show its own
     * confirmation if a value is already present.
     */
    public void onSetStartCurrent(View view) {
        onSetStartCurrentDate(view);
        onSetStartCurrentLocation(view);
    }

    public void onSetStartCurrentDate(View view) {
        // An unset start time is stamped with the current time and marked calculated without
        // asking. An existing one is replaced only after a confirm.
        if (!Utility.isSet(mSetHaul.getSetStartDate())) {
            mSetHaul.setSetStartDate(new Date());
            mSetHaul.setIsSetStartDateCalculated(true);
        } else
            DialogUtils.showConfirm(this, "", "Do you really want to update the set start time?", (dialog, which) ->
            {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mSetHaul.setSetStartDate(new Date());
                    mSetHaul.setIsSetStartDateCalculated(true);
                }
            });
    }

    /**
     * Renumbers every set/haul of the trip by date, but only when the "auto_number_haul"
     * preference is on. The default is off.
     */
    private void tryAutoNumberHaul() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_number_haul", false))
            SetHaul.updateHaulsByDate(mTrip.getSetHauls());
    }

    /**
     * Registered on each record shown by setSetHaul, so any property change on it re-runs the
     * optional haul renumbering.
     */
    private final PropertyChangeListener mHaulDateUpdated = evt -> tryAutoNumberHaul();

    public void onHaulStartCurrentDate(View view) {

        // Setting the haul start time can change the date order of hauls, so renumbering is
        // attempted right after the time is stamped, in both the direct and the confirmed path.
        if (!Utility.isSet(mSetHaul.getHaulStartDate())) {
            mSetHaul.setHaulStartDate(new Date());
            mSetHaul.setIsHaulStartDateCalculated(true);

            tryAutoNumberHaul();
        } else
            DialogUtils.showConfirm(this, "", "Do you really want to update the haul start time?", (dialog, which) ->
            {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mSetHaul.setHaulStartDate(new Date());
                    mSetHaul.setIsHaulStartDateCalculated(true);

                    tryAutoNumberHaul();
                }
            });
    }

    public void onHaulEndCurrentDate(View view) {

        if (!Utility.isSet(mSetHaul.getHaulEndDate())) {
            mSetHaul.setHaulEndDate(new Date());
            mSetHaul.setIsHaulEndDateCalculated(true);
        } else
            DialogUtils.showConfirm(this, "", "Do you really want to update the haul end time?", (dialog, which) ->
            {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mSetHaul.setHaulEndDate(new Date());
                    mSetHaul.setIsHaulEndDateCalculated(true);
                }
            });
    }

    public void onSetHaulNew(View view) {

        // Only validation errors block the shortcut. Warnings alone go straight to creating a new
        // record. With errors, only the neutral button of the validation dialog goes on to create
        // the new set/haul.
        if (mSetHaul.validate().size() > 0) {

            List<ValidationItem> warnings = mSetHaul.warnings();
            DialogUtils.onShowValidations(this, mSetHaul.validate(), warnings, null, "Fix", "Skip", null, (dialog, which) ->
            {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // The trip builds the new record from the current one, and the header is
                    // expanded so it can be filled in right away.
                    setSetHaul(mTrip.makeNewSetHaul(mSetHaul));
                    setSectionEditable(true);
                }
            });
        } else {
            setSetHaul(mTrip.makeNewSetHaul(mSetHaul));
            setSectionEditable(true);
        }
    }

    public void onShowValidations(View view) {
        List<ValidationItem> warnings = mSetHaul.warnings();
        // Shows errors and warnings for the current record only, with no action buttons beyond the
        // dialog's defaults.
        DialogUtils.onShowValidations(this, mSetHaul.validate(), warnings, null);
    }

    public void onSetHaulDelete(View view) {
        onSetHaulDelete();
    }

    public void onKeyboardToggle(View view) {
        DialogUtils.hideKeyboard(this);
    }

    public void onSetHaulPrevious(View view) {
        // "Previous" moves to the next higher index in the list sorted by setSetHaul, so the two
        // buttons step in opposite directions through that order. If the record were missing from
        // the list, indexOf would give -1 and this would jump to index 0.
        int current = mTrip.getSetHauls().indexOf(mSetHaul);
        if (current < mTrip.getSetHauls().size() - 1) {
            setSetHaul(mTrip.getSetHauls().get(current + 1));
        }
    }

    public void onSetHaulNext(View view) {
        // Steps to the next lower index. At index 0, or when the record is not in the list,
        // nothing happens.
        int current = mTrip.getSetHauls().indexOf(mSetHaul);
        if (current > 0) {
            setSetHaul(mTrip.getSetHauls().get(current - 1));
        }
    }

    private void setSetHaul(SetHaul set) {
        mSetHaul = set;
        // The trip's list is re-sorted in place each time a record is shown, so the index-based
        // navigation and button states rely on the current sort order.
        Collections.sort(mTrip.getSetHauls());

        if (mEntityForm == null) {
            mEntityForm = new EntityForm(findViewById(R.id.section_header_edit), mSetHaul, mTrip);
            // A non-editable trip makes the whole header form read-only once, when the form is
            // first built. Later records reuse that form.
            if (!Trip.isEditable(mTrip))
                mEntityForm.setReadOnly();

            // After the form saves a field, the navigation, validation badge and title are
            // refreshed to match the edited record.
            mEntityForm.setEntitySavingListener(entity -> updateNavigation());

        } else
            mEntityForm.setEntity(mSetHaul, mTrip);

        mSetHaul.addPropertyChangeListener(mHaulDateUpdated);

        updateNavigation();

        // All four sections are rebound to the newly shown record, so their edits apply to it and
        // not to the previous one.
        mTargetSpeciesFragment.setData(mTrip, mSetHaul);
        mTaggedFishFragment.setSetHaul(mSetHaul);
        mCatchFragment.setSetHaul(mSetHaul);
        mGhostGearFragment.setSetHaul(mSetHaul);
    }

    public void onShowTaggedFish(View view) {
        mTaggedFishFragment.showEdit(new TaggedFish(), true);
    }

    private void updateNavigation() {

        // Navigation
        int current = mTrip.getSetHauls().indexOf(mSetHaul);

        // Button state follows the position in the sorted list. The last record disables
        // "previous" and the first disables "next", and a single record disables both.
        updateButton(R.id.btn_prev_set_haul, current < mTrip.getSetHauls().size() - 1);
        updateButton(R.id.btn_next_set_haul, current > 0);

        // Validation
        int errors = mSetHaul.validate().size();
        // The badge counts errors plus warnings. For example, 1 error and 2 warnings show "3" with
        // the octagon icon, while 0 errors and 2 warnings show "2" with the plain alert icon.
        int validationCount = errors + mSetHaul.warnings().size();

        ImageButton buttonValidations = findViewById(R.id.btn_validations);
        TextView countValidations = findViewById(R.id.count_validations);

        buttonValidations.setVisibility(validationCount > 0 ? View.VISIBLE : View.GONE);
        buttonValidations.setBackgroundResource(errors > 0 ? R.drawable.ic_alert_octagon : R.drawable.ic_alert);
        countValidations.setVisibility(validationCount > 0 ? View.VISIBLE : View.GONE);
        countValidations.setText(String.valueOf(validationCount));

        // Read Only
        if (!Trip.isEditable(mTrip) || UserData.isIphc()) {

            findViewById(R.id.btn_set_start).setVisibility(View.GONE);
            findViewById(R.id.btn_set_end).setVisibility(View.GONE);
            findViewById(R.id.btn_haul_start).setVisibility(View.GONE);
            findViewById(R.id.btn_haul_end).setVisibility(View.GONE);

            if (!Trip.isEditable(mTrip)) {
                findViewById(R.id.btn_new_set_haul).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_keyboard_toggle).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_delete).setVisibility(View.INVISIBLE);
            }
        }

        // Toolbar List
        ((TextView) findViewById(R.id.txt_set_haul)).setText(mSetHaul.getDisplay());
    }

    private void updateButton(int id, boolean enabled) {
        ImageButton button = findViewById(id);
        button.setEnabled(enabled);
        // mutate() gives this button its own drawable state, so tinting it white or light gray
        // does not change other views sharing the same background drawable.
        button.getBackground().mutate().setColorFilter(enabled ? Color.WHITE : Color.LTGRAY, PorterDuff.Mode.SRC_IN);
    }

    public void onStartLocationClicked(View view) {

        // The dialog starts from the stored set start coordinates. The chosen location is saved
        // with absolute values, matching how GPS fixes are stored, but unlike the GPS path it does
        // not set the calculated flag.
        DialogUtils.showGetLocation(this, mSetHaul.getSetStartLat(), mSetHaul.getSetStartLong(), "Set Start Location", view == null, result ->
        {
            Location location = (Location) result;

            mSetHaul.setSetStartLat(Math.abs(location.getLatitude()));
            mSetHaul.setSetStartLong(Math.abs(location.getLongitude()));
        });
    }

    public void onEndLocationClicked(View view) {
        // Same as the start location dialog, for the end coordinates: unsigned values are stored
        // and the calculated flag is not set.
        DialogUtils.showGetLocation(this, mSetHaul.getSetEndLat(), mSetHaul.getSetEndLong(), "Set End Location", view == null, result ->
        {
            Location location = (Location) result;

            mSetHaul.setSetEndLat(Math.abs(location.getLatitude()));
            mSetHaul.setSetEndLong(Math.abs(location.getLongitude()));
        });
    }

    public void onGhostGearLocationClicked(View view) {
        // Hands the click to the ghost gear fragment, which handles the location itself.
        mGhostGearFragment.onLocationClicked(view);
    }
}
