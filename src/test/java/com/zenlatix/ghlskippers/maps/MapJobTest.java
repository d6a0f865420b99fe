package com.zenlatix.ghlskippers.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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

        assertEquals(new HashSet<>(Arrays.asList(MapFixture.west(54.20, 133.10), MapFixture.west(48.60, 125.70))),
                new HashSet<>(Arrays.asList(f.map.getMarkers().get(0).getPosition(), f.map.getMarkers().get(1).getPosition())));
        assertEquals(2, f.map.getPolylines().size());
        for (Polyline line : f.map.getPolylines())
            assertTrue(line.getPoints().equals(Arrays.asList(MapFixture.west(54.20, 133.10), MapFixture.west(54.30, 133.40)))
                    || line.getPoints().equals(Arrays.asList(MapFixture.west(48.60, 125.70), MapFixture.west(48.70, 125.90))));
        assertTrue(f.map.getTileOverlays().get(0).getTileProvider() instanceof HeatmapTileProvider);
        assertEquals(View.GONE, f.activity.findViewById(R.id.section_info).getVisibility());

        assertFalse(f.map.getOnMarkerClickListener().onMarkerClick(f.markerAt(f.augustSet)));
        assertEquals(View.VISIBLE, f.activity.findViewById(R.id.section_info).getVisibility());
        assertEquals("Trip 102 - Set 1 - Haul 1 - Catches",
                ((TextView) f.activity.findViewById(R.id.title_catches)).getText().toString());
        List<String> shown = new ArrayList<>();
        MapFixture.waitFor(() -> {
            shown.clear();
            MapFixture.collectText(f.activity.findViewById(R.id.list), shown);
            return shown.contains("Sablefish");
        });
        assertTrue(shown.contains("Pacific Halibut"));
        assertTrue(shown.contains("3"));
        assertTrue(shown.contains("2"));

        f.activity.findViewById(R.id.btn_trip_open).performClick();
        assertTrue(f.activity.isFinishing());
        shadowOf(f.tripList).receiveResult(f.mapIntent, shadowOf(f.activity).getResultCode(), shadowOf(f.activity).getResultIntent());
        Intent opened = shadowOf(f.tripList).getNextStartedActivityForResult().intent;
        assertEquals(TripActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(f.august.getUid(), opened.getStringExtra(TripActivity.PARAM_TRIP_UID));
    }
}
