/*
 * Manages two SQLite databases through one singleton: a voice memo table of recording names with
 * date and duration, and a pedometer table holding step and duration totals for each day. The open
 * handles live in the public static fields sDB and sDBActivity. Every accessor first calls
 * dataBaseOpen or activityDataBaseOpen, which opens a database through a new SQLiteOpenHelper only
 * when its handle is null. close and activityClose null the handle, so the next access reopens it.
 * The inner helpers create the schemas from DataBases and upgrade the voice memo table in place
 * from version 1 to 2.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.cc.dit.toneNtalk.utils.DataBases.CreateActivityDB;
import com.lge.cc.dit.toneNtalk.utils.DataBases.CreateDB;

/**
 * used to manage the database
 */


public class DataBaseManager {
    /**
     * These are shared handles, null while closed; because they are static, every instance and
     * every other class sees the same database.
     */
    public static SQLiteDatabase sDB;
    public static SQLiteDatabase sDBActivity;

    private static DataBaseManager sInstance = null;
    private DataBaseHelper mDBHelper;
    private DataBaseActivityHelper mDBActivityHelper = null;
    private Context mContext = null;

    private DataBaseManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy open for the pedometer database; calling openActivity directly replaces the handle and
     * the helper even when the database is already open.
     */
    private void activityDataBaseOpen() {
        if (sDBActivity == null)
            openActivity();
    }

    private void dataBaseOpen() {
        if (sDB == null)
            open();
    }

