package com.zenlatix.ghlskippers.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;

import com.google.android.gms.maps.model.Marker;
import com.zenlatix.ghlskippers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/**
 * The species and month filters: an unticked month takes its set/hauls off the map; an unticked
 * species leaves its hauls on the map, labelled with the other species' pieces only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFiltersTest {

    @Test
    public void untickedMonthLeavesOnlyTheOtherMonthsHauls() {
        MapFixture f = new MapFixture().openMapOfAllTrips();
        CheckBox june = f.check(R.id.section_month, MapFixture.monthName(Calendar.JUNE));
        assertEquals(12, ((android.view.ViewGroup) f.activity.findViewById(R.id.section_month)).getChildCount());

        june.performClick();
        assertFalse(((CheckBox) f.activity.findViewById(R.id.check_all_months)).isChecked());
        MapFixture.waitFor(() -> f.map.getMarkers().size() == 1 && f.map.getPolylines().size() == 1);
        assertEquals(f.augustSet.getSetStartLatLng(), f.map.getMarkers().get(0).getPosition());
        assertEquals(f.augustSet.getSetEndLatLng(), f.map.getPolylines().get(0).getPoints().get(1));
        assertEquals(1, f.map.getTileOverlays().size());

        // Ticking "All months" ticks June again and brings its haul back.
        f.activity.findViewById(R.id.check_all_months).performClick();
        MapFixture.waitFor(() -> f.map.getMarkers().size() == 2 && f.map.getPolylines().size() == 2);
        assertTrue(june.isChecked());
    }

    @Test
    public void untickedSpeciesLeavesItsHaulsLabelledWithTheOtherSpeciesOnly() {
        MapFixture f = new MapFixture().openMapOfAllTrips();
        CheckBox halibut = f.check(R.id.section_species, "Pacific Halibut");
        assertTrue(f.check(R.id.section_species, "Sablefish").isChecked());
        assertTrue(hasPieces(f.markerAt(f.juneSet)));

        halibut.performClick();
        assertFalse(((CheckBox) f.activity.findViewById(R.id.check_all_species)).isChecked());
        MapFixture.waitFor(() -> f.map.getMarkers().size() == 2 && !hasPieces(f.markerAt(f.juneSet)));
        assertTrue(hasPieces(f.markerAt(f.augustSet)));
        assertEquals(2, f.map.getPolylines().size());
    }

    /** Marker icons are filled in one colour for hauls with retained pieces, another for none. */
    private static boolean hasPieces(Marker marker) {
        if (marker == null)
            return false;
        Bitmap icon = marker.getIcon().getBitmap();
        int fill = icon.getPixel(icon.getWidth() * 6 / 28, icon.getHeight() / 2);
        // #B80000 with pieces, #B800B8 without
        assertTrue(Math.abs(Color.red(fill) - 0xB8) < 4);
        return Color.blue(fill) < 0x10;
    }
}
