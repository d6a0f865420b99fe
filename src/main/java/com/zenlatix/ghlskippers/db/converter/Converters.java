/*
 * Maps Date to epoch milliseconds and UUID to its string form so Room can store both, and null
 * maps to null in each direction.
 */
package com.zenlatix.ghlskippers.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;
import java.util.UUID;

/**
 * Type converters to allow Room to reference complex data types.
 */
public class Converters {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
    @TypeConverter
    public static Long toTimestamp(Date timeStamp) {
        return timeStamp == null ? null : timeStamp.getTime();
    }
    /**
     * A stored string that is not a valid UUID makes fromString throw IllegalArgumentException.
     */
    @TypeConverter
    public static UUID toUUID(String uuidString) {
        return uuidString == null ? null : UUID.fromString(uuidString);
    }
    @TypeConverter
    public static String toString(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }
}
