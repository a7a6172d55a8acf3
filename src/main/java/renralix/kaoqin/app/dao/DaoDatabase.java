/*
 * SQLite helper that keeps the app's model tables in a folder chosen by the caller. config opens a
 * single shared helper, or reopens it when the folder changes, and getInstance hands that helper
 * to the query classes, so config must run before any query. Table schemas come from reflection:
 * each Element-annotated field becomes a column, Unique adds a constraint, and the table is named
 * after the lowercased simple class name. getSelect and both getWhere methods build WHERE text
 * from the field values of a model instance.
 */
package renralix.kaoqin.app.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.inject.Unique;
import renralix.kaoqin.app.model.Model;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.model.info.VacationInfo;

public class DaoDatabase extends SQLiteOpenHelper {
	/**
	 * The shared helper, together with the folder path it was opened for; config compares the path
	 * with this value to decide whether to reopen.
	 */
	private static DaoDatabase db = null;
	private static String lastFoldPath = null;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created at a lower
	 * version.
	 */
	public static final int DAO_DATABASE_VER = 8;
	/**
	 * Used only as the lock object in config.
	 */
	private final static byte[] mByte = new byte[0];

	public DaoDatabase(Context context, String foldPath, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Wrapping the context makes SQLiteOpenHelper create and open the database file under
		// foldPath instead of the app's default database directory.
		super(new CustomPathDatabaseContext(context, foldPath), name, factory,
				version);
	}

	public void addModel(Class<?> c, SQLiteDatabase db) {
		String sql = getCreateTableSql(c);
		db.execSQL(sql);
	}

	/**
	 * For a class with an Element String name and a Unique Element int code, this builds "create
	 * table if not exists x(_id integer primary key autoincrement not null, name  text, code
	 * integer UNIQUE)". Element fields with an unmapped type are skipped without error.
	 */
	private String getCreateTableSql(Class<?> c) {
		StringBuilder sb = new StringBuilder();
		String table = getTableName(c);
		Field[] fields = c.getDeclaredFields();
		sb.append("create table if not exists ").append(table).append("(");
		sb.append("_id integer primary key autoincrement not null");
		if (fields != null && fields.length > 0) {
			for (Field fd : fields) {
				Element e = fd.getAnnotation(Element.class);
				Unique k = fd.getAnnotation(Unique.class);
				if (e != null) {
					// Class.toString gives "class java.lang.String" for wrappers but only "int"
					// for primitives, which is why getColumnType checks both forms.
					String type = fd.getType().toString();
					String column = getColumnType(type);
					String name = fd.getName();
					if (!TextUtils.isEmpty(column)) {
						if (!TextUtils.isEmpty(e.name())) {
							name = e.name();
						}
						sb.append(", " + name);
						sb.append(" " + column);
						if (k != null) {
							sb.append(" UNIQUE");
						}
					}
				}
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for any other type, such as float or Date, and the caller then leaves that
	 * field out of the table.
	 */
	private String getColumnType(String type) {
		String ret = null;
		if (type.equals(String.class.toString())) {
			ret = " text";
		} else if (type.equals(Integer.class.toString())
				|| type.equals("int")) {
			ret = " integer";
		} else if (type.equals(Boolean.class.toString())
				|| type.equals("boolean")) {
			ret = " boolean";
		} else if (type.equals(Long.class.toString()) || type.equals("long")) {
			ret = " long";
		} else if (type.equals(Double.class.toString())
				|| type.equals("double")) {
			ret = " double";
		}
		return ret;
	}

	@SuppressLint("DefaultLocale")
	public static String getTableName(Class<?> c) {
		// For example, "renralix.kaoqin.app.model.info.UserInfo" becomes "userinfo".
		String table = c.getName().toLowerCase();
		int index = table.lastIndexOf(".");
		if (index > 0) {
			table = table.substring(index + 1, table.length());
		}
		return table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initCreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only deptinfo, userinfo and applyinfo are dropped and rebuilt. The other tables keep
		// their rows, and because creation uses "if not exists", columns added to those model
		// classes are not added to existing tables.
		if (oldVersion < newVersion) {
			db.execSQL("drop table if exists deptinfo");
			db.execSQL("drop table if exists userinfo");
			db.execSQL("drop table if exists applyinfo");
			initCreateTable(db);
		}
	}

	private void initCreateTable(SQLiteDatabase db) {
		addModel(DeptInfo.class, db);
		addModel(UserInfo.class, db);
		addModel(JobInfo.class, db);
		addModel(ApplyInfo.class, db);
		addModel(ApplyPro.class, db);
		addModel(AddressInfo.class, db);
		addModel(VacationInfo.class,db);
		addModel(GpsSetInfo.class,db);
	}

	/**
	 * The check outside the lock skips locking when a helper is already open for this folder, and
	 * the check inside the lock repeats it for callers that were waiting. name is not compared, so
	 * a call with the same folder and a different name returns the existing helper.
	 */
	public static DaoDatabase config(Context context, String foldPath,
			String name) {
Log.e("123456789", "----------config1");
		if (lastFoldPath == null || !lastFoldPath.equals(foldPath)
				|| db == null) {
Log.e("123456789", "----------config2");
			synchronized (mByte) {
	Log.e("123456789", "----------config3");
				if (lastFoldPath == null || !lastFoldPath.equals(foldPath)
						|| db == null) {
		Log.e("123456789", "----------config4");
					if (db != null) {
						// A change of folder closes the old helper before the new one replaces it.
						db.close();
						db = null;
					}
					lastFoldPath = foldPath;
					db = new DaoDatabase(context, foldPath, name, null,
							DAO_DATABASE_VER);
				}
	Log.e("123456789", "----------config5");
			}
		}
Log.e("123456789", "----------config6");
		return db;
	}

	public synchronized static DaoDatabase getInstance()
			throws DaoDatabaseException {
		// Throws when config has not been called yet; ModelQueryList catches this and prints it.
		if (db == null) {
			throw new DaoDatabaseException("database not call config");
		}
		return db;
	}

	/**
	 * Places database files at mDirPath/name and creates missing parent directories first. Both
	 * openOrCreateDatabase overrides ignore the mode argument.
	 */
	public static class CustomPathDatabaseContext extends ContextWrapper {
		private String mDirPath;

		public CustomPathDatabaseContext(Context base, String foldPath) {
			super(base);
			this.mDirPath = foldPath;
		}

		@Override
		public File getDatabasePath(String name) {
			File result = new File(mDirPath + File.separator + name);
			if (!result.getParentFile().exists()) {
				result.getParentFile().mkdirs();
			}
			return result;
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
				SQLiteDatabase.CursorFactory factory) {
			return SQLiteDatabase
					.openOrCreateDatabase(getDatabasePath(name), factory);
		}

		@SuppressLint("NewApi")
		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
				SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name)
					.getAbsolutePath(), factory, errorHandler);
		}
	}

