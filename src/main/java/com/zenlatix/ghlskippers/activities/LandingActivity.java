/*
 * Sets up the layout and the app's shared action bar, then wires the two buttons to open the trip
 * list and the species documents. Each one starts its screen on top of this one, so going back
 * returns here.
 */
package com.zenlatix.ghlskippers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;

/**
 * The home screen after sign-in: the way to the trips and to the species documents.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        MyApplication.SetupActionBarBase(this);

        findViewById(R.id.btn_trips).setOnClickListener(v -> startActivity(new Intent(this, TripListActivity.class)));
        findViewById(R.id.btn_species_documents).setOnClickListener(v -> startActivity(new Intent(this, SpeciesIdentActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
