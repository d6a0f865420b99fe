/*
 * Registers an account for syncing under the app's provider authority and triggers runs of the
 * sync adapter. SetupSyncing marks the account syncable, adds an hourly periodic sync (60 * 60 =
 * 3600 seconds), enables automatic and master sync, and then asks for an immediate run.
 * ResetSyncing changes only the period.
 */
package com.zenlatix.ghlskippers.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

public class SyncUtility {
    public static void SetupSyncing(Account account) {
        ContentResolver.setIsSyncable(account, "com.zenlatix.ghlskippers.sync.provider", 1);
        ContentResolver.addPeriodicSync(
                account,
                "com.zenlatix.ghlskippers.sync.provider",
                Bundle.EMPTY,
                60 * 60);
        ContentResolver.setSyncAutomatically(account, "com.zenlatix.ghlskippers.sync.provider", true);
        ContentResolver.setMasterSyncAutomatically(true);
        RequestSync(account);
    }

    public static void ResetSyncing(Account account, long timeSeconds) {
        // A periodic sync is matched by account, authority and extras, so removal uses the same
        // Bundle.EMPTY extras it was added with. timeSeconds is the new period in seconds.
        ContentResolver.removePeriodicSync(account, "com.zenlatix.ghlskippers.sync.provider", Bundle.EMPTY);
        ContentResolver.addPeriodicSync(
                account,
                "com.zenlatix.ghlskippers.sync.provider",
                Bundle.EMPTY,
                timeSeconds);
    }

    public static void RequestSync(Account account) {
        Bundle args = new Bundle();
        // The manual and expedited flags ask the system to run this sync now rather than wait for
        // its schedule.
        args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, "com.zenlatix.ghlskippers.sync.provider", args);
    }
}
