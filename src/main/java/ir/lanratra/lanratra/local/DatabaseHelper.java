/*
 * Keeps the app's local SQLite store: one database file with twelve tables for devices, device
 * groups and kinds, messages, a flat message export table, alarm numbers, inputs, outputs,
 * per-device general settings, a type table, scenario types and device locations. Each data method
 * gets the shared helper from getInstance, opens a readable or writable connection, runs one
 * insert, query, update or delete (deleteDevice runs six deletes), and closes the connection in
 * its finally block, so no handle stays open between calls. Rows belong to a device mostly through
 * the device's phone number stored as text, not through the device id. Errors do not reach the
 * caller as SQL exceptions from inside the try blocks: inserts return -1, lookups return null or
 * an empty list, and some paths only show a Toast.
 */
package ir.lanratra.lanratra.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.DeviceGroup;
import ir.lanratra.lanratra.model.DeviceKind;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.LocationModel;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.model.ScenarioType;
import ir.lanratra.lanratra.model.Sms;
import ir.lanratra.lanratra.model.Type;
import ir.lanratra.lanratra.util.CalendarTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide instance handed out by getInstance. Every data method below works through this
     * instance rather than through this, so an object built directly with the constructor still
     * reads and writes through the shared one, which getInstance creates from this object's
     * context if none exists yet.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Passed to SQLiteOpenHelper: onCreate runs only when no database file exists, and a file
     * created at a lower version gets onUpgrade instead.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Kept for Toast messages on failures and for reaching the shared instance through
     * getInstance.
     */
    private Context context;

    /**
     * Name of the database file that SQLiteOpenHelper opens, or creates on first use.
     */
    public static final String APP_DATABASE = "app_database";
    /**
     * Two message tables share this block: sms_tbl holds messages with a sortable Gregorian
     * DATETIME plus Persian date and time text, and sms_excel_table holds flat rows (number,
     * content, date, time, type_message) that deleteSmsExcel wipes in one statement.
     */
    public static final String SMS_TABLE = "sms_tbl";
    public static final String SMS_EXCEL_TABLE = "sms_excel_table";
    public static final String SMS_EXCEL_ID = "id";
    public static final String SMS_ID = "sms_id";
    public static final String ADDRESS = "address";
    public static final String MESSAGE = "message";
    public static final String PERSIAN_DATE = "persian_date";
    public static final String PERSIAN_TIME = "persian_time";
    public static final String TYPE_SMS = "type_sms";
    public static final String ADDRESS_EXCEL = "number";
    public static final String MESSAGE_EXCEL = "content";
    public static final String DATE_EXCEL = "date";
    public static final String TIME_EXCEL = "time";
    public static final String TYPE_SMS_EXCEL = "type_message";
    /**
     * Column of sms_tbl holding the time as "yyyy-MM-dd HH:mm:ss". Every field is zero-padded and
     * ordered from year down to second, so text order follows time order, which the BETWEEN
     * filters in getFilterDateSms depend on.
     */
    public static final String DATETIME = "datetime";

    public static final String SCENARIO_TYPE_TABLE = "scenario_type_table";
    public static final String SCENARIO_TYPE_ID = "scenario_type_id";
    public static final String SCENARIO_TYPE_TITLE = "scenario_type_title";


    public static final String DEVICE_GROUP_TABLE = "device_group_table";
    public static final String DEVICE_GROUP_ID = "device_group_id";
    /**
     * Same string as DEVICE_GROUP_ID. device_tbl reuses this column name to hold a group key as
     * TEXT, and getDeviceGroupFilter matches on it under this alias.
     */
    public static final String GROUP_ID = "device_group_id";
    public static final String GROUP_NAME = "device_group_name";


    public static final String KIND_DEVICE_TABLE = "kind_device_table";
    public static final String KIND_DEVICE_ID = "kind_device_id";
    public static final String KIND_DEVICE_TITLE = "kind_device_title";
    /**
     * Column of device_tbl holding a kind key as TEXT. It is the value fetchDeviceKind matches
     * against KIND_DEVICE_ID.
     */
    public static final String KIND_ID = "kind_id";

    public static final String DEVICE_TABLE = "device_tbl";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NUMBER = "device_number";
    public static final String DEVICE_NAME = "device_name";

    /**
     * Alarm rows bind a phone number to a device number. ALARM_STATE is "0" after the number is
     * set or cleared and "1" after either updateAlarmDelivery marks it.
     */
    public static final String ALARM_TABLE = "alarm_table";
    public static final String ALARM_ID = "alarm_id";
    public static final String ALARM_NUMBER = "alarm_number";
    public static final String ALARM_DEVICE = "alarm_device";
    public static final String ALARM_STATE = "alarm_state";

    /**
     * Input rows belong to a device through INPUT_DEVICE, the device's number. ACTIVE_STATE_INPUT
     * is the only non-key column that onCreate declares as INTEGER.
     */
    public static final String INPUT_TABLE = "input_table";
    public static final String INPUT_ID = "input_id";
    public static final String INPUT_DEVICE = "input_device";
    public static final String BODY_TYPE = "body_type";
    public static final String NUMBER_TYPE = "number_type";
    public static final String BODY_STATE0_INPUT = "body_state0_input";
    public static final String BODY_STATE1_INPUT = "body_state1_input";
    public static final String CURRENT_STATE_INPUT = "current_state_input";
    public static final String ACTIVE_STATE_INPUT = "active_state_input";

    public static final String TYPE_TABLE = "type_table";
    public static final String TYPE_ID = "type_id";
    public static final String TYPE_BODY = "type_body";
    public static final String TYPE_NUMBER = "type_number";
    public static final String TYPE_BODY_STATE1 = "type_body_state1";
    public static final String TYPE_BODY_STATE0 = "type_body_state0";
    /**
     * A column of device_tbl, not of type_table, even though it is declared here. It is written by
     * insertNewDevice, updateDeviceLockTime and updateDeviceUnLockTime.
     */
    public static final String LOCK_TIME = "lock_time";

    public static final String OUTPUT_TABLE = "output_table";
    public static final String OUTPUT_ID = "output_id";
    public static final String OUTPUT_DEVICE = "output_device";
    public static final String BODY_TYPE_OUTPUT = "body_type_output";
    public static final String NUMBER_TYPE_OUTPUT = "number_type_output";
    public static final String BODY_STATE0_OUTPUT = "body_state0_output";
    public static final String BODY_STATE1_OUTPUT = "body_state1_output";
    public static final String CURRENT_STATE_OUTPUT = "current_state_output";

    /**
     * One general_table row stores a device's default output and input settings and status flags,
     * all as text. It is tied to the device by GENERAL_DEVICE, the device number.
     */
    public static final String GENERAL_TABLE = "general_table";
    public static final String GENERAL_ID = "general_id";
    public static final String GENERAL_DEVICE = "general_device";
    public static final String DEFAULT_OUTPUT = "default_output";
    public static final String DEFAULT_HOME_OUTPUT = "default_home_output";
    public static final String DEFAULT_INDUSTRIAL_OUTPUT = "default_industrial_output";

    public static final String DEFAULT_INPUT = "default_input";
    public static final String DEFAULT_HOME_INPUT = "default_home_input";
    public static final String DEFAULT_INDUSTRIAL_INPUT = "default_industrial_input";

    public static final String STATE_ALARM_ERROR = "state_alarm_error";
    public static final String STATE_POWER = "state_power";
    public static final String STATE_BATTERY = "state_battery";
    public static final String STATE_ID_DEVICE = "state_id_device";

    /**
     * LOCATION_DEVICE_ADDRESS holds a device number: checkLocationDevice matches it against
     * Device.getNumber(). Latitude and longitude are kept as decimal text and parsed back into
     * doubles on read.
     */
    public static final String LOCATION_DEVICE_TABLE = "location_device_table";
    public static final String LOCATION_DEVICE_ID = "location_device_id";
    public static final String LOCATION_DEVICE_LAT = "location_device_lat";
    public static final String LOCATION_DEVICE_LNG = "location_device_lng";
    public static final String LOCATION_DEVICE_ADDRESS = "location_device_address";
    public static final String LOCATION_NAME = "location_name";

    /**
     * Only records the context. SQLiteOpenHelper does not open the file here; onCreate runs on the
     * first getReadableDatabase or getWritableDatabase call when the file does not exist yet.
     */
    public DatabaseHelper(Context context) {
        super(context, APP_DATABASE, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers. The first caller's
     * context is the one kept; contexts passed on later calls are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE TABLE is built by concatenating the constants above. Renaming a constant
        // changes the column only in newly created files; a file that already exists keeps the
        // names it was created with.
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + DEVICE_GROUP_TABLE + "(" + DEVICE_GROUP_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + GROUP_NAME + " TEXT " + ")";
        db.execSQL(CREATE_CATEGORY_TABLE);

        // No constraints beyond the key: every sms_tbl column is TEXT and may be NULL, and the
        // same address may appear any number of times.
        String CREATE_SMS_TABLE = "CREATE TABLE " + SMS_TABLE + "(" + SMS_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + ADDRESS + " TEXT " + ", " + DATETIME + " TEXT " + ", " + TYPE_SMS + " TEXT " + ", " + PERSIAN_DATE + " TEXT " + ", " + PERSIAN_TIME + " TEXT " + ", " + MESSAGE + " TEXT " + ")";
        db.execSQL(CREATE_SMS_TABLE);

        // DEVICE_NUMBER has no UNIQUE constraint, so two devices may share a number.
        // getDeviceFromNumber then keeps the last matching row, and getDevice(number, name) keeps
        // the first.
        String CREATE_DEVICE_TABLE = "CREATE TABLE " + DEVICE_TABLE + "(" + DEVICE_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + DEVICE_NUMBER + " TEXT " + "," + DEVICE_NAME + " TEXT " + "," + DEVICE_GROUP_ID + " TEXT " + "," + KIND_ID + " TEXT " + "," + LOCK_TIME + " TEXT " + ")";
        db.execSQL(CREATE_DEVICE_TABLE);

        String CREATE_ALARM_TABLE = "CREATE TABLE " + ALARM_TABLE + "(" + ALARM_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + ALARM_NUMBER + " TEXT " + "," + ALARM_DEVICE + " TEXT " + "," + ALARM_STATE + " TEXT " + ")";
        db.execSQL(CREATE_ALARM_TABLE);

        // ACTIVE_STATE_INPUT is INTEGER here and is read back with getInt in getFilterInput,
        // getActiveInput and getInput.
        String CREATE_INPUT_TABLE = "CREATE TABLE " + INPUT_TABLE + "(" + INPUT_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + INPUT_DEVICE + " TEXT " + "," + BODY_TYPE + " TEXT " + "," + NUMBER_TYPE + " TEXT " + "," + BODY_STATE0_INPUT + " TEXT " + "," + BODY_STATE1_INPUT + " TEXT " + "," + CURRENT_STATE_INPUT + " TEXT " + "," + ACTIVE_STATE_INPUT + " INTEGER " + ")";
        db.execSQL(CREATE_INPUT_TABLE);

        String CREATE_TYPE_TABLE = "CREATE TABLE " + TYPE_TABLE + "(" + TYPE_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + TYPE_BODY + " TEXT " + "," + TYPE_NUMBER + " TEXT " + "," + TYPE_BODY_STATE0 + " TEXT " + "," + TYPE_BODY_STATE1 + " TEXT " + ")";
        db.execSQL(CREATE_TYPE_TABLE);

        // Nothing limits general_table to one row per device. getFilterGeneral returns every row
        // for a number in id order.
        String CREATE_GENERAL_TABLE = "CREATE TABLE " + GENERAL_TABLE + "(" + GENERAL_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + GENERAL_DEVICE + " TEXT " + "," + DEFAULT_OUTPUT + " TEXT " + "," + DEFAULT_HOME_OUTPUT + " TEXT " + "," + DEFAULT_INDUSTRIAL_OUTPUT + " TEXT " + "," + DEFAULT_INPUT + " TEXT " + "," + DEFAULT_HOME_INPUT + " TEXT " + "," + DEFAULT_INDUSTRIAL_INPUT + " TEXT " + "," + STATE_ALARM_ERROR + " TEXT " + "," + STATE_POWER + " TEXT " + "," + STATE_BATTERY + " TEXT " + "," + STATE_ID_DEVICE + " TEXT " + ")";
        db.execSQL(CREATE_GENERAL_TABLE);

        String CREATE_OUTPUT_TABLE = "CREATE TABLE " + OUTPUT_TABLE + "(" + OUTPUT_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + OUTPUT_DEVICE + " TEXT " + "," + BODY_TYPE_OUTPUT + " TEXT " + "," + NUMBER_TYPE_OUTPUT + " TEXT " + "," + BODY_STATE0_OUTPUT + " TEXT " + "," + BODY_STATE1_OUTPUT + " TEXT " + "," + CURRENT_STATE_OUTPUT + " TEXT " + ")";
        db.execSQL(CREATE_OUTPUT_TABLE);

        String CREATE_SCENARIO_TABLE = "CREATE TABLE " + SCENARIO_TYPE_TABLE + "(" + SCENARIO_TYPE_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + SCENARIO_TYPE_TITLE + " TEXT " + ")";
        db.execSQL(CREATE_SCENARIO_TABLE);

        String CREATE_KIND_DEVICE_TABLE = "CREATE TABLE " + KIND_DEVICE_TABLE + "(" + KIND_DEVICE_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + KIND_DEVICE_TITLE + " TEXT " + ")";
        db.execSQL(CREATE_KIND_DEVICE_TABLE);

        // This table's key column is plain "id", unlike the "<table>_id" names used elsewhere, and
        // it has no Gregorian datetime column.
        String CREATE_SMS_EXCEL_TABLE = "CREATE TABLE " + SMS_EXCEL_TABLE + "(" + SMS_EXCEL_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + ADDRESS_EXCEL + " TEXT " + ", " + TYPE_SMS_EXCEL + " TEXT " + ", " + DATE_EXCEL + " TEXT " + ", " + TIME_EXCEL + " TEXT " + ", " + MESSAGE_EXCEL + " TEXT " + ")";
        db.execSQL(CREATE_SMS_EXCEL_TABLE);

        // Location rows carry their own AUTOINCREMENT id. Lookups go through
        // LOCATION_DEVICE_ADDRESS, which has no UNIQUE constraint.
        String CREATE_DEVICE_LOCATION_TABLE = "CREATE TABLE " + LOCATION_DEVICE_TABLE + "(" + LOCATION_DEVICE_ID + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, " + LOCATION_DEVICE_LAT + " TEXT " + ", " + LOCATION_DEVICE_LNG + " TEXT " + ", " + LOCATION_NAME + " TEXT " + ", " + LOCATION_DEVICE_ADDRESS + " TEXT " + ")";
        db.execSQL(CREATE_DEVICE_LOCATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the message's Persian date and time into the plain date and time columns; no
     * Gregorian time is stored in this table. The insert's result is computed before finally
     * closes the connection, so the caller gets the new row id, or -1 after an SQLiteException.
     */
    public long insertNewSmsExcel(Sms sms) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADDRESS_EXCEL, sms.getAddress());
        values.put(MESSAGE_EXCEL, sms.getMessage());
        values.put(DATE_EXCEL, sms.getPersianDate());
        values.put(TIME_EXCEL, sms.getPersianTime());
        values.put(TYPE_SMS_EXCEL, sms.getTypeSms());
        try {
            return db.insertOrThrow(SMS_EXCEL_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }


    /**
     * Deletes every row in one statement with no WHERE clause. SQL errors are ignored, and nothing
     * tells the caller whether the delete ran. SQLite's AUTOINCREMENT keeps its counter, so ids
     * after a wipe continue from the previous highest value.
     */
    public void deleteSmsExcel() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.execSQL("delete from sms_excel_table");
        } catch (SQLiteException e) {

        } finally {
            db.close();
        }
    }

    /**
     * Stores both the Persian date and time from the Sms and a Gregorian DATETIME string. The
     * filter methods later rebuild the Persian values from that DATETIME string.
     */
    public long insertNewSms(Sms sms) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // sms.getDateTime() must not be null: formatting null throws a NullPointerException here,
        // before the try, so it is not turned into a -1 result. The pattern matches the one
        // getFilterSms and getFilterDateSms parse with.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = simpleDateFormat.format(sms.getDateTime());
        ContentValues values = new ContentValues();
        values.put(ADDRESS, sms.getAddress());
        values.put(MESSAGE, sms.getMessage());
        values.put(PERSIAN_DATE, sms.getPersianDate());
        values.put(PERSIAN_TIME, sms.getPersianTime());
        values.put(TYPE_SMS, sms.getTypeSms());
        values.put(DATETIME, strDate);
        try {
            return db.insertOrThrow(SMS_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Stores the device's group and kind as given. Both land in TEXT columns, so a numeric id is
     * kept as its decimal text. Returns the row id, or -1 after an SQLiteException.
     */
    public long insertNewDevice(Device device) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_NAME, device.getName());
        values.put(DEVICE_NUMBER, device.getNumber());
        values.put(DEVICE_GROUP_ID, device.getDeviceGroup());
        values.put(KIND_ID, device.getKindDeviceId());
        values.put(LOCK_TIME, device.getLockTime());
        try {
            return db.insertOrThrow(DEVICE_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Newest first by id. Only id, address and message are copied into each Sms; the date, time,
     * type and DATETIME columns are not read here.
     */
    public List<Sms> getAllSms() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        // The result stays the shared immutable empty list unless a first row exists, so on no
        // rows, or on any exception, the caller gets a list that throws
        // UnsupportedOperationException if added to. The same pattern is used by every list method
        // in this class.
        List<Sms> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(SMS_TABLE, null, null, null, null, null, SMS_ID + " DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int smsId = cursor.getInt(cursor.getColumnIndex(SMS_ID));
                    String address = cursor.getString(cursor.getColumnIndex(ADDRESS));
                    String message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                    Sms sms = new Sms(smsId, address, message);
                    list.add(sms);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                // The cursor is closed before the connection because it reads rows through that
                // connection.
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Returns every device, newest first by id, with all six columns mapped into a Device.
     */
    public List<Device> getAllDevice() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Log.i("############", "get failed :");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Device> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(DEVICE_TABLE, null, null, null, null, null, DEVICE_ID + " DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int deviceId = cursor.getInt(cursor.getColumnIndex(DEVICE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(DEVICE_NUMBER));
                    String deviceGroup = cursor.getString(cursor.getColumnIndex(DEVICE_GROUP_ID));
                    String lockTime = cursor.getString(cursor.getColumnIndex(LOCK_TIME));
                    String kindId = cursor.getString(cursor.getColumnIndex(KIND_ID));
                    // Device's constructor order is id, name, number, lock time, group, kind,
                    // which differs from the order the columns are read in. Keep this order when
                    // adding columns.
                    Device device = new Device(deviceId, name, number, lockTime, deviceGroup, kindId);
                    list.add(device);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Walks every row whose number matches and overwrites the result each time, so with duplicate
     * numbers the row the cursor yields last wins. The query has no ORDER BY, so which row that is
     * depends on SQLite. Returns null when nothing matches or any exception occurs.
     */
    public Device getDeviceFromNumber(String number) {
        Device device = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null number into the text "null", so a null argument matches
            // only rows holding that text rather than failing.
            cursor = db.query(DEVICE_TABLE, null, (DEVICE_NUMBER + " = ? "), new String[]{String.valueOf(number)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int deviceId = cursor.getInt(cursor.getColumnIndex(DEVICE_ID));
                    String tvNumber = cursor.getString(cursor.getColumnIndex(DEVICE_NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                    String deviceGroup = cursor.getString(cursor.getColumnIndex(DEVICE_GROUP_ID));
                    String kindId = cursor.getString(cursor.getColumnIndex(KIND_ID));
                    String lockTime = cursor.getString(cursor.getColumnIndex(LOCK_TIME));
                    device = new Device(deviceId, name, tvNumber, lockTime, deviceGroup, kindId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return device;
    }

    /**
     * Returns one address's messages, newest first. PERSIAN_DATE and PERSIAN_TIME are read and
     * passed to the constructor, but both are then replaced by values recomputed from DATETIME, so
     * the stored Persian columns do not reach the caller.
     */
    public List<Sms> getFilterSms(String address) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // One CalendarTool and one Calendar are reused for every row. Each row sets them again
        // before they are read, so no value carries over between rows.
        CalendarTool calendarTool = new CalendarTool();
        Calendar calendar = Calendar.getInstance();
        Cursor cursor = null;
        List<Sms> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(SMS_TABLE, null, (ADDRESS + " = ? "), new String[]{String.valueOf(address)}, null, null,
                    SMS_ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int smsId = cursor.getInt(cursor.getColumnIndex(SMS_ID));
                    String tvAddress = cursor.getString(cursor.getColumnIndex(ADDRESS));
                    String message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                    String smsDate = cursor.getString(cursor.getColumnIndex(PERSIAN_DATE));
                    String smsTime = cursor.getString(cursor.getColumnIndex(PERSIAN_TIME));
                    String typeSms = cursor.getString(cursor.getColumnIndex(TYPE_SMS));
                    String dateTime = cursor.getString(cursor.getColumnIndex(DATETIME));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A DATETIME that is NULL or not in "yyyy-MM-dd HH:mm:ss" form throws here.
                    // The catch below then discards every row collected so far, shows the error in
                    // a Toast and returns an empty list.
                    Date date = simpleDateFormat.parse(dateTime);
                    System.out.println("------------------" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    calendar.setTime(date);
                    // Calendar.MONTH counts from 0, hence the +1: a row stored with month "03"
                    // parses to MONTH 2 and is passed on as 3.
                    calendarTool.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    System.out.println("------------------" + calendarTool.getIranianDate());

                    // The stored Persian values go in first and are replaced just below by
                    // setPersianDate and setPersianTime.
                    Sms sms = new Sms(tvAddress, message, date, smsDate, typeSms, smsTime);

                    String sDate = calendarTool.getIranianDate();
                    // Hour and minute are joined with ":" as in getFilterDateSms and are not
                    // zero-padded. For example, 09:05 becomes "9:5".
                    String sTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                    sms.setPersianDate(sDate);
                    sms.setPersianTime(sTime);

                    list.add(sms);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, whether from the query, a missing column or a parse error, is shown as
            // a Toast with the exception text, and the result falls back to an empty list.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Chooses one of six queries from which filters are present. The combined type and date filter
     * applies only when typeNames is non-empty without "همه" and both dates are non-null. The rows
     * are then mapped exactly as in getFilterSms, newest first.
     */
    public List<Sms> getFilterDateSms(String address, String fromDate, String toDate, ArrayList<String> typeNames) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        CalendarTool calendarTool = new CalendarTool();
        Calendar calendar = Calendar.getInstance();
        Cursor cursor = null;
        List<Sms> list = Collections.EMPTY_LIST;
        try {

            // "همه" in typeNames means no filtering by message type
            if (typeNames != null && !typeNames.contains("همه") && fromDate != null && toDate != null && typeNames.size() != 0) {
                // Bind arguments follow the placeholder order: address, fromDate, toDate, then
                // each type. With typeNames ["a","b"], the loop below gives "(?, ?)" and the
                // arguments [address, from, to, "a", "b"].
                List<String> listName = new ArrayList<>();
                listName.add(address);
                listName.add(fromDate);
                listName.add(toDate);
                for (int i = 0; i < typeNames.size(); i++) {
                    listName.add(typeNames.get(i));
                }
                // Starts with one placeholder and adds ", ?" for each further type, so n types
                // give n placeholders. This branch needs size != 0, so "(?)" is the smallest list
                // built.
                String a = "(?";
                for (int i = 1; i < typeNames.size(); i++) {
                    a += ", ?";
                }
                a += ")";
                // BETWEEN is inclusive at both ends and compares text, so fromDate and toDate must
                // use the same "yyyy-MM-dd HH:mm:ss" form as DATETIME. A date-only bound "D" is a
                // prefix of "D 00:00:00", and a prefix sorts first, so with toDate "D" no row from
                // day D is included.
                cursor = db.query(SMS_TABLE, null, "address=? and datetime BETWEEN ? AND ? and type_sms IN " + a, (String[]) listName.toArray(new String[listName.size()]),
                        null, null, SMS_ID + " DESC", null);
            } else if (typeNames != null && !typeNames.contains("همه") && typeNames.size() != 0 && fromDate == null && toDate == null) {
                List<String> listName = new ArrayList<>();
                listName.add(address);
                for (int i = 0; i < typeNames.size(); i++) {
                    listName.add(typeNames.get(i));
                }
                String a = "(?";
                for (int i = 1; i < typeNames.size(); i++) {
                    a += ", ?";
                }
                a += ")";
                cursor = db.query(SMS_TABLE, null, "address=? and type_sms IN " + a, (String[]) listName.toArray(new String[listName.size()]), null, null, SMS_ID + " DESC", null);
            } else if (typeNames != null && typeNames.size() == 0 && fromDate != null && toDate != null) {
                cursor = db.query(SMS_TABLE, null, "address=? and datetime BETWEEN ? AND ?", new String[]{address, fromDate, toDate}, null, null, "sms_id DESC", null);

            } else if (typeNames != null && typeNames.contains("همه") && fromDate != null && toDate != null) {
                cursor = db.query(SMS_TABLE, null, "address=? and datetime BETWEEN ? AND ?", new String[]{address, fromDate, toDate}, null, null,
                        "sms_id DESC", null);
            } else if (typeNames == null && fromDate != null && toDate != null) {
                cursor = db.query(SMS_TABLE, null, "address=? and datetime BETWEEN ? AND ?", new String[]{address, fromDate, toDate}, null, null,
                        "sms_id DESC", null);
            } else {
                cursor = db.query(SMS_TABLE, null, (ADDRESS + " = ? "), new String[]{String.valueOf(address)}, null, null,
                        SMS_ID + " DESC");

            }

            // The row mapping below matches getFilterSms, without its console output.
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int smsId = cursor.getInt(cursor.getColumnIndex(SMS_ID));
                    String tvAddress = cursor.getString(cursor.getColumnIndex(ADDRESS));
                    String message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                    String smsDate = cursor.getString(cursor.getColumnIndex(PERSIAN_DATE));
                    String smsTime = cursor.getString(cursor.getColumnIndex(PERSIAN_TIME));
                    String typeSms = cursor.getString(cursor.getColumnIndex(TYPE_SMS));
                    String dateTime = cursor.getString(cursor.getColumnIndex(DATETIME));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Same parse as getFilterSms: one unparsable DATETIME empties the whole result
                    // through the catch below.
                    Date date = simpleDateFormat.parse(dateTime);
                    calendar.setTime(date);
                    // MONTH is 0-based, so it is passed on +1, as in getFilterSms.
                    calendarTool.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                    Sms sms = new Sms(tvAddress, message, date, smsDate, typeSms, smsTime);
                    String sDate = calendarTool.getIranianDate();
                    // Same recomputation as in getFilterSms: hour and minute are joined with ":".
                    // Neither is padded, so 09:05 gives "9:5".
                    String sTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                    sms.setPersianDate(sDate);
                    sms.setPersianTime(sTime);
                    list.add(sms);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Looks up a device by its primary key. Returns null when no row has that id, and returns null
     * with a short Toast if the query or a column read throws.
     */
    public Device getDevice(int id) {
        Device device = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DEVICE_TABLE, null, (DEVICE_ID + " = ? "), new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceId = cursor.getInt(cursor.getColumnIndex(DEVICE_ID));
                String name = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                String number = cursor.getString(cursor.getColumnIndex(DEVICE_NUMBER));
                String lockTime = cursor.getString(cursor.getColumnIndex(LOCK_TIME));
                String deviceGroup = cursor.getString(cursor.getColumnIndex(DEVICE_GROUP_ID));
                String kindId = cursor.getString(cursor.getColumnIndex(KIND_ID));
                device = new Device(deviceId, name, number, lockTime, deviceGroup, kindId);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Operation failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return device;
    }

    /**
     * Changes only the lock time of the device with this id. An id that matches nothing updates
     * zero rows without any signal, and the log line after finally runs whether the update
     * matched, missed or failed.
     */
    public void updateDeviceLockTime(int deviceId, String lockTime) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCK_TIME, lockTime);

        try {
            database.update(DEVICE_TABLE, values, DEVICE_ID
                    + " = ? ", new String[]{String.valueOf(deviceId)});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Removes the device row by id, then its inputs, outputs, general settings, alarms and
     * messages by number. The caller must pass the number that belongs to that id: a different
     * number leaves the device's own child rows in place and deletes another number's rows
     * instead.
     */
    public void deleteDevice(int deviceId, String deviceNumber) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // The six deletes run as separate statements without a transaction. If one throws, the
            // deletes before it stay applied, the rest are skipped, and the caller is not told.
            db.delete(DEVICE_TABLE, DEVICE_ID + " = ? ", new String[]{String.valueOf(deviceId)});
            //delete inputs
            db.delete(INPUT_TABLE, INPUT_DEVICE + " = ? ", new String[]{String.valueOf(deviceNumber)});
            //delete outputs
            db.delete(OUTPUT_TABLE, OUTPUT_DEVICE + " = ? ", new String[]{String.valueOf(deviceNumber)});
            //delete general settings
            db.delete(GENERAL_TABLE, GENERAL_DEVICE + " = ? ", new String[]{String.valueOf(deviceNumber)});
            //delete alarms
            db.delete(ALARM_TABLE, ALARM_DEVICE + " = ? ", new String[]{String.valueOf(deviceNumber)});
            //delete messages
            db.delete(SMS_TABLE, ADDRESS + " = ? ", new String[]{String.valueOf(deviceNumber)});
        } catch (SQLiteException e) {

        } finally {
            db.close();
        }
    }

    /**
     * Each element is the address column of a message whose address equals myNumber, so every
     * element equals the argument. The list length is the number of stored messages from that
     * number, and an empty list means there are none or the query failed.
     */
    public List<String> getDeviceSaveNumbers(String myNumber) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<String> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(SMS_TABLE, null, (ADDRESS + " = ? "), new String[]{String.valueOf(myNumber)}, null, null, SMS_ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {

                    String Address = cursor.getString(cursor.getColumnIndex(ADDRESS));
                    list.add(Address);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }


    /**
     * Stores the alarm number, its device number and its state exactly as the AlarmNumber carries
     * them. Returns the row id, or -1 after an SQLiteException.
     */
    public long insertNewAlarm(AlarmNumber alarmNumber) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALARM_NUMBER, alarmNumber.getNumber());
        values.put(ALARM_DEVICE, alarmNumber.getDeviceNumber());
        values.put(ALARM_STATE, alarmNumber.getState());
        try {
            return DB.insertOrThrow(ALARM_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Returns every alarm row, oldest first. This read opens the writable connection, which is
     * closed in finally like the others.
     */
    public List<AlarmNumber> getAllAlarms() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        Cursor cursor = null;
        List<AlarmNumber> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(ALARM_TABLE, null, null, null, null, null, ALARM_ID + " ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int alarmId = cursor.getInt(cursor.getColumnIndex(ALARM_ID));
                    String number = cursor.getString(cursor.getColumnIndex(ALARM_NUMBER));
                    String DeviceNumber = cursor.getString(cursor.getColumnIndex(ALARM_DEVICE));
                    String state = cursor.getString(cursor.getColumnIndex(ALARM_STATE));
                    AlarmNumber alarmNumber = new AlarmNumber(alarmId, number, DeviceNumber, state);
                    list.add(alarmNumber);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Returns one device's alarm rows, oldest first, so the slot order follows insertion order and
     * stays stable between calls.
     */
    public List<AlarmNumber> getFilterSmsAlarm(String deviceNumber) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<AlarmNumber> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(ALARM_TABLE, null, (ALARM_DEVICE + " = ? "), new String[]{String.valueOf(deviceNumber)}, null, null,
                    ALARM_ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int alarmId = cursor.getInt(cursor.getColumnIndex(ALARM_ID));
                    String number = cursor.getString(cursor.getColumnIndex(ALARM_NUMBER));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(ALARM_DEVICE));
                    String arrivalState = cursor.getString(cursor.getColumnIndex(ALARM_STATE));
                    AlarmNumber alarmNumber = new AlarmNumber(alarmId, number, deviceNumber1, arrivalState);
                    list.add(alarmNumber);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Replaces the number in one alarm slot, matched by both device and id, and resets its state
     * to "0". It is set to "1" later by either updateAlarmDelivery.
     */
    public void updateNumberInDevice(String deviceNumber, int alarmId, String number) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALARM_NUMBER, number);
        values.put(ALARM_STATE, "0");

        try {
            // Device and id must both match, so an alarm id that belongs to another device updates
            // nothing.
            database.update(ALARM_TABLE, values, (ALARM_DEVICE + " = ? and " + ALARM_ID
                    + " = ? "), new String[]{String.valueOf(deviceNumber), String.valueOf(alarmId)});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Clears the number to "" and resets the state to "0" on every alarm row of this device whose
     * number equals the given one. If the number sits in two slots of the device, both are
     * cleared.
     */
    public void updateNullNumberInDevice(String deviceNumber, String number) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALARM_NUMBER, "");
        values.put(ALARM_STATE, "0");

        try {
            database.update(ALARM_TABLE, values, (ALARM_DEVICE + " = ? and " + ALARM_NUMBER
                    + " = ? "), new String[]{String.valueOf(deviceNumber), String.valueOf(number)});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Marks delivery by setting the state to "1" on every row of this device holding this number.
     * The number itself is left unchanged, and no match means no change.
     */
    public void updateAlarmDelivery(String deviceNumber, String alarmNumber) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ALARM_STATE, "1");

        try {
            database.update(ALARM_TABLE, values, (ALARM_DEVICE + " = ? and " + ALARM_NUMBER
                    + " = ? "), new String[]{String.valueOf(deviceNumber), String.valueOf(alarmNumber)});

        } catch (SQLiteException e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Finds the row by alarm id alone, with no device check. It writes the number and sets the
     * state to "1" in the same update, so it can also replace the number while marking delivery.
     */
    public void updateAlarmDelivery(int alarmId, String number) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ALARM_STATE, "1");
        values.put(ALARM_NUMBER, number);
        try {
            database.update(ALARM_TABLE, values, (ALARM_ID + " = ? "), new String[]{String.valueOf(alarmId)});

        } catch (SQLiteException e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Matches by device number rather than id, so every device row sharing this number gets the
     * new lock time.
     */
    public void updateDeviceUnLockTime(String deviceNumber, String lockTime) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCK_TIME, lockTime);

        try {
            database.update(DEVICE_TABLE, values, DEVICE_NUMBER
                    + " = ? ", new String[]{String.valueOf(deviceNumber)});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Matches either the number or the name. It returns the first row SQLite yields, so when one
     * device has the number and another has the name, either may be returned. Returns null when
     * neither matches.
     */
    public Device getDevice(String number, String name) {
        Device device = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DEVICE_TABLE, null, (DEVICE_NUMBER + "=? or " + DEVICE_NAME + "=?"), new String[]{String.valueOf(number), String.valueOf(name)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceId = cursor.getInt(cursor.getColumnIndex(DEVICE_ID));
                String deviceName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                String deviceNumber = cursor.getString(cursor.getColumnIndex(DEVICE_NUMBER));
                String deviceGroupId = cursor.getString(cursor.getColumnIndex(DEVICE_GROUP_ID));
                String lockTime = cursor.getString(cursor.getColumnIndex(LOCK_TIME));
                String kindDeviceId = cursor.getString(cursor.getColumnIndex(KIND_ID));
                device = new Device(deviceId, deviceName, deviceNumber, lockTime, deviceGroupId, kindDeviceId);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return device;
    }

    /**
     * Needs both the alarm number and the device number to match. Returns the first such row, or
     * null.
     */
    public AlarmNumber getAlarm(String number, String deviceNumber) {
        AlarmNumber alarmNumber = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ALARM_TABLE, null, (ALARM_NUMBER + "=? and " + ALARM_DEVICE + "=?"), new String[]{String.valueOf(number), String.valueOf(deviceNumber)}, null, null, null);
            if (cursor.moveToFirst()) {
                int fieldId = cursor.getInt(cursor.getColumnIndex(ALARM_ID));
                String alarmNumber1 = cursor.getString(cursor.getColumnIndex(ALARM_NUMBER));
                String alarmDevice = cursor.getString(cursor.getColumnIndex(ALARM_DEVICE));
                String state = cursor.getString(cursor.getColumnIndex(ALARM_STATE));
                alarmNumber = new AlarmNumber(fieldId, alarmNumber1, alarmDevice, state);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return alarmNumber;
    }

    /**
     * Stores every input field, including the integer active state. Returns the row id, or -1
     * after an SQLiteException.
     */
    public long insertNewInput(Input input) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INPUT_DEVICE, input.getDeviceNumber());
        values.put(BODY_TYPE, input.getBodyType());
        values.put(NUMBER_TYPE, input.getNumberType());
        values.put(BODY_STATE0_INPUT, input.getBodyState0Input());
        values.put(BODY_STATE1_INPUT, input.getBodyState1Input());
        values.put(CURRENT_STATE_INPUT, input.getCurrentStateInput());
        values.put(ACTIVE_STATE_INPUT, input.getActiveStateInput());
        try {
            return DB.insertOrThrow(INPUT_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Returns one device's inputs in id order. On any exception it returns the empty list straight
     * from the catch, and finally still closes the cursor and the connection.
     */
    public List<Input> getFilterInput(String deviceNumber) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<Input> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(INPUT_TABLE, null, (INPUT_DEVICE + " = ? "), new String[]{String.valueOf(deviceNumber)}, null, null,
                    INPUT_ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int inputId = cursor.getInt(cursor.getColumnIndex(INPUT_ID));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(INPUT_DEVICE));
                    String bodyType = cursor.getString(cursor.getColumnIndex(BODY_TYPE));
                    String numberType = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE));
                    String state0Input = cursor.getString(cursor.getColumnIndex(BODY_STATE0_INPUT));
                    String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_INPUT));
                    String currentInput = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_INPUT));
                    int activeState = cursor.getInt(cursor.getColumnIndex(ACTIVE_STATE_INPUT));
                    Input input = new Input(inputId, deviceNumber1, bodyType, numberType, state0Input, stateInput1, currentInput, activeState);
                    list.add(input);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Returns the device's inputs whose BODY_TYPE differs from bodyType, in no fixed order because
     * there is no ORDER BY. In SQL, NULL != x is not true, so rows with a NULL body type are left
     * out too.
     */
    public List<Input> getActiveInput(String deviceNumber, String bodyType) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<Input> list = Collections.EMPTY_LIST;
        try {


            cursor = DB.query(INPUT_TABLE, null, (INPUT_DEVICE + "=? and " + BODY_TYPE + "!=?"), new String[]{String.valueOf(deviceNumber), String.valueOf(bodyType)},
                    null, null, null);


            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int inputId = cursor.getInt(cursor.getColumnIndex(INPUT_ID));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(INPUT_DEVICE));
                    String body = cursor.getString(cursor.getColumnIndex(BODY_TYPE));
                    String numberType = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE));
                    String state0Input = cursor.getString(cursor.getColumnIndex(BODY_STATE0_INPUT));
                    String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_INPUT));
                    String currentInput = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_INPUT));
                    int activeState = cursor.getInt(cursor.getColumnIndex(ACTIVE_STATE_INPUT));
                    Input input = new Input(inputId, deviceNumber1, body, numberType, state0Input, stateInput1, currentInput, activeState);
                    list.add(input);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Loads one input by its id. Returns null when the id is unknown, and returns null with a
     * short Toast when the read fails.
     */
    public Input getInput(int fieldId) {
        Input input = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(INPUT_TABLE, null, (INPUT_ID + " = ? "), new String[]{String.valueOf(fieldId)}, null, null, null);
            if (cursor.moveToFirst()) {
                int inputId = cursor.getInt(cursor.getColumnIndex(INPUT_ID));
                String bodyType = cursor.getString(cursor.getColumnIndex(BODY_TYPE));
                String numberType = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE));
                String deviceNumber = cursor.getString(cursor.getColumnIndex(INPUT_DEVICE));
                String state0Input = cursor.getString(cursor.getColumnIndex(BODY_STATE0_INPUT));
                String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_INPUT));
                String currentInput = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_INPUT));
                int activeState = cursor.getInt(cursor.getColumnIndex(ACTIVE_STATE_INPUT));
                input = new Input(inputId, deviceNumber, bodyType, numberType, state0Input, stateInput1, currentInput, activeState);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Operation failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return input;
    }

    /**
     * Overwrites every editable input column. INPUT_DEVICE is not changed, so an input cannot be
     * moved to another device through this method.
     */
    public void updateInput(int fieldId, String bodyType, String numberType, String state0, String
            state1, String currentState, int activeState) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BODY_TYPE, bodyType);
        values.put(NUMBER_TYPE, numberType);
        values.put(BODY_STATE0_INPUT, state0);
        values.put(BODY_STATE1_INPUT, state1);
        values.put(CURRENT_STATE_INPUT, currentState);
        values.put(ACTIVE_STATE_INPUT, activeState);
        try {
            database.update(INPUT_TABLE, values, INPUT_ID + " = ? ", new String[]{String.valueOf(fieldId)});
        } catch (SQLiteException e) {
            String error = e.getMessage();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Adds one row to type_table with its body, number and two state texts. Returns the row id, or
     * -1 after an SQLiteException.
     */
    public long insertNewType(Type type) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TYPE_BODY, type.getBody());
        values.put(TYPE_NUMBER, type.getNumber());
        values.put(TYPE_BODY_STATE0, type.getBodyState0());
        values.put(TYPE_BODY_STATE1, type.getBodyState1());
        try {
            return DB.insertOrThrow(TYPE_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Returns every type_table row in ascending id order, so entries come back in the order they
     * were inserted.
     */
    public List<Type> getAllType() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Type> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(TYPE_TABLE, null, null, null, null, null, TYPE_ID + " ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int TypeId = cursor.getInt(cursor.getColumnIndex(TYPE_ID));
                    String bodyInput = cursor.getString(cursor.getColumnIndex(TYPE_BODY));
                    String numberInput = cursor.getString(cursor.getColumnIndex(TYPE_NUMBER));
                    String body0Input = cursor.getString(cursor.getColumnIndex(TYPE_BODY_STATE0));
                    String body1Input = cursor.getString(cursor.getColumnIndex(TYPE_BODY_STATE1));
                    Type type = new Type(TypeId, bodyInput, numberInput, body0Input, body1Input);
                    list.add(type);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Stores the output under its device number with body, number and state texts. Returns the row
     * id, or -1 after an SQLiteException.
     */
    public long insertNewOutput(Output output) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OUTPUT_DEVICE, output.getDeviceNumber());
        values.put(BODY_TYPE_OUTPUT, output.getBodyType());
        values.put(NUMBER_TYPE_OUTPUT, output.getNumberType());
        values.put(BODY_STATE0_OUTPUT, output.getBodyState0Output());
        values.put(BODY_STATE1_OUTPUT, output.getBodyState1Output());
        values.put(CURRENT_STATE_OUTPUT, output.getCurrentStateOutput());
        try {
            return DB.insertOrThrow(OUTPUT_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Returns one device's outputs in id order. On failure it returns an empty list directly from
     * the catch.
     */
    public List<Output> getFilterOutput(String deviceNumber) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<Output> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(OUTPUT_TABLE, null, (OUTPUT_DEVICE + " = ? "), new String[]{String.valueOf(deviceNumber)}, null, null,
                    OUTPUT_ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int outputId = cursor.getInt(cursor.getColumnIndex(OUTPUT_ID));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(OUTPUT_DEVICE));
                    String bodyInput = cursor.getString(cursor.getColumnIndex(BODY_TYPE_OUTPUT));
                    String numberInput = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE_OUTPUT));
                    String stateInput0 = cursor.getString(cursor.getColumnIndex(BODY_STATE0_OUTPUT));
                    String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_OUTPUT));
                    String stateCurrent = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_OUTPUT));
                    Output output = new Output(outputId, deviceNumber1, bodyInput, numberInput, stateInput0, stateInput1, stateCurrent);
                    list.add(output);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Same filter as getActiveInput applied to outputs: the device's rows whose body type is not
     * bodyType. NULL body types and the given type are both excluded, and there is no ordering.
     */
    public List<Output> getActiveOutput(String deviceNumber, String bodyType) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<Output> list = Collections.EMPTY_LIST;
        try {


            cursor = DB.query(OUTPUT_TABLE, null, (OUTPUT_DEVICE + "=? and " + BODY_TYPE_OUTPUT + "!=?"), new String[]{String.valueOf(deviceNumber), String.valueOf(bodyType)},
                    null, null, null);


            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int outputId = cursor.getInt(cursor.getColumnIndex(OUTPUT_ID));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(OUTPUT_DEVICE));
                    String bodyInput = cursor.getString(cursor.getColumnIndex(BODY_TYPE_OUTPUT));
                    String numberInput = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE_OUTPUT));
                    String stateInput0 = cursor.getString(cursor.getColumnIndex(BODY_STATE0_OUTPUT));
                    String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_OUTPUT));
                    String stateCurrent = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_OUTPUT));
                    Output output = new Output(outputId, deviceNumber1, bodyInput, numberInput, stateInput0, stateInput1, stateCurrent);
                    list.add(output);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Loads one output by id. Returns null when the id is missing, with a short Toast if the read
     * throws.
     */
    public Output getOutput(int fieldId) {
        Output output = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(OUTPUT_TABLE, null, (OUTPUT_ID + " = ? "), new String[]{String.valueOf(fieldId)}, null, null, null);
            if (cursor.moveToFirst()) {
                int outputId = cursor.getInt(cursor.getColumnIndex(OUTPUT_ID));
                String bodyInput = cursor.getString(cursor.getColumnIndex(BODY_TYPE_OUTPUT));
                String numberInput = cursor.getString(cursor.getColumnIndex(NUMBER_TYPE_OUTPUT));
                String deviceNumber = cursor.getString(cursor.getColumnIndex(OUTPUT_DEVICE));
                String stateInput0 = cursor.getString(cursor.getColumnIndex(BODY_STATE0_OUTPUT));
                String stateInput1 = cursor.getString(cursor.getColumnIndex(BODY_STATE1_OUTPUT));
                String stateCurrent = cursor.getString(cursor.getColumnIndex(CURRENT_STATE_OUTPUT));
                output = new Output(outputId, deviceNumber, bodyInput, numberInput, stateInput0, stateInput1, stateCurrent);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Operation failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return output;
    }

    /**
     * Rewrites body, number and both state texts plus the current state. OUTPUT_DEVICE is left as
     * inserted.
     */
    public void updateOutput(int fieldId, String bodyType, String numberType, String state0, String
            state1, String currentState) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BODY_TYPE_OUTPUT, bodyType);
        values.put(NUMBER_TYPE_OUTPUT, numberType);
        values.put(BODY_STATE0_OUTPUT, state0);
        values.put(BODY_STATE1_OUTPUT, state1);
        values.put(CURRENT_STATE_OUTPUT, currentState);
        try {
            database.update(OUTPUT_TABLE, values, OUTPUT_ID + " = ? ", new String[]{String.valueOf(fieldId)});
        } catch (SQLiteException e) {
            String error = e.getMessage();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * The device number for the row comes from general.getNumber(). All ten settings columns are
     * written from the General's getters.
     */
    public long insertNewGeneral(General general) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GENERAL_DEVICE, general.getNumber());
        values.put(DEFAULT_OUTPUT, general.getDefaultOutput());
        values.put(DEFAULT_HOME_OUTPUT, general.getDefaultHomeOutput());
        values.put(DEFAULT_INDUSTRIAL_OUTPUT, general.getDefaultIndustrialOutput());
        values.put(DEFAULT_INPUT, general.getDefaultInput());
        values.put(DEFAULT_HOME_INPUT, general.getDefaultHomeInput());
        values.put(DEFAULT_INDUSTRIAL_INPUT, general.getDefaultIndustrialInput());
        values.put(STATE_ALARM_ERROR, general.getStateAlarmError());
        values.put(STATE_POWER, general.getStatePower());
        values.put(STATE_BATTERY, general.getStateBattery());
        values.put(STATE_ID_DEVICE, general.getStateIdDevice());
        try {
            return DB.insertOrThrow(GENERAL_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Loads one settings row by its integer key, building General with the 11-argument
     * constructor. Returns null when no row has that id.
     */
    public General getGeneral(int fieldId) {
        General general = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(GENERAL_TABLE, null, (GENERAL_ID + " = ? "), new String[]{String.valueOf(fieldId)}, null, null, null);
            if (cursor.moveToFirst()) {
                int generalId = cursor.getInt(cursor.getColumnIndex(GENERAL_ID));
                String deviceNumber = cursor.getString(cursor.getColumnIndex(GENERAL_DEVICE));
                String defaultOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_OUTPUT));
                String defaultHomeOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_OUTPUT));
                String defaultIndOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_OUTPUT));
                String defaultInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INPUT));
                String defaultHomeInput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_INPUT));
                String defaultIndInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_INPUT));
                String stateAlarm = cursor.getString(cursor.getColumnIndex(STATE_ALARM_ERROR));
                String statePower = cursor.getString(cursor.getColumnIndex(STATE_POWER));
                String stateBattery = cursor.getString(cursor.getColumnIndex(STATE_BATTERY));
                String stateId = cursor.getString(cursor.getColumnIndex(STATE_ID_DEVICE));
                general = new General(deviceNumber, defaultOutput, defaultHomeOutput, defaultIndOutput, defaultInput
                        , defaultHomeInput, defaultIndInput, stateAlarm, statePower, stateBattery, stateId);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Operation failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return general;
    }

    /**
     * Returns every settings row of one device, oldest first.
     */
    public List<General> getFilterGeneral(String deviceNumber) {
        SQLiteDatabase DB = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<General> list = Collections.EMPTY_LIST;
        try {
            cursor = DB.query(GENERAL_TABLE, null, (GENERAL_DEVICE + " = ? "), new String[]{String.valueOf(deviceNumber)}, null, null,
                    GENERAL_ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int generalId = cursor.getInt(cursor.getColumnIndex(GENERAL_ID));
                    String deviceNumber1 = cursor.getString(cursor.getColumnIndex(GENERAL_DEVICE));
                    String defaultOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_OUTPUT));
                    String defaultHomeOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_OUTPUT));
                    String defaultIndOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_OUTPUT));
                    String defaultInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INPUT));
                    String defaultHomeInput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_INPUT));
                    String defaultIndInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_INPUT));
                    String stateAlarm = cursor.getString(cursor.getColumnIndex(STATE_ALARM_ERROR));
                    String statePower = cursor.getString(cursor.getColumnIndex(STATE_POWER));
                    String stateBattery = cursor.getString(cursor.getColumnIndex(STATE_BATTERY));
                    String id = cursor.getString(cursor.getColumnIndex(STATE_ID_DEVICE));
                    General general = new General(generalId, deviceNumber1, defaultOutput, defaultHomeOutput,
                            defaultIndOutput, defaultInput, defaultHomeInput, defaultIndInput, stateAlarm,
                            statePower, stateBattery, id);
                    list.add(general);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DB.close();
        }
        return list;
    }

    /**
     * Binds fieldId as text. GENERAL_ID is an INTEGER key, so SQLite converts text such as "5" to
     * the number 5 before comparing, and this finds the same row as getGeneral(5).
     */
    public General getGeneral(String fieldId) {
        General general = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(GENERAL_TABLE, null, (GENERAL_ID + " = ? "), new String[]{fieldId}, null, null, null);
            if (cursor.moveToFirst()) {
                int generalId = cursor.getInt(cursor.getColumnIndex(GENERAL_ID));
                String deviceNumber = cursor.getString(cursor.getColumnIndex(GENERAL_DEVICE));
                String defaultOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_OUTPUT));
                String defaultHomeOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_OUTPUT));
                String defaultIndOutput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_OUTPUT));
                String defaultInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INPUT));
                String defaultHomeInput = cursor.getString(cursor.getColumnIndex(DEFAULT_HOME_INPUT));
                String defaultIndInput = cursor.getString(cursor.getColumnIndex(DEFAULT_INDUSTRIAL_INPUT));
                String stateAlarm = cursor.getString(cursor.getColumnIndex(STATE_ALARM_ERROR));
                String statePower = cursor.getString(cursor.getColumnIndex(STATE_POWER));
                String stateBattery = cursor.getString(cursor.getColumnIndex(STATE_BATTERY));
                String stateId = cursor.getString(cursor.getColumnIndex(STATE_ID_DEVICE));
                general = new General(generalId, deviceNumber, defaultOutput, defaultHomeOutput, defaultIndOutput, defaultInput
                        , defaultHomeInput, defaultIndInput, stateAlarm, statePower, stateBattery, stateId);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Operation failed", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return general;
    }

    /**
     * Overwrites all ten settings columns of the row with this id. Passing null for one of them
     * stores NULL, and GENERAL_DEVICE is left unchanged.
     */
    public void updateGeneral(int fieldId, String output, String homeOutput, String idOutput, String
            input, String homeInput, String idInput, String alarmState, String power, String battery,
                              String id) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEFAULT_OUTPUT, output);
        values.put(DEFAULT_HOME_OUTPUT, homeOutput);
        values.put(DEFAULT_INDUSTRIAL_OUTPUT, idOutput);
        values.put(DEFAULT_INPUT, input);
        values.put(DEFAULT_HOME_INPUT, homeInput);
        values.put(DEFAULT_INDUSTRIAL_INPUT, idInput);
        values.put(STATE_ALARM_ERROR, alarmState);
        values.put(STATE_POWER, power);
        values.put(STATE_BATTERY, battery);
        values.put(STATE_ID_DEVICE, id);

        try {
            database.update(GENERAL_TABLE, values, GENERAL_ID + " = ? ", new String[]{String.valueOf(fieldId)});
        } catch (SQLiteException e) {
            String error = e.getMessage();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Adds a scenario type with only a title; the id comes from AUTOINCREMENT. Returns the row id,
     * or -1 after an SQLiteException.
     */
    public long insertNewScenarioType(ScenarioType scenarioType) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SCENARIO_TYPE_TITLE, scenarioType.getTitle());
        try {
            return db.insertOrThrow(SCENARIO_TYPE_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Returns every scenario type, newest first, as id and title pairs.
     */
    public List<ScenarioType> getAllScenarioType() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Log.i("############", "get failed :");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<ScenarioType> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(SCENARIO_TYPE_TABLE, null, null, null, null, null, SCENARIO_TYPE_ID + " DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(SCENARIO_TYPE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(SCENARIO_TYPE_TITLE));
                    ScenarioType scenarioType = new ScenarioType(id, title);
                    list.add(scenarioType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }


    /**
     * Group names have no UNIQUE constraint, so inserting an existing name adds a second row;
     * getDeviceGroup then returns whichever matching row SQLite yields first.
     */
    public long insertGroup(DeviceGroup deviceGroup) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, deviceGroup.getDeviceGroupName());
        try {
            return db.insertOrThrow(DEVICE_GROUP_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Finds a group by exact name. Returns null when no row has that name or the query throws.
     */
    public DeviceGroup getDeviceGroup(String name) {
        DeviceGroup deviceGroup = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DEVICE_GROUP_TABLE, null, (GROUP_NAME + "=?"), new String[]{String.valueOf(name)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceGroupId = cursor.getInt(cursor.getColumnIndex(DEVICE_GROUP_ID));
                String groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                deviceGroup = new DeviceGroup(deviceGroupId, groupName);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return deviceGroup;
    }

    /**
     * Returns every group, newest first by id.
     */
    public List<DeviceGroup> getAllGroups() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Log.i("############", "get failed :");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<DeviceGroup> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(DEVICE_GROUP_TABLE, null, null, null, null, null, DEVICE_GROUP_ID + " DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(DEVICE_GROUP_ID));
                    String groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                    DeviceGroup deviceGroup = new DeviceGroup(id, groupName);
                    list.add(deviceGroup);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Device rows keep the group key as TEXT and the argument is bound as text, so the match is an
     * exact string comparison: "5" matches a stored 5, but "05" does not.
     */
    public List<Device> getDeviceGroupFilter(String deviceGroupId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        List<Device> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(DEVICE_TABLE, null, (GROUP_ID + " = ? "), new String[]{String.valueOf(deviceGroupId)}, null, null,
                    DEVICE_ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int deviceId = cursor.getInt(cursor.getColumnIndex(DEVICE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(DEVICE_NUMBER));
                    String groupId = cursor.getString(cursor.getColumnIndex(DEVICE_GROUP_ID));
                    String lockTime = cursor.getString(cursor.getColumnIndex(LOCK_TIME));
                    String kindId = cursor.getString(cursor.getColumnIndex(KIND_ID));
                    Device device = new Device(deviceId, name, number, lockTime, groupId, kindId);
                    list.add(device);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Moves one device, chosen by id, into another group by rewriting its group text. No check is
     * made that the group exists.
     */
    public void updateDeviceDeviceGroupId(int fieldId, String groupId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_GROUP_ID, groupId);
        try {
            database.update(DEVICE_TABLE, values, DEVICE_ID + " = ? ", new String[]{String.valueOf(fieldId)});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }


    /**
     * Finds a group by its key given as text. The INTEGER key makes SQLite compare "5" as the
     * number 5. Returns null when nothing matches.
     */
    public DeviceGroup fetchDeviceGroup(String id) {
        DeviceGroup deviceGroup = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(DEVICE_GROUP_TABLE, null, (DEVICE_GROUP_ID + "=?"), new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceGroupId = cursor.getInt(cursor.getColumnIndex(DEVICE_GROUP_ID));
                String groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                deviceGroup = new DeviceGroup(deviceGroupId, groupName);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return deviceGroup;
    }

    //----------Device Kind------------//
    public long insertKind(DeviceKind deviceKind) {
        // Adds a device kind by title only. Titles are not unique, so repeated titles give
        // separate rows. Returns the row id, or -1 after an SQLiteException.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KIND_DEVICE_TITLE, deviceKind.getDeviceKindName());
        try {
            return db.insertOrThrow(KIND_DEVICE_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Returns every kind in ascending id order.
     */
    public List<DeviceKind> getAllKinds() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Log.i("############", "get failed :");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<DeviceKind> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(KIND_DEVICE_TABLE, null, null, null, null, null, KIND_DEVICE_ID + " ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(KIND_DEVICE_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KIND_DEVICE_TITLE));
                    DeviceKind deviceKind = new DeviceKind(id, title);
                    list.add(deviceKind);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Finds a kind by exact title. Returns the first matching row, or null.
     */
    public DeviceKind getDeviceKind(String name) {
        DeviceKind deviceKind = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(KIND_DEVICE_TABLE, null, (KIND_DEVICE_TITLE + "=?"), new String[]{String.valueOf(name)}, null, null, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(KIND_DEVICE_ID));
                String title = cursor.getString(cursor.getColumnIndex(KIND_DEVICE_TITLE));
                deviceKind = new DeviceKind(id, title);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return deviceKind;
    }

    /**
     * Looks up a kind by its key given as text, the form in which device rows store KIND_ID.
     * Returns null if no such kind exists.
     */
    public DeviceKind fetchDeviceKind(String id) {
        DeviceKind deviceKind = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(KIND_DEVICE_TABLE, null, (KIND_DEVICE_ID + "=?"), new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceGroupId = cursor.getInt(cursor.getColumnIndex(KIND_DEVICE_ID));
                String groupName = cursor.getString(cursor.getColumnIndex(KIND_DEVICE_TITLE));
                deviceKind = new DeviceKind(deviceGroupId, groupName);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return deviceKind;
    }

//---------Location Device------------//

    public void updateLocationDevice(LocationModel locationModel) {
        // Updates the coordinates of every location row whose address equals the model's address;
        // the name and address stay as inserted. With no matching row nothing changes, and
        // checkLocationDevice reports whether such a row exists.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // String.valueOf(double) writes the shortest text that parses back to the same double, so
        // a latitude of 35.7 is stored as "35.7" and read back as exactly 35.7.
        values.put(LOCATION_DEVICE_LAT, String.valueOf(locationModel.getLatitude()));
        values.put(LOCATION_DEVICE_LNG, String.valueOf(locationModel.getLongitude()));

        try {
            database.update(LOCATION_DEVICE_TABLE, values, LOCATION_DEVICE_ADDRESS + " = ? ", new String[]{String.valueOf(locationModel.getAddress())});
        } catch (SQLiteException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.close();
        }
        Log.i("#############", "Item FavoriteFragment Update OK !");
    }

    /**
     * Inserts unconditionally: calling it twice for one address gives two rows, and
     * getLocationDevice then returns whichever SQLite yields first.
     */
    public long insertLocationDevice(LocationModel locationModel) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase DB = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCATION_DEVICE_LAT, String.valueOf(locationModel.getLatitude()));
        values.put(LOCATION_DEVICE_LNG, String.valueOf(locationModel.getLongitude()));
        values.put(LOCATION_DEVICE_ADDRESS, locationModel.getAddress());
        values.put(LOCATION_NAME, locationModel.getName());
        try {
            return DB.insertOrThrow(LOCATION_DEVICE_TABLE, null, values);
        } catch (SQLiteException e) {
            Log.i("############", "save failed :" + e);
        } finally {
            DB.close();
        }
        return -1;
    }

    /**
     * Parses the stored coordinates back into doubles. A NULL or non-numeric value throws inside
     * the try, and the method then returns null just as it does when no row matches.
     */
    public LocationModel getLocationDevice(String address) {
        LocationModel locationModel = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(LOCATION_DEVICE_TABLE, null, (LOCATION_DEVICE_ADDRESS + "=?"), new String[]{String.valueOf(address)}, null, null, null);
            if (cursor.moveToFirst()) {
                int deviceGroupId = cursor.getInt(cursor.getColumnIndex(LOCATION_DEVICE_ID));
                String lat = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_LAT));
                String lng = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_LNG));
                String addressDevice = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_ADDRESS));
                String nameLocation = cursor.getString(cursor.getColumnIndex(LOCATION_NAME));
                locationModel = new LocationModel(deviceGroupId, Double.parseDouble(lat), Double.parseDouble(lng)
                        , addressDevice, nameLocation);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return locationModel;
    }

    /**
     * True when at least one location row has the device's number as its address. A failed query
     * or a null device also yields false, since the getNumber() call sits inside the try.
     */
    public boolean checkLocationDevice(Device device) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        boolean resultCheck = false;
        Cursor cursor = null;
        try {
            cursor = db.query(LOCATION_DEVICE_TABLE, null, (LOCATION_DEVICE_ADDRESS + "=?"), new String[]{String.valueOf(device.getNumber())}, null, null, null);
            if (cursor.moveToFirst()) {
                resultCheck = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return resultCheck;
    }

    /**
     * Returns every location, newest first. One row with unparsable coordinates throws, and the
     * catch then replaces the whole list with an empty one rather than skipping that row.
     */
    public List<LocationModel> getAllLocation() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Log.i("############", "get failed :");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        List<LocationModel> list = Collections.EMPTY_LIST;
        try {
            cursor = db.query(LOCATION_DEVICE_TABLE, null, null, null, null, null, LOCATION_DEVICE_ID + " DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(LOCATION_DEVICE_ID));
                    String LocationDevName = cursor.getString(cursor.getColumnIndex(LOCATION_NAME));
                    String LocationDevLat = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_LAT));
                    String LocationDevLng = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_LNG));
                    String LocationDevAddress = cursor.getString(cursor.getColumnIndex(LOCATION_DEVICE_ADDRESS));
                    LocationModel deviceKind = new LocationModel(id, Double.parseDouble(LocationDevLat),
                            Double.parseDouble(LocationDevLng), LocationDevAddress, LocationDevName);
                    list.add(deviceKind);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("############", "get failed :");
            list = Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }
}
