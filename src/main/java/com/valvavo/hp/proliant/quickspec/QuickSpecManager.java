/*
 * Reads a SQLite file of QuickSpec entries, opened read-only, which table QS_LIST stores as a
 * tree: each row names its PARENT, and root rows have PARENT 0. openDatabase must run before any
 * query method, because the queries use mDB without checking it. The query methods map rows to
 * QuickSpecData and return null, not an empty result, when no row matches. Keyword search covers
 * only rows with CONTENT = 1 and fills in only ID and TITLE.
 */
package com.valvavo.hp.proliant.quickspec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QuickSpecManager {
	private final static String QS_DATABASE_FILENAME = "/hp/qs/qs.db3";
	private final static String LOGTAG = QuickSpecManager.class.getSimpleName();
	
	private SQLiteDatabase mDB;
	
	/**
	 * The context is unused; the database is opened separately by openDatabase.
	 */
	public QuickSpecManager(Context context) { }

	public void openDatabase(Context context) throws Exception {
		// The path is the app's external files directory plus "/hp/qs/qs.db3"; if
		// getExternalFilesDir returns null, string concatenation yields "null/hp/qs/qs.db3". Any
		// failure to open propagates to the caller.
		mDB = SQLiteDatabase.openDatabase(context.getExternalFilesDir(null) + QS_DATABASE_FILENAME, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	public void closeDatabase() {
		if (isDataBaseOpened())
			mDB.close();
	}
	
	public boolean isDataBaseOpened() {
		if (mDB != null && mDB.isOpen()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Drops one reference on the open database and asks SQLite to free memory it can spare; mDB
	 * itself stays set.
	 */
	public void releaseDatabase() {
		if (mDB != null) {
			mDB.releaseReference();
			SQLiteDatabase.releaseMemory();
		}
	}
	
	public QuickSpecData getRootNode() {
		QuickSpecData quickSpecData = null;
		String query = "SELECT * FROM QS_LIST WHERE PARENT = 0";
		
        Cursor cursor = mDB.rawQuery(query, null);
        
        // If several rows have PARENT 0, only the first one returned is used.
        if (cursor.getCount() <= 0) {
        	Log.d(LOGTAG, "QuickSpec Initial Node Not Found");
        } else {
        	cursor.moveToFirst();
        	
        	quickSpecData = new QuickSpecData();
        	quickSpecData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        	quickSpecData.setParent(cursor.getInt(cursor.getColumnIndex("PARENT")));
        	quickSpecData.setContent(cursor.getInt(cursor.getColumnIndex("CONTENT")));
        	quickSpecData.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
        	quickSpecData.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
        	quickSpecData.setVersion(cursor.getInt(cursor.getColumnIndex("VERSION")));
        	quickSpecData.setChanges(cursor.getString(cursor.getColumnIndex("CHANGES")));
		}
        cursor.close();
        	
        return quickSpecData;
	}
	
	public QuickSpecData getQuickSpec(int id) {
		QuickSpecData quickSpecData = null;
		String query = "SELECT * FROM QS_LIST WHERE ID = ?";
        
        // The id is bound as a parameter, so it is never spliced into the SQL text.
        Cursor cursor = mDB.rawQuery(query, new String[] { String.valueOf(id) });
        
        if (cursor.getCount() <= 0) {
        	Log.d(LOGTAG, "Found not node for code [" + id + "]");
        } else {
        	cursor.moveToFirst();
        	
        	quickSpecData = new QuickSpecData();
        	quickSpecData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        	quickSpecData.setParent(cursor.getInt(cursor.getColumnIndex("PARENT")));
        	quickSpecData.setContent(cursor.getInt(cursor.getColumnIndex("CONTENT")));
        	quickSpecData.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
        	quickSpecData.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
        	quickSpecData.setVersion(cursor.getInt(cursor.getColumnIndex("VERSION")));
        	quickSpecData.setChanges(cursor.getString(cursor.getColumnIndex("CHANGES")));
		}
        cursor.close();
        	
        return quickSpecData;
	}
	
	public List<QuickSpecData> getQuickSpecList(int parent) {
		List<QuickSpecData> quickSpecList = null;
		String query = "SELECT * FROM QS_LIST WHERE PARENT = ?";
        
		Cursor cursor = mDB.rawQuery(query, new String[] { String.valueOf(parent) });
        
        if (cursor.getCount() <= 0) {
        	Log.d(LOGTAG, "Found not child node for code [" + parent + "]");
        } else {
        	cursor.moveToFirst();
        	
        	quickSpecList = new ArrayList<QuickSpecData>();
		
			// Walks every child row in cursor order, one QuickSpecData per row.
			while (cursor.isAfterLast() == false) {
	        	QuickSpecData quickSpecData = new QuickSpecData();
				quickSpecData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				quickSpecData.setParent(cursor.getInt(cursor.getColumnIndex("PARENT")));
				quickSpecData.setContent(cursor.getInt(cursor.getColumnIndex("CONTENT")));
				quickSpecData.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				quickSpecData.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
				quickSpecData.setVersion(cursor.getInt(cursor.getColumnIndex("VERSION")));
				quickSpecData.setChanges(cursor.getString(cursor.getColumnIndex("CHANGES")));
					
				quickSpecList.add(quickSpecData);
				cursor.moveToNext();
			}
		}
        cursor.close();
       	
        return quickSpecList;
	}
	
	public List<QuickSpecData> getQuickSpecByKeyword(String keyword, boolean isContentSearch) {
		List<QuickSpecData> quickSpecList = null;
		String query = null;

		if (isContentSearch) {
			query = "SELECT ID,TITLE FROM QS_LIST WHERE CONTENT = 1 AND TEXT LIKE ?";
		} else {
			query = "SELECT ID,TITLE FROM QS_LIST WHERE CONTENT = 1 AND TITLE LIKE ?";
		}
		
		// The keyword is wrapped in "%" for a substring match; any "%" or "_" inside it also act
		// as wildcards. SQLite LIKE ignores case for ASCII letters, so "ram" matches a title
		// containing "RAM". Every field except ID and TITLE keeps its default in the results.
		Cursor cursor = mDB.rawQuery(query, new String[] { "%" + keyword + "%" });
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			quickSpecList = new ArrayList<QuickSpecData>();
			
			while (cursor.isAfterLast() == false) {
				QuickSpecData quickSpecData = new QuickSpecData();
				quickSpecData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				quickSpecData.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
					
				quickSpecList.add(quickSpecData);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return quickSpecList;
	}
}
