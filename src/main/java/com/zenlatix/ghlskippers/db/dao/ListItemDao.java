/*
 * Room data access for the list_item table, with LiveData queries for reading and plain calls for
 * writing and counting. Every type filter compares lower-cased values, so "Boats" and "boats"
 * match. Uid and parent uid must match exactly, and list queries sort by display in ascending
 * order.
 */
package com.zenlatix.ghlskippers.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zenlatix.ghlskippers.db.entity.ListItem;

import java.util.List;

@Dao
public interface ListItemDao {
    /**
     * An item whose key is already there replaces it, so a repeated item does not fail the call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ListItem> listItems);

    /**
     * With no conflict strategy Room aborts, so a duplicate key makes this call throw.
     */
    @Insert
    void insert(ListItem... ListItems);
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(ListItem ListItem);
    @Delete
    void delete(ListItem ListItem);
    /**
     * Returns the row id of the inserted row.
     */
    @Insert
    long insert(ListItem listItem);
    @Query("SELECT * FROM list_item WHERE lower(type) = lower(:listType) and uid = :uid")
    LiveData<ListItem> get(String listType, String uid);
    @Query("SELECT * FROM list_item where lower(type) = lower(:listType) order by display asc")
    LiveData<List<ListItem>> getAllByType(String listType);
    @Query("SELECT * FROM list_item WHERE lower(type) = lower(:listType) and parent_uid = :parentListUid order by display asc")
    LiveData<List<ListItem>> getAllByType(String listType, String parentListUid);
    @Query("SELECT single from list_item where lower(type) = lower(:listType) and parent_uid = :parentListUid order by display asc")
    LiveData<List<String>> getAllNames(String listType, String parentListUid);
    @Query("SELECT single from list_item where lower(type) = lower(:listType) order by display asc")
    LiveData<List<String>> getAllNames(String listType);
    @Query("SELECT * FROM list_item order by display asc")
    LiveData<List<ListItem>> getAll();
    /**
     * Counts return directly rather than as LiveData, so Room rejects them on the main thread
     * unless main-thread queries are allowed.
     */
    @Query("SELECT Count(*) FROM list_item where lower(type) = lower(:listType)")
    int count(String listType);
    @Query("SELECT Count(*) FROM list_item")
    int count();
}
