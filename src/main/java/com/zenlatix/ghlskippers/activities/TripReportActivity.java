package com.zenlatix.ghlskippers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.util.List;

/**
 * The report of one trip (extra TripUid): its header, gear, target species, bait, sets and hauls,
 * the catches totalled by species, and its errors and warnings.
 */
public class TripReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_report);
        MyApplication.SetupActionBarBase(this);
        setTitle(R.string.title_activity_trip_report);

        String tripUid = getIntent().getStringExtra(TripActivity.PARAM_TRIP_UID);
        // The open trip may hold edits whose save is still pending, so it is preferred to the stored copy.
        Trip trip = MyApplication.getCurrentTrip();
        if (trip == null || !trip.getUid().equals(tripUid))
            trip = Trip.get(tripUid);
        if (trip == null) {
            finish();
            return;
        }

        // Nothing is saved from the report.
        new EntityForm(findViewById(R.id.section_report), trip, null);
        showLines(R.id.txt_gears, trip.getGears());
        showLines(R.id.txt_target_species, trip.getTargetSpecies());
        showLines(R.id.txt_baits, trip.getBaits());
        showLines(R.id.txt_set_hauls, trip.getSetHauls());
        showLines(R.id.txt_catches, trip.getTotaledCatches(Trip.FILTER_AREA_ALL));
        showLines(R.id.txt_errors, trip.validate());
        showLines(R.id.txt_warnings, trip.warnings());
    }

    /**
     * One line an item: an entity's display, or a validation's tab and message.
     */
    private void showLines(int textViewId, List<?> items) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) text.append('\n');
            if (item instanceof ValidationItem)
                text.append(((ValidationItem) item).getTabName()).append(": ").append(((ValidationItem) item).getErrorMessage());
            else
                text.append(item);
        }
        ((TextView) findViewById(textViewId)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
