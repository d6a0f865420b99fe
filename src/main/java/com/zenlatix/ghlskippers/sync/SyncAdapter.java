/*
 * Runs the app's background sync for one account: onPerformSync calls the static steps in a fixed
 * order, and each step can also be called on its own. The steps check for a newer, correctly
 * signed app package and post an update notification, reconcile the skipper's trips with the
 * server's sync list, refresh the reference lists at most once an hour, mirror the species support
 * files, and fetch trip documents. Every step reaches the server through HttpHelper and stores
 * results through the shared entity and database classes. removeOldTrips is not part of
 * onPerformSync; it prunes week-old submitted trips of skippers who have no account on the device.
 */
package com.zenlatix.ghlskippers.sync;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zenlatix.amrbase.auth.AuthAccount;
import com.zenlatix.amrbase.businessobjects.Document;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ImportEntity;
import com.zenlatix.amrbase.businessobjects.ImportList;
import com.zenlatix.amrbase.businessobjects.ListItemInfo;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.NotificationUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.amrbase.web.DownloadFileTask;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpRequest;
import com.zenlatix.amrbase.web.HttpResult;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.businessobjects.TripDocument;
import com.zenlatix.ghlskippers.businessobjects.TripDocumentList;
import com.zenlatix.ghlskippers.db.AppDatabase;
import com.zenlatix.ghlskippers.utilities.UploadUtility;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    private final ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The steps run in this order inside one try, so an exception escaping any step skips
        // every later step. Most steps catch their own errors, but updateDocs does not, so a
        // failure there skips updateTripDocs.
        try {
            updateApp(getContext());
            syncTrips(getContext(), account);

            // 3600 * 1000 is 3,600,000 ms, one hour. If the last full sync was at time T,
            // updateData runs only once the clock passes T plus an hour, and the timestamp is
            // reset only after updateData returns.
            if (UserData.getLastFullSync().getTime() + (3600 * 1000) < (new Date()).getTime()) {
                updateData();
                UserData.setLastFullSync(new Date());
            }

            updateDocs();
            updateTripDocs(getContext(), account);
        } catch (Exception ex) {
            Log.d("SyncAdapter", "Failed to update", ex);
        }
    }

    /**
     * Returns true only when a newer package has been downloaded, has passed the signature check
     * and the update notification has been posted. Every failure, including network errors, is
     * logged and returns false.
     */
    public static boolean updateApp(Context context) {
        try {
            File file = new File(context.getFilesDir(), context.getString(R.string.app_name) + ".apk");
            file.mkdir();

            // A package left from an earlier run is removed before the version check.
            if (file.exists())
                file.delete();

            // If the package lookup fails, appVersion stays 0, so any server version above 0
            // counts as newer.
            int appVersion = 0;

            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            int availableVersion = HttpHelper.getApplicationVersion();

            // Equal versions also stop here: with installed 42 and available 42 the method returns
            // false without downloading.
            if (availableVersion <= appVersion)
                return false;

            HttpURLConnection urlConnection = HttpHelper.getConnection(HttpHelper.getApplicationUrl());
            InputStream input = new BufferedInputStream(urlConnection.getInputStream());
            file.getParentFile().mkdirs();
            OutputStream output = new FileOutputStream(file);
            // Copies the response in 1024-byte chunks; read returns -1 at end of stream, which
            // ends the loop.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1)
                output.write(data, 0, count);

            output.flush();
            output.close();
            input.close();

            // The signature check runs only after the file is written and closed. On a mismatch
            // the file is removed, so no notification points at it.
            if (!isSignedAsInstalledApp(context, file)) {
                file.delete();
                Log.e("UpdateApplication", "Downloaded package does not match the installed application signature");
                return false;
            }

            // The available version is recorded only for a verified package, and the notification
            // gets a FileProvider URI for the file under the app's authority.
            UserData.setVersionAvailable(availableVersion);
            NotificationUtility.ShowUpdateNotification(context, FileProvider.getUriForFile(context, MyApplication.getAuthority(), file), R.string.app_name, R.drawable.ic_app_notification);
            return true;
        } catch (Exception e) {
            Log.e("UpdateApplication", "updateApp", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts the package only if it parses, carries at least one signature, has the same package
     * name as the running app, and its signature array equals the installed one element by element
     * in the same order. A missing installed package returns false.
     */
    private static boolean isSignedAsInstalledApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName))
                return false;
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always returns true; errors are only logged.
     */
    public static boolean updateData() {
        try {
            List<com.zenlatix.ghlskippers.db.entity.ListItem> newItems = new ArrayList<>();
            // Each list is handled in its own try, so a failed request or parse for one list is
            // logged and the loop moves on to the rest.
            for (ListItemInfo listDef : MyApplication.AllListItemInfos) {
                try {
                    ImportEntity localList = listDef.convertToImportEntity();
                    // The local copy is loaded even for lists whose update is suppressed, and its
                    // signature goes with the server request for the lists that are not skipped.
                    localList.load();

                    if (listDef.isSupressUpdate())
                        continue;

                    HttpResult result = HttpHelper.getList(listDef.getType(), localList.getSignature());
                    // On a good response the raw body is saved as the list's internal copy and the
                    // cache is rebuilt, then the same body is deserialized into items for the
                    // database.
                    if (result.isGoodResponse()) {
                        ImportEntity.saveToInternal(listDef.getType(), result.getResponseBody());
                        localList.recacheList();
                        ImportList importList = new ImportList(listDef.getType());
                        importList.deserialize(result.getResponseBody());

                        for (IEntity importItemEntity : importList.getListItems()) {
                            com.zenlatix.amrbase.businessobjects.ListItem importItem = (com.zenlatix.amrbase.businessobjects.ListItem) importItemEntity;
                            // Each item is tagged with its list's type before conversion, so rows
                            // from different lists can be told apart after the single combined
                            // insert.
                            importItem.setType(listDef.getType());
                            newItems.add(AppDatabase.ConvertToNewListItem(importItem));
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Update Data", "Update Failed", ex);
                }
            }

            // The items from all lists go in one insert after the loop; if no list returned a good
            // response, the list passed in is empty.
            MyApplication.getDatabase().listItemDao().insert(newItems);

            Log.i("Update Data", "Data Loaded");
        } catch (Exception ex) {
            Log.e("Update Data", "SyncAdapter", ex);
        }

        return true;
    }

    /**
     * Mirrors the SpeciesFiles list. Cached files whose display name matches no list item are
     * deleted, then every list item is saved as a document and all of them go to
     * DownloadFileTask.download in one batch. Matching is by display text, not uid, and exceptions
     * propagate to the caller.
     */
    public static void updateDocs() {
        List<Document> documents = new ArrayList<>();
        List<com.zenlatix.amrbase.businessobjects.ListItem> supportDocs = com.zenlatix.amrbase.businessobjects.ListItem.getByType(MyApplication.ListItemInfos.SpeciesFiles.getType());

        for (Document doc : Document.getAll()) {
            boolean found = false;

            for (com.zenlatix.amrbase.businessobjects.ListItem l : supportDocs) {
                if (l.getDisplay().equals(doc.getDisplay())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                doc.getCachePath().delete();
            }
        }

        for (IEntity entity : supportDocs) {
            Document remoteDoc = new Document(entity.getDisplay(), "https://" + Cache.getString(R.string.http_host) + "/ghldata/documents/" + entity.getUid(), "/documents/");
            remoteDoc.setUid(entity.getUid());
            remoteDoc.save(true);
            documents.add(remoteDoc);
        }

        DownloadFileTask.download(documents);
    }

    /**
     * Fetches the account's trip documents, saves each one, and then starts a separate
     * DownloadFileTask for each trip document's files. allDocuments stays null when the request
     * throws or the response is not good, so nothing is downloaded in those cases.
     */
    public static void updateTripDocs(Context context, Account account) {
        AuthAccount currentAccount = AuthAccount.fromAccount(account, context);
        List<? extends IEntity> allDocuments = null;

        try {
            try {
                Uri.Builder builder = HttpHelper.buildUrl("/getTripDocuments");
                HttpResult result = HttpHelper.runQuery(new HttpRequest(builder.build(), null, null, currentAccount.getAuthToken()));

                if (result.isGoodResponse()) {
                    TripDocumentList allDocs = new TripDocumentList();
                    allDocs.deserialize(result.getResponseBody());
                    allDocuments = allDocs.getTripDocuments();

                    // Entries are saved before any download starts. If a save throws, the loop
                    // stops, but allDocuments is already set, so downloads still run for the whole
                    // list.
                    for (IEntity entry : allDocs.getTripDocuments()) {
                        entry.save();
                    }
                }
            } catch (Exception ex) {
                Log.e("Update Data", "Update Failed", ex);
            }

            Log.i("Update Data", "Data Loaded");
        } catch (Exception ex) {
            Log.e("Update Data", "SyncAdapter", ex);
        }

        if (allDocuments != null) {
            for (IEntity entry : allDocuments) {
                TripDocument doc = (TripDocument) entry;
                new DownloadFileTask(doc.getDocuments()).execute();
            }
        }
    }

    /**
     * Only skipper profiles sync trips; any other profile returns at once. For each trip uid, the
     * server's sync list gives either "deleted" or a display of hash~date~version. That display is
     * compared with the skipper's local trips to fill a list of trips to pull and a list of trips
     * to send.
     */
    public static void syncTrips(Context context, Account account) {
        AuthAccount currentAccount = AuthAccount.fromAccount(account, context);

        if (currentAccount.getProfileType() != UserData.ProfileType.Skipper)
            return;

        try {
            List<String> tripsToPull = new ArrayList<>();
            List<String> tripsToSend = new ArrayList<>();

            try {
                Uri.Builder builder = HttpHelper.buildUrl("/pullTripSyncList");
                HttpResult result = HttpHelper.runQuery(new HttpRequest(builder.build(), null, null, currentAccount.getAuthToken()));

                if (result.isGoodResponse()) {
                    ImportList tripsFromServer = new ImportList("SyncTrips");
                    tripsFromServer.deserialize(result.getResponseBody());
                    List<Trip> tripsFromClient = Trip.getAllBySkipper(currentAccount.getProfileUid(), true, false);

                    for (IEntity tripEntity : tripsFromServer.getListItems()) {
                        // The scan has no break, so with duplicate uids the last local match wins;
                        // -1 means the trip is not stored locally.
                        int clientIndex = -1;
                        for (int i = 0; i < tripsFromClient.size(); i++) {
                            if (tripEntity.getUid().equals(tripsFromClient.get(i).getUid())) {
                                clientIndex = i;
                            }
                        }

                        if (clientIndex >= 0) {
                            // A local trip that the server marks deleted is removed locally and is
                            // not compared further.
                            if (tripEntity.getDisplay().equalsIgnoreCase("deleted")) {
                                tripsFromClient.get(clientIndex).delete();
                                continue;
                            }

                            // The display splits on ~ into hash, date and version. A display with
                            // fewer than three parts, or with a non-numeric version, throws and
                            // ends this whole sync pass.
                            String syncData[] = tripEntity.getDisplay().split("~");
                            String tsHash = syncData[0];
                            Date tsDate = Utility.parseDate(syncData[1]);
                            int tsVersion = Integer.parseInt(syncData[2]);
                            String tcHash = tripsFromClient.get(clientIndex).getHash();

                            // Equal hashes, ignoring case, mean nothing changed, so the trip is
                            // neither sent nor logged.
                            if (tcHash.equalsIgnoreCase(tsHash))
                                continue;

                            // Example with server version 1000005: a local version of 1000005 or
                            // higher sends the local trip, and a local 1000002 pulls the server
                            // copy. A server version of 1000000 or lower is never pulled, so a
                            // lower local version then does nothing.
                            if (tripsFromClient.get(clientIndex).getVersion() >= tsVersion)
                                tripsToSend.add((tripsFromClient.get(clientIndex).getUid()));
                            else if (tripsFromClient.get(clientIndex).getVersion() < tsVersion && tsVersion > 1000000)
                                tripsToPull.add(tripsFromClient.get(clientIndex).getUid());

                            Log.d("SyncAdapter", "TripUid=" + tripEntity.getUid() + ",tsHash=" + tsHash + ",tcHash=" + tcHash);
                            Log.d("SyncAdapter", "tsDate=" + tsDate + " tcDate=" + tripsFromClient.get(clientIndex).getUpdated());
                            Log.d("SyncAdapter", "tsVersion=" + tsVersion + " tcVersion=" + tripsFromClient.get(clientIndex).getVersion());
                        } else {
                            // A server trip that is missing locally is pulled only when it is not
                            // deleted and its version exceeds 1000000.
                            if (!tripEntity.getDisplay().equalsIgnoreCase("deleted")) {
                                String syncData[] = tripEntity.getDisplay().split("~");
                                int tsVersion = Integer.parseInt(syncData[2]);

                                if (tsVersion > 1000000)
                                    tripsToPull.add(tripEntity.getUid());
                            }
                        }
                    }

                    // Local trips absent from the server list are sent, so trips created locally
                    // reach the server.
                    for (Trip trip : tripsFromClient) {
                        boolean found = false;

                        for (IEntity entry : tripsFromServer.getListItems()) {
                            if (trip.getUid().equals(entry.getUid()))
                                found = true;
                        }

                        if (!found)
                            tripsToSend.add(trip.getUid());
                    }

                    Log.d("SyncAdapter", "tripsToPull=" + tripsToPull);
                    Log.d("SyncAdapter", "tripsToPush=" + tripsToSend);

                    // Pulls run first. Then the version of each non-deleted server entry is
                    // written through EntityDataSource.updateVersion, and sends come last.
                    for (String uid : tripsToPull) {
                        UploadUtility.LoadTripFromServer(uid, currentAccount.getAuthToken());
                    }

                    for (IEntity entity : tripsFromServer.getListItems()) {
                        if (!entity.getDisplay().equals("deleted")) {
                            try {
                                String parts[] = entity.getDisplay().split("~");

                                // Here a bad version in one entry is logged and skipped, unlike
                                // the comparison loop above, where the same input ends the pass.
                                try {
                                    int version = Integer.parseInt(parts[2]);
                                    EntityDataSource.updateVersion(entity.getUid(), version);
                                } catch (Exception ex) {
                                    Log.i("UploadUtility", "Failed to update version: " + entity.getDisplay());
                                }
                            } catch (Exception ex) {
                                Log.i("UploadUtility", "Failed to update version: " + entity.getDisplay());
                            }
                        }
                    }

                    for (String uid : tripsToSend) {
                        UploadUtility.SendTripToServer(Trip.get(uid), 0, "", null, currentAccount.getAuthToken());
                    }
                } else if (result.isAuthError()) {
                    AccountManager am = AccountManager.get(context);

                    am.invalidateAuthToken(account.type, am.peekAuthToken(account, "Full access"));
                    am.setPassword(account, null);
                }
            } catch (Exception ex) {
                Log.e("Sync Trips", "Update Failed", ex);
            }

            Log.i("Sync Trips", "Data Loaded");
        } catch (Exception ex) {
            Log.e("Sync Trips", "SyncAdapter", ex);
        }
    }

    /**
     * Deletes trips of skippers who have no account on the device, once the trip was submitted
     * more than a week ago. Without GET_ACCOUNTS permission no uids are collected, so every trip
     * submitted more than a week ago is deleted. If an account with the Iphc profile is reached,
     * the method returns before deleting anything.
     */
    public static void removeOldTrips(Context context) {
        List<String> accountidLst = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.zenlatix.ghlskippers");

            for (Account a : accounts) {
                Gson g = new Gson();
                // Each account's data is stored as JSON under "AccountData" and is parsed into an
                // AuthAccount to read its profile uid and type.
                AuthAccount currentAccount = g.fromJson(AccountManager.get(context).getUserData(a, "AccountData"), AuthAccount.class);
                accountidLst.add(currentAccount.getProfileUid());

                if (currentAccount.getProfileType() == UserData.ProfileType.Iphc)
                    return;
            }
        }

        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, one week, which still fits in an int.
        Date ceaseTime = new Date(new Date().getTime() - (7 * 24 * 3600 * 1000));

        // Remove trips of other skippers that were submitted more than a week ago
        for (Trip t : Trip.getAll(false)) {
            if (accountidLst.contains(t.getSkipperUid()))
                continue;

            // Only trips whose submitted date is set, as judged by Utility.isSet, and falls before
            // the cutoff are deleted.
            if (Utility.isSet(t.getSubmittedDate()) && t.getSubmittedDate().before(ceaseTime)) {
                t.delete();
                Log.d("SyncAdapter", "removeOldTrips - delete: " + t.getDisplay());
            }
        }
    }
}
