/*
 * Runs whole syncs for a signed-in device and checks what each one leaves behind: a trip pushed, a
 * server-only trip pulled with its documents and then edited back, a changed Port list in the list
 * store and a spinner, species documents listed and opened, and the app update check. Each test
 * signs in through SignedInDevice. When it ends, the trips it made are deleted on the server.
 * Tests that change files in the server's run folder, such as the Port list, version.txt or
 * app.apk, put them back in a finally block, so later tests see the server as before. Results that
 * background work finishes are polled with waitFor.
 */
package com.zenlatix.ghlskippers.sync;

import static com.zenlatix.ghlskippers.sync.SignedInDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.UpdateApplication;
import com.zenlatix.ghlskippers.FileProviderPaths;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.AuthenticatorActivity;
import com.zenlatix.ghlskippers.activities.LandingActivity;
import com.zenlatix.ghlskippers.activities.SpeciesIdentActivity;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.ui.control.BoundSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A sync run against the server stand-in (stubs/server/run.sh), as the sync manager starts it
 * for the signed-in skipper.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private SignedInDevice device;

    @Before
    public void signIn() throws Exception {
        device = new SignedInDevice("skipper.one@example.com", "halibut1");
        FileProviderPaths.forget();
    }

    @After
    public void deleteTrips() {
        device.deleteTripsMade();
    }

    @Test
    public void aTripMadeOnTheDeviceIsPushed() {
        Trip trip = device.newTrip();

        device.sync();

        // Waits on the local row's version being written back, then reads the server copy to check
        // that it exists and kept the skipper.
        waitFor(() -> EntityDataSource.get(trip.getUid()).getVersion() > 1000000);
        Trip onServer = device.onServer(trip.getUid());
        assertNotNull(onServer);
        assertEquals(trip.getSkipperUid(), onServer.getSkipperUid());
    }

    @Test
    public void aTripOnlyTheServerHoldsIsPulledWithItsDocumentsAndAnEditGoesBack() throws Exception {
        // A trip that only the server holds for this skipper, with a trip number the pull has to
        // carry over.
        Trip elsewhere = new Trip();
        // The stand-in lists trips by uid: this one is pulled last, right before the versions are written.
        elsewhere.setUid("ffffffff" + UUID.randomUUID().toString().substring(8));
        elsewhere.setSkipperUid(device.user.getProfileUid());
        elsewhere.setTripNumber(4711);
        device.saveOnServer(elsewhere);
        // Files placed in the run folder under the trip's uid are the trip's documents, which the
        // sync has to download.
        Path folder = SignedInDevice.SERVER_RUN.resolve("documents").resolve(elsewhere.getUid());
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("landing-slip.txt"), "Landing slip of " + elsewhere.getUid());
        Files.writeString(folder.resolve("fish-ticket.txt"), "Fish ticket");

        device.sync();

        // The downloaded documents are expected under tripdocuments/<uid> in the app's files
        // folder.
        File cached = new File(device.app.getFilesDir(), "tripdocuments/" + elsewhere.getUid());
        // Polls until both files exist with exactly the text written above.
        waitFor(() -> Utility.readFile(new File(cached, "landing-slip.txt")).equals("Landing slip of " + elsewhere.getUid())
                && Utility.readFile(new File(cached, "fish-ticket.txt")).equals("Fish ticket"));
        Trip pulled = null;
        // Looking the trip up in getAll checks that it is listed, not only that Trip.get can find
        // it by uid.
        for (Trip t : Trip.getAll())  // what the trip list shows
            if (t.getUid().equals(elsewhere.getUid())) pulled = t;
        assertNotNull(pulled);
        assertEquals(4711, Trip.get(elsewhere.getUid()).getTripNumber());

        // An edit on the device goes to the server at the next sync and stays on the device.
        pulled.setComment("Edited on the device");
        // A local edit of the pulled trip and a second sync: the server must receive the comment,
        // and the device must still hold it afterwards rather than lose it to the pull.
        pulled.saveSynchronous(false);
        device.sync();
        waitFor(() -> "Edited on the device".equals(device.onServer(elsewhere.getUid()).getComment()));
        assertEquals("Edited on the device", Trip.get(elsewhere.getUid()).getComment());
    }

    @Test
    public void aChangedListComesIntoTheListFilesRoomAndTheSpinner() throws Exception {
        // The random suffix makes the name unique, so the counts below can only match this test's
        // item.
        String display = "Port " + UUID.randomUUID().toString().substring(0, 8);
        Runnable restore = SignedInDevice.addPortOnServer(display);
        try {
            device.sync();

            // The sync must have stored the new item among the Port list items.
            assertTrue(ListItem.getByType("ListItem_Port").stream().anyMatch(item -> display.equals(item.getDisplay())));
            // A real activity gives the spinner a context; the spinner's items come from Room
            // without blocking, so each poll rebuilds the offered list until the new port appears.
            LandingActivity screen = Robolectric.buildActivity(LandingActivity.class).setup().get();
            List<String> offered = new ArrayList<>();
            waitFor(() -> {
                offered.clear();
                offered.addAll(portsOffered(screen));
                return offered.contains(display);
            });
            // The new port and an existing one appear exactly once each, so the update added no
            // duplicates.
            assertEquals(1, Collections.frequency(offered, display));
            assertEquals(1, Collections.frequency(offered, "Port Hardy"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void speciesDocumentsAreDownloadedListedAndOpened() {
        device.sync();

        // The species button must start SpeciesIdentActivity; that intent is then used to build
        // the screen.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_species_documents).performClick();
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(SpeciesIdentActivity.class.getName(), started.getComponent().getClassName());
        SpeciesIdentActivity screen = Robolectric.buildActivity(SpeciesIdentActivity.class, started).setup().get();

        RecyclerView list = screen.findViewById(R.id.list);
        // Measure and layout make the RecyclerView create views for its rows; without them
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Seabird identification card", rowText(list, 0));
        assertEquals("Rockfish identification guide", rowText(list, 1));

        // Tapping the second row starts a chooser; the intent it wraps views the guide as a PDF
        // from the documents path.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("/documents/Fish-Rockfish-ID-Guide.pdf"));
    }

    @Test
    public void noUpdateIsOfferedWhenTheVersionsMatch() throws Exception {
        // Precondition: the server reports the installed version code, so the sync has no update
        // to offer.
        int installed = device.app.getPackageManager().getPackageInfo(device.app.getPackageName(), 0).versionCode;
        assertEquals(installed, HttpHelper.getApplicationVersion());

        device.sync();

        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Neither an update notification is posted nor an available version recorded.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, UserData.getVersionAvailable());
    }

    @Test
    public void aNewerVersionIsDownloadedIntoTheAppAndOfferedToTheInstaller() throws Exception {
        // Sets version.txt to 2 and writes a 5000-byte app.apk in the run folder, so the server
        // answers with that version and file.
        Path version = SignedInDevice.SERVER_RUN.resolve("version.txt"), apk = SignedInDevice.SERVER_RUN.resolve("app.apk");
        String installed = Files.readString(version);
        Files.writeString(version, "2\n");
        Files.write(apk, new byte[5000]);
        try {
            LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            // Runs the update download directly from the landing screen, without a sync.
            new UpdateApplication(landing).execute(HttpHelper.getApplicationUrl());
            // The download ends by starting the installer for a result; its data must be a content
            // URI that reads back all 5000 bytes.
            waitFor(() -> shadowOf(landing).peekNextStartedActivityForResult() != null);
            Uri offered = shadowOf(landing).getNextStartedActivityForResult().intent.getData();
            assertEquals("content", offered.getScheme());
            assertEquals(5000, device.app.getContentResolver().openInputStream(offered).readAllBytes().length);
        } finally {
            // Puts back the version file as read and removes the apk, even if an assertion failed.
            Files.writeString(version, installed);
            Files.delete(apk);
        }
    }

    @Test
    public void theStartOffersTheUpdateThatTheSyncSaved() throws Exception {
        int installed = device.app.getPackageManager().getPackageInfo(device.app.getPackageName(), 0).versionCode;
        // Prepares what a sync leaves after downloading an update: an apk named after the app in
        // the files folder, and an available version one above the installed code.
        Files.write(new File(device.app.getFilesDir(), device.app.getString(R.string.app_name) + ".apk").toPath(), new byte[5000]);
        UserData.setVersionAvailable(installed + 1);

        AuthenticatorActivity start = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();

        // The sign-in and the permission request start later, and the newest start comes first.
        Intent install;
        // Takes started intents newest first and skips the others until the install intent; a null
        // result means none was started, and the assert below fails.
        do install = shadowOf(start).getNextStartedActivity();
        while (install != null && !Intent.ACTION_INSTALL_PACKAGE.equals(install.getAction()));
        assertNotNull(install);
        assertEquals("content", install.getData().getScheme());
        assertEquals(5000, device.app.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    /** What a spinner of list type Port offers; it reads the list from Room (ListItemViewModel). */
    private static List<String> portsOffered(Context context) {
        // setParams binds the spinner to list type Port; the adapter's items are then read as
        // strings in order.
        BoundSpinner spinner = new BoundSpinner(context);
        BoundSpinner.setParams(spinner, "", null, "Port", false);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) offered.add((String) spinner.getAdapter().getItem(i));
        return offered;
    }

    private static String rowText(RecyclerView list, int position) {
        // The row's text is read from its second child view, cast to a TextView.
        return ((TextView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(1)).getText().toString();
    }
}
