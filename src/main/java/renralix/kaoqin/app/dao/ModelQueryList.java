/*
 * Holds the result of one query against a model table. Each query closes any earlier cursor, runs
 * through the shared DaoDatabase, copies every row into a new model instance and then closes the
 * cursor. getCursor therefore returns null once a query has finished, and results are read from
 * the models list. If config was never called, the exception is printed and the models keep
 * whatever they held before, which is none for a new list.
 */
package renralix.kaoqin.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class ModelQueryList {
	private Cursor mCursor;
	private Class<? extends Model> mClass;
	private List<Model> models;

	public ModelQueryList(Class<? extends Model> c) {
		mClass = c;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * A null columns array selects every column; the table name is derived from the model class.
	 */
	public synchronized void query(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		try {
			close();
			String table = DaoDatabase.getTableName(mClass);
			mCursor = DaoDatabase.getInstance().getReadableDatabase()
					.query(table, columns, selection, selectionArgs, null, null, orderBy);
			initModelData();
		} catch (DaoDatabaseException e) {
			e.printStackTrace();
		}
	}

	public synchronized void query(String sql) {
		query(sql, null);
	}

	public synchronized void query(String sql, String[] selection) {
		try {
			close();
			mCursor = DaoDatabase.getInstance().getReadableDatabase()
					.rawQuery(sql, selection);
			initModelData();
		} catch (DaoDatabaseException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return models != null ? models.size() : 0;
	}
	
	

	/**
	 * Each row becomes a new instance created through the no-argument constructor. Every Element
	 * field is filled by Model.setValue from the column named in the annotation, or from the field
	 * name if none is given. A row whose instance cannot be created is skipped.
	 */
	private List<? extends Model> initModelData() {
		models = new ArrayList<Model>();
		if (mCursor != null && mCursor.moveToFirst()) {
			do{
				try {
					Model obj =  mClass.newInstance();
					Field[] fields = mClass.getDeclaredFields();
					if (fields != null && fields.length > 0) {
						for (Field fd : fields) {
							Element e = fd
									.getAnnotation(Element.class);
							if (e != null) {
								String name = e.name();
								if (TextUtils.isEmpty(name)) {
									name = fd.getName();
								}
								obj.setValue(fd, obj, mCursor, name);
							}
						}
					}
					models.add(obj);
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
			}while (mCursor.moveToNext());
		}
		close();
		return models;
	}

	public List<? extends Model> getModel() {
		return models;
	}

	public Model getModel(int pos) {
		// Positions outside 0 to size-1 give null, as does a list that has no results; for
		// example, position 3 on a three-item list returns null.
		return models != null && pos >= 0 && models.size()-1 >= pos ? models.get(pos) : null;
	}

	public Model getFirstModel() {
		return getModel(0);
	}

	/**
	 * Nulling the cursor makes repeated calls do nothing, which lets query call this before every
	 * run.
	 */
	public void close() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

}
