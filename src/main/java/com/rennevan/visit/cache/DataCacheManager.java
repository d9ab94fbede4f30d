package com.rennevan.visit.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Local cache of the app (user, chat messages, patients, MQTT settings) in one SQLite database
 * through ORMLite. A table is created the first time its class is used.
 */
public class DataCacheManager {

	private static final String TAG = "DataCacheManager";
	private static final String DATABASE_NAME = "visit.db";
	private static final int DATABASE_VERSION = 1;

	private static DataCacheManager sInstance;

	private final Context mContext;
	private final DatabaseHelper mHelper;
	private final Set<Class<?>> mCreatedTables = new HashSet<Class<?>>();

	private DataCacheManager(Context context) {
		mContext = context.getApplicationContext();
		mHelper = new DatabaseHelper(mContext);
	}

	/** One per application (a host that makes a new application gets a new database). */
	public static synchronized DataCacheManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new DataCacheManager(context);
		}
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> Dao<T, Object> getDao(Class<T> clazz) throws java.sql.SQLException {
		if (!mCreatedTables.contains(clazz)) {
			TableUtils.createTableIfNotExists(mHelper.getConnectionSource(), clazz);
			mCreatedTables.add(clazz);
		}
		return (Dao<T, Object>) mHelper.getDao(clazz);
	}

	/** Stores the logged-in user and makes it the current one of the app. */
	public void saveUserInfo(UserInfo userInfo) {
		save(UserInfo.class, userInfo);
		VisitApp.mUserInfo = userInfo;
	}

	/** Empties the table of clazz. */
	public void clearTableDataCache(Class<?> clazz) {
		try {
			getDao(clazz);
			TableUtils.clearTable(mHelper.getConnectionSource(), clazz);
			if (clazz == UserInfo.class) {
				VisitApp.mUserInfo = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "clearTableDataCache " + clazz.getSimpleName(), e);
		}
	}

	/** Rows whose column equals value; an empty list when none or on error. */
	public <T> List<T> selectAllForEq(Class<T> clazz, String column, Object value) {
		try {
			return getDao(clazz).queryBuilder().where().eq(column, new SelectArg(value)).query();
		} catch (Exception e) {
			Log.e(TAG, "selectAllForEq " + clazz.getSimpleName(), e);
			return new ArrayList<T>();
		}
	}

	public <T> List<T> selectAll(Class<T> clazz) {
		try {
			return getDao(clazz).queryForAll();
		} catch (Exception e) {
			Log.e(TAG, "selectAll " + clazz.getSimpleName(), e);
			return new ArrayList<T>();
		}
	}

	/** Stores every item of list in one transaction, after emptying the table when clear is set. */
	public <T> void insert(final Class<T> clazz, final List<T> list, final boolean clear) {
		try {
			final Dao<T, Object> dao = getDao(clazz);
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					if (clear) {
						TableUtils.clearTable(mHelper.getConnectionSource(), clazz);
					}
					for (T item : list) {
						saveWith(dao, item);
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "insert " + clazz.getSimpleName(), e);
		}
	}

	/** Creates the row, or updates the row with the same id. */
	public <T> void save(Class<T> clazz, T item) {
		try {
			saveWith(getDao(clazz), item);
		} catch (Exception e) {
			Log.e(TAG, "save " + clazz.getSimpleName(), e);
		}
	}

	public <T> void update(Class<T> clazz, T item) {
		try {
			getDao(clazz).update(item);
		} catch (Exception e) {
			Log.e(TAG, "update " + clazz.getSimpleName(), e);
		}
	}

	/** Deletes the row with the id of item. */
	public <T> void delete(Class<T> clazz, T item) {
		try {
			getDao(clazz).delete(item);
		} catch (Exception e) {
			Log.e(TAG, "delete " + clazz.getSimpleName(), e);
		}
	}

	/** Runs a raw INSERT, UPDATE or DELETE on the table of clazz; the number of rows changed. */
	public int executeRaw(Class<?> clazz, String sql) {
		try {
			return getDao(clazz).executeRaw(sql);
		} catch (Exception e) {
			Log.e(TAG, "executeRaw " + clazz.getSimpleName(), e);
			return -1;
		}
	}

	private static <T> void saveWith(Dao<T, Object> dao, T item) throws java.sql.SQLException {
		if (((BaseDaoImpl<T, Object>) dao).getTableInfo().getIdField() == null) {
			dao.create(item);
		} else {
			dao.createOrUpdate(item);
		}
	}

	private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			// tables are created on first use, see getDao
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}
	}
}
