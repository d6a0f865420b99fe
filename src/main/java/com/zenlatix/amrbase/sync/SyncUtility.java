/*
 * Static helpers around ContentResolver sync settings for one account and provider: check the
 * write-sync permission, switch on hourly automatic syncing, replace the periodic interval, or ask
 * for an immediate manual sync.
 */
package com.zenlatix.amrbase.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SyncUtility {

    /**
     * Checks both the calling process and this app, and returns true only when the permission is
     * granted.
     */
    public static boolean CheckSyncPermissions(Context context) {
        final String WRITE_SYNC_SETTINGS = "android.permission.WRITE_SYNC_SETTINGS";
        final int res = context.checkCallingOrSelfPermission(WRITE_SYNC_SETTINGS);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Marks the account syncable, schedules a sync every 3600 seconds (one hour) with empty
     * extras, and turns on automatic syncing both for this provider and globally.
     */
    public static void SetupSyncing(Account account, String provider) {
        ContentResolver.setIsSyncable(account, provider, 1);

        ContentResolver.addPeriodicSync(account, provider, Bundle.EMPTY,
                3600L);
        ContentResolver.setSyncAutomatically(account, provider, true);
        ContentResolver.setMasterSyncAutomatically(true);
    }

    public static void ResetSyncing(Account account, String provider, long syncFrequency) {
        // Removing with the same empty extras first replaces the schedule instead of adding a
        // second one. syncFrequency is in seconds.
        ContentResolver.removePeriodicSync(account, provider, Bundle.EMPTY);
        ContentResolver.addPeriodicSync(account, provider, Bundle.EMPTY,
                syncFrequency);
    }

    /**
     * Manual and expedited extras ask for a sync to run now, ahead of other queued syncs, instead
     * of waiting for the periodic schedule.
     */
    public static void RequestSync(Account account, String provider) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, provider, extras);
    }
}
