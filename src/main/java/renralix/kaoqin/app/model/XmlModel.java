/*
 * Saves a model's Element fields to a private SharedPreferences file named after the runtime
 * class's full name, one key per field, and loads them back. The key is the Element name or, if
 * that is empty, the field name. Doubles are stored as text because SharedPreferences has no
 * double type, and loading parses that text back.
 */
package renralix.kaoqin.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.lang.reflect.Field;

import renralix.kaoqin.app.inject.Element;

public class XmlModel extends Model {

	private static final long serialVersionUID = -4045062594846858378L;

	/**
	 * A key that is absent gives a default: empty string, 0 or false, so a field saved as null
	 * comes back as "" or 0. Only IllegalAccessException is caught; a key stored with another
	 * type, or double text that cannot be parsed, throws to the caller.
	 */
	public void getInfoFromXml(Context context){
		String name = getClass().getName();
		SharedPreferences share = context.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		try {
			Field[] fields = getClass().getDeclaredFields();
			if (fields != null && fields.length > 0) {
				for (Field fd : fields) {
					Element e = fd.getAnnotation(Element.class);
					if (e != null) {
						// Like saveInfoToXml, this uses the Element name, so loading matches
						// saving.
						String n = e.name();
						if (TextUtils.isEmpty(n)) {
							n = fd.getName();
						}
						setValue(fd, this, share, n);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on this object, so saves of one model run one after another. commit writes
	 * before returning, and its result is not checked.
	 */
	public synchronized void saveInfoToXml(Context context){
		String name = getClass().getName();
		SharedPreferences share = context.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		Field[] fields = getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field fd : fields) {
				Element e = fd.getAnnotation(Element.class);
				if (e != null) {
					String n = e.name();
					if (TextUtils.isEmpty(n)) {
						n = fd.getName();
					}
					putValue(editor, this, fd, n);
				}
			}
		}
		editor.commit();
	}
	
	/**
	 * Field types outside the handled ones write nothing for their key and leave any old value in
	 * place.
	 */
	private static void putValue(Editor e, Object obj, Field fd, String name) {
		String type = fd.getType().getName();
		try {
			fd.setAccessible(true);
			if (fd.get(obj) == null) {
				// A null boxed field is left out, as putString does with a null String.
				e.remove(name);
			} else if (type.equals(String.class.getName())) {
				e.putString(name, (String) fd.get(obj));
			} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
				e.putInt(name, (Integer) fd.get(obj));
			} else if (type.equals(Boolean.class.getName())
					|| type.equals("boolean")) {
				e.putBoolean(name, (Boolean) fd.get(obj));
			} else if (type.equals(Long.class.getName()) || type.equals("long")) {
				e.putLong(name, (Long) fd.get(obj));
			} else if (type.equals(Double.class.getName()) || type.equals("double"))
				e.putString(name, fd.get(obj) + "");
			fd.setAccessible(false);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
	}
	
	private static void setValue(Field fd, Object obj, SharedPreferences sh,
			String name) throws IllegalAccessException,
			IllegalArgumentException {
		fd.setAccessible(true);
		String type = fd.getType().getName();
		if (type.equals(String.class.getName())) {
			fd.set(obj, sh.getString(name, ""));
		} else if (type.equals(Integer.class.getName()) || type.equals("int")) {
			fd.set(obj, sh.getInt(name, 0));
		} else if (type.equals(Boolean.class.getName())
				|| type.equals("boolean")) {
			fd.set(obj, sh.getBoolean(name, false));
		} else if (type.equals(Long.class.getName()) || type.equals("long")) {
			fd.set(obj, sh.getLong(name, 0));
		} else if (type.equals(Double.class.getName()) || type.equals("double")) {
			// For example, 2.5 is saved by putValue as "2.5" and parsed back to 2.5; a missing key
			// parses "0" to 0.0.
			fd.set(obj, Double.parseDouble(sh.getString(name, "0")));
		} 
		fd.setAccessible(false);
	}
}
