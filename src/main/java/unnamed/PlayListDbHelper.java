/*
 * Opens the SQLite database BabyStory.db at schema version 13 and defines its two tables. PlayList
 * holds titles with a cached track count, and PlayListDetail holds one track per row, linked by
 * playlist_id. On first creation it seeds one empty playlist for each DefaultPlayLists title. An
 * upgrade drops both tables and rebuilds them the same way.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ikij.yvc.kpqvop.R;

public class PlayListDbHelper extends SQLiteOpenHelper {
	private String[] defaultPlayLists = null;

	public PlayListDbHelper(Context context) {
		super(context, "BabyStory.db", null, 13);
		// Loaded in the constructor because onCreate runs later, on the first database open.
		defaultPlayLists = context.getResources().getStringArray(
				R.array.DefaultPlayLists);
	}

	public SQLiteDatabase readDatabase() {
		return this.getReadableDatabase();
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE PlayList (_id INTEGER PRIMARY KEY AUTOINCREMENT, title NVARCHAR(128), total INTEGER)");

		database.execSQL("CREATE TABLE PlayListDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, playlist_id INTEGER, title NVARCHAR(128), format NVARCHAR(32), size INTEGER, author NVARCHAR(128), album NVARCHAR(128), duration INTEGER, url NVARCHAR(512), local NVARCHAR(512))");

		// Every seeded playlist starts with total 0. All inserts share one transaction, so the
		// table is seeded completely or not at all.
		if (defaultPlayLists != null) {
			database.beginTransaction();
			for (String s : defaultPlayLists) {
				database.execSQL("insert into PlayList(title, total) values(?,0)",
						new String[] { s });
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}

		LogUtil.debug("QN", "onDBCreate ver:" + database.getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		// Each upgrade discards all stored playlists and tracks and re-seeds the defaults.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PlayList");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PlayListDetail");
		onCreate(sqLiteDatabase);
	}
}
