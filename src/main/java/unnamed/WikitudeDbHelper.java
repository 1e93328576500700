/*
 * Opens wikitude.db at schema version 1 with a settings table that maps unique names to non-null
 * integers. Any upgrade to a newer version drops that table, losing every saved setting, and
 * recreates it empty through onCreate.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class WikitudeDbHelper extends SQLiteOpenHelper {

	WikitudeDbHelper(Context context) {
		super(context, "wikitude.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table settings (name TEXT PRIMARY KEY, value INTEGER not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("WikitudeDBProvider", "Upgrading database from version " + oldVersion + " to " + newVersion +
				", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS settings");
		onCreate(db);
	}

}
