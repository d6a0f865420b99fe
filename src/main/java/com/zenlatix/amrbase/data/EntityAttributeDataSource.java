/*
 * Stores string key/value attributes for entities in the entity_attribute table, keyed by entity
 * uid and key. Each operation locks on the DBHelper singleton, opens a handle, runs one statement
 * and closes the handle again, so calls from different threads do not overlap. Failures are logged
 * and reported only through the return value: 0 or -1 counts, false, null or an empty list. Rows
 * are mapped to EntityAttribute objects by toValues and fromCursor.
 */
package com.zenlatix.amrbase.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlatix.amrbase.businessobjects.EntityAttribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntityAttributeDataSource {
    public static final String ENTITY_ATTRIBUTE_TABLE = "entity_attribute";
    public static final String ENTITY_C_ENTITY_UID = "m_entity_uid";
    public static final String ENTITY_C_KEY = "m_key";
    public static final String ENTITY_C_VALUE = "m_value";

    /**
     * fromCursor reads columns by position 0, 1 and 2, so this order must match it.
     */
    public static String[] allColumns = {ENTITY_C_ENTITY_UID, ENTITY_C_KEY, ENTITY_C_VALUE};

    /**
     * Runs from DBHelper.onCreate and from the upgrade for databases at version 53 or lower. Plain
     * "create table" has no "if not exists", so running it when the table is already there throws.
     */
    public static void onCreate(SQLiteDatabase database) {
        String createTableQuery =
                String.format(
                        "create table %s (" +
                                "%s varchar(40), " +
                                "%s varchar(50), " +
                                "%s varchar(500)" +
                                ")",
                        ENTITY_ATTRIBUTE_TABLE,
                        ENTITY_C_ENTITY_UID,
                        ENTITY_C_KEY,
                        ENTITY_C_VALUE
                );
        Log.i("Create", createTableQuery);
        database.execSQL(createTableQuery);
    }

    /**
     * "if exists" makes this a no-op when the table is absent, instead of an error.
     */
    public static void onDrop(SQLiteDatabase database) {
        String dropQuery =
                String.format("drop table if exists %s", ENTITY_ATTRIBUTE_TABLE);
        Log.i("Drop", dropQuery);
        database.execSQL(dropQuery);
    }

    /**
     * Returns the id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row, or stays
     * 0 when an exception is thrown first. The table has no unique key, so inserting the same uid
     * and key twice stores two rows.
     */
    public static long insert(EntityAttribute entityAttribute) {
        long newRowId = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                ContentValues values = toValues(entityAttribute);
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                newRowId = db.insert(ENTITY_ATTRIBUTE_TABLE, null, values);
                db.close();
                if (newRowId > 0) {
                    Log.i("Insert", entityAttribute.getKey() + " : " + entityAttribute.getValue());
                } else {
                    Log.i("Insert Failed", entityAttribute.getKey() + " : " + entityAttribute.getValue());
                }
            } catch (Exception ex) {
                Log.e("DB", "Insert failed", ex);
            }
        }
        return newRowId;
    }

    /**
     * Matches rows on both uid and key, and rewrites all three columns with the same values.
     * Returns rows changed: 0 when nothing matches, -1 when an exception is thrown.
     */
    public static int update(EntityAttribute entityAttribute) {
        int result = -1;
        synchronized (DBHelper.getSingleton()) {
            try {
                ContentValues values = toValues(entityAttribute);
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                result = db.update(ENTITY_ATTRIBUTE_TABLE,
                        values,
                        ENTITY_C_ENTITY_UID + " = ?" + " AND " + ENTITY_C_KEY + " = ?",
                        new String[]{entityAttribute.getEntityUid(), entityAttribute.getKey()});
                db.close();
                if (result > 0) {
                    Log.i("Update", entityAttribute.getKey() + " : " + entityAttribute.getValue());
                } else {
                    Log.i("Update Failed", entityAttribute.getKey() + " : " + entityAttribute.getValue());
                }
            } catch (Exception ex) {
                Log.e("DB", "Update failed", ex);
            }
        }
        return result;
    }

    /**
     * The number of deleted rows is only logged; callers get no result, even on failure.
     */
    public static void delete(EntityAttribute entityAttribute) {
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                int rowsDeleted = db.delete(ENTITY_ATTRIBUTE_TABLE,
                        ENTITY_C_ENTITY_UID + " = ?" + " AND " + ENTITY_C_KEY + " = ?",
                        new String[]{entityAttribute.getEntityUid(), entityAttribute.getKey()});
                Log.i("Delete", rowsDeleted + "");
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "delete", ex);
            }
        }
    }

    /**
     * True when at least one row has this uid and key; an exception also gives false, so false
     * cannot tell a missing row from an error.
     */
    public static boolean exists(String entityId, String key) {
        boolean result = false;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_ATTRIBUTE_TABLE,
                                allColumns,
                                ENTITY_C_ENTITY_UID + " = ?" + " AND " + ENTITY_C_KEY + " = ?",
                                new String[]{entityId, key},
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

    /**
     * Returns null when no row matches or the query fails; if several rows share the uid and key,
     * the first one the cursor returns is used.
     */
    public static EntityAttribute get(String entityId, String key) {
        EntityAttribute entityAttribute = null;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_ATTRIBUTE_TABLE,
                                allColumns,
                                                ENTITY_C_ENTITY_UID + " = ?" + " AND " + ENTITY_C_KEY + " = ?",
                                new String[]{entityId, key},
                                null,
                                null,
                                null);

                // On an empty cursor, moveToFirst leaves the position past the end, so isAfterLast
                // is true and null is kept.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    entityAttribute = fromCursor(cursor);
                }
                cursor.close();
                db.close();
            } catch (Exception ex) {
                Log.e("DB", "get failed: " + entityId + ", " + key, ex);
            }
        }
        return entityAttribute;
    }

    /**
     * Uses LIKE rather than "=", so '%' and '_' in entityId act as wildcards (e.g. "ab%" returns
     * attributes of every uid starting with "ab"). SQLite's LIKE also ignores ASCII case. The
     * result is an empty list on no match or on error.
     */
    public static List<EntityAttribute> getAll(String entityId) {
        List<EntityAttribute> entities = new ArrayList<>();
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getReadableDatabase();
                Cursor cursor =
                        db.query(ENTITY_ATTRIBUTE_TABLE,
                                allColumns,
                                ENTITY_C_ENTITY_UID + " LIKE ?",
                                new String[]{entityId},
                                null,
                                null,
                                null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EntityAttribute entity = fromCursor(cursor);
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
     * Same LIKE matching as getAll, so a pattern deletes across several uids; returns rows
     * deleted, or 0 on error.
     */
    public static int deleteAll(String entityId)
    {
        int result = 0;
        synchronized (DBHelper.getSingleton()) {
            try {
                SQLiteDatabase db = DBHelper.getSingleton().getWritableDatabase();
                result =
                        db.delete(ENTITY_ATTRIBUTE_TABLE,
                                ENTITY_C_ENTITY_UID + " LIKE ?",
                                new String[]{entityId});
                db.close();

            } catch (Exception ex) {
                Log.e("DB", "delete all failed", ex);
            }
        }
        return result;
    }

    private static ContentValues toValues(
            EntityAttribute entityAttribute) throws IOException {
        // Column names come from the constants above, so these three keys are exactly the table's
        // columns.
        ContentValues values = new ContentValues();

        values.put(ENTITY_C_ENTITY_UID, entityAttribute.getEntityUid());
        values.put(ENTITY_C_KEY, entityAttribute.getKey());
        values.put(ENTITY_C_VALUE, entityAttribute.getValue());

        return values;
    }

    /**
     * converts a cursor to a business object
     */
    private static EntityAttribute fromCursor(Cursor cursor) {
        EntityAttribute entityAttribute = new EntityAttribute();
        // On a read error the partly filled object is still returned, not null.
        try {
            entityAttribute.setEntityUid(cursor.getString(0));
            entityAttribute.setKey(cursor.getString(1));
            entityAttribute.setValue(cursor.getString(2));
        } catch (Exception ex) {
            Log.e("DB", "from cursor failed", ex);
        }
        return entityAttribute;
    }
}
