/*
 * Gives the app one access point to list item data, passing reads straight to ListItemDao and
 * moving writes onto an RxJava background thread. Reads return Room LiveData that re-emit whenever
 * the table changes. The one write, insert, returns at once and finishes later.
 */
package com.zenlatix.ghlskippers.db;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.zenlatix.ghlskippers.db.entity.ListItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DataRepository {
    private static DataRepository sInstance;

    private final AppDatabase mDatabase;

    private DataRepository(final AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first database passed in is kept; later calls return that instance and ignore their
     * argument.
     */
    public static DataRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database);

                }
            }
        }
        return sInstance;
    }

    public LiveData<ListItem> loadListItem(String listType, String listItemUid) {
        return mDatabase.listItemDao().get(listType, listItemUid);
    }

    public LiveData<List<ListItem>> loadListItems(String listType) {
        return mDatabase.listItemDao().getAllByType(listType);
    }
    public LiveData<List<ListItem>> loadListItems(String listType, String parentUid) {
        return mDatabase.listItemDao().getAllByType(listType, parentUid);
    }
    public LiveData<List<String>> loadListItemNames(String listType) {
        return mDatabase.listItemDao().getAllNames(listType);
    }
    public LiveData<List<String>> loadListItemNames(String listType, String parentUid) {
        return mDatabase.listItemDao().getAllNames(listType, parentUid);
    }
    /**
     * Callers get no result or completion signal; the inserted data reaches them through the
     * LiveData queries.
     */
    public void insert(final List<ListItem> listItems) {
        // fromCallable must not yield null, so the callable returns true after inserting; the
        // value itself is unused.
        Observable.fromCallable(() -> {
                    mDatabase.listItemDao().insert(listItems);
                    return true;
                })
                .subscribeOn(Schedulers.io())//thread the work is performed on
                .observeOn(AndroidSchedulers.mainThread())
                // A failed insert is logged, as in AppDatabase, and does not reach the global handler.
                .subscribe(done -> { }, error -> Log.e("DataRepository", "failed to insert list items", error));

    }

}
