/*
 * Stores a survey plot in a local SQLite database, together with its tally trees, up to four
 * photos and a species lookup list, and reads them back for the form. The constructor creates the
 * tables if they are absent, so the other methods can assume the tables exist. saveData takes the
 * plot id from the shared guiData singleton, inserts or updates the plot row, replaces the plot's
 * tree rows and passes each photo to savePhoto. The read methods reverse those layouts; for
 * example, getAllPlotTreeData rebuilds the flat list of nine values per tree that saveData
 * consumes. Tree and photo rows are linked to a plot only by their fid column, which deletePlot
 * clears in all three tables.
 */
package taltenia.android.NFSI.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import taltenia.android.NFSI.general.guiData;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class saveGUIDatatoPhone {

    /**
     * Supplied by the caller and used for every query; this class never opens or closes it.
     */
    private SQLiteDatabase db;
    private static final String TABLE_LIDAR_PLOT = "lidar_plot";

    private static final String TABLE_LIDAR_TREE = "tally_trees";
    private static final String TABLE_LIDAR_PHOTO = "lidar_plot_photo";
    private static final String TABLE_SPECIES_DATA = "species_data";

    /**
     * The array order must match the column order in createTables, because readers such as
     * getPlotsList and getAllPlotData fetch columns by position and map position i back to
     * FIELD_NAMES_PLOT[i].
     */
    public static final String[] FIELD_NAMES_PLOT = {"fid", "fclass_id", "block_number", "cluster_number",
            "plot_number", "zone", "map_utm_e", "map_utm_n", "date", "team_leader", "plot_remarks",
            "main_site_type", "fao_landuse", "forest_type", "crown_cover", "centre", "n", "e", "s", "w",
            "promark", "mmcx", "file_name", "logging_time", "gps_e", "gps_n", "altitude"};

    /**
     * The first three entries (id, fid, number) are set by the code, so tree input and output use
     * only the remaining nine fields, from species_code to base_crown.
     */
    public static final String[] FIELD_NAMES_TREE = {"id", "fid", "number", "species_code", "species_name",
            "d", "sample_tree_type", "h", "h_crown", "base", "remarks", "base_crown"};

    public static final String[] FIELD_SPECIES_DATA = {"id", "species_type", "form_sc_value",
            "form_com_value", "database_value"};
    public static final String[] FIELD_NAMES_PHOTO = {"id", "fid", "image", "description",
            "file_name", "photo_number"};

    /**
     * The same shared instance that saveData reads the current plot id from and writes a newly
     * assigned id back to.
     */
    private guiData guidata = guiData.getInstance();

    /**
     * Both table-creation calls use "if not exists", so building this object on a database that
     * already has these tables changes nothing.
     */
    public saveGUIDatatoPhone(SQLiteDatabase database) {
        db = database;
        Log.e("DATABASE PATH", db.getPath());
        createTables();
        createTreeSpeciesTable();
    }

    /**
     * Returns the row id or row count of the last database call it made (the last tree insert if
     * there are trees), or -1 if any step throws; exceptions are logged, not rethrown.
     */
    public long saveData(guiData data) {
        long result = 0;
        try {
            ContentValues initialValues = new ContentValues();
            Log.e("SAVINGstart", "========================================================================");
            // The id comes from the singleton guidata, not from the data argument, and a
            // non-numeric value throws NumberFormatException, which becomes -1.
            int gid = Integer.parseInt(guidata.getData("gid"));
            int fclass_id = -1;
            Log.e("oldGID", "==" + gid);
            boolean isNewPlot;
            if (gid < 0) {
                isNewPlot = true;
            } else {
                isNewPlot = false;
            }
            // For a new plot the id is max(fid)+1, and it is written back to guidata with
            // fclass_id -1 so that the next save of the same form takes the update branch.
            if (isNewPlot) {
                Cursor mCursor = db.rawQuery("select max(fid) from " + TABLE_LIDAR_PLOT, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                    gid = mCursor.getInt(0) + 1;
                    Log.e("newGID", "==" + gid);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("gid", String.valueOf(gid)));
                    nameValuePairs.add(new BasicNameValuePair("fclass_id", String.valueOf(fclass_id)));
                    guidata.setData(nameValuePairs);
                }
                mCursor.close();
            } else {
                // A non-negative id that has no row yet is still treated as new, so the plot is
                // inserted under that explicit fid instead of an autoincremented one.
                Cursor mCursor = db.rawQuery("select count(*) from " + TABLE_LIDAR_PLOT + " where fid=" +
                        gid, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                    if (mCursor.getInt(0) == 0) {
                        isNewPlot = true;
                    } else {
                        isNewPlot = false;
                    }
                }
                mCursor.close();
            }
            initialValues.put(FIELD_NAMES_PLOT[0], gid);
            // fclass_id is always stored as -1 here; it is never read from the form data.
            initialValues.put(FIELD_NAMES_PLOT[1], fclass_id);
            Log.e("FID", "==" + fclass_id);
            int len = FIELD_NAMES_PLOT.length;
            int i = 2;
            // Copies every plot column from block_number onward out of data by column name, so
            // each name in FIELD_NAMES_PLOT must also be a key in guiData.
            while (i < len) {
                String fieldName = FIELD_NAMES_PLOT[i];
                Log.e("zapisane do " + FIELD_NAMES_PLOT[i], "=" + data.getData(fieldName));
                initialValues.put(fieldName, data.getData(fieldName));
                i++;
            }
            if (!isNewPlot) {
                result = db.update(TABLE_LIDAR_PLOT, initialValues,
                        "fid=" + gid, null);
            } else {
                result = db.insert(TABLE_LIDAR_PLOT, null, initialValues);
            }

            int treeLen = FIELD_NAMES_TREE.length;
            // tallyTrees is a flat list holding nine values per tree; integer division drops any
            // partial trailing group, so 20 values give 2 trees and the last 2 values are ignored.
            int treeNum = data.tallyTrees.size() / (treeLen - 3); //offset -3 to avoid saving tree no., fid, id

            //delete old values before update

            if (!isNewPlot) {
                // For an existing plot, all of its tree rows are removed first and then rebuilt,
                // so a tree removed from the form also disappears from the table.
                db.delete(TABLE_LIDAR_TREE, "fid=" + gid, null);
            }

            for (int j = 0; j < treeNum; j++) {
                ContentValues treeValues = new ContentValues();
                // save tree number, application generated!
                treeValues.put(FIELD_NAMES_TREE[2], j + 1);
                // save tree fid
                treeValues.put(FIELD_NAMES_TREE[1], gid);
                for (i = 3; i < treeLen; i++) {
                    String fieldName = FIELD_NAMES_TREE[i];
                    Log.e("zapisane do " + FIELD_NAMES_TREE[i], "=" + data.tallyTrees.get(j * (treeLen - 3) + i - 3));
                    // Field i of tree j is at index j*9 + (i-3); for example, the d field (i=5) of
                    // the third tree (j=2) is at 18+2=20.
                    treeValues.put(fieldName, data.tallyTrees.get(j * (treeLen - 3) + i - 3));
                }
                result = db.insert(TABLE_LIDAR_TREE, null, treeValues);
            }

            // Photo slots 1 to 4 are read from the keys photoPath1..photoPath4 and
            // description1..description4; a slot with an empty path is skipped, so any photo
            // already stored for that slot stays.
            for (i = 1; i <= 4; i++) {
                String description;
                String photoPath;
                String photoName;

                photoPath = data.getData("photoPath" + i);
                Log.e("sciezka", "==" + photoPath);
                if (!"".equals(photoPath)) {
                    description = data.getData("description" + i);

                    // Only the last path segment is kept; the bytes are then read from the
                    // ArboWebForest folder on external storage under that name, not from the full
                    // original path.
                    String[] temp = photoPath.split("\\/");
                    photoName = temp[temp.length - 1];
                    Log.e("nazwaPLIKU", "==" + photoName);

                    FileInputStream in = new FileInputStream(Environment.getExternalStorageDirectory().
                            toString() + "/ArboWebForest/" + photoName);
                    BufferedInputStream buf = new BufferedInputStream(in);

                    // The buffer is sized by available() and filled with a single read call.
                    byte[] bMapArray = new byte[buf.available()];
                    buf.read(bMapArray);

                    in.close();
                    buf.close();
                    // savePhoto replaces any photo already stored for this plot and slot.
                    savePhoto(gid, bMapArray, description, photoName, i, isNewPlot);
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
            result = -1;
        }
        return result;
    }

    public ArrayList<String> readAllData(int gid) {
        Cursor mCursor = db.query(TABLE_LIDAR_PLOT, null, "fid=" + gid, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            int size = mCursor.getColumnCount();
            for (int i = 2; i < size; i++) {
                Log.e(FIELD_NAMES_PLOT[i], "=" + mCursor.getString(i));
            }
        }
        mCursor.close();
        ArrayList<String> data = new ArrayList<>();

        return data;
    }

    /**
     * Returns one "fid_block_cluster" string per plot, for example "7_12_3", ordered by
     * block_number; the positions 0, 2 and 3 depend on the column order in createTables.
     */
    public ArrayList<String> getPlotsList() {
        ArrayList<String> data = new ArrayList<>();
        Cursor mCursor = db.rawQuery("select * from " + TABLE_LIDAR_PLOT + " order by " + FIELD_NAMES_PLOT[2] + " asc", null);
        Log.e("CURSOR", "Cursor column count: " + mCursor.getColumnCount());
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            data.add(mCursor.getString(0) + "_" + mCursor.getString(2) + "_" + mCursor.getString(3));
            mCursor.moveToNext();
        }
        mCursor.close();
        return data;
    }

    /**
     * fid is declared autoincrement, but saveData always supplies fid explicitly.
     */
    public void createTables() {
        db.execSQL("create table if not exists " + TABLE_LIDAR_PLOT + " (" +
                FIELD_NAMES_PLOT[0] + " integer primary key autoincrement, " +
                FIELD_NAMES_PLOT[1] + " integer, " +
                FIELD_NAMES_PLOT[2] + " integer, " +
                FIELD_NAMES_PLOT[3] + " integer, " +
                FIELD_NAMES_PLOT[4] + " integer, " +
                FIELD_NAMES_PLOT[5] + " integer, " +
                FIELD_NAMES_PLOT[6] + " numeric, " +
                FIELD_NAMES_PLOT[7] + " numeric, " +
                FIELD_NAMES_PLOT[8] + " text, " +
                FIELD_NAMES_PLOT[9] + " text, " +
                FIELD_NAMES_PLOT[10] + " text, " +
                FIELD_NAMES_PLOT[11] + " integer, " +
                FIELD_NAMES_PLOT[12] + " integer, " +
                FIELD_NAMES_PLOT[13] + " integer, " +
                FIELD_NAMES_PLOT[14] + " integer, " +
                FIELD_NAMES_PLOT[15] + " numeric, " +
                FIELD_NAMES_PLOT[16] + " numeric, " +
                FIELD_NAMES_PLOT[17] + " numeric, " +
                FIELD_NAMES_PLOT[18] + " numeric, " +
                FIELD_NAMES_PLOT[19] + " text, " +
                FIELD_NAMES_PLOT[20] + " text, " +
                FIELD_NAMES_PLOT[21] + " text, " +
                FIELD_NAMES_PLOT[22] + " text, " +
                FIELD_NAMES_PLOT[23] + " numeric, " +
                FIELD_NAMES_PLOT[24] + " numeric, " +
                FIELD_NAMES_PLOT[25] + " numeric, " +
                FIELD_NAMES_PLOT[26] + " numeric " +
                ");");

        db.execSQL("create table if not exists " + TABLE_LIDAR_PHOTO + " (" +
                FIELD_NAMES_PHOTO[0] + " integer primary key autoincrement, " +
                FIELD_NAMES_PHOTO[1] + " integer, " +
                FIELD_NAMES_PHOTO[2] + " blob, " +
                FIELD_NAMES_PHOTO[3] + " text, " +
                FIELD_NAMES_PHOTO[4] + " text, " +
                FIELD_NAMES_PHOTO[5] + " integer " +
                ");");

        db.execSQL("create table if not exists " + TABLE_LIDAR_TREE + " (" +
                FIELD_NAMES_TREE[0] + " integer primary key autoincrement, " +
                FIELD_NAMES_TREE[1] + " integer, " +
                FIELD_NAMES_TREE[2] + " integer, " +
                FIELD_NAMES_TREE[3] + " integer, " +
                FIELD_NAMES_TREE[4] + " text, " +
                FIELD_NAMES_TREE[5] + " numeric, " +
                FIELD_NAMES_TREE[6] + " integer, " +
                FIELD_NAMES_TREE[7] + " numeric, " +
                FIELD_NAMES_TREE[8] + " numeric, " +
                FIELD_NAMES_TREE[9] + " numeric, " +
                FIELD_NAMES_TREE[10] + " text, " +
                FIELD_NAMES_TREE[11] + " numeric " +
                ");");
    }

    public void createTreeSpeciesTable() {
        db.execSQL("create table if not exists " + TABLE_SPECIES_DATA + " (" +
                FIELD_SPECIES_DATA[0] + " integer primary key autoincrement, " +
                FIELD_SPECIES_DATA[1] + " text, " +
                FIELD_SPECIES_DATA[2] + " text, " +
                FIELD_SPECIES_DATA[3] + " text, " +
                FIELD_SPECIES_DATA[4] + " text " +
                ");");
    }

    public long saveTreeSpeciesData(String[] treeArray) {
        long result = 0;
        // Creates the table again in case it was dropped after construction; this has no effect
        // when the table exists.
        createTreeSpeciesTable();
        ContentValues initialValues = new ContentValues();
        int len = FIELD_SPECIES_DATA.length;
        int treeNumber = treeArray.length;
        Log.e("iloscDrzewDOzapisu", "==" + treeNumber);

        // The last element of treeArray is never stored, so an array with fewer than two entries
        // inserts nothing and the method returns 0.
        for (int j = 0; j < treeNumber - 1; j++) {
            // Each entry must hold at least three newline-separated parts: part 0 becomes
            // form_sc_value, part 1 form_com_value and part 2 database_value; with fewer parts the
            // array index throws out of this method. species_type is never set.
            String[] tree = treeArray[j].split("\n");
            int i = 2;
            while (i < len) {
                String fieldName = FIELD_SPECIES_DATA[i];
                initialValues.put(fieldName, tree[i - 2]);
                i++;
            }
            // initialValues is reused for every row, and each put overwrites the previous value,
            // so every insert gets only the current entry's values. The return value is the row id
            // of the last insert.
            result = db.insert(TABLE_SPECIES_DATA, null, initialValues);
        }
        return result;
    }

    /**
     * isNewPlot is accepted but not used; every slot is cleared by fid and photo_number before the
     * insert, so each plot holds at most one row per photo number.
     */
    public long savePhoto(int gid, byte[] bitmap, String description, String fileName, int photoNumber,
                          boolean isNewPlot) {

        Log.e("photoNumberSaved", "==" + photoNumber);
        ContentValues initialValues = new ContentValues();
        initialValues.put(FIELD_NAMES_PHOTO[1], gid);
        initialValues.put(FIELD_NAMES_PHOTO[2], bitmap);
        initialValues.put(FIELD_NAMES_PHOTO[3], description);
        initialValues.put(FIELD_NAMES_PHOTO[4], fileName);
        initialValues.put(FIELD_NAMES_PHOTO[5], photoNumber);

        // delete old photo before saving the new one with the same photo number
        db.delete(TABLE_LIDAR_PHOTO, "fid=" + gid + " and photo_number=" + photoNumber, null);
        // Returns the new row id, or -1 if the insert fails.
        long result = db.insert(TABLE_LIDAR_PHOTO, null, initialValues);
        Log.e("RESULTZAPISUFOTY", "==" + result);
        return result;
    }

    /**
     * Returns the blob of the first photo row found for the plot regardless of photo number, or
     * null if the plot has none.
     */
    public byte[] getPhoto(int gid) {
        Log.e("num_rows", "==" + num_rows(TABLE_LIDAR_PHOTO));
        byte[] picture = null;
        Cursor mCursor = db.query(TABLE_LIDAR_PHOTO, null, "fid=" + gid, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                picture = mCursor.getBlob(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[2]));
            }
        }
        mCursor.close();
        return picture;
    }

    /**
     * Uses bound arguments; moveToFirst is false when nothing matches, so null is returned.
     */
    public byte[] getPhoto(int gid, int photoNumber) {
        byte[] picture = null;
        Cursor mCursor = db.query(TABLE_LIDAR_PHOTO, null, "fid=? and photo_number=?",
                new String[]{String.valueOf(gid), String.valueOf(photoNumber)}, null, null, null);
        if (mCursor.moveToFirst()) {
            picture = mCursor.getBlob(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[2]));
        }
        mCursor.close();
        return picture;
    }

    /**
     * Returns {description, file_name, photo_number} for the matching slot, or three nulls when
     * the plot has no photo with that number.
     */
    public String[] getPhotoData(int gid, int photoNumber) {
        Cursor cursor = db.query(TABLE_LIDAR_PHOTO, null, "fid=" + gid, null, null, null, null);
        Log.e("ILOSC ZDJEC", "==" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                Log.e("GID", "==" + gid);
            }
        }
        cursor.close();
        String[] info = new String[]{null, null, null};
        boolean isFound;
        Cursor mCursor = db.query(TABLE_LIDAR_PHOTO, null, "fid=" + gid, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                isFound = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[5]))) == photoNumber;
                Log.e("WOLANE ZDJECIE", "==" + gid + "/" + photoNumber + "/" + mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[5])));

                // Example with rows numbered 1 and 3 and a request for 3: row 1 fails the test,
                // moveToNext reaches row 3 and sets isFound, the next moveToNext runs past the
                // end, and moveToPrevious returns to row 3.
                while (mCursor.moveToNext() && !isFound) {
                    if (Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[5]))) == photoNumber) {
                        isFound = true;
                    } else {
                        isFound = false;
                    }
                }
                if (isFound) {
                    // the loop condition has already advanced past the matching row
                    mCursor.moveToPrevious();
                    info[0] = mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[3]));
                    info[1] = mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[4]));
                    info[2] = mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_PHOTO[5]));
                    Log.e("photoNumberLoaded", "==" + info[2]);
                } else {
                    Log.e("photoNumberLoaded", "==" + 0);
                }
            }
        }
        mCursor.close();
        return info;
    }

    //Combine string array of species
    public String[] getTreeSpeciesData() {
        // The array is sized from a separate count query, so it relies on the table not changing
        // between that count and this query.
        String[] speciesList = new String[num_rows(TABLE_SPECIES_DATA)];
        Cursor mCursor = db.query(TABLE_SPECIES_DATA, null, null, null, null, null, null);
        if (mCursor != null) {
            int counter = 0;
            mCursor.moveToFirst();
            int size = mCursor.getColumnCount();
            Log.e("ILOSC kolumn", "==" + size);
            while (!mCursor.isAfterLast()) {
                // Builds "database_value\nform_com_value\nform_sc_value", the reverse of the part
                // order that saveTreeSpeciesData reads.
                speciesList[counter] = mCursor.getString(4) + "\n"
                        + mCursor.getString(3) + "\n" + mCursor.getString(2);
                counter++;
                mCursor.moveToNext();
            }
            Log.e("counter", "==" + counter);
        }
        mCursor.close();
        return speciesList;
    }

    /**
     * Looks up the form_com_value column for the given database_value; returns an empty string if
     * no row matches, and the first row if several match.
     */
    public String getTreeName(int code) {
        String treeName = "";
        Cursor mCursor = db.query(TABLE_SPECIES_DATA, null, "database_value=" + code, null, null, null, null);
        Log.e("kodDOWyszukania", "==" + code);
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                treeName = mCursor.getString(3);
            }
        }
        mCursor.close();
        return treeName;
    }

    public int num_rows(String table) {
        int num_rows = -1;
        Cursor mCursor = db.rawQuery("select count(*) from " + table, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            num_rows = mCursor.getInt(0);
        }
        mCursor.close();
        Log.e("iloscWIERSZY", "==" + num_rows);
        return num_rows;
    }

    /**
     * Returns a pair for every plot column from fclass_id onward, named by position in
     * FIELD_NAMES_PLOT; the plot row is expected to exist.
     */
    public List<NameValuePair> getAllPlotData(int gid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(40);
        Cursor mCursor = db.query(TABLE_LIDAR_PLOT, null, "fid=" + gid, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            int size = mCursor.getColumnCount();
            int i = 1; // skip fid
            while (i < size) {
                Log.e(FIELD_NAMES_PLOT[i], "=" + mCursor.getString(i));
                nameValuePairs.add(new BasicNameValuePair(FIELD_NAMES_PLOT[i], mCursor.getString(i)));
                i++;
            }
        }
        mCursor.close();
        return nameValuePairs;
    }

    /**
     * Reverses the tree layout of saveData: a flat list of nine values per tree, in the order of
     * FIELD_NAMES_TREE from index 3, with trees in cursor order.
     */
    public Vector<String> getAllPlotTreeData(int gid) {
        Cursor mCursor = db.query(TABLE_LIDAR_TREE, null, "fid=" + gid, null, null, null, null);
        Vector<String> treesData = new Vector<>();


        int i = 0;
        // Pre-fills count*9 empty strings so that set() can write by position; 9 must stay equal
        // to FIELD_NAMES_TREE.length - 3.
        while (i < (mCursor.getCount() * 9)) {
            treesData.add("");
            i++;
        }
        mCursor.close();
        mCursor = db.query(TABLE_LIDAR_TREE, null, "fid=" + gid, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            int counter = 0;
            while (!mCursor.isAfterLast()) {
                //skip 3 parameters, as they are set internally
                for (i = 3; i < FIELD_NAMES_TREE.length; ++i) {
                    Log.e("treeValue(" + counter + ")", "==" + mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_TREE[i])));
                    treesData.set(counter++, mCursor.getString(mCursor.getColumnIndex(FIELD_NAMES_TREE[i])));
                }
                mCursor.moveToNext();
            }
            Log.e("LICZNIK", "=" + counter);
        }
        mCursor.close();
        return treesData;
    }

    /**
     * Returns -1 only when all three deletes removed at least one row; a plot with no photos
     * returns 0 even though its plot and tree rows were deleted.
     */
    public int deletePlot(int gid) {
        int result = -1;
        int tempResult;

        tempResult = db.delete(TABLE_LIDAR_PLOT, "fid=" + gid, null);
        if (tempResult == 0) {
            result = 0;
        }
        tempResult = db.delete(TABLE_LIDAR_TREE, "fid=" + gid, null);
        if (tempResult == 0) {
            result = 0;
        }
        tempResult = db.delete(TABLE_LIDAR_PHOTO, "fid=" + gid, null);
        if (tempResult == 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Binds the id as a query argument, so any string can be passed; the result is true when at
     * least one plot row has that fid.
     */
    public boolean isExistingPlot(String gid) {
        boolean isExistingPlot = false;
        Cursor mCursor = db.rawQuery("select count(*) from " + TABLE_LIDAR_PLOT + " where fid=?",
                new String[]{gid});
        if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getInt(0) == 0) {
                isExistingPlot = false;
            } else {
                isExistingPlot = true;
            }
        }
        mCursor.close();
        return isExistingPlot;
    }

}
