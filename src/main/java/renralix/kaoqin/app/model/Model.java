/*
 * Maps a model's own fields to and from JSON, ContentValues and Cursor rows by reflection. Each
 * method scans getDeclaredFields of the runtime class, so only fields declared in that class
 * count, not inherited ones. Fields with Element take part in the JSON, database and text forms,
 * and fields with HttpKey form the request JSON. Only String, int, boolean, long and double
 * fields, boxed or not, are read or written; fields of any other type are skipped without error.
 */
package renralix.kaoqin.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.HttpKey;

public class Model implements Serializable {

	private static final long serialVersionUID = -4337313027387496471L;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		Class<?> c = getClass();
		Field[] fds = c.getDeclaredFields();
		if (fds != null && fds.length > 0) {
			for (Field fd : fds) {
				Element e = fd.getAnnotation(Element.class);
				if (e != null) {
					String name = fd.getName();
					if (!TextUtils.isEmpty(e.name())) {
						name = e.name();
					}
					putValue(values, this, fd, name);
				}
			}
		}
		return values;
	}

	/**
	 * Text that is not valid JSON is printed and ignored, leaving every field as it was.
	 */
	public void setJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			setJson(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a null object or when any field throws, for example on a non-numeric
	 * string for an int field; fields set before the failure keep their new values.
	 */
	public boolean setJson(JSONObject obj) {
		boolean bSuccess = false;
		try {
			if (obj != null) {
				Class<?> c = getClass();
				Field[] fds = c.getDeclaredFields();
				if (fds != null && fds.length > 0) {
					for (Field fd : fds) {
						Element e = fd.getAnnotation(Element.class);
						if (e != null) {
							String name = fd.getName();
							// The server sends the field name; toObject writes the Element name,
							// which is read when present so that its output reads back.
							if (!TextUtils.isEmpty(e.name()) && obj.has(e.name())) {
								name = e.name();
							}
							// Keys absent from the JSON are skipped, so those fields keep their
							// current values.
							if (obj.has(name)) {
								setValue(fd, this, obj, name);
							}
						}

					}
				}

				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}

	/**
	 * Each Element field goes out under its Element name, or under its field name when that is
	 * empty. A null String or boxed field is left out, since JSONObject.put removes the key for a
	 * null value.
	 */
	public JSONObject toObject() {
		JSONObject json = new JSONObject();
		Class<?> c = getClass();
		Field[] fds = c.getDeclaredFields();
		if (fds != null && fds.length > 0) {
			for (Field fd : fds) {
				Element e = fd.getAnnotation(Element.class);
				if (e != null) {
					String name = fd.getName();
					if (!TextUtils.isEmpty(e.name())) {
						name = e.name();
					}
					try {
						putValue(json, this, fd, name);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return json;
	}

	/**
	 * Uses HttpKey fields and always the plain field name, whatever any Element name on the field
	 * says.
	 */
	public JSONObject toHttpObject() {
		JSONObject json = new JSONObject();
		Class<?> c = getClass();
		Field[] fds = c.getDeclaredFields();
		if (fds != null && fds.length > 0) {
			for (Field fd : fds) {
				HttpKey e = fd.getAnnotation(HttpKey.class);
				if (e != null) {
					String name = fd.getName();
					try {
						putValue(json, this, fd, name);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return json;
	}

	@Override
	public String toString() {
		return toObject().toString();
	}

	public void setValue(Field fd, Object obj, JSONObject json, String name)
			throws IllegalAccessException, IllegalArgumentException,
			JSONException {

		// A missing key or wrong type throws from the get call, which skips restoring
		// accessibility and passes the exception up to setJson.
		fd.setAccessible(true);
		String type = fd.getType().getName();
		if (type.equals(String.class.getName())) {
			fd.set(obj, json.getString(name));
		} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
			fd.set(obj, json.getInt(name));
		} else if (type.equals(Boolean.class.getName())
				|| type.equals("boolean")) {
			fd.set(obj, json.getBoolean(name));
		} else if (type.equals(Long.class.getName()) || type.equals("long")) {
			fd.set(obj, json.getLong(name));
		} else if (type.equals(Double.class.getName()) || type.equals("double")) {
			fd.set(obj, json.getDouble(name));
		}

		fd.setAccessible(false);
	}

	/**
	 * Booleans are stored as 1 or 0 (toContentValues) and read back as a non-zero integer.
	 */
	public void setValue(Field fd, Object obj, Cursor cursor, String name)
			throws IllegalAccessException, IllegalArgumentException {

		fd.setAccessible(true);
		String type = fd.getType().getName();
		if (type.equals(String.class.getName())) {
			fd.set(obj, cursor.getString(cursor.getColumnIndex(name)));
		} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
			fd.set(obj, cursor.getInt(cursor.getColumnIndex(name)));
		} else if (type.equals(Boolean.class.getName())
				|| type.equals("boolean")) {
			fd.set(obj, cursor.getInt(cursor.getColumnIndex(name)) != 0);
		} else if (type.equals(Long.class.getName()) || type.equals("long")) {
			fd.set(obj, cursor.getLong(cursor.getColumnIndex(name)));
		} else if (type.equals(Double.class.getName()) || type.equals("double")) {
			fd.set(obj, cursor.getDouble(cursor.getColumnIndex(name)));
		}

		fd.setAccessible(false);
	}

	private void putValue(JSONObject json, Object obj, Field fd, String name)
			throws JSONException {
		// Access errors are printed here. Only JSONException reaches the caller, where toObject
		// and toHttpObject print it and go on to the next field.
		String type = fd.getType().getName();
		try {
			fd.setAccessible(true);
			if (type.equals(String.class.getName())) {
				json.put(name, (String) fd.get(obj));
			} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
				json.put(name, (Integer) fd.get(obj));
			} else if (type.equals(Boolean.class.getName())
					|| type.equals("boolean")) {
				json.put(name, (Boolean) fd.get(obj));
			} else if (type.equals(Long.class.getName()) || type.equals("long")) {
				json.put(name, (Long) fd.get(obj));
			} else if (type.equals(Double.class.getName()) || type.equals("double")) {
				json.put(name, (Double) fd.get(obj));
			}
			fd.setAccessible(false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null String or boxed field is stored as a null entry, which becomes SQL NULL in the row.
	 */
	private void putValue(ContentValues values, Object obj, Field fd, String name) {
		String type = fd.getType().getName();
		try {
			fd.setAccessible(true);
			if (type.equals(String.class.getName())) {
				values.put(name, (String) fd.get(obj));
			} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
				values.put(name, (Integer) fd.get(obj));
			} else if (type.equals(Boolean.class.getName())
					|| type.equals("boolean")) {
				values.put(name, (Boolean) fd.get(obj));
			} else if (type.equals(Long.class.getName()) || type.equals("long")) {
				values.put(name, (Long) fd.get(obj));
			} else if (type.equals(Double.class.getName()) || type.equals("double")) {
				values.put(name, (Double) fd.get(obj));
			}
			fd.setAccessible(false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base answer is false; the method is public and not final, so a subclass can override it.
	 */
	public boolean isDelete() {
		return false;
	}
}
