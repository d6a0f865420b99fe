/*
 * Shows the set locations of loaded fishing trips on a Google map as clustered markers, set
 * start-to-end lines and a heatmap, with species and month checkboxes that filter what is drawn
 * and counted. onCreate sets the title from the launch extras and asks for the map. onMapReady
 * places the camera and starts LoadTripsTask, which loads trips off the UI thread and then, on the
 * UI thread, builds the cluster manager, draws the map fitted to the markers and adds the filter
 * checkboxes. The checked state of those boxes is the shared filter state: populateMap reads it
 * through includeMonth, and MyItem.getPieces reads it through includeMonth and includeSpecies.
 * Tapping a marker fills the embedded catch fragment, and onOpenTrip returns that marker's trip
 * uid to the caller.
 */
package com.zenlatix.ghlskippers.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.Debouncer;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.NetworkUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.CatchFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends AppCompatActivity
        implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<MapsActivity.MyItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapsActivity.MyItem>,
        ClusterManager.OnClusterItemClickListener<MapsActivity.MyItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapsActivity.MyItem> {
    static final String TAG = "MapsActivity";
    /**
     * Height in dp for each generated checkbox; Utility.dpToPx converts it to pixels for the
     * current screen.
     */
    static final int CHECK_HEIGHT = 50;
    /**
     * Only the presence of this extra is checked, never its value.
     */
    public static final String PARAM_SHOW_ALL_TRIPS = "ShowAllTrips";
    private GoogleMap mMap;
    private ClusterManager<MyItem> mClusterManager;
    private CatchFragment mCatchFragment;
    private LinearLayout mSpeciesSection;
    private LinearLayout mMonthSection;
    /**
     * Assigned only in onClusterItemClick and read by onOpenTrip, so it stays null until a marker
     * has been tapped.
     */
    private MyItem mLastItem = null;
    /**
     * Rebuilt on every populateMap; the same list feeds both the cluster manager and the heatmap.
     */
    private final List<MyItem> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    /**
     * Empty until LoadTripsTask.onPostExecute replaces it with the loaded trips.
     */
    private List<Trip> mTrips = new ArrayList<>();
    /**
     * Distinct species with retained pieces, sorted by display text and filled once by
     * addSpeciesChecks.
     */
    private final List<ListItem> mSpecies = new ArrayList<>();
    /**
     * The current heatmap overlay, kept so the next populateMap can remove it after adding its
     * replacement.
     */
    private TileOverlay mTileOverlay;
    /**
     * Applied to new markers by MyRenderer and to existing ones by updatePinVisibility.
     */
    private boolean mShowMarkers = true;
    /**
     * Created on the first debounced call, with that call's delay; later calls reuse it and their
     * delay argument is not applied.
     */
    private Debouncer mPopulateMapDebouncer = null;
    private boolean mShowAllTrips = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        MyApplication.SetupActionBarBase(this);

        mSpeciesSection = findViewById(R.id.section_species);
        mMonthSection = findViewById(R.id.section_month);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        Bundle extras = getIntent().getExtras();
        // The extra being present means all trips are shown; without it, only the current trip is
        // shown when one exists.
        mShowAllTrips = extras != null && extras.containsKey(PARAM_SHOW_ALL_TRIPS);
        if (!mShowAllTrips && MyApplication.getCurrentTrip() != null)
            getSupportActionBar().setTitle(String.format("%s - %s - %s",
                    MyApplication.getCurrentTrip().getDisplay(),
                    MyApplication.getCurrentTrip().getVesselDisplay(),
                    Utility.getSimpleDateTime(MyApplication.getCurrentTrip().getCreateDate())));
        else if (UserData.isSkipper())
            getSupportActionBar().setTitle(String.format(getString(R.string.title_activity_trip_list),
                    UserData.getFullName()));

        // The info panel stays hidden until a marker is tapped.
        findViewById(R.id.section_info).setVisibility(View.GONE);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Every map-dependent step starts from the onMapReady callback, so mMap is null until
        // then.
        mapFragment.getMapAsync(this);

        // The catch fragment is reused to show the catches of whichever set is tapped.
        mCatchFragment = (CatchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_catch);

        if (!NetworkUtility.isConnected(this) && !NetworkUtility.isConnected(this))
            DialogUtils.showInfo(this, R.string.wifi_map_required);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // createClusterer and populateMap both use mMap, so it must be assigned before the load
        // task that calls them starts.
        mMap = googleMap;

        // 0 = None, 1 = Normal, 2 = Satellite, 3 = Terrain, 4 = Hybrid
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // An initial view before any data arrives; populateMap(true) later moves the camera to fit
        // the markers.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(5f));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.0, -129.0)));

        // The trips are loaded off the UI thread, and the rest of the setup continues in
        // LoadTripsTask.onPostExecute.
        new LoadTripsTask(MapsActivity.this).execute();
    }

    /**
     * The cluster manager becomes the map's camera-idle, marker-click and info-window-click
     * listener, then passes cluster and item events back to this activity. It must exist before
     * populateMap, which calls clearItems on it.
     */
    private void createClusterer() {
        // Create the ClusterManager and renderer
        mClusterManager = new ClusterManager<>(MapsActivity.this, mMap);
        // MyRenderer's constructor reads mClusterManager, so the manager must be assigned first.
        MyRenderer renderer = new MyRenderer();
        mClusterManager.setRenderer(renderer);

        // Set callbacks
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // Closing a marker's info window hides the catch panel that onClusterItemClick opened.
        mMap.setOnInfoWindowCloseListener(marker -> findViewById(R.id.section_info).setVisibility(View.GONE));

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * Checkbox clicks use a 2500 ms quiet period, so several quick clicks lead to a single redraw.
     */
    private void populateMapDebounced() {
        populateMapDebounced(2500);
    }

    /**
     * The loading indicator appears at once. The redraw runs only when the debouncer fires, with
     * bounds false so the camera stays put. Posting through a main-looper Handler keeps
     * populateMap, which touches the map and views, on the UI thread whatever thread the debouncer
     * calls back on.
     */
    private void populateMapDebounced(int millis) {
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
        final Handler mainHandler = new Handler(getMainLooper());
        if (mPopulateMapDebouncer == null)
            mPopulateMapDebouncer = new Debouncer(o -> mainHandler.post(() -> populateMap(false)), millis);
        mPopulateMapDebouncer.call();
    }

    /**
     * Clears the map and rebuilds every marker, line and heatmap point from mTrips. With bounds
     * true, the camera also fits the markers. The month filter decides which sets appear. The
     * species filter acts only through marker labels (MyItem.getPieces), not through which sets
     * are included.
     */
    private void populateMap(boolean bounds) {
        mMap.clear();
        mMarkers.clear();
        mClusterManager.clearItems();
        // Loop through the haul set locations
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Trip trip : mTrips) {
            for (SetHaul setHaul : trip.getSetHauls()) {
                // A set is drawn only when both start coordinates are non-zero and the month of
                // its start date is checked. A set whose start latitude is 0 is skipped even if
                // its longitude is set.
                if ((setHaul.getSetStartLat() != 0 && setHaul.getSetStartLong() != 0) && (includeMonth(setHaul.getSetStartDate()))) {
                    MyItem marker = new MyItem(setHaul.getSetStartLatLng(), trip.getUid(), setHaul, "Trip " + trip.getDisplay() + " - " + setHaul.getDisplay());
                    mMarkers.add(marker);
                    if (bounds)
                        builder.include(marker.getPosition());

                    // The start coordinates already passed the outer test, so a line is drawn only
                    // when the end latitude and longitude are both non-zero as well.
                    if (setHaul.getSetStartLat() != 0 && setHaul.getSetStartLong() != 0 && setHaul.getSetEndLat() != 0 && setHaul.getSetEndLong() != 0) {
                        mPolylines.add(mMap.addPolyline(new PolylineOptions()
                                .add(setHaul.getSetStartLatLng()).add(setHaul.getSetEndLatLng())
                                .color(Color.GRAY)
                                .width(5)));
                    }
                }
            }
        }

        // LatLngBounds.Builder.build throws when no point was included, so the camera move needs
        // at least one marker.
        if (bounds && mMarkers.size() > 0) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }

        mClusterManager.addItems(mMarkers);
        // Clustering makes MyRenderer build the icons, and each icon label calls getPieces, which
        // reads the current checkbox filters.
        mClusterManager.cluster();

        // Applies the pin-hidden state to the markers that clustering has just created.
        updatePinVisibility();

        // Make heatmap, then drop the previous one
        TileOverlay oldOverlay = mTileOverlay;
        // The heatmap builder rejects an empty data list, so with no markers no new overlay is
        // made.
        if (mMarkers.size() > 0) {
            int[] colors = {
                    Color.rgb(102, 225, 0), // green
                    Color.rgb(255, 0, 0)    // red
            };
            // Colours shade from green at 20% of the highest intensity to red at the highest.
            float[] startPoints = {
                    0.2f, 1f
            };
            Gradient gradient = new Gradient(colors, startPoints);

            @SuppressWarnings("unchecked")
            final List<WeightedLatLng> weightedData = (List<WeightedLatLng>) (List<? extends WeightedLatLng>) new ArrayList<>(mMarkers);
            HeatmapTileProvider provider = new HeatmapTileProvider.Builder().weightedData(weightedData).gradient(gradient).build();
            mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        }
        // The old overlay is removed after the new one is added. When no new overlay is made, the
        // map has already been cleared.
        if (oldOverlay != null)
            oldOverlay.remove();

        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    /**
     * The section holds one child of its own before any boxes are added, so more than one child
     * means the boxes already exist. The per-box handler below also skips index 0.
     */
    private void addSpeciesChecks() {
        if (mSpeciesSection.getChildCount() > 1)
            return;


        for (Trip trip : mTrips) {
            for (SetHaul sethaul : trip.getSetHauls()) {
                for (Catch _catch : sethaul.getCatches()) {
                    // A species is listed once it has retained pieces in any catch; contains
                    // relies on the species objects' equals to spot duplicates.
                    if (_catch.getRetainedPieces() > 0 && !mSpecies.contains(_catch.getSpecies()))
                        mSpecies.add((ListItem) _catch.getSpecies());
                }
            }
        }
        // Sort
        Collections.sort(mSpecies, (o1, o2) -> o1.getDisplay().compareTo(o2.getDisplay()));

        // Checkbox to select all species
        CheckBox checkAll = findViewById(R.id.check_all_species);
        checkAll.setOnClickListener(this::onSpeciesSelectAllClick);

        for (ListItem spec : mSpecies) {
            final CheckBox check = new CheckBox(mSpeciesSection.getContext());
            check.setChecked(true);
            check.setText(spec.getDisplay());
            check.setHeight(Utility.dpToPx(this, CHECK_HEIGHT));
            // Each box resets "all species" to the AND of every species box. For example,
            // unchecking one box clears "all", so includeSpecies starts checking the individual
            // boxes. A debounced redraw follows.
            check.setOnClickListener(v -> {
                boolean checked = true;
                for (int i = 1; i < mSpeciesSection.getChildCount(); i++) {
                    if (!((CheckBox) mSpeciesSection.getChildAt(i)).isChecked())
                        checked = false;
                }
                checkAll.setChecked(checked);

                populateMapDebounced();
            });
            mSpeciesSection.addView(check);
        }
    }

    /**
     * The month section starts empty, so any child means the twelve boxes were already added.
     */
    private void addMonthChecks() {
        if (mMonthSection.getChildCount() > 0)
            return;

        // Checkbox to select all months
        CheckBox checkAll = findViewById(R.id.check_all_months);
        checkAll.setOnClickListener(this::onMonthSelectAllClick);

        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            final CheckBox check = new CheckBox(mMonthSection.getContext());
            check.setChecked(true);
            // Labels are month names in the default locale. includeMonth matches dates against the
            // same formatted name, so the label text is the match key.
            cal.set(Calendar.MONTH, i);
            check.setHeight(Utility.dpToPx(this, CHECK_HEIGHT));
            check.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
            check.setOnClickListener(v -> {
                boolean checked = true;
                // Unlike the species handler, this scan starts at index 0 because every child of
                // the month section is a generated box.
                for (int j = 0; j < mMonthSection.getChildCount(); j++) {
                    if (!((CheckBox) mMonthSection.getChildAt(j)).isChecked())
                        checked = false;
                }
                checkAll.setChecked(checked);

                populateMapDebounced();
            });
            mMonthSection.addView(check);
        }
    }

    /**
     * Returns true while "all species" is checked. Otherwise it returns the state of the box whose
     * label equals spec, and true when no box matches.
     */
    private boolean includeSpecies(String spec) {
        LinearLayout speciesSection = findViewById(R.id.section_species);
        CheckBox checkAll = findViewById(R.id.check_all_species);

        if (checkAll != null && checkAll.isChecked())
            return true;

        for (int i = 0; i < speciesSection.getChildCount(); i++) {
            CheckBox check = (CheckBox) speciesSection.getChildAt(i);
            if (check.getText().toString().equals(spec)) {
                return check.isChecked();
            }
        }
        return true;
    }

    // Species checkboxes events
    public void onSpeciesTitleClick(View v) {
        View checkAll = findViewById(R.id.check_all_species);
        View section = findViewById(R.id.section_scroll_species);

        checkAll.setVisibility((section.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        section.setVisibility((section.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

        // hide the month check
        findViewById(R.id.section_month).setVisibility(View.GONE);
        findViewById(R.id.check_all_months).setVisibility(View.GONE);
    }

    /**
     * Copies the clicked "all" box's state to every species box, then asks for an immediate
     * redraw. The 0 ms delay applies only if this is the first debounced call.
     */
    public void onSpeciesSelectAllClick(View v) {
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);

        LinearLayout speciesSection = findViewById(R.id.section_species);

        for (int i = 0; i < speciesSection.getChildCount(); i++) {
            CheckBox check = (CheckBox) speciesSection.getChildAt(i);
            check.setChecked(((Checkable) v).isChecked());
        }

        populateMapDebounced(0);
    }

    // Month checkboxes events
    private boolean includeMonth(Date date) {
        // Same rule as includeSpecies: "all months" checked means true, a matching box decides,
        // and no match means true. During the first populateMap no month boxes exist yet, so every
        // date is included.
        LinearLayout monthSection = findViewById(R.id.section_month);
        CheckBox checkAll = findViewById(R.id.check_all_months);

        if (checkAll != null && checkAll.isChecked())
            return true;

        // The month comes from the default calendar and time zone. For example, a set starting in
        // March is matched to the box labelled with March's long name.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        for (int i = 0; i < monthSection.getChildCount(); i++) {
            CheckBox check = (CheckBox) monthSection.getChildAt(i);
            if (check.getText().toString().equals(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()))) {
                return check.isChecked();
            }
        }
        return true;
    }

    /**
     * Mirrors onSpeciesTitleClick for the month panel and closes the species panel.
     */
    public void onMonthTitleClick(View v) {
        View checkAll = findViewById(R.id.check_all_months);
        View section = findViewById(R.id.section_month);

        checkAll.setVisibility((section.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        section.setVisibility((section.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);

        // hide the species
        findViewById(R.id.check_all_species).setVisibility(View.GONE);
        findViewById(R.id.section_scroll_species).setVisibility(View.GONE);
    }

    /**
     * Same propagation as onSpeciesSelectAllClick, for the month boxes.
     */
    public void onMonthSelectAllClick(View v) {
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);

        LinearLayout monthSection = findViewById(R.id.section_month);

        for (int i = 0; i < monthSection.getChildCount(); i++) {
            CheckBox check = (CheckBox) monthSection.getChildAt(i);
            check.setChecked(((Checkable) v).isChecked());
        }

        populateMapDebounced(0);
    }

    /**
     * Hands the tapped marker's trip uid back to the caller with result code 12 and closes. It
     * relies on mLastItem, which is set only by a marker tap.
     */
    public void onOpenTrip(View v) {
        Intent intent = new Intent();
        intent.putExtra("TripUid",
                mLastItem.getTripUid());

        setResult(12, intent);
        finish();
    }

    public void onTogglePins(View v) {
        mShowMarkers = !mShowMarkers;
        updatePinVisibility();
    }

    /**
     * Sets the visibility of markers already on the map, both single and cluster; markers created
     * later get the flag from MyRenderer. The null check covers a toggle before loading finishes.
     * The button tint shows the current state.
     */
    public void updatePinVisibility() {
        if (mClusterManager != null) {
            for (Marker marker : mClusterManager.getMarkerCollection().getMarkers())
                marker.setVisible(mShowMarkers);

            for (Marker marker : mClusterManager.getClusterMarkerCollection().getMarkers())
                marker.setVisible(mShowMarkers);
        }

        findViewById(R.id.btn_togglepins).setBackgroundTintList(getResources().getColorStateList(mShowMarkers ? R.color.colorAccent : R.color.colorPrimary));
    }

    /**
     * Shows the cluster size with one member's title, then zooms to the bounds of all members with
     * 100 px padding. Exceptions from the camera call are only printed. Returning true consumes
     * the click, so the library's default handling does not run.
     */
    @Override
    public boolean onClusterClick(Cluster<MyItem> cluster) {
        // Show a toast with some info when the cluster is clicked.
        MyItem firstItem = cluster.getItems().iterator().next();
        String firstName = firstItem.getTitle();
        Toast.makeText(this, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then animate to center of the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        // Animate camera to the bounds
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MyItem> cluster) {
    }

    /**
     * Fills the catch fragment with the tapped set and shows the panel. Returning false lets the
     * default marker behaviour, such as the info window, still run.
     */
    @Override
    public boolean onClusterItemClick(MyItem item) {
        // Show the catches of the selected haul
        mLastItem = item;
        mCatchFragment.setSetHaul(item.getSetHaul());
        mCatchFragment.setTitle(item.getTitle());
        findViewById(R.id.section_info).setVisibility(View.VISIBLE);

        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MyItem item) {
    }

    /**
     * Draws markers and clusters as circles labelled with the retained piece count.
     */
    private class MyRenderer extends DefaultClusterRenderer<MyItem> {
        /**
         * Screen density, used to scale the icon and its text from dp to pixels.
         */
        private final float mScale;

        MyRenderer() {
            super(getApplicationContext(), mMap, mClusterManager);
            mScale = getResources().getDisplayMetrics().density;
        }

        /**
         * Draws a marker with a label
         */
        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // The label is the filtered piece count, so changing a checkbox changes labels only
            // after the next redraw.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(makeMarker(item.getPieces())));
            markerOptions.visible(mShowMarkers);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            // A cluster's label is the sum of its members' filtered counts; members with 3, 0 and
            // 5 give 8.
            int pieces = 0;
            for (MyItem i : cluster.getItems())
                pieces += i.getPieces();

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(makeMarker(pieces)));
            markerOptions.visible(mShowMarkers);
        }


        /**
         * Get a marker image with a label
         *
         * @param label count of fish
         * @return marker image
         */
        private Bitmap makeMarker(int label) {
            // The icon is a 28 dp square with a 10 dp circle at its centre; at density 2 that is a
            // 56 px bitmap with a 20 px radius.
            int size = (int) (28 * mScale);
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint color = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A zero count gets a different fill, so sets with nothing left after filtering look
            // different.
            if (label > 0)
                color.setColor(Color.parseColor("#B80000"));
            else
                color.setColor(Color.parseColor("#B800B8"));
            canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, 10 * mScale, color);

            // text
            color.setColor(Color.WHITE);
            color.setTextSize(12 * mScale);
            color.setShadowLayer(1F, 0F, 1F, Color.WHITE);

            // Draw the label inside the icon
            final Rect rect = new Rect();
            String labelText = String.valueOf(label);
            color.getTextBounds(labelText, 0, labelText.length(), rect);
            // Text is centred horizontally using integer pixel division. The baseline sits 12
            // unscaled pixels below the vertical centre of the text bounds.
            canvas.drawText(labelText, (output.getWidth() - rect.width()) / 2,
                    (output.getHeight() - rect.height()) / 2 + 12, color);

            return output;
        }

        /**
         * Decide whether a cluster is drawn as a cluster
         *
         * @param cluster the cluster
         * @return true if should be rendered as a cluster
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // if only 1 marker in cluster then don't group it
            return cluster.getSize() > 1;
        }
    }

    /**
     * Each item is both a heatmap point and a cluster item. It is an inner class so getPieces can
     * call the activity's includeMonth and includeSpecies filters.
     */
    public class MyItem extends WeightedLatLng implements ClusterItem {
        private final LatLng mPosition;
        private final String mTitle;
        private final String mTripUid;
        private final SetHaul mSetHaul;

        public MyItem(LatLng position, String tripUid, SetHaul setHaul, String title) {
            // The heatmap weight is fixed here to the set's total retained pieces, so the species
            // filter does not change the heatmap.
            super(position, setHaul.getRetainedPieces());
            mPosition = position;
            mTitle = title;
            mTripUid = tripUid;
            mSetHaul = setHaul;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        @Override
        public Float getZIndex() {
            return null;
        }

        public SetHaul getSetHaul() {
            return mSetHaul;
        }

        public String getTripUid() {
            return mTripUid;
        }

        /**
         * Gives 0 when the set's month is excluded. Otherwise it sums retained pieces over catches
         * whose species is included; for example, catches of 4 and 6 with the second species
         * unchecked give 4.
         */
        public int getPieces() {
            int pieces = 0;

            if (includeMonth(getDate())) {
                // Sum the retained pieces of the included species
                for (Catch catchSet : getSetHaul().getCatches())
                    if (includeSpecies(catchSet.getSpecies().getDisplay()))
                        pieces += catchSet.getRetainedPieces();
            }

            return pieces;
        }

        public Date getDate() {
            return mSetHaul.getSetStartDate();
        }
    }

    // AsyncTask to load trips
    private static class LoadTripsTask extends AsyncTask<Integer, Integer, List<Trip>> {
                /**
                 * A weak reference, so the task does not keep a finished activity from being
                 * collected.
                 */
                private final WeakReference<MapsActivity> activityReference;

        // only retain a weak reference to the activity
        LoadTripsTask(MapsActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<Trip> doInBackground(Integer... values) {
            // Picks the trip source and returns null if the activity is already gone.
            List<Trip> trips = new ArrayList<>();
            MapsActivity activity = activityReference.get();
            if (activity == null)
                return null;

            // The view is looked up on the background thread, but the visibility change is posted
            // so it runs on the UI thread.
            View button = activity.findViewById(R.id.btn_trip_open);
            if (!activity.mShowAllTrips && MyApplication.getCurrentTrip() != null) {
                trips.add(MyApplication.getCurrentTrip());
                button.post(() -> button.setVisibility(View.GONE));
            } else {
                // Skippers get trips by their profile uid, at-sea observers get the observer list,
                // and everyone else gets all trips.
                if (UserData.isSkipper()) {
                    trips = Trip.getAllBySkipper(UserData.getProfileUid(), false, true);
                } else {
                    if (UserData.isAtSeaObserver()) {
                        trips = Trip.getAllAtSeaObserver(true);
                    } else {
                        trips = Trip.getAll(true);
                    }
                }
            }

            // remove empty catches
            for (Trip trip : trips)
                for (SetHaul setHaul : trip.getSetHauls()) {
                    // Runs on the background thread, so each set's catches are reduced before any
                    // UI code reads them.
                    setHaul.removeEmptyCatches(false);
                }

            return trips;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(List<Trip> trips) {
            // The activity may have been destroyed while loading; in that case nothing is shown.
            MapsActivity activity = activityReference.get();
            if (activity == null)
                return;
            // Order matters: the trips are stored first, the cluster manager exists before
            // populateMap uses it, and the filter boxes are built from the same trips after the
            // first draw.
            activity.mTrips = trips;
            activity.createClusterer();

            activity.populateMap(true);

            activity.addSpeciesChecks();
            activity.addMonthChecks();

            Log.d(TAG, "loadTrip: Finish Async");
        }
    }
}
