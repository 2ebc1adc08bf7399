/*
 * Reads and writes the tracks of a playlist in PlayListDetail and keeps PlayList.total equal to
 * the real row count after each change. Each method opens the database through readDatabase and
 * closes the helper before returning, so calls are independent. Writes run in a transaction that
 * commits only when all statements succeed. SQL errors are logged rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.MediaEntity;

public class PlayListDetailDao extends PlayListDbHelper {
	public PlayListDetailDao(Context context) {
		super(context);
	}

	/**
	 * Columns are read by position, matching the select list; local and _id are not loaded. No
	 * matching rows give an empty list.
	 */
	public List<MediaEntity> queryDetails(int playListId) {
		List<MediaEntity> details = new ArrayList<MediaEntity>();

		SQLiteDatabase database = this.readDatabase();
		Cursor cursor = database
				.rawQuery(
						"select id,title,format,size,author,album,duration,url "
								+ "from PlayListDetail where playlist_id=?",
						new String[] { String.valueOf(playListId) });

		MediaEntity detail;
		while (cursor != null && cursor.moveToNext()) {
			detail = new MediaEntity();
			detail.id = cursor.getInt(0);
			detail.title = cursor.getString(1);
			detail.format = cursor.getString(2);
			detail.size = cursor.getInt(3);
			detail.author = cursor.getString(4);
			detail.album = cursor.getString(5);
			detail.duration = cursor.getInt(6);
			detail.url = cursor.getString(7);
			details.add(detail);
		}

		cursor.close();
		close();

		return details;
	}

	/**
	 * Appends tracks without clearing the playlist first.
	 */
	public void insertDetails(int playListId, List<MediaEntity> detailList) {
		replaceDetails(playListId, detailList, false);
	}

	/**
	 * With deleteAll set, the old tracks are removed in the same transaction, so a failure keeps
	 * the previous contents. The id is placed into the SQL text once, and each track then binds
	 * the nine placeholders. bindString rejects null, so a track with a null text field throws
	 * IllegalArgumentException, which is not caught; the finally block still rolls back and
	 * closes.
	 */
	public void replaceDetails(int playListId, List<MediaEntity> detailList,
			boolean deleteAll) {
		SQLiteDatabase sqlDb = this.readDatabase();
		SQLiteStatement insertState = sqlDb
				.compileStatement("insert into PlayListDetail(playlist_id, title,format,size,author,album,duration,url,local,id) values("
						+ playListId + ",?,?,?,?,?,?,?,?,?)");

		sqlDb.beginTransaction();
		try {
			if (deleteAll) {
				sqlDb.execSQL(
						"delete from PlayListDetail where playlist_id=?",
						new String[] { String.valueOf(playListId) });
			}

			for (MediaEntity song : detailList) {
				insertState.bindString(1, song.title);
				insertState.bindString(2, song.format);
				insertState.bindLong(3, song.size);
				insertState.bindString(4, song.author);
				insertState.bindString(5, song.album);
				insertState.bindLong(6, song.duration);
				insertState.bindString(7, song.url);
				// local is always stored empty here.
				insertState.bindString(8, "");
				// Stores the entity's own id, which is separate from the row's autoincrement _id.
				insertState.bindLong(9, song.id);
				insertState.executeInsert();
			}

			// Recounting instead of adding detailList.size() keeps total right when deleteAll is
			// false and rows already exist.
			String sql = "update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) where _id=?";
			sqlDb.execSQL(sql, new String[] { String.valueOf(playListId),
					String.valueOf(playListId) });

			sqlDb.setTransactionSuccessful();
		} catch (SQLiteException e) {
			AppHelper.logException(e);
		} catch (SQLException e) {
			AppHelper.logException(e);
		} finally {
			sqlDb.endTransaction();

			this.close();
		}
	}

	/**
	 * Returns true only when every delete and the recount commit. Ids with no matching row are
	 * harmless no-ops.
	 */
	public boolean deleteDetails(int playListId, int[] detailIds) {
		boolean result = false;

		SQLiteDatabase database = this.readDatabase();
		SQLiteStatement deleteState = database
				.compileStatement("delete from PlayListDetail where id=? and playlist_id=?");
		database.beginTransaction();
		try {
			for (int id : detailIds) {
				deleteState.bindLong(1, id);
				deleteState.bindLong(2, playListId);
				deleteState.execute();
			}

			database.execSQL(
					"update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) "
							+ "where _id=?",
					new String[] { String.valueOf(playListId),
							String.valueOf(playListId) });

			database.setTransactionSuccessful();
			result = true;
		} catch (SQLiteException e) {
			AppHelper.logException(e);
		} catch (SQLException e) {
			AppHelper.logException(e);
		} finally {
			database.endTransaction();
			this.close();
		}

		return result;
	}
}
