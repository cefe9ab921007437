/*
 * Keeps a list of tree strings in its own table, tagging each with its array position. The table
 * is created when the object is constructed.
 */
package taltenia.android.NFSI.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class saveTreeData {

    private SQLiteDatabase db;
    public static final String KEY_TREE_DATA = "tree_data_string";
    public static final String KEY_ID = "tree_id";
    private static final String DATABASE_TABLE = "tree_species";

    public saveTreeData(SQLiteDatabase database) {
        db = database;
        createTable();
    }

    public void createTable() {
        db.execSQL("create table if not exists " + DATABASE_TABLE + " (" +
                KEY_ID + " integer not null, " +
                KEY_TREE_DATA + " text not null " + ");");
    }

    /**
     * tree_id has no unique constraint, so each call appends rows, and calling twice stores
     * duplicate ids and strings.
     */
    public void saveData(String[] treeList) {
        for (int i = 0; i < treeList.length; i++) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ID, i);
            initialValues.put(KEY_TREE_DATA, treeList[i]);
            db.insert(DATABASE_TABLE, null, initialValues);
        }
    }
}
