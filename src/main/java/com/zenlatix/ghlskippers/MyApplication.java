/*
 * Sets up and holds app-wide state for this app on top of BaseApplication. The instance registers
 * itself as BaseApplication.sInstance, and static accessors (getInstance and getSingleton do the
 * same cast) reach the current trip, the list view model, the database and the repository.
 * onCreate fills in credentials and user data, prepares the DB helper and cache, chooses the
 * server URL and then builds the view model. A click counter toggles debug mode, which switches
 * the server host, icons and logo, and getItemInfos supplies the fixed set of lists that
 * UpdateData iterates.
 */
package com.zenlatix.ghlskippers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.businessobjects.ListItemInfo;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.data.DBHelper;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.web.DmpHttpHelper;
import com.zenlatix.ghlskippers.businessobjects.GhlListItemInfo;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.db.AppDatabase;
import com.zenlatix.ghlskippers.db.DataRepository;
import com.zenlatix.ghlskippers.ui.viewmodel.ListItemViewModel;

import java.util.Arrays;
import java.util.List;

/**
 * Application class for this app.
 */
public class MyApplication extends BaseApplication {

    /**
     * Copied into mAuthority by the constructor.
     */
    public static String AUTHORITY = "com.zenlatix.ghlskippers";

    /**
     * Number of clicks in OnToggleDebugClicked needed to flip debug mode.
     */
    public static final int DEBUG_TOTAL_CLICKS = 10;

    /**
     * This order is the order in which UpdateData loads lists and reports progress; with 23
     * entries the second list is published at 100/23 = 4 percent. Arrays.asList gives a fixed-size
     * list, so entries can be replaced but not added or removed.
     */
    public static List<ListItemInfo> AllListItemInfos = Arrays.asList(
            ListItemInfos.CatchAreaGmu,
            ListItemInfos.Buyer,
            ListItemInfos.GearType,
            ListItemInfos.GearTypeGhost,
            ListItemInfos.EmService,
            ListItemInfos.HlFisheryOpening,
            ListItemInfos.HookTrapSize,
            ListItemInfos.HookTrapType,
            ListItemInfos.IphcReasonCode,
            ListItemInfos.Location,
            ListItemInfos.Port,
            ListItemInfos.Skipper,
            ListItemInfos.Species,
            ListItemInfos.SpeciesBait,
            ListItemInfos.SpeciesHookLine,
            ListItemInfos.SpeciesRockfish,
            ListItemInfos.SpeciesTagged,
            ListItemInfos.SpeciesTarget,
            ListItemInfos.SpeciesFiles,
            ListItemInfos.TargetPriority,
            ListItemInfos.VesselGhl,
            ListItemInfos.VesselIphc,
            ListItemInfos.Email
    );

    private ListItemViewModel mListItemViewModel;
    /**
     * Counts clicks across calls and is reset to 0 only when it reaches DEBUG_TOTAL_CLICKS.
     */
    public int debug_click_count = 0;

    /**
     * Trip in progress, read and written through the static getCurrentTrip and setCurrentTrip on
     * the single instance.
     */
    private Trip mTrip;

    public MyApplication() {
        super();
        // Registered during construction and again in onCreate.
        BaseApplication.sInstance = this;
        mAuthority = AUTHORITY;
    }

    public static Trip getCurrentTrip() {
        return getSingleton().mTrip;
    }

    public static void setCurrentTrip(Trip trip) {
        getSingleton().mTrip = trip;
    }

    public static ListItemViewModel getListItemViewModel() {
        return getInstance().mListItemViewModel;
    }

    public static void setListItemViewModel(ListItemViewModel listItemViewModel) {
        MyApplication.getInstance().mListItemViewModel = listItemViewModel;
    }

    public static AppDatabase getDatabase() {
        // Each call goes through AppDatabase.getInstance with this application and the shared
        // executors; getRepository wraps the same database.
        return AppDatabase.getInstance(MyApplication.getInstance(), BaseApplication.getAppExecutors());
    }

    public static DataRepository getRepository() {
        return DataRepository.getInstance(MyApplication.getDatabase());
    }

    public static MyApplication getInstance() {
        return (MyApplication) BaseApplication.getInstance();
    }

