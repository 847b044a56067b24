/*
 * Reads the data sheet catalogue from a read-only SQLite file under the app's external files
 * directory. openDatabase must run before any query, because every query uses mDB directly and
 * would fail on a null handle; closeDatabase and releaseDatabase free the handle afterwards.
 * getGroupList returns one DataSheet per distinct group with only the group set, while
 * getProductList and getProductByKeyword fill all five fields from matching DS_LIST rows. Each
 * query returns rows in ROWID order and returns null rather than an empty list when no row
 * matches, so callers must check for null.
 */
package com.valvavo.hp.proliant.datasheet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A manager class that communicates with a DB.
 */
public class DataSheetManager {

    private static final String LOGTAG = "DataSheetManager";

    /**
     * Appended to getExternalFilesDir(null); the file must already exist there, because it is
     * opened read-only and without a create flag, so openDatabase throws if it is missing.
     */
    private static final String DS_DATABASE_FILENAME = "/hp/ds/ds.db3";

    private SQLiteDatabase mDB;

    /**
     * A constructor with specified Activity context.
     * 
     * @param context
     *            Activity Context
     * 
     */
    public DataSheetManager(Context context) {
        super();
    }

    /**
     * Opens the DS database.
     * 
     * @param context
     *            Application Context
     * @throws Exception
     */
    public void openDatabase(Context context) throws Exception {
        // NO_LOCALIZED_COLLATORS skips setting up locale collation, and OPEN_READONLY means no
        // writes can go through this handle.
        mDB = SQLiteDatabase.openDatabase(context.getExternalFilesDir(null) + DS_DATABASE_FILENAME, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    }

    public void closeDatabase() {
        if (isDataBaseOpened()) {
            mDB.close();
        }
    }

    /**
     * An indicator which identifies if database file is opened correctly.
     * 
     * @return True if already opened. False if not yet or closed
     */
    public boolean isDataBaseOpened() {
        // Returns false both before openDatabase has run and after closeDatabase.
        if (mDB != null && mDB.isOpen()) {
            return true;
        }
        return false;
    }

    /**
     * Release application handle of a database so that this manager can be closed.
     */
    public void releaseDatabase() {
        if (mDB != null) {
            // releaseReference drops this manager's reference to the handle, and releaseMemory
            // asks SQLite to free whatever memory it can.
            mDB.releaseReference();
            SQLiteDatabase.releaseMemory();
        }
    }

    public List<DataSheet> getGroupList() {
        List<DataSheet> groupList = null;

        // DISTINCT yields one row per group value, and the column name is quoted because GROUP is
        // an SQL keyword.
        String query = "SELECT DISTINCT \"" + DataSheet.GROUP + "\" FROM DS_LIST ORDER BY `ROWID` ASC";

        Cursor cursor = mDB.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            groupList = new ArrayList<DataSheet>();

            while (!cursor.isAfterLast()) {
                DataSheet data = new DataSheet();
                // Only the group is set here, so the title and the XML and template fields stay
                // null in these items.
                data.setGroup(cursor.getString(cursor.getColumnIndex(DataSheet.GROUP)));
                groupList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return groupList;
    }

    public List<DataSheet> getProductList(String group) {
        List<DataSheet> productList = null;

        String query = "SELECT * FROM DS_LIST WHERE \"" + DataSheet.GROUP + "\" = ? ORDER BY `ROWID` ASC";

        // The group is bound as a parameter, so its text is matched as a value and never parsed as
        // SQL.
        Cursor cursor = mDB.rawQuery(query, new String[]{group});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            productList = new ArrayList<DataSheet>();

            while (!cursor.isAfterLast()) {
                DataSheet data = new DataSheet();
                data.setGroup(cursor.getString(cursor.getColumnIndex(DataSheet.GROUP)));
                data.setTitle(cursor.getString(cursor.getColumnIndex(DataSheet.TITLE)));
                data.setContentXml(cursor.getString(cursor.getColumnIndex(DataSheet.CONTENT_XML)));
                data.setExternalXml(cursor.getString(cursor.getColumnIndex(DataSheet.EXTERNAL_XML)));
                data.setPhoneTemplate(cursor.getString(cursor.getColumnIndex(DataSheet.PHONE_TEMPLATE)));
                productList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return productList;
    }

    /**
     * title을 검색한다.
     * 
     * @param keyword
     * @return
     */
    public List<DataSheet> getProductByKeyword(String keyword) {
        List<DataSheet> productList = null;

        // TITLE is left unquoted here, unlike GROUP, because it is not an SQL keyword.
        String query = "SELECT * FROM DS_LIST WHERE " + DataSheet.TITLE + " LIKE ? ORDER BY `ROWID` ASC";

        // The keyword is wrapped in % so it matches anywhere in the title; for example, DL becomes
        // %DL%. SQLite LIKE ignores case for ASCII letters by default, and any % or _ inside the
        // keyword also act as wildcards.
        Cursor cursor = mDB.rawQuery(query, new String[]{"%" + keyword + "%"});
        
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            productList = new ArrayList<DataSheet>();

            while (!cursor.isAfterLast()) {
                DataSheet data = new DataSheet();
                data.setGroup(cursor.getString(cursor.getColumnIndex(DataSheet.GROUP)));
                data.setTitle(cursor.getString(cursor.getColumnIndex(DataSheet.TITLE)));
                data.setContentXml(cursor.getString(cursor.getColumnIndex(DataSheet.CONTENT_XML)));
                data.setExternalXml(cursor.getString(cursor.getColumnIndex(DataSheet.EXTERNAL_XML)));
                data.setPhoneTemplate(cursor.getString(cursor.getColumnIndex(DataSheet.PHONE_TEMPLATE)));
                productList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return productList;
    }

}
