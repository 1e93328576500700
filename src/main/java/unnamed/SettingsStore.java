/*
 * Keeps named settings as rows of a "settings" table, reached through one WikitudeDbHelper made
 * per store. Each put first inserts a name/value row and, if that insert throws, updates the rows
 * with that name instead. Each get reads the value column of the first row whose name matches.
 * close shuts the helper when the store is done.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingsStore {

	private SQLiteOpenHelper dbHelper;

	public SettingsStore (Context context){
		dbHelper = new WikitudeDbHelper(context);
	}

	/**
	 * Rewrites name and value on every row matching the name; a name with no row changes nothing,
	 * and the count of changed rows is not checked.
	 */
	private void updateIntSetting(String theName, int theValue) {
		ContentValues values = new ContentValues();
		values.put("name", theName);
	    values.put("value", theValue);

	    String selection = "name = ?";
	    String[] selectionArgs = { theName };

	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    db.update("settings", values, selection, selectionArgs);
	}

	private void updateStringSetting(String theName, String theValue) {
		ContentValues values = new ContentValues();
		values.put("name", theName);
	    values.put("value", theValue);

	    String selection = "name = ?";
	    String[] selectionArgs = { theName };

	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    db.update("settings", values, selection, selectionArgs);
	}
	
	public int getIntSetting(String theName) {
		// -1 stands for no matching row, and -2, set below, for a query that threw, so callers can
		// tell a missing setting from a read error.
		int retval = -1;
		Cursor cursor;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("settings", new String[] { "value" }, "name = ?",
					 new String[] { theName }, null, null, null);
			// Only the first matching row is read if several rows share the name.
			if (cursor.moveToFirst()) {
				retval = cursor.getInt(0);
			}
			cursor.close();
		}
		catch(SQLException ex) {
			Log.e("WikitudeDBProvider", "getEntry failed: " + ex.toString());
			retval = -2;
		}
		return retval;
	}
	
	public void close() {
		if (dbHelper != null) 
			dbHelper.close();
	}

	public void putIntSetting(String theName, int theValue) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", theName);
		    initialValues.put("value", theValue);
		    SQLiteDatabase db = dbHelper.getReadableDatabase();
		    db.insertOrThrow("settings", null, initialValues);
		} catch (SQLException ex) {
			// the entry already exists, so update it instead
			try {
				updateIntSetting(theName, theValue);
			} catch (SQLException ex2) {
				Log.e("WikitudeDBProvider", "update failed: " + ex2.toString());
			}
		}
	}
	
	public void putStringSetting(String theName, String theValue) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", theName);
		    initialValues.put("value", theValue);
		    SQLiteDatabase db = dbHelper.getReadableDatabase();
		    db.insertOrThrow("settings", null, initialValues);
		} catch (SQLException ex) {
			// the entry already exists, so update it instead
			try {
				updateStringSetting(theName, theValue);
			} catch (SQLException ex2) {
				Log.e("WikitudeDBProvider", "update failed: " + ex2.toString());
			}
		}
	}

	public String getStringSetting(String theName) {
		// An empty string comes back both when no row matches and when the query fails, so these
		// two cases look the same to the caller.
		String retval = "";
		Cursor cursor;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("settings", new String[] { "value" }, "name = ?",
					 new String[] { theName }, null, null, null);
			if (cursor.moveToFirst()) {
				retval = cursor.getString(0);
			}
			cursor.close();
		}
		catch(SQLException ex) {
			Log.e("WikitudeDBProvider", "getEntry failed: " + ex.toString());
			retval = "";
		}
		return retval;
	}
	
}