    public static void OnToggleDebugClicked(Context context) {
        MyApplication application = MyApplication.getSingleton();

        // Outside debug mode, clicks 1 to 7 are silent, click 8 shows "2 more clicks to enable"
        // and click 9 shows 1; click 10 resets the count, toggles the mode and reconfigures the
        // server. In debug mode every click before the tenth shows the remaining count.
        if (++application.debug_click_count >= DEBUG_TOTAL_CLICKS){
            application.debug_click_count = 0;

            // The message is built before the flag flips, so it names the state being entered.
            Toast.makeText(context, "Debug mode " + (UserData.getIsDebugMode() ? "disabled." : "enabled."), Toast.LENGTH_SHORT).show();

            UserData.setIsDebugMode(!UserData.getIsDebugMode());

            // Re-run so the HTTP helper gets the host that matches the new mode.
            MyApplication.setServerUrl();
        } else if (application.debug_click_count >= 8 || UserData.getIsDebugMode()) {
            Toast.makeText(context, (DEBUG_TOTAL_CLICKS - application.debug_click_count) + " more clicks to " + ( UserData.getIsDebugMode() ? "disable" : "enable") + " debug mode.", Toast.LENGTH_SHORT).show();
        }
    }

    public static ActionBar SetupActionBarBase(AppCompatActivity activity) {
        // The toolbar is optional; without R.id.toolbar the activity's existing action bar, if
        // any, is set up instead, and null is returned when there is none.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if(toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // Logo and background follow the debug mode and profile as they stand at the time of
            // this call.
            actionBar.setLogo(MyApplication.getAppIcon());
            actionBar.setDisplayUseLogoEnabled(true);

            actionBar.setBackgroundDrawable(MyApplication.getActionBarColor());
        }

