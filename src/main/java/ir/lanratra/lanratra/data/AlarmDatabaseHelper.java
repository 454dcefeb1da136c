/*
 * Stores Alarm objects in their own SQLite table and reads them back, through one shared helper.
 * toValues turns an Alarm into column values for both insert and update, and getAlarms rebuilds
 * each Alarm from a row, so the two must agree on the columns and on the seven-character days
 * text. Rows are matched by _id, which getAlarms copies into each Alarm so later update and delete
 * calls can find the row again. Callers reach the helper only through getInstance, because the
 * constructor is private.
 */
package ir.lanratra.lanratra.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.lanratra.lanratra.model.Alarm;
import ir.lanratra.lanratra.notedb.AlarmDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the scenarios in their own database. Days are kept as seven '0'/'1' characters, Monday
 * first.
 */
public final class AlarmDatabaseHelper extends SQLiteOpenHelper implements AlarmDao {
    private static final String DATABASE_NAME = "alarms.db";
    private static final int SCHEMA = 1;
    private static final String TABLE_NAME = "alarms";
    private static final String COL_ID = "_id";
    private static final String COL_TIME = "time";
    private static final String COL_LABEL = "label";
    private static final String COL_DAYS = "days";
    private static final String COL_IS_ENABLED = "is_enabled";
    private static final String COL_DEVICE = "device";
    private static final String COL_OUTPUT = "output";
    private static final String COL_OUTPUT_STATE = "output_state";

    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static AlarmDatabaseHelper alarmDatabaseHelper;

    private AlarmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    /**
     * synchronized so that two threads making the first call cannot build two helpers; holding the
     * application context keeps the helper from holding on to an activity.
     */
    public static synchronized AlarmDatabaseHelper getInstance(Context context) {
        if (alarmDatabaseHelper == null) {
            alarmDatabaseHelper = new AlarmDatabaseHelper(context.getApplicationContext());
        }
        return alarmDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TIME + " INTEGER, " + COL_LABEL + " TEXT, " + COL_DAYS + " TEXT, "
                + COL_IS_ENABLED + " INTEGER, " + COL_DEVICE + " TEXT, " + COL_OUTPUT + " TEXT, "
                + COL_OUTPUT_STATE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * toValues leaves _id out, so the table assigns the id; the result is the new row id, or -1 if
     * the insert fails, as SQLiteDatabase.insert reports.
     */
    public long addAlarm(Alarm alarm) {
        return getWritableDatabase().insert(TABLE_NAME, null, toValues(alarm));
    }

    /**
     * Matches the row by the Alarm's id and returns how many rows changed, which is 0 when no row
     * has that id.
     */
    public int updateAlarm(Alarm alarm) {
        return getWritableDatabase().update(TABLE_NAME, toValues(alarm), COL_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    /**
     * Returns the number of rows deleted; an Alarm whose id is not in the table deletes nothing
     * and gives 0.
     */
    public int deleteAlarm(Alarm alarm) {
        return getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public List<Alarm> getAlarms() {
        List<Alarm> alarms = new ArrayList<>();
        // Ordering by the AUTOINCREMENT key returns alarms in the order they were added.
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COL_ID + " ASC")) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
                alarm.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
                alarm.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIME)));
                alarm.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(COL_LABEL)));
                String days = cursor.getString(cursor.getColumnIndexOrThrow(COL_DAYS));
                // Expects the seven-character text that toValues writes. Character n sets day n;
                // for example, "1010000" sets days 0 and 2 and clears the rest.
                for (int day = 0; day < 7; day++) {
                    alarm.setDay(day, days.charAt(day) == '1');
                }
                // The flag is stored as 1 or 0, so any other number reads back as disabled.
                alarm.setIsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(COL_IS_ENABLED)) == 1);
                alarm.setDevice(cursor.getString(cursor.getColumnIndexOrThrow(COL_DEVICE)));
                alarm.setOutput(cursor.getString(cursor.getColumnIndexOrThrow(COL_OUTPUT)));
                alarm.setOutputState(cursor.getString(cursor.getColumnIndexOrThrow(COL_OUTPUT_STATE)));
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private static ContentValues toValues(Alarm alarm) {
        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            // SparseBooleanArray.get returns false for a missing key, so a day that was never set
            // is written as '0'.
            days.append(alarm.getDays().get(day) ? '1' : '0');
        }
        ContentValues values = new ContentValues();
        values.put(COL_TIME, alarm.getTime());
        values.put(COL_LABEL, alarm.getLabel());
        values.put(COL_DAYS, days.toString());
        values.put(COL_IS_ENABLED, alarm.isEnabled() ? 1 : 0);
        values.put(COL_DEVICE, alarm.getDevice());
        values.put(COL_OUTPUT, alarm.getOutput());
        values.put(COL_OUTPUT_STATE, alarm.getOutputState());
        return values;
    }
}
