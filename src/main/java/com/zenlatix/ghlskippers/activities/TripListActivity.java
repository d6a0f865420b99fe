package com.zenlatix.ghlskippers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.bluetooth.BluetoothChat;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.tasks.TripExportAsyncTask;
import com.zenlatix.ghlskippers.utilities.UploadUtility;

import java.util.Collections;
import java.util.List;

/**
 * The user's trips, latest first. Opens a trip or starts a new one, and acts on what the trip
 * screen returns: result 10 deletes the trip, on the server and then locally; result 13 replaces it
 * with one of its backups. The map of all trips returns 12 to open one of them.
 */
public class TripListActivity extends AppCompatActivity {
    public static final int OPEN_TRIP = 1;
    public static final int SHOW_MAP = 2;
    public static final int RECEIVE_TRIP = 3;

    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
        MyApplication.SetupActionBarBase(this);
        setTitle(R.string.title_activity_trip_list);

        // Only skippers and at-sea observers start trips (LoadTripTask) and see the map (TripActivity).
        int visibility = UserData.isSkipper() || UserData.isAtSeaObserver() ? View.VISIBLE : View.GONE;
        findViewById(R.id.btn_new_trip).setVisibility(visibility);
        findViewById(R.id.btn_map).setVisibility(visibility);

        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void populateUI() {
        List<Trip> trips = Trip.getAll();
        Collections.sort(trips);
        Collections.reverse(trips);
        // Rows only show the trips, so nothing is saved from them.
        mRecyclerView.setAdapter(new IEntityAdapter<>(trips, null, R.layout.listitem_trip, new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {
            @Override
            public void onBound(IEntityAdapter.ViewHolder holder, int position) { }

            @Override
            public void onClick(IEntity item) {
                openTrip(item.getUid());
            }

            @Override
            public boolean onLongClick(IEntity item) {
                return false;
            }
        }));
    }

    private void openTrip(@Nullable String tripUid) {
        Intent intent = new Intent(this, TripActivity.class);
        if (tripUid != null)
            intent.putExtra(TripActivity.PARAM_TRIP_UID, tripUid);
        startActivityForResult(intent, OPEN_TRIP);
    }

    public void onNewTrip(View view) {
        openTrip(null);
    }

    public void onShowMap(View view) {
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra(MapsActivity.PARAM_SHOW_ALL_TRIPS, true);
        startActivityForResult(intent, SHOW_MAP);
    }

    /**
     * Waits for a trip sent from another device over Bluetooth; it shows here once saved.
     */
    public void onReceiveTrip(View view) {
        Intent intent = new Intent(this, BluetoothChat.class);
        intent.putExtra(BluetoothChat.PARAM_ACT_AS_SERVER, true);
        startActivityForResult(intent, RECEIVE_TRIP);
    }

    public void onExport(View view) {
        new TripExportAsyncTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent == null)
            return;
        String tripUid = intent.getStringExtra(TripActivity.PARAM_TRIP_UID);
        switch (resultCode) {
            case 10:
                UploadUtility.DeleteTripOnServer(Trip.get(tripUid), this, o -> populateUI(), UserData.getAuthToken());
                break;
            case 12:
                openTrip(tripUid);
                break;
            case 13:
                // The backup is read into a new trip: the file holds the whole trip, uid included.
                Trip recovered = new Trip();
                recovered.deserialize(Utility.readFile(Trip.get(tripUid).getBackupFile(intent.getIntExtra(TripActivity.PARAM_TRIP_FILE, 0))));
                // Saved at once, so the trip reopens as recovered; no new backup, whose name could
                // replace this minute's backup of the state being left.
                recovered.saveSynchronous(true);
                openTrip(tripUid);
                break;
        }
    }
}
