/*
 * Process-wide SQLite store with one static helper and one static lock. init must run before any
 * other method, since each of them uses dbHelper. Every public operation holds the lock, opens the
 * database, works on it, and closes it before returning, so operations never overlap. Data lives
 * in a two-part-key map, tbl_key_key_value, and in a list of ad apps waiting to be installed,
 * keyed by ad id. Write errors are printed and swallowed, so callers see no failure.
 */
package com.melvodor.lobi.ranking.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.melvodor.lobi.ranking.sdk.model.RankingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeyValueStore {
	/**
	 * onCreate runs only when the database file is first created. onUpgrade does nothing, so
	 * raising kDBVersion leaves the schema as it was.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {

		public static final DatabaseHelper create(Context context, String dbName) {
			return new DatabaseHelper(context, dbName);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "+kKVSTableName+" (c_key TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key));");
			// The composite primary key lets replaceOrThrow in putValue overwrite the row for an
			// existing (key1, key2) pair.
			db.execSQL("CREATE TABLE "+kKLRDBTableName+" (c_key1 TEXT NOT NULL, c_key2 TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key1, c_key2));");
			// With c_ad_id as the key, adding the same ad id again replaces its row and refreshes
			// c_date.
			db.execSQL("CREATE TABLE "+kWaitingAppsTableName+" (c_ad_id INTEGER, c_package TEXT, c_client_id TEXT, c_date INTEGER, PRIMARY KEY(c_ad_id));");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		}

		private DatabaseHelper(Context context, String name) {
			super(context, name, null, kDBVersion);
		}
	}

	/**
	 * Only the first call creates the helper. Later calls are ignored, even with a different name
	 * or context.
	 */
	public static final void init(Context context, String name) {
		synchronized (lock) {
			if (dbHelper == null) {
				dbHelper = DatabaseHelper.create(context, name);
			}
		}
	}

	/**
	 * Returns null when no row matches. The primary key allows at most one match.
	 */
	private static final String queryValue(SQLiteDatabase db, String key1,
			String key2) {
		String result = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(kKLRDBTableName);
			String[] projections = { kKLRDBColumnValue };
			String selection = kKLRDBColumnKey1 + " = ? AND "
					+ kKLRDBColumnKey2 + " = ?";
			String[] selectionArgs = { key1, key2 };
			String groupBy = null;
			String having = null;
			String order = null;
			cursor = qb.query(db, projections, selection, selectionArgs,
					groupBy, having, order);
			if (cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(kKLRDBColumnValue);
				result = cursor.getString(idx);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	public static final String getValue(String key1, String key2) {
		String ret = null;

		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				ret = queryValue(db, key1, key2);
			} finally {
				if (db != null) {
					db.close();
				}
			}

			// A missing pair comes back as "", so callers can't tell it apart from a stored empty
			// value.
			if (ret == null) {
				ret = "";
			}
		}

		return ret;
	}

	/**
	 * Returns a map from key2 to value for every row under key1, or an empty map when there are
	 * none.
	 */
	private static final Map<String, String> queryEntries(SQLiteDatabase db,
			String key1) {
		Map<String, String> result = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(kKLRDBTableName);
			String[] projections = { kKLRDBColumnKey2, kKLRDBColumnValue };
			String selection = kKLRDBColumnKey1 + " = ?";
			String[] selectionArgs = { key1 };
			String groupBy = null;
			String having = null;
			String order = null;
			cursor = qb.query(db, projections, selection, selectionArgs,
					groupBy, having, order);
			if (cursor.moveToFirst()) {
				do {
					int keyIndex = cursor.getColumnIndex(kKLRDBColumnKey2);
					int valueIndex = cursor.getColumnIndex(kKLRDBColumnValue);
					String key2 = cursor.getString(keyIndex);
					String value = cursor.getString(valueIndex);
					result.put(key2, value);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	public static final Map<String, String> getEntries(String key1) {
		synchronized (lock) {
			Map<String, String> result = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				result = queryEntries(db, key1);
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return result;
		}
	}

	/**
	 * The inner catch lets setTransactionSuccessful still run when replace fails, so the
	 * transaction ends normally with nothing changed.
	 */
	public static final void putValue(String key1, String key2, String value) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put(kKLRDBColumnKey1, key1);
					values.put(kKLRDBColumnKey2, key2);
					values.put(kKLRDBColumnValue, value);
					db.replaceOrThrow(kKLRDBTableName, null, values);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
					db = null;
				}
			}
		}
	}

	/**
	 * Deleting a pair that isn't stored removes nothing and raises no error.
	 */
	public static final void removeValue(String key1, String key2) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {

					String table = kKLRDBTableName;
					String selection = kKLRDBColumnKey1 + " = ? AND " + kKLRDBColumnKey2 + " = ?";
					String[] selectionArgs = { key1, key2 };

					db.delete(table, selection, selectionArgs);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
					db = null;
				}
			}
		}
	}
	
	/**
	 * A null packageName drops the filter and returns every waiting app. Row order is whatever
	 * SQLite gives, since no order is set.
	 */
	private static final ArrayList<RankingItem> queryWaitingApps(SQLiteDatabase db,  String packageName) {
		ArrayList<RankingItem> result = new ArrayList<RankingItem>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(kWaitingAppsTableName);
			String[] projections = { kWaitingAppsColumnAdId, kWaitingAppsColumnPackageName,kWaitingAppsColumnClientId,kWaitingAppsColumnDate };
			String selection = null;
			String[] selectionArgs = null;
			if(packageName!=null){
				selection = kWaitingAppsColumnPackageName + " = ?";
				selectionArgs = new String[] { packageName };
			}
			
			String groupBy = null;
			String having = null;
			String order = null;
			cursor = qb.query(db, projections, selection, selectionArgs,
					groupBy, having, order);
			if (cursor.moveToFirst()) {
				do {
					int adId = cursor.getInt(cursor.getColumnIndex(kWaitingAppsColumnAdId));
					String packageNameValue = cursor.getString(cursor.getColumnIndex(kWaitingAppsColumnPackageName));
					String clientId = cursor.getString(cursor.getColumnIndex(kWaitingAppsColumnClientId));
					long date = cursor.getLong(cursor.getColumnIndex(kWaitingAppsColumnDate));
					RankingItem item = new RankingItem(adId, packageNameValue, clientId, date);
					result.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	public static final List<RankingItem> getWaitingApps(String packageName) {
		List<RankingItem> result = null;
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				result = queryWaitingApps(db, packageName);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}

	public static final void addWaitingApp(int adId, String packageName, String clientId){
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put(kWaitingAppsColumnAdId, adId);
					values.put(kWaitingAppsColumnClientId, clientId);
					values.put(kWaitingAppsColumnPackageName, packageName);
					// Stores the time of recording as epoch milliseconds.
					values.put(kWaitingAppsColumnDate, System.currentTimeMillis());
					db.replaceOrThrow(kWaitingAppsTableName, null, values); 
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
					db = null;
				}
			}
		}
	}
	public static final void removeWaitingApp(int adId){
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {

					String table = kWaitingAppsTableName;
					// The id is bound as its decimal string, for example 42 becomes "42".
					String selection = kWaitingAppsColumnAdId + " = ? ";
					String[] selectionArgs = { String.valueOf(adId) };

					db.delete(table, selection, selectionArgs); 
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
					db = null;
				}
			}
		}
	}

	private static final int kDBVersion = 1;

	private static final String kKVSTableName = "tbl_key_value";

	private static final String kKLRDBTableName = "tbl_key_key_value";
	private static final String kKLRDBColumnKey1 = "c_key1";
	private static final String kKLRDBColumnKey2 = "c_key2";
	private static final String kKLRDBColumnValue = "c_value";
	
	private static final String kWaitingAppsTableName = "ad_waiting_app_table";
	private static final String kWaitingAppsColumnAdId = "c_ad_id";
	private static final String kWaitingAppsColumnPackageName = "c_package";
	private static final String kWaitingAppsColumnClientId = "c_client_id";
	private static final String kWaitingAppsColumnDate = "c_date";

	/**
	 * Stays null until init runs.
	 */
	private static DatabaseHelper dbHelper = null;

	/**
	 * Empty array used only as a monitor. Every public method synchronizes on it.
	 */
	private static final Object[] lock = {};

}
