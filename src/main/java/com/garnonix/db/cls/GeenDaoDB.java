/*
 * Opens the named SQLite file through a version-1 SQLiteOpenHelper, creating GLANG_PARAM and
 * TRANSLATION_ENTRY the first time, and builds a DaoSession over it with session identity scope.
 * If opening or building throws, the helper is closed before the exception is rethrown, so a
 * failed constructor leaves no handle open. release clears the session's cached entities and
 * closes the helper, while getWDaoSession still returns that same session afterwards.
 */
package com.garnonix.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnonix.db.dao.DaoSession;
import com.garnonix.db.dao.GLangParamDao;
import com.garnonix.db.dao.TranslationEntryDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The translation database file: opened (and its tables created) in the constructor.
 */
public class GeenDaoDB extends GeenDaoMovieOpCls {
    private static final int DB_VERSION = 1;
    private SQLiteOpenHelper dbHelper;
    private DaoSession daoSession;

    public GeenDaoDB(Context context, String dbName) {
        Context appCtx = context.getApplicationContext();
        // The application context is used when there is one, so the helper does not keep an
        // activity alive; otherwise the given context is used.
        dbHelper = new DBOpenHelper(null == appCtx ? context : appCtx, dbName);
        try {
            // getWritableDatabase is where the file is opened, and where onCreate or onUpgrade
            // runs if needed.
            Database db = new StandardDatabase(dbHelper.getWritableDatabase());
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
            daoConfigMap.put(GLangParamDao.class, new DaoConfig(db, GLangParamDao.class));
            daoConfigMap.put(TranslationEntryDao.class, new DaoConfig(db, TranslationEntryDao.class));
            // Session scope makes every load of the same key return the same entity object until
            // clear is called.
            daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        } catch (RuntimeException e) {
            dbHelper.close();
            throw e;
        }
    }

    @Override
    public DaoSession getWDaoSession() {
        return daoSession;
    }

    @Override
    public void release() {
        if (null != daoSession) {
            daoSession.clear();
        }
        // dbHelper is set to null, so a second release does not close it again, although the
        // session is cleared again.
        if (null != dbHelper) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Created with ifNotExists true, so running it over existing tables does nothing.
            Database database = new StandardDatabase(db);
            GLangParamDao.createTable(database, true);
            TranslationEntryDao.createTable(database, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists; the tables hold a cache, so they are simply made again.
            Database database = new StandardDatabase(db);
            GLangParamDao.dropTable(database, true);
            TranslationEntryDao.dropTable(database, true);
            onCreate(db);
        }
    }
}
