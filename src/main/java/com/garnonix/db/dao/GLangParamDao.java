/*
 * Maps GLangParam to the GLANG_PARAM table for greenDAO. createTable and dropTable manage the
 * table, bindValues writes an entity into a statement, and the readEntity methods build or refill
 * an entity from a cursor row. The column order must match across Properties, the CREATE
 * statement, the 1-based bind indexes and the 0-based cursor offsets: id, code, lang.
 */
package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.garnonix.db.datas.GLangParam;

/**
 * DAO for table "GLANG_PARAM". Written by hand in the form greenDAO's generator produces.
 */
public class GLangParamDao extends AbstractDao<GLangParam, Long> {

    public static final String TABLENAME = "GLANG_PARAM";

    /**
     * Properties of entity GLangParam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Lang = new Property(2, String.class, "lang", false, "LANG");
    }


    public GLangParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The text of constraint is inserted before the quoted table name, so the flag decides
        // whether an existing table makes the call fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CODE is UNIQUE, so inserting a second row with a code that is already stored fails.
        db.execSQL("CREATE TABLE " + constraint + "\"GLANG_PARAM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT UNIQUE ," + // 1: code
                "\"LANG\" TEXT);"); // 2: lang
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GLANG_PARAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GLangParam entity) {
        // Statements are reused, so old bindings are cleared first. A null field then leaves its
        // parameter unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With no id bound, SQLite picks the rowid for this INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(3, lang);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GLangParam entity) {
        // Wraps the raw Android statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and the id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GLangParam readEntity(Cursor cursor, int offset) {
        GLangParam entity = new GLangParam( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lang
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GLangParam entity, int offset) {
        // Refills an entity that already exists in place, in the same column order as the
        // constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(GLangParam entity, long rowId) {
        // After an insert the new rowid becomes the entity's id, so hasKey is true for it from
        // then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GLangParam entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GLangParam entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls to write existing rows.
        return true;
    }

}
