/*
 * Maps TranslationEntry to the TRANSLATION_ENTRY table for greenDAO, with the same bind and read
 * pattern as GLangParamDao, over five columns: id, srcLang, srcText, dstLang and translationText.
 * The unique index on SRC_TEXT and DST_LANG allows one row per source text and target language,
 * whatever SRC_LANG is. Inserting a pair that is already present therefore fails, which is why
 * GarnoNix looks a pair up before queueing it.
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

import com.garnonix.db.datas.TranslationEntry;

/**
 * DAO for table "TRANSLATION_ENTRY". Written by hand in the form greenDAO's generator produces.
 */
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    /**
     * Properties of entity TranslationEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column's position, 0 to 4. It matches the
         * cursor offsets and is one less than the bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcLang = new Property(1, String.class, "srcLang", false, "SRC_LANG");
        public final static Property SrcText = new Property(2, String.class, "srcText", false, "SRC_TEXT");
        public final static Property DstLang = new Property(3, String.class, "dstLang", false, "DST_LANG");
        public final static Property TranslationText = new Property(4, String.class, "translationText", false, "TRANSLATION_TEXT");
    }


    public TranslationEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has a NOT NULL constraint, so any field can be stored as NULL. The unique
        // index uses the same constraint text, so ifNotExists also guards the index. The source
        // language is not part of the key, so "Hola" stored from "es" and from "" count as the
        // same entry.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SRC_LANG\" TEXT," + // 1: srcLang
                "\"SRC_TEXT\" TEXT," + // 2: srcText
                "\"DST_LANG\" TEXT," + // 3: dstLang
                "\"TRANSLATION_TEXT\" TEXT);"); // 4: translationText
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_TEXT_DST_LANG ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"DST_LANG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        // Clearing the bindings keeps a value bound for an earlier entity from leaking into this
        // one when a field is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String srcLang = entity.getSrcLang();
        if (srcLang != null) {
            // srcLang can be null, for example when GarnoNix is called without a source language.
            // The column is then NULL.
            stmt.bindString(2, srcLang);
        }

        String srcText = entity.getSrcText();
        if (srcText != null) {
            // When srcText is null the column is NULL. SQLite does not count NULLs as equal in a
            // unique index, so several such rows can share one target language.
            stmt.bindString(3, srcText);
        }

        String dstLang = entity.getDstLang();
        if (dstLang != null) {
            stmt.bindString(4, dstLang);
        }

        String translationText = entity.getTranslationText();
        if (translationText != null) {
            stmt.bindString(5, translationText);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is read at offset + 0, the first of this entity's five columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the five columns starting at offset, in the order id, srcLang,
        // srcText, dstLang, translationText.
        TranslationEntry entity = new TranslationEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // srcLang
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // srcText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dstLang
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // translationText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        // Refills an existing entity in place, for example when a row is reloaded into an entity
        // the session already caches.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcLang(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrcText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDstLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslationText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // Stores the rowid that SQLite assigned as the entity's id, so a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslationEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TranslationEntry entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls to rewrite existing rows, such as a changed translation text.
        return true;
    }

}