    /**
     * The first call's context is stored and used by every later open; contexts passed to later
     * calls are ignored.
     */
    public static DataBaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseManager(context);
        }

        return sInstance;
    }

    /**
     * Closes the activity database if it is open and clears the static handle, so the lazy open
     * reopens it.
     */
    public void activityClose() {
        if (sDBActivity != null) {
            sDBActivity.close();
            sDBActivity = null;
        }
    }

    /**
     * Runs a select over the table only to read its column list. getColumnIndex returns -1 when
     * the date column is missing, and only then is the column added inside a transaction. If the
     * query returns no cursor, the column is added without that check.
     */
    public void addDateColumn(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(DataBases.CreateDB.QUERYSELECTALL, null);
        if (cursor != null) {
            int checkDate = cursor.getColumnIndex(DataBases.CreateDB.DATE);
            if (checkDate != -1) {
                cursor.close();
                return;
            }
            cursor.close();
        }
        db.beginTransaction();
        db.execSQL(CreateDB.ADD_DATE_COLUMN);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Opens the voice memo database if needed and runs the ALTER directly on the shared handle,
     * without the existence check that the overload below makes.
     */
    public void addDurationColumn() {
        dataBaseOpen();
        sDB.execSQL(CreateDB.ADD_DURATION_COLUMN);
    }

    /**
     * Uses the same check-then-alter steps as addDateColumn, for the duration column. It takes the
     * database as a parameter because onUpgrade runs inside getWritableDatabase, before open()
     * stores the handle in sDB.
     */
    public void addDurationColumn(SQLiteDatabase db) {
        Cursor addDuration = db.rawQuery(DataBases.CreateDB.QUERYSELECTALL, null);
        if (addDuration != null) {
            int checkDuration =
                    addDuration.getColumnIndex(DataBases.CreateDB.DURATION);
            if (checkDuration != -1) {
                addDuration.close();
                return;
            }
            addDuration.close();
        }

        db.beginTransaction();
        db.execSQL(CreateDB.ADD_DURATION_COLUMN);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void close() {
        if (sDB != null) {
            sDB.close();
            sDB = null;
        }
    }

    /**
     * Deletes every row whose name equals the argument; it removes rows, not a column. Any
     * exception, including a failed open, is only printed.
     */
    public void deleteColumn(String name) {
        try {
            dataBaseOpen();
            sDB.delete(CreateDB.TABLENAME, CreateDB.NAME + "=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getActivityCount() {
        activityDataBaseOpen();
        return DatabaseUtils.queryNumEntries(sDBActivity, CreateActivityDB.TABLENAME, null, null);
    }

    /**
     * Appends the date to QUERYSELECTDATE, which ends in "date = ". It returns the duration of the
     * first matching row, or 0 when no row matches.
     */
    public long getActivityDuration(int date) {
        activityDataBaseOpen();
        String querySelectDate = CreateActivityDB.QUERYSELECTDATE + String.valueOf(date);
        Cursor cursor = sDBActivity.rawQuery(querySelectDate, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            long activityDuration = cursor.getLong(cursor.getColumnIndex(CreateActivityDB.DURATION));
            cursor.close();

            return activityDuration;
        }
    }

    /**
     * Same lookup for the date that getTodayInt returns; a null cursor also gives 0.
     */
    public long getActivityDurationToday() {
        activityDataBaseOpen();
        Cursor cursor = sDBActivity.rawQuery(CreateActivityDB.getQuerySelectToday(), null);

        if (cursor == null) {
            return 0;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            long activityDuration = cursor.getLong(cursor.getColumnIndex(CreateActivityDB.DURATION));
            cursor.close();

            return activityDuration;
        }
    }

    /**
     * Step counterpart of getActivityDuration; if several rows share the date, the first one wins.
     */
    public int getActivityStep(int date) {
        activityDataBaseOpen();
        String querySelectDate = CreateActivityDB.QUERYSELECTDATE + String.valueOf(date);
        Cursor cursor = sDBActivity.rawQuery(querySelectDate, null);

        if (cursor == null) {
            return 0;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            int activityStep = cursor.getInt(cursor.getColumnIndex(CreateActivityDB.STEP));
            cursor.close();

            return activityStep;
        }
    }

    public int getActivityStepToday() {
        activityDataBaseOpen();
        Cursor cursor = sDBActivity.rawQuery(CreateActivityDB.getQuerySelectToday(), null);

        if (cursor == null) {
            return 0;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            int activityStep = cursor.getInt(cursor.getColumnIndex(CreateActivityDB.STEP));
            cursor.close();

            return activityStep;
        }
    }

    /**
     * The caller owns the returned cursor and must close it; rows come in ascending date order.
     */
    public Cursor getAllActivityColumns() {
        activityDataBaseOpen();
        return sDBActivity.rawQuery(CreateActivityDB.QUERYSELECTALL, null);
    }

    /**
     * Returns a cursor over all voice memo rows, newest id first; the caller must close it.
     */
    public Cursor getAllColumns() {
        dataBaseOpen();
        return sDB.rawQuery(CreateDB.QUERYSELECTALL, null);
    }

    public long getCount() {
        dataBaseOpen();
        return DatabaseUtils.queryNumEntries(sDB, CreateDB.TABLENAME, null, null);
    }

    /**
     * These return the voice memo column names, for reading cursors from getAllColumns.
     */
    public String getDBColumnDate() {
        return CreateDB.DATE;
    }

    public String getDBColumnDuration() {
        return CreateDB.DURATION;
    }

    public String getDBColumnName() {
        return CreateDB.NAME;
    }

    public long getVoiceRecordingFileCount() {
        return getCount();
    }

    /**
     * Inserts a row for today; step and duration take their schema defaults of 0.
     */
    public void insertActivityColumn() {
        activityDataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateActivityDB.DATE, DateFormatter.getTodayInt());
        sDBActivity.insert(CreateActivityDB.TABLENAME, null, values);
    }

    /**
     * The schema does not make date unique, so calling this twice for one date adds two rows.
     */
    public void insertActivityColumn(int date) {
        activityDataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateActivityDB.DATE, date);
        sDBActivity.insert(CreateActivityDB.TABLENAME, null, values);
    }

    public void insertColumn(String name) {
        dataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateDB.NAME, name);
        sDB.insert(CreateDB.TABLENAME, null, values);
    }

    public void insertRandom() {
    }

    /**
     * Binds the table name as a parameter in a query on sqlite_master. It returns true when at
     * least one row matches, and false for no rows, a null cursor or any exception.
     */
    public boolean isTableExists(SQLiteDatabase database, String tableName) {
        try {
            Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call builds a new helper. getWritableDatabase runs onCreate for a new file, or
     * onUpgrade when the stored version is lower than DATABASE_VERSION, before the handle is
     * stored in sDB.
     */
    public DataBaseManager open() throws SQLException {
        mDBHelper = new DataBaseHelper(mContext, CreateDB.DATABASE_NAME, null, CreateDB.DATABASE_VERSION);
        sDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public DataBaseManager openActivity() throws SQLException {
        mDBActivityHelper = new DataBaseActivityHelper(mContext, CreateActivityDB.DATABASE_NAME, null, CreateActivityDB.DATABASE_VERSION);
        sDBActivity = mDBActivityHelper.getWritableDatabase();
        return this;
    }

    /**
     * Deletes every pedometer row but keeps the table.
     */
    public void resetPedoData() {
        activityDataBaseOpen();

        sDBActivity.delete(CreateActivityDB.TABLENAME, null, null);
    }

    /**
     * Renames by setting name to updateName on every row whose name equals name.
     */
    public void updateColumn(String name, String updateName) {
        dataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateDB.NAME, updateName);
        sDB.update(CreateDB.TABLENAME, values, CreateDB.NAME + "=?", new String[]{name});
    }

    public void updateDBDate(String name, long date) {
        updateDate(name, date);
    }

    public void updateDBDuration(String name, String duration) {
        updateDuration(name, duration);
    }

    /**
     * Adds step and duration to today's totals. A step count of 0 or less returns at once, so a
     * duration passed with it is dropped. Example: if today's row holds 100 steps and 60000
     * duration, updateData(20, 5000) writes 120 and 65000.
     */
    public void updateData(int step, long duration) {
        if (step <= 0) {
            return;
        }

        activityDataBaseOpen();
        Cursor cursorToday = sDBActivity.rawQuery(CreateActivityDB.getQuerySelectToday(), null);
        // Creates today's row first when it is missing, so the read-and-add below always has a row
        // to start from.
        if (cursorToday.getCount() == 0) {
            insertActivityColumn();
        }
        cursorToday.close();
        // Queried again because the first cursor was taken before the insert and still reports no
        // rows.
        cursorToday = sDBActivity.rawQuery(CreateActivityDB.getQuerySelectToday(), null);
        if (cursorToday != null) {
            cursorToday.moveToFirst();
            step += cursorToday.getInt(cursorToday.getColumnIndex(CreateActivityDB.STEP));
            duration += cursorToday.getLong(cursorToday.getColumnIndex(CreateActivityDB.DURATION));
            // UPDATEDATA takes step, duration and date in that order and sets every row dated
            // today, while the totals are read from the first such row.
            String query = String.format(CreateActivityDB.UPDATEDATA, step, duration, DateFormatter.getTodayInt());
            sDBActivity.execSQL(query);
            cursorToday.close();
        } else {
            return;
        }
    }

    public void updateDate(String name, long date) {
        dataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateDB.DATE, date);
        sDB.update(CreateDB.TABLENAME, values, CreateDB.NAME + "=?", new String[]{String.valueOf(name)});
    }

    /**
     * The duration is written as text, matching the TEXT type of the duration column.
     */
    public void updateDuration(String name, String duration) {
        dataBaseOpen();
        ContentValues values = new ContentValues();
        values.put(CreateDB.DURATION, String.valueOf(duration));
        sDB.update(CreateDB.TABLENAME, values, CreateDB.NAME + "=?", new String[]{String.valueOf(name)});
    }

    /**
     * Schema helper for the pedometer database; an upgrade drops the table and recreates it, which
     * discards every stored day.
     */
    private class DataBaseActivityHelper extends SQLiteOpenHelper {

        public DataBaseActivityHelper(Context context, String name,
                                      SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CreateActivityDB.CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CreateActivityDB.TABLENAME);
            onCreate(db);
        }
    }

    /**
     * A non-static inner class, so onCreate and onUpgrade can call the manager's isTableExists and
     * column-adding methods.
     */
    private class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates the table only when no voicememo table exists; a failed CREATE is only printed.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (!isTableExists(db, "voicememo")) {
                try {
                    db.execSQL(CreateDB.CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Going from version 1 to 2 keeps existing rows and adds the duration and date
            // columns, while any other pair of versions drops the table. onCreate then recreates
            // the table after a drop and does nothing when the table survived.
            if (oldVersion == 1 && newVersion == 2) {
                addDurationColumn(db);
                addDateColumn(db);
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + CreateDB.TABLENAME);
            }
            onCreate(db);
        }
    }
}