        return actionBar;
    }

    public static int getAppIconLarge() {
        return UserData.getIsDebugMode() ? R.drawable.ic_login_debug : R.drawable.ic_login;
    }

    public static int getAppIcon() {
        return UserData.getIsDebugMode() ? R.mipmap.ic_launcher_debug : R.drawable.ic_app_notification;
    }

    public static ColorDrawable getActionBarColor() {

        // Profiles other than the three below keep the default blue.
        int requestedColor = R.color.amrBlue;

        switch (UserData.getProfileType()) {
            case Iphc:
                requestedColor = R.color.amrYellow;
                break;
            case Validator:
                requestedColor = R.color.amrOliveGreen;
                break;
            case AtSeaObserver:
                requestedColor = R.color.amrRed;
                break;
        }

        return new ColorDrawable(ContextCompat.getColor(MyApplication.getSingleton(), requestedColor));
    }

    public static MyApplication getSingleton() {
        return (MyApplication) BaseApplication.getInstance();
    }

    public static void setServerUrl() {
        Context context = MyApplication.getSingleton();

        if (UserData.getIsDebugMode()) {
            // Host and service path come from the debug or release string resources; the user
            // agent and the true flag are the same in both branches.
            DmpHttpHelper.getSingleton(context.getString(R.string.http_useragent), true, context.getString(R.string.http_host_debug), context.getString(R.string.http_servicePath_debug));
        } else {
            DmpHttpHelper.getSingleton(context.getString(R.string.http_useragent), true, context.getString(R.string.http_host), context.getString(R.string.http_servicePath));
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // super.onCreate runs first, then the instance is registered again before any helper is
        // created.
        BaseApplication.sInstance = this;

        //setup the authorization details
        BaseApplication.setApiKey("YOUR_API_KEY");
        BaseApplication.setAppId("YOUR_APP_ID");

        // Debug mode is reset on every launch before the server URL is chosen below, so the
        // release host is used until the click toggle flips it.
        UserData.setIsDebugMode(false);
        UserData.setUsername("AsopApplication");
        UserData.setPassword("YOUR_PASSWORD");

        // The database helper and cache singletons are created with the application context here,
        // ahead of the view model.
        DBHelper.getSingleton(this);
        Cache.getSingleton(this);

        // Set up web service URL to use
        setServerUrl();

        // Created last, after the database, cache and server setup.
        mListItemViewModel = new ListItemViewModel(this);
    }

    /**
     * Returns the shared static list rather than a copy, so every caller sees the same entries.
     */
    @Override
    public List<ListItemInfo> getItemInfos() {
        return AllListItemInfos;
    }

    /**
     * Each entry pairs a key, a string resource and a raw resource; several entries share a string
     * resource (species, gear_type, vessel), while their keys and raw files stay distinct.
     */
    public static class ListItemInfos {
        public static ListItemInfo CatchAreaGmu = new GhlListItemInfo("ListItem_CatchAreaGmu", R.string.catch_area_gmu, R.raw.listitem_catchareagmu);
        public static ListItemInfo Buyer = new GhlListItemInfo("ListItem_Buyer", R.string.listitem_buyer, R.raw.listitem_buyer);
        public static ListItemInfo GearType = new GhlListItemInfo("ListItem_GearType", R.string.gear_type, R.raw.listitem_geartype);
        public static ListItemInfo GearTypeGhost = new GhlListItemInfo("ListItem_GearTypeGhost", R.string.gear_type, R.raw.listitem_geartypeghost);
        public static ListItemInfo EmService = new GhlListItemInfo("ListItem_EmService", R.string.em_servicing, R.raw.listitem_emservice);
        public static ListItemInfo HlFisheryOpening = new GhlListItemInfo("ListItem_HlFisheryOpening", R.string.fishery_opening, R.raw.listitem_hlfisheryopening);
        public static ListItemInfo HookTrapSize = new GhlListItemInfo("ListItem_HookTrapSize", R.string.hook_trap_size, R.raw.listitem_hooktrapsize);
        public static ListItemInfo HookTrapType = new GhlListItemInfo("ListItem_HookTrapType", R.string.hook_trap_type, R.raw.listitem_hooktraptype);
        public static ListItemInfo IphcReasonCode = new GhlListItemInfo("ListItem_IphcReasonCode", R.string.iphc_reason_code, R.raw.listitem_iphcreasoncode);
        public static ListItemInfo Location = new GhlListItemInfo("ListItem_Location", R.string.location, R.raw.listitem_location);
        public static ListItemInfo Port = new GhlListItemInfo("ListItem_Port", R.string.port, R.raw.listitem_port);
        public static ListItemInfo Skipper = new GhlListItemInfo("ListItem_Skipper", R.string.skipper, R.raw.listitem_skipper);
        public static ListItemInfo Species = new GhlListItemInfo("ListItem_Species", R.string.species, R.raw.listitem_species);
        public static ListItemInfo SpeciesBait = new GhlListItemInfo("ListItem_SpeciesBait", R.string.species, R.raw.listitem_speciesbait);
        public static ListItemInfo SpeciesHookLine = new GhlListItemInfo("ListItem_SpeciesHookLine", R.string.species, R.raw.listitem_specieshookline);
        public static ListItemInfo SpeciesRockfish = new GhlListItemInfo("ListItem_SpeciesRockfish", R.string.species, R.raw.listitem_speciesrockfish);
        public static ListItemInfo SpeciesTagged = new GhlListItemInfo("ListItem_SpeciesTagged", R.string.species, R.raw.listitem_speciestagged);
        public static ListItemInfo SpeciesTarget = new GhlListItemInfo("ListItem_SpeciesTarget", R.string.species, R.raw.listitem_speciestarget);
        public static ListItemInfo SpeciesFiles = new GhlListItemInfo("ListItem_SpeciesFiles", R.string.species_files, R.raw.listitem_speciesfiles);
        public static ListItemInfo TargetPriority = new GhlListItemInfo("ListItem_TargetPriority", R.string.priority, R.raw.listitem_targetpriority);
        public static ListItemInfo VesselGhl = new GhlListItemInfo("ListItem_VesselGhl", R.string.vessel, R.raw.listitem_vesselghl);
        public static ListItemInfo VesselIphc = new GhlListItemInfo("ListItem_VesselIphc", R.string.vessel, R.raw.listitem_vesseliphc);
        public static ListItemInfo Email = new GhlListItemInfo("ListItem_Email", R.string.email, R.raw.listitem_email);
    }
}