	/**
	 * Joins one getSelect clause per SelectKey field with " and ", in the order getDeclaredFields
	 * returns the fields; it returns an empty string if no field has the annotation.
	 */
	public static String getWhere(Model m) {
		Class<? extends Model> c = m.getClass();
		Field[] fields = c.getDeclaredFields();
		String ret = "";
		int flag = 0;
		if (fields != null && fields.length > 0) {
			for (Field f : fields) {
				SelectKey key = f.getAnnotation(SelectKey.class);
				Element e = f.getAnnotation(Element.class);
				String name = f.getName();
				if (e != null && !TextUtils.isEmpty(e.name())) {
					name = e.name();
				}
				if (key != null) {
					if (flag != 0) {
						ret += " and ";
					}
					ret += getSelect(f, name, m, key.isLike());
					flag++;
				}
			}
		}
		return ret;
	}
	
	/**
	 * A String field "name" holding Tom gives "name= 'Tom'", or "name like 'Tom'" when like is
	 * set, so the caller must supply any % wildcards. A null String gives "name= 'null'", and a
	 * null Integer gives "code= null". Unsupported types and reflection failures give an empty
	 * string.
	 */
	public static String getSelect(Field f, String name, Object o,boolean like) {
		String ret = "";
		String type = f.getType().toString();
		f.setAccessible(true);
		try {
			Object value = f.get(o);
			if (type.equals(String.class.toString())) {
				// quotes are doubled so the value stays inside the SQL literal
				String text = String.valueOf((String) value).replace("'", "''");
				if(like){
					ret = name + " like '" + text + "'";
				}else{
					ret = name + "= '" + text + "'";
				}
				
			} else if (type.equals(Integer.class.toString())
					|| type.equals("int")) {
				ret = name + "= " + (Integer) value;
			} else if (type.equals(Boolean.class.toString())
					|| type.equals("boolean")) {
				ret = name + "= " + (Boolean) value;
			} else if (type.equals(Long.class.toString())
					|| type.equals("long")) {
				ret = name + "= " + (Long) value;
			} else if (type.equals(Double.class.toString())
					|| type.equals("double")) {
				ret = name + "= " + (Double) value;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Restores the field's accessible flag after the value has been read.
		f.setAccessible(false);
		return ret;
	}
	/**
	 * Returns the value of a String field as a complete WHERE clause with no column name.
	 * Non-String fields give an empty string.
	 */
	public static String getWhere(Field f, Object o) {
		String ret = "";
		String type = f.getType().toString();
		f.setAccessible(true);
		try {
			Object value = f.get(o);
			if (type.equals(String.class.toString())) {
				ret = (String) value;
			} else {
				ret = "";
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		f.setAccessible(false);
		return ret;
	}

}
