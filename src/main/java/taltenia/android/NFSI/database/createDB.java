/*
 * Hands callers a writable SQLite database named NFSI.db through openDataBase; the helper creates
 * no tables and does nothing on upgrade.
 */
package taltenia.android.NFSI.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the application's database on the phone; saveGUIDatatoPhone creates its tables.
 */
public class createDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "NFSI.db";

	public createDB(Context context) {
		// Schema version 1 with the default cursor factory; onUpgrade runs only once this number
		// is raised.
		super(context, DATABASE_NAME, null, 1);
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
