/*
 * Persists objects implementing IEntity in the entity table, one row per uid. Each row holds the
 * runtime class name, display text, created and updated times as epoch milliseconds, a serialized
 * body and a version number. toValues turns an object into a row for inserts and updates.
 * fromCursor rebuilds an object by reflection from the stored class name, or from a caller-given
 * localType. Every database call locks on the DBHelper singleton, opens a handle, runs one
 * statement and closes the handle. Errors are logged and become 0, null, false or an empty list,
 * and an entity is marked clean after a successful write.
 */
package com.zenlatix.amrbase.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.Cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityDataSource {
    public static final String ENTITY_TABLE = "entity";
    public static final String ENTITY_C_UID = "m_uid";
    public static final String ENTITY_C_TYPE = "m_type";
    public static final String ENTITY_C_DISPLAY = "m_display";
    public static final String ENTITY_C_CREATED = "m_created";
    public static final String ENTITY_C_UPDATED = "m_updated";
    public static final String ENTITY_C_VALUES = "m_values";
    public static final String ENTITY_C_VERSION = "m_version";

    /**
     * fromCursor reads positions 0 to 6, so this order must stay in step with it.
     */
    public static String[] allColumns = {ENTITY_C_UID, ENTITY_C_TYPE, ENTITY_C_DISPLAY, ENTITY_C_CREATED, ENTITY_C_UPDATED, ENTITY_C_VALUES, ENTITY_C_VERSION};

    /**
     * Created and updated are integer epoch milliseconds; the version column starts at 0 for new
     * rows.
     */
    public static void onCreate(SQLiteDatabase database) {
        String createTableQuery =
                String.format(
                        "create table %s (" +
                                "%s varchar(40), " +
                                "%s varchar(50), " +
                                "%s longvarchar(1333), " +
                                "%s integer, " +
                                "%s integer, " +
                                "%s CLOB, " +
                                "%s int DEFAULT 0" +
                                ")",
                        ENTITY_TABLE,
                        ENTITY_C_UID,
                        ENTITY_C_TYPE,
                        ENTITY_C_DISPLAY,
                        ENTITY_C_CREATED,
                        ENTITY_C_UPDATED,
                        ENTITY_C_VALUES,
                        ENTITY_C_VERSION
                );
        Log.i("Create", createTableQuery);
        database.execSQL(createTableQuery);
    }

    /**
     * Upgrade step for databases at version 52 or lower: existing rows get the default version 0.
     */
    public static void onUpgradeAddVersion(SQLiteDatabase database) {
        String alterTableQuery =
                String.format("alter table %s ADD %s int DEFAULT 0", ENTITY_TABLE, ENTITY_C_VERSION);
        Log.i("UpgradeAddVersion", alterTableQuery);
        database.execSQL(alterTableQuery);
    }

    public static void onDrop(SQLiteDatabase database) {
        String dropQuery =
                String.format("drop table if exists %s", ENTITY_TABLE);
        Log.i("Drop", dropQuery);
        database.execSQL(dropQuery);
    }

    /**
     * The entity is marked clean only when SQLite returns a positive row id; an IOException from
     * serialize is logged and 0 returned.
     */
    public static long insert(IEntity entity) {
        long newRowId = 0;
        try {
            newRowId = insert(toValues(entity));
            if (newRowId > 0) {
                entity.setClean();
            }
        } catch (IOException ex) {
            Log.e("DB", "Insert failed", ex);
        }
        return newRowId;
    }

    /**
     * Returns the SQLite row id: -1 when the insert is rejected, 0 when an exception is thrown. No
     * uid uniqueness is enforced here.
     */
    public static long insert(ContentValues values) {
        long newRowId = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                newRowId = db.insert(ENTITY_TABLE, null, values);
                db.close();
                if (newRowId > 0) {
                    Log.i("Insert", values.getAsString(ENTITY_C_DISPLAY));
                } else {
                    Log.i("Insert Failed", values.getAsString(ENTITY_C_DISPLAY));
                }
            } catch (Exception ex) {
                Log.e("DB", "Insert failed", ex);
            }
        }
        return newRowId;
    }

    /**
     * An entity that is not dirty is skipped without touching the database, so 0 means not dirty,
     * no matching row, or an error.
     */
    public static long update(IEntity entity) {
        long rowsUpdated = 0;
        try {
            if (entity.getIsDirty()) {
                rowsUpdated = update(toValues(entity));
                if (rowsUpdated > 0) {
                    entity.setClean();
                }
            }
        } catch (IOException ex) {
            Log.e("DB", "Update failed", ex);
        }
        return rowsUpdated;
    }

    /**
     * The WHERE uid is taken from the values themselves, so they must hold m_uid. Every column in
     * the values is overwritten. toValues puts no version into the values, so m_version is left as
     * it was.
     */
    public static int update(ContentValues values) {
        int result = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                result = db.update(ENTITY_TABLE,
                        values,
                        ENTITY_C_UID + " = ?",
                        new String[]{values.getAsString(ENTITY_C_UID)});
                db.close();
                if (result > 0) {
                    Log.i("Update", values.getAsString(ENTITY_C_DISPLAY));
                } else {
                    Log.i("Update Failed", values.getAsString(ENTITY_C_DISPLAY));
                }
            } catch (Exception ex) {
                Log.e("DB", "Update failed", ex);
            }
        }
        return result;
    }


    /**
     * Writes only m_version for this uid and returns rows changed, or 0 on error or no match.
     */
    public static int updateVersion(String uid, int version) {
        int result = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                ContentValues values = new ContentValues();
                values.put(ENTITY_C_VERSION, version);
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                result = db.update(ENTITY_TABLE,
                        values,
                        ENTITY_C_UID + " = ?",
                        new String[]{uid});
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "Update failed", ex);
            }
        }
        return result;
    }

    public static int delete(IEntity entity) {
        return delete(entity.getUid());
    }

    public static int delete(String uid) {
        int rowsDeleted = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                rowsDeleted = db.delete(ENTITY_TABLE,
                        ENTITY_C_UID + " = ?",
                        new String[]{uid});
                Log.i("Delete", rowsDeleted + "");
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "delete", ex);
            }
        }
        return rowsDeleted;
    }

    /**
     * Counts by fetching every matching row and reading the cursor count. It matches the type
     * exactly with "=", unlike the LIKE in getAll and deleteAll. The type is the full class name
     * that toValues stores.
     */
    public static int getCount(String type) {
        int result = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_TABLE,
                                allColumns,
                                ENTITY_C_TYPE + " = ?",
                                new String[]{type},
                                null,
                                null,
                                null);
                result = cursor.getCount();
                cursor.close();
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "get count failed", ex);
            }
        }
        return result;
    }

    /**
     * False for both a missing uid and a failed query.
     */
    public static boolean exists(String guid) {
        boolean result = false;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_TABLE,
                                allColumns,
                                ENTITY_C_UID + " = ?",
                                new String[]{guid},
                                null,
                                null,
                                null);
                if(cursor.getCount() > 0)
                {
                    result = true;
                }
                cursor.close();
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "exists failed", ex);
            }
        }
        return result;
    }

    public static IEntity get(String guid) {
        return get(guid, null);
    }

    /**
     * Always deserializes the body. Returns null when no row matches, the query fails, or
     * fromCursor cannot create the object.
     */
    public static IEntity get(String guid, String localType) {
        IEntity entity = null;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_TABLE,
                                allColumns,
                                ENTITY_C_UID + " = ?",
                                new String[]{guid},
                                null,
                                null,
                                null);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    entity = fromCursor(cursor, localType, true);
                }
                cursor.close();
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "get failed: " + guid, ex);
            }
        }
        return entity;
    }

    public static List<IEntity> getAll(String type) {
        return getAll(type, true);
    }

    /**
     * Skipping deserialization fills only the header columns, not the body.
     */
    public static List<IEntity> getAll(String type, boolean deserialize) {
        return getAll(type, null, deserialize);
    }

    public static List<IEntity> getAll(String type, String localType, boolean deserialize) {
        List<IEntity> entities = new ArrayList<>();
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                // The type is matched with LIKE, so wildcards apply ("%" returns every row) and
                // ASCII case is ignored. A row that fromCursor cannot instantiate adds null to the
                // list.
                Cursor cursor =
                        db.query(ENTITY_TABLE,
                                allColumns,
                                ENTITY_C_TYPE + " LIKE ?",
                                new String[]{type},
                                null,
                                null,
                                null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // localType is passed on to fromCursor, so when set every row is instantiated
                    // as that one class.
                    IEntity entity = fromCursor(cursor, localType, deserialize);
                    entities.add(entity);
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "get all failed", ex);
            }
        }
        return entities;
    }

    /**
     * Calls Cache.removeCacheItem with the same type string before the delete, so this runs even
     * if the delete then fails. Returns rows deleted, or 0 on error.
     */
    public static int deleteAll(String type) {
        int result = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                // clean the cache
                Cache.removeCacheItem(type);
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                result = db.delete(ENTITY_TABLE,
                        ENTITY_C_TYPE + " LIKE ?",
                        new String[]{type});
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "delete all failed", ex);
            }
        }
        return result;
    }

    public static ContentValues toValues(IEntity entity) throws IOException {
        ContentValues values = new ContentValues();
        values.put(ENTITY_C_UID, entity.getUid());
        values.put(ENTITY_C_DISPLAY, entity.getDisplay());
        // Stores the runtime class of the object, not a declared interface, e.g.
        // "com.acme.model.Order"; fromCursor instantiates from this name.
        values.put(ENTITY_C_TYPE, entity.getClass().getName());
        values.put(ENTITY_C_CREATED, entity.getCreated().getTime());
        values.put(ENTITY_C_UPDATED, entity.getUpdated().getTime());
        // serialize may throw IOException; the IEntity overloads of insert and update catch it and
        // log it.
        values.put(ENTITY_C_VALUES, entity.serialize());
        return values;
    }


    /**
     * On any exception, returns whatever it has built: null if the failure came before
     * instantiation, or else a partly filled object.
     */
    private static IEntity fromCursor(Cursor cursor, String localType, boolean deserialize) {
        IEntity entity = null;
        try {
            String type = cursor.getString(1);
            // This is computed even when localType is set. A stored type with no dot gives -1
            // here, so substring throws and null is returned.
            int lastDotIndex = type.lastIndexOf(".");
            // package part of the stored class name is lower-cased
            String storedType = type.substring(0, lastDotIndex).toLowerCase() + type.substring(lastDotIndex);
            // A non-null localType replaces the stored type entirely and is used as the class
            // name to instantiate.
            if (localType != null) {
                type = localType;
            }else {
                type = storedType;
            }
            // The class needs a public no-argument constructor. A class that does not implement
            // IEntity throws ClassCastException, which is caught and gives null.
            entity = (IEntity) Class.forName(type).newInstance();
            // The flag is on while the setters and setClean run, and off once loading finishes.
            entity.setSuppressUpdate(true);
            entity.setUid(cursor.getString(0));
            entity.setDisplay(cursor.getString(2));
            entity.setCreated(new Date(cursor.getLong(3)));
            entity.setUpdated(new Date(cursor.getLong(4)));
            if (deserialize)
                entity.deserialize(cursor.getString(5));
            // The version is read as a long and narrowed to int.
            entity.setVersion((int)cursor.getLong(6));
            // Marked clean after filling, so a freshly loaded entity starts out with no pending
            // changes.
            entity.setClean();
            entity.setSuppressUpdate(false);
        } catch (Exception ex) {
            Log.e("DB", "from cursor failed", ex);
        }
        return entity;
    }
}
