/*
 * Holds the app's single Room database of list items and fills it when it is first created.
 * getInstance builds the file-backed database once, and Room's creation callback then starts
 * PopulateDbListItemsAsync on the disk executor. That task imports every list type through
 * getByType and ConvertToNewListItem and writes the result through the dao. Observers watch
 * mIsDatabaseCreated, which turns true at startup if the file already exists, or once population
 * ends.
 */
package com.zenlatix.ghlskippers.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zenlatix.amrbase.AppExecutors;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ImportList;
import com.zenlatix.amrbase.businessobjects.ListItemInfo;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.db.converter.Converters;
import com.zenlatix.ghlskippers.db.dao.ListItemDao;
import com.zenlatix.ghlskippers.db.entity.ListItem;

import java.util.ArrayList;
import java.util.List;

@Database(entities = {ListItem.class}, version = 1, exportSchema = false)
@TypeConverters(value = {Converters.class})
public abstract class AppDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "float-db";
    private static final String TAG = "AppDatabase";
    // Marking the instance as volatile to ensure atomic access to the variable
    private static volatile AppDatabase sInstance ;

    // Stays unset until the database file is seen on disk or the populate task ends; because the
    // value is posted, observers receive true on the main thread.
    private final MutableLiveData<Boolean> mIsDatabaseCreated = new MutableLiveData<>();

    public static synchronized AppDatabase getInstance(final Context context, final AppExecutors executors) {
        if (sInstance == null) { // making it thread safe
            synchronized (AppDatabase.class) {
                if (sInstance == null) { // making it thread safe
                    sInstance = buildDatabase(context.getApplicationContext(), executors);
                    // Update the LiveData
                    sInstance.updateDatabaseCreated(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static AppDatabase buildDatabase(final Context appContext, final AppExecutors executors) {
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .addCallback(new Callback() {
                    // Room calls this only when it creates the database file, so the import runs
                    // at that point and not on every later open.
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        executors.diskIO().execute(() -> {
                            AppDatabase.getInstance(appContext, executors);
                            new PopulateDbListItemsAsync().execute();
                            Log.d(TAG, "Database Created");
                        });
                    }
                })
                .build();
    }

    // Replaces the singleton with an in-memory database built without the creation callback, so it
    // starts empty, no import runs and this path never sets the created flag.
    public static void switchToInMemory(Context context) {
        sInstance = Room.inMemoryDatabaseBuilder(context.getApplicationContext(),
                AppDatabase.class)
                .build();
    }
    private void updateDatabaseCreated(final Context context) {
        // On a first run the file may not exist yet because Room opens it lazily; the flag then
        // waits for the populate task.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated();
        }
    }

    private void setDatabaseCreated() {
        mIsDatabaseCreated.postValue(true);
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return mIsDatabaseCreated;
    }

    public abstract ListItemDao listItemDao();

    /** Loads the initial items of every known list type and inserts them through the dao
     * on a background thread, then marks the database as created.
     */
    public static class PopulateDbListItemsAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            AppDatabase db = MyApplication.getDatabase();
            // Loop through All List Item Infos
            List<ListItem> ListItems = new ArrayList<>();
            // All types are gathered first so one insert call writes them; an empty
            // AllListItemInfos gives an empty insert.
            for (ListItemInfo listItemInfo : MyApplication.AllListItemInfos) {
                ListItems.addAll(getByType(listItemInfo.getType()));
            }
            // A failed insert is only logged, and the task still goes on to set the created flag
            // so observers are not left waiting.
            try {
                db.listItemDao().insert(ListItems);
            } catch (Exception e) {
                Log.e(TAG, "failed to insert list items", e);
            }
            // Set DB Created status to true

            if (db.getDatabaseCreated() != null && !Boolean.TRUE.equals(db.mIsDatabaseCreated.getValue())) {
                Log.d(TAG, "Database Generated");
                db.setDatabaseCreated();
            }
            return null;
        }
    }
    // Loads one list type through ImportList; every entity must be an amrbase ListItem, or the
    // cast throws ClassCastException.
    private static List<ListItem> getByType(String listType) {
        List<ListItem> ListItems = new ArrayList<>();
        ImportList importList = new ImportList(listType);
        importList.load();
        for (IEntity entity : importList.getListItems()) {
            com.zenlatix.amrbase.businessobjects.ListItem oldListItem = (com.zenlatix.amrbase.businessobjects.ListItem) entity;
            // The type is overwritten with the requested one so rows match the dao's queries for
            // that type.
            oldListItem.setType(listType);
            ListItems.add(ConvertToNewListItem(oldListItem));
        }
        return ListItems;
    }

    // Copies only uid, parent uid, display and type; every other field of the new item keeps its
    // default.
    public static ListItem ConvertToNewListItem(com.zenlatix.amrbase.businessobjects.ListItem listItem) {
        ListItem li = new ListItem();
        li.setUid(listItem.getUid());
        li.setParentUid(listItem.getParentUid());
        li.setDisplay(listItem.getDisplay());
        li.setType(listItem.getType());
        return li;
    }
}
