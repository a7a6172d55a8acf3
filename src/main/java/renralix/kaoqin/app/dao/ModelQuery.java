/*
 * Static entry points that create a ModelQueryList for a model class and run one query on it. The
 * filter comes from an example model through modelToSql, from a where clause given by the caller,
 * or from raw SQL. Rows are copied into models as soon as the query runs, so the returned list no
 * longer holds an open cursor. The find methods return the first match, or null when nothing
 * matches.
 */
package renralix.kaoqin.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.inject.WhereKey;
import renralix.kaoqin.app.model.Model;

public class ModelQuery {

	public static Model find(Model m){
		ModelQueryList list = findList(m);
		return list.getFirstModel();
	}
	public static Model find(Model m,String where){
		ModelQueryList list = findList(m,where,null);
		return list.getFirstModel();
	}
	
	public static ModelQueryList findList(Model m){
		ModelQueryList list = new ModelQueryList(m.getClass());
		final String where = modelToSql(m);
		list.query(null, where, null, null);
		return list;
	}
	
	public static ModelQueryList findList(Model m,String orderBy){
		ModelQueryList list = new ModelQueryList(m.getClass());
		final String where = modelToSql(m);
		list.query(null, where, null, orderBy);
		return list;
	}
	
	/**
	 * The model is used only for its class; its field values play no part in this filter.
	 */
	public static ModelQueryList findList(Model m,String where,String orderBy){
		ModelQueryList list = new ModelQueryList(m.getClass());
		list.query(null, where, null, orderBy);
		return list;
	}
	
	public static ModelQueryList findList(String sql,Class<? extends Model> c){
		ModelQueryList list = new ModelQueryList(c);
		list.query(sql);
		return list;
	}
	
	/**
	 * SelectKey fields are combined with " and ". If a WhereKey field holds non-empty text, that
	 * text replaces the combined clause. With several WhereKey fields, the last one processed
	 * decides. For example, SelectKey int deptId=3 with WhereKey text "version > 2" gives "version
	 * > 2", while empty WhereKey text gives "deptId= 3".
	 */
	public static String modelToSql(Model m){
		String ret = "";
		Class<? extends Model> c = m.getClass();
		Field[] fields = c.getDeclaredFields();
		int flag = 0;
		String where = "";
		if(fields != null && fields.length > 0){
			for(Field fd:fields){
				SelectKey key = fd.getAnnotation(SelectKey.class);
				Element e = fd.getAnnotation(Element.class);
				String name = fd.getName();
				if(e != null && !TextUtils.isEmpty(e.name())){
					name = e.name();
				}
				if(key != null){
					if(flag != 0){
						ret += " and ";
					}
					ret += DaoDatabase.getSelect(fd, name, m,key.isLike());
					flag++;
				}
				
				WhereKey w = fd.getAnnotation(WhereKey.class);
				if(w != null){
					where = DaoDatabase.getWhere(fd, m);
				}
			}
		}
		if(TextUtils.isEmpty(where)){
			where = ret;
		}
		return where;
	}
	
	/**
	 * Builds one model from the cursor's current row without moving the cursor, using the same
	 * column naming as ModelQueryList. It returns null when the class cannot be instantiated
	 * through an accessible no-argument constructor.
	 */
	public static Model cursorToModel(Class<? extends Model> cls,Cursor cursor){
		try {
			Model model  = cls.newInstance();
			Field[] fields = cls.getDeclaredFields();
			if (fields != null && fields.length > 0) {
				for (Field fd : fields) {
					Element e = fd
							.getAnnotation(Element.class);
					if (e != null) {
						String name = e.name();
						if (TextUtils.isEmpty(name)) {
							name = fd.getName();
						}
						model.setValue(fd, model, cursor, name);
					}
				}
			}
			return model;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
