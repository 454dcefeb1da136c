/*
 * Converts between nullable Date values and epoch-millisecond Long values for Room columns,
 * passing null through unchanged in both directions.
 */
package ir.lanratra.lanratra.util;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateRoomConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
