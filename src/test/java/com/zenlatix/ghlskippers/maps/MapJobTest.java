/*
 * Drives the map screen end to end under Robolectric. The first test uses the all-trips map from
 * MapFixture: it checks the markers, the lines and the heatmap, clicks a marker to fill the catch
 * panel, then presses "open trip", whose result the trip list turns into a TripActivity launch.
 * The second test reaches a one-trip map from TripActivity. The third test destroys a map while
 * its load is held back and requires the screen to become collectable. To hold the load back, it
 * blocks AsyncTask's serial executor with a latch task, then queues its own task behind whatever
 * the screen queued to know when that work has run.
 */
package com.zenlatix.ghlskippers.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.MapsActivity;
import com.zenlatix.ghlskippers.activities.TripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The map of all trips, opened from the trip list: markers, start-to-end lines and a heatmap for
 * each trip's set/hauls; a click on a marker shows that haul's catches, and "open trip" has the
 * trip list open that trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // a tablet, where the catch panel shows both catches
public class MapJobTest {

    @Test
    public void mapOfAllTripsShowsTheHaulsAndOpensTheClickedOnesTrip() {
        MapFixture f = new MapFixture().openMapOfAllTrips();

        // Marker order is not fixed, so positions are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList(MapFixture.west(54.20, 133.10), MapFixture.west(48.60, 125.70))),
                new HashSet<>(Arrays.asList(f.map.getMarkers().get(0).getPosition(), f.map.getMarkers().get(1).getPosition())));
        assertEquals(2, f.map.getPolylines().size());
        // Each line runs from one set/haul's start to its end, and the lines may come in either
        // order.
        for (Polyline line : f.map.getPolylines())
            assertTrue(line.getPoints().equals(Arrays.asList(MapFixture.west(54.20, 133.10), MapFixture.west(54.30, 133.40)))
                    || line.getPoints().equals(Arrays.asList(MapFixture.west(48.60, 125.70), MapFixture.west(48.70, 125.90))));
        assertTrue(f.map.getTileOverlays().get(0).getTileProvider() instanceof HeatmapTileProvider);
        assertEquals(View.GONE, f.activity.findViewById(R.id.section_info).getVisibility());

        // Returning false from onMarkerClick leaves the map's default marker behaviour to run as
        // well.
        assertFalse(f.map.getOnMarkerClickListener().onMarkerClick(f.markerAt(f.augustSet)));
        assertEquals(View.VISIBLE, f.activity.findViewById(R.id.section_info).getVisibility());
        // 102 is the August trip's work order.
        assertEquals("Trip 102 - Set 1 - Haul 1 - Catches",
                ((TextView) f.activity.findViewById(R.id.title_catches)).getText().toString());
        List<String> shown = new ArrayList<>();
        // The catch rows fill in after the click. The text is collected again on each poll until
        // Sablefish appears, and shown then holds the last poll's text.
        MapFixture.waitFor(() -> {
            shown.clear();
            MapFixture.collectText(f.activity.findViewById(R.id.list), shown);
            return shown.contains("Sablefish");
        });
        assertTrue(shown.contains("Pacific Halibut"));
        // 3 sablefish and 2 halibut pieces; the tablet size in @Config lets both rows show.
        assertTrue(shown.contains("3"));
        assertTrue(shown.contains("2"));

        // "Open trip" finishes the map with a result. Robolectric does not deliver that result
        // itself, so the next step passes the result code and intent back to the trip list under
        // the request's intent.
        f.activity.findViewById(R.id.btn_trip_open).performClick();
        assertTrue(f.activity.isFinishing());
        shadowOf(f.tripList).receiveResult(f.mapIntent, shadowOf(f.activity).getResultCode(), shadowOf(f.activity).getResultIntent());
        // The trip list answers by starting TripActivity for the clicked marker's trip, which is
        // August.
        Intent opened = shadowOf(f.tripList).getNextStartedActivityForResult().intent;
        assertEquals(TripActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(f.august.getUid(), opened.getStringExtra(TripActivity.PARAM_TRIP_UID));
    }

    // ---- The map of the open trip; a map left while its trips load.

    /** The trip screen's map button shows that trip's hauls alone, without "open trip". */
    @Test
    public void mapOfTheOpenTripShowsItsHaulsOnly() {
        // The fixture is only used to save the trips; the all-trips map is not opened.
        MapFixture f = new MapFixture();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TripActivity.class).putExtra(TripActivity.PARAM_TRIP_UID, f.june.getUid());
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, open).setup().get();
        // Waits until the trip has loaded and its content shows before the map button is pressed.
        MapFixture.waitFor(() -> trip.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);
        trip.findViewById(R.id.btn_map).performClick();
        // This map is started plainly, not for a result.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, shadowOf(trip).getNextStartedActivity()).setup().get();
        GoogleMap map = mapOf(activity);
        // One marker: only June's set/haul is on this map.
        MapFixture.waitFor(() -> map.getMarkers().size() == 1 && activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        assertEquals(f.juneSet.getSetStartLatLng(), map.getMarkers().get(0).getPosition());
        // "Open trip" is hidden here, because the trip is already open.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_trip_open).getVisibility());
    }

    /** The user leaves the map while its trips load, and the screen is collected before they come. */
    @Test
    public void mapLeftWhileItsTripsLoadIsLetGo() throws Exception {
        // Saves the trips the map will try to load.
        new MapFixture();
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the serial executor, so any work the map queues there waits until busy counts
        // down (at most 20 s).
        AsyncTask.SERIAL_EXECUTOR.execute(() -> awaitQuietly(busy));
        Intent all = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra(MapsActivity.PARAM_SHOW_ALL_TRIPS, true);
        WeakReference<MapsActivity> left = openAndLeaveWhenLoaded(all, busy);
        // A single System.gc() may not clear the weak reference, so it is called up to 50 times.
        for (int i = 0; i < 50 && left.get() != null; i++) System.gc();
        // Null means nothing left alive, such as the finished load, still holds the destroyed
        // screen.
        assertNull(left.get());
        // Runs any main-thread callbacks the load posted after the screen was gone; the test fails
        // if one throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WeakReference<MapsActivity> openAndLeaveWhenLoaded(Intent intent, CountDownLatch busy) throws InterruptedException {
        // setup() starts the screen and its load while the executor is still blocked.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Releases the blocking task, so the queued work can run.
        busy.countDown();
        CountDownLatch loaded = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this task runs only after the
        // work queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        // Fails if the queued work has not finished within 20 s.
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        // Only a weak reference leaves this method; the controller was a local here, so it holds
        // nothing once the method returns.
        return new WeakReference<>(controller.pause().stop().destroy().get());
    }

    private static GoogleMap mapOf(MapsActivity activity) {
        // A one-element array lets the callback store the map.
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        MapFixture.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * A timeout or an interruption simply ends the task, so the executor is never blocked for more
     * than 20 s.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }
}
