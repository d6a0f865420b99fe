/*
 * Checks the choices a sync run makes: which copy of a trip wins when one or both sides changed,
 * whether a list is fetched again, and what a refused token leads to. Each test signs in through
 * SignedInDevice first. Afterwards it deletes on the server the trips it made. Trip tests start
 * from a trip both sides agree on, change one or both sides, run one sync and then poll for the
 * result, since saves the run starts may still be going when its thread ends.
 */
package com.zenlatix.ghlskippers.sync;

import static com.zenlatix.ghlskippers.sync.SignedInDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.google.gson.Gson;
import com.zenlatix.amrbase.auth.AccountGeneral;
import com.zenlatix.amrbase.auth.AuthAccount;
import com.zenlatix.amrbase.businessobjects.ImportList;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The rules a sync decides by: which copy of a trip wins, when a list is fetched again, and what
 * a refused token does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private SignedInDevice device;

    @Before
    public void signIn() throws Exception {
        device = new SignedInDevice("skipper.one@example.com", "halibut1");
    }

    @After
    public void deleteTrips() {
        device.deleteTripsMade();
    }

    /** A trip both sides hold alike, as a push leaves it. */
    private Trip syncedTrip() {
        Trip trip = device.newTrip();
        // Writing the version the server answered into the local row leaves both sides on the same
        // version, as a push would; the conflict tests then start from that shared version.
        EntityDataSource.updateVersion(trip.getUid(), device.saveOnServer(trip));
        return trip;
    }

    @Test
    public void theDeviceCopyWinsWhenTheServerCopyIsNoNewer() {
        Trip trip = syncedTrip();
        // Only the device copy changes, while the server keeps the version recorded in syncedTrip,
        // so the sync is expected to push trip number 5.
        trip.setTripNumber(5);
        trip.saveSynchronous(true);

        device.sync();

        // Polls the server copy until it shows 5, up to the 20-second limit of waitFor.
        waitFor(() -> device.onServer(trip.getUid()).getTripNumber() == 5);
    }

    @Test
    public void theServerCopyWinsWhenAnotherDeviceSavedItSince() {
        Trip trip = syncedTrip();
        // A serialize/deserialize copy keeps the same uid, so saving it on the server counts as
        // another device's save since the device last synced.
        Trip otherDevice = new Trip();
        otherDevice.deserialize(trip.serialize());
        otherDevice.setTripNumber(9);
        device.saveOnServer(otherDevice);
        // The device also edits its copy, so both sides changed; the server's 9 must replace the
        // local 5, and the server must keep 9.
        trip.setTripNumber(5);
        trip.saveSynchronous(true);

        device.sync();

        waitFor(() -> Trip.get(trip.getUid()).getTripNumber() == 9);
        assertEquals(9, device.onServer(trip.getUid()).getTripNumber());
    }

    @Test
    public void aListIsFetchedAgainOnlyWhenItsSignatureChanged() throws Exception {
        // The first sync stores each list with its signature; asking the server with that same
        // signature must answer not modified.
        device.sync();
        String signature = storedSignature("ListItem_Port");
        assertTrue(HttpHelper.getList("ListItem_Port", signature).isNotModified());

        // The random suffix keeps the added port's name unique; restore puts the list file back in
        // the finally block even when the assertion fails.
        Runnable restore = SignedInDevice.addPortOnServer("Port " + UUID.randomUUID().toString().substring(0, 8));
        try {
            // Runs only the list update, on its own thread as a sync would, instead of a full sync
            // run.
            SignedInDevice.onSyncThread(SyncAdapter::updateData);

            assertNotEquals(signature, storedSignature("ListItem_Port"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void aRefusedTokenIsInvalidatedSoTheNextSignInAsksAgain() {
        AccountManager am = AccountManager.get(device.app);
        // The token is overwritten in both places it is kept: the account data JSON that
        // AuthAccount is read from, and the account manager's token.
        AuthAccount stale = new Gson().fromJson(am.getUserData(device.account, AuthAccount.KEY_ACCOUNT_DATA), AuthAccount.class);
        stale.setAuthToken("no-longer-valid");
        am.setUserData(device.account, AuthAccount.KEY_ACCOUNT_DATA, new Gson().toJson(stale));
        am.setAuthToken(device.account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, "no-longer-valid");

        device.sync();

        // After the server refuses the token, the sync must have cleared both the cached token and
        // the stored password.
        assertNull(am.peekAuthToken(device.account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS));
        assertNull(am.getPassword(device.account));
    }

    /**
     * Loads the locally stored list of that type to read the signature it was saved with.
     */
    private static String storedSignature(String type) {
        ImportList list = new ImportList(type);
        list.load();
        return list.getSignature();
    }
}
