/*
 * Builds the shared world for the map tests. The constructor signs in a skipper under a fresh
 * random uid and saves two trips with one set/haul each, so a fixture sees only its own trips.
 * openMapOfAllTrips then follows the real path: it clicks the trip list's map button, starts
 * MapsActivity with the intent that button launched, and blocks until the map holds both markers
 * and its one tile overlay and the loading indicator is gone. Tests then read the map, the screen
 * and the set/hauls through the fixture's fields, and use markerAt, check and collectText to find
 * what is shown. The order matters: tripList, mapIntent, activity and map stay null until
 * openMapOfAllTrips has run.
 */
package com.zenlatix.ghlskippers.maps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.MapsActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A signed-in skipper with two saved trips: trip 101 sets in June off Haida Gwaii and retains
 * 5 halibut; trip 102 sets in August off Vancouver Island and retains 3 sablefish and 2 halibut.
 */
class MapFixture {
    // The app's data source outlives each test's application, so each fixture has its own skipper.
    final String skipper = UUID.randomUUID().toString();
    /**
     * Species uids given to the retained catches, passed unchanged to each Catch; SetHaulRulesTest
     * uses the same halibut uid.
     */
    static final String HALIBUT = "87dc325d-a4a1-455f-8f29-0acf96939960";
    static final String SABLEFISH = "28169a30-b4ed-4a70-8fc5-1afd7703789e";

    /**
     * Set/hauls are built with positive longitudes (degrees west), but getSetStartLatLng and the
     * map give negative ones, so tests compare against these getters or against west(...) rather
     * than the raw numbers.
     */
    final Trip june;
    final Trip august;
    final SetHaul juneSet;
    final SetHaul augustSet;
    /**
     * Filled only by openMapOfAllTrips. The trip list and the exact intent it started are kept so
     * MapJobTest can hand the map's result back to the trip list as the answer to that request.
     */
    TripListActivity tripList;
    Intent mapIntent;
    MapsActivity activity;
    GoogleMap map;

    /**
     * The skipper profile is set before any trip is saved, because each trip is stamped with this
     * skipper's uid.
     */
    MapFixture() {
        UserData.InitUserData();
        UserData.setProfileType(UserData.ProfileType.Skipper);
        UserData.setProfileUid(skipper);
        UserData.setFirstName("Ann");
        UserData.setLastName("Skipper");

        // June trip: starts at 54.20 N 133.10 W, ends at 54.30 N 133.40 W, with 5 halibut
        // retained.
        juneSet = setHaul(date(Calendar.JUNE), 54.20, 133.10, 54.30, 133.40, retained(HALIBUT, 5));
        june = trip(101, juneSet);
        augustSet = setHaul(date(Calendar.AUGUST), 48.60, 125.70, 48.70, 125.90,
                retained(SABLEFISH, 3), retained(HALIBUT, 2));
        august = trip(102, augustSet);
    }

    /** Opens the map of all trips from the trip list's map button and waits until it is drawn. */
    MapFixture openMapOfAllTrips() {
        // setup() takes the trip list through create, start and resume, so its map button can be
        // clicked.
        tripList = Robolectric.buildActivity(TripListActivity.class).setup().get();
        tripList.findViewById(R.id.btn_map).performClick();
        // The map is started for a result, so the started intent is the one to answer later
        // through receiveResult.
        mapIntent = shadowOf(tripList).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(MapsActivity.class, mapIntent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback comes through the main looper, so map stays null until waitFor runs the
        // looper.
        fragment.getMapAsync(googleMap -> map = googleMap);
        // Two markers means both trips' set/hauls are drawn. The hidden loading indicator shows
        // the background load has finished, not just that a first draw happened.
        waitFor(() -> map != null && map.getMarkers().size() == 2 && map.getTileOverlays().size() == 1
                && activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        return this;
    }

    /**
     * Matches on the set start position. Returns null when no marker sits there, for example when
     * a filter has taken the set/haul off the map; hasPieces in MapFiltersTest treats null as no
     * pieces.
     */
    Marker markerAt(SetHaul setHaul) {
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().equals(setHaul.getSetStartLatLng()))
                return marker;
        return null;
    }

    /**
     * Matches the exact label. Every child of the section is cast to CheckBox, and null comes back
     * when no label matches.
     */
    CheckBox check(int sectionId, String text) {
        ViewGroup section = activity.findViewById(sectionId);
        for (int i = 0; i < section.getChildCount(); i++) {
            CheckBox check = (CheckBox) section.getChildAt(i);
            if (check.getText().toString().equals(text))
                return check;
        }
        return null;
    }

    /**
     * Depth-first. A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with its whole
     * subtree, so text in hidden rows is never collected. Empty texts are left out.
     */
    static void collectText(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            shown.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), shown);
    }

    /**
     * The month is a zero-based Calendar constant, so Calendar.JUNE is 5. The long name uses the
     * default locale, the same one the screen runs under.
     */
    static String monthName(int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month);
        return cal.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.getDefault());
    }

    /** Runs the main looper until the condition holds: the map fills in from background tasks. */
    static void waitFor(BooleanSupplier condition) {
        Waits.until(20000, condition);
    }

    /**
     * Day 12 at 06:30:00. The six-argument Calendar.set leaves the milliseconds field as it was.
     */
    private static Date date(int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(2023, month, 12, 6, 30, 0);
        return cal.getTime();
    }

    private static Catch retained(String speciesUid, int pieces) {
        Catch aCatch = new Catch(speciesUid);
        aCatch.setRetainedPieces(pieces);
        return aCatch;
    }

    private static SetHaul setHaul(Date start, double startLat, double startLong, double endLat, double endLong,
                                   Catch... catches) {
        SetHaul setHaul = new SetHaul(1, 1, "", "", 'A', 1, 0, "", start, start, start,
                startLat, startLong, endLat, endLong, 0, 0, 0, 0);
        // The catches go into the list the set/haul returns from getCatches.
        for (Catch aCatch : catches)
            setHaul.getCatches().add(aCatch);
        return setHaul;
    }

    private Trip trip(int workOrder, SetHaul setHaul) {
        Trip trip = new Trip();
        trip.setSkipperUid(skipper);
        trip.setWorkOrder(workOrder);
        trip.getSetHauls().add(setHaul);
        // Saved before any screen is built, so the trip list and the map find it when they load.
        trip.saveSynchronous(true);
        return trip;
    }

    /**
     * Expected map points are written as positive degrees west; the map holds them as negative
     * longitudes.
     */
    static LatLng west(double lat, double lng) {
        return new LatLng(lat, -lng);
    }
}
