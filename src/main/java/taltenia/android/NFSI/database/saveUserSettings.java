/*
 * Stores one username and password pair in a user_settings table, created on construction. Reads
 * and both update methods always address the row with _id 1. In an empty autoincrement table that
 * is the row created by the first saveData call, so saveData is meant to be called once and later
 * changes go through an update.
 */
package taltenia.android.NFSI.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class saveUserSettings {

    private SQLiteDatabase db;

    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_PASSWORD = "password";

    private static final String DATABASE_TABLE = "user_settings";

    public saveUserSettings(SQLiteDatabase database) {
        db = database;
        createTable();
    }

    public void createTable() {
        db.execSQL("create table if not exists " + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, " +
                KEY_USER_NAME + " text not null, " + KEY_PASSWORD + " text not null " + ");");
    }

    public long saveData(String username, String password) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_NAME, username);
        initialValues.put(KEY_PASSWORD, password);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean updateData(String username, String password) {
        int rowId = 1;
        ContentValues args = new ContentValues();
        args.put(KEY_USER_NAME, username);
        args.put(KEY_PASSWORD, password);
        // Returns true only if row 1 exists and was changed, so it returns false before the first
        // saveData call.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Counts rows by stepping through a cursor over every column of the table.
     */
    public int countData() {
        int number = 0;
        Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            number++;
            cur.moveToNext();
        }
        cur.close();
        return number;
    }

    /**
     * Returns the cursor already moved to row 1 and left open, so the caller must close it; when
     * no row exists the cursor has no current row.
     */
    public Cursor readData() {
        long rowId = 1;
        Cursor mCursor = db.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_USER_NAME, KEY_PASSWORD},
                KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Performs the same update as updateData on row 1.
     */
    public boolean updateRecord(String username, String password) {
        int rowId = 1;
        ContentValues args = new ContentValues();
        args.put(KEY_USER_NAME, username);
        args.put(KEY_PASSWORD, password);

        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }


}
