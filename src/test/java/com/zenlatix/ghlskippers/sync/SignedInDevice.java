package com.zenlatix.ghlskippers.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zenlatix.amrbase.auth.AccountGeneral;
import com.zenlatix.amrbase.auth.AuthAccount;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.SecurityUtility;
import com.zenlatix.amrbase.web.DmpHttpHelper;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpRequest;
import com.zenlatix.amrbase.web.HttpResult;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The device after sign-in, as AuthenticatorActivity.finishLogin leaves it (the account with its
 * token and "AccountData", the UserData), and a sync run as the sync manager starts it.
 */
class SignedInDevice {
    static final String AUTHORITY = "com.zenlatix.ghlskippers.sync.provider";
    /** The stand-in's run folder (started from this checkout with stubs/server/run.sh). */
    static final Path SERVER_RUN = Path.of(System.getProperty("server.run", "stubs/server/run"));

    final Application app = RuntimeEnvironment.getApplication();
    final Account account;
    final AuthAccount user;
    /** Trips this test made, deleted on the server afterwards so that later syncs don't pull them all. */
    final Set<String> tripsMade = new HashSet<>();

    SignedInDevice(String email, String password) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        String pass = SecurityUtility.MD5(password);
        user = AccountGeneral.sServerAuthenticate.userSignIn(email, pass, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS);
        account = new Account(email, "com.zenlatix.ghlskippers");
        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(account, pass, null);
        am.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, user.getAuthToken());
        am.setUserData(account, AuthAccount.KEY_ACCOUNT_DATA, new Gson().toJson(user));
        user.loadToUserData();
        UserData.setLoginName(account.name);
    }

    /** One sync run; like the sync manager, it runs onPerformSync on a thread of its own. */
    void sync() {
        onSyncThread(() -> new SyncAdapter(app, true).onPerformSync(account, Bundle.EMPTY, AUTHORITY, null, new SyncResult()));
    }

    static void onSyncThread(Runnable step) {
        Thread syncThread = new Thread(step);
        syncThread.start();
        waitFor(() -> !syncThread.isAlive());
    }

    /** A trip of this skipper, saved on the device as the trip screen saves it. */
    Trip newTrip() {
        Trip trip = new Trip();
        trip.setSkipperUid(user.getProfileUid());
        trip.saveSynchronous(true);
        tripsMade.add(trip.getUid());
        return trip;
    }

    /** Saves a trip on the server as another device would (UploadUtility's save call); the server's version. */
    int saveOnServer(Trip trip) {
        tripsMade.add(trip.getUid());
        HttpResult result = HttpHelper.runQuery(new HttpRequest(DmpHttpHelper.TripHelper.getSaveUrl().build(), "", trip.serialize(), user.getAuthToken()));
        if (!result.isGoodResponse()) throw new AssertionError("saveTrip answered " + result.getResponseCode());
        return Integer.parseInt(result.getResponseBody().trim());
    }

    /** Deletes the trips this test made on the server (UploadUtility's delete call). */
    void deleteTripsMade() {
        for (String uid : tripsMade) {
            Trip trip = new Trip();
            trip.setUid(uid);
            HttpHelper.runQuery(new HttpRequest(DmpHttpHelper.TripHelper.getDeleteUrl().build(), "", trip.serialize(), user.getAuthToken()));
        }
    }

    /** The server's copy of a trip, or null. */
    Trip onServer(String uid) {
        HttpResult result = HttpHelper.runQuery(new HttpRequest(HttpHelper.buildUrl("/pullTrip").appendQueryParameter("uid", uid).build(), null, null, user.getAuthToken()));
        if (!result.isGoodResponse()) return null;
        Trip trip = new Trip();
        trip.deserialize(result.getResponseBody());
        return trip;
    }

    /**
     * Adds an item to the Port list in the server's run folder, as a change made on the server;
     * the runnable puts the list back.
     */
    static Runnable addPortOnServer(String display) throws Exception {
        Path portList = SERVER_RUN.resolve("lists/listitem_port.xml");
        String original = Files.readString(portList);
        Files.writeString(portList, original.replace("</listItems>",
                "   <listItem uid=\"" + UUID.randomUUID() + "\" display=\"" + display + "\" type=\"ListItem_Port\"/>\n   </listItems>"));
        return () -> {
            try {
                Files.writeString(portList, original);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /** Runs the main looper (AsyncTask results) until the condition holds; background saves run meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        Waits.until(20000, condition);
    }
}
