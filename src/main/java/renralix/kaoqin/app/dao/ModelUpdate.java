/*
 * Static helpers that write a Model to the table named by DaoDatabase.getTableName for its class,
 * through the writable database from DaoDatabase.getInstance(). Each helper catches
 * DaoDatabaseException, prints it and returns 0. Insert and replace return the row id from
 * SQLiteDatabase, and update and delete return the number of affected rows. The refresh methods
 * combine these into an upsert: delete a model flagged as deleted, otherwise update it and insert
 * when no row matched.
 */
package renralix.kaoqin.app.dao;

import android.content.ContentValues;

import renralix.kaoqin.app.model.Model;

/**
 * Model类的更新处理工具类
 */
public class ModelUpdate {
    /**
     * Returns the new row id from SQLiteDatabase.insert, or 0 when opening the database throws
     * DaoDatabaseException.
     */
    public static long insert(Model model) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        try {
            ret = DaoDatabase.getInstance().getWritableDatabase().insert(tableName, null, model.toContentValues());
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long update(Model model) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        // The row is matched by the clause ModelQuery.modelToSql builds from the model. No bind
        // arguments follow, so any values must already be written into the clause.
        String whereClause = ModelQuery.modelToSql(model);
        ContentValues values = model.toContentValues();
        try {
            ret = DaoDatabase.getInstance().getWritableDatabase().update(tableName, values, whereClause, null);
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Caller-supplied clause with no bind arguments; a null clause updates every row of the table.
     */
    public static long update(Model model, String whereClause) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        ContentValues values = model.toContentValues();
        try {
            ret = DaoDatabase.getInstance().getWritableDatabase().update(tableName, values, whereClause, null);
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long replace(Model model) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        ContentValues values = model.toContentValues();
        try {
            // SQLite REPLACE deletes any row that conflicts on a unique key, then inserts the
            // values.
            ret = DaoDatabase.getInstance().getWritableDatabase().replace(tableName, null, values);
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;

    }

    public static long delete(Model model) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        // Delete builds its clause with DaoDatabase.getWhere, not the ModelQuery.modelToSql clause
        // that update(Model) uses.
        String whereClause = DaoDatabase.getWhere(model);
        try {
            ret = DaoDatabase.getInstance().getWritableDatabase().delete(tableName, whereClause, null);
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * strDecArg fills the ? placeholders in strDecWhere in order.
     */
    public static long delete(Model model,String strDecWhere,String[] strDecArg) {
        long ret = 0;
        String tableName = DaoDatabase.getTableName(model.getClass());
        try {
            ret = DaoDatabase.getInstance().getWritableDatabase().delete(tableName, strDecWhere, strDecArg);
        } catch (DaoDatabaseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long refresh(Model model) {
        long ret = 0;
        if (model.isDelete()) {
            ret = delete(model);
        } else {
            ret = update(model);
            // Example: update matches 0 rows, so the getWhere delete clears any row it still
            // matches, then insert runs. In that path ret is the new row id, not a row count, and
            // the delete result is ignored.
            if (ret <= 0) {
                delete(model);
                ret = insert(model);
            }
        }
        return ret;
    }

    /**
     * Unlike refresh(Model), there is no delete before the fallback insert, and the isDelete flag
     * is not checked.
     */
    public static long refresh(Model model, String whereClause) {
        long ret = update(model, whereClause);
        if (ret <= 0) {
            ret = insert(model);
        }
        return ret;
    }
}
