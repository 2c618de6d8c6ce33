/*
 * Manages a greenDAO database file holding two entity types, GLangParam rows and TranslationEntry
 * rows, behind a lazily created singleton. init must run first: until dataDB is set, writes return
 * silently and queries return null. Inserts catch failures, bulk inserts fall back to row-by-row
 * inserts, and update and delete first look up the stored row by its key fields (code, or source
 * text plus target language). release closes the database and drops the singleton, so the next
 * Ins() yields a fresh instance that needs init again.
 */
package com.garnonix.db.cls;

import android.content.Context;

import com.garnonix.db.dao.GLangParamDao;
import com.garnonix.db.dao.TranslationEntryDao;
import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class TranslationDBMgr {
    private static final String TAG = "TranslationDBMgr";
    private static TranslationDBMgr ins;
    /**
     * Null before init and after release; every public method checks it before touching the
     * database.
     */
    private GeenDaoMovieOpCls dataDB;

    /**
     * Double-checked creation: the class lock is taken only while no instance exists yet.
     */
    public static TranslationDBMgr Ins() {
        if (null == ins) {
            synchronized (TranslationDBMgr.class) {
                if (null == ins) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    private TranslationDBMgr() {
    }

    /**
     * Synchronized and idempotent: a second call keeps the first database and ignores the new
     * context.
     */
    public synchronized void init(Context context) {
        if (null != dataDB) {
            return;
        }
        dataDB = new GeenDaoDB(context, "google_translation.db");
    }

    public void release() {
        if (null != dataDB) {
            dataDB.release();
            dataDB = null;
        }
        // Clearing ins means a later Ins() builds a new manager whose database is unset until init
        // runs again.
        ins = null;
    }

    public void insertGLangParam(final GLangParam lang) {
        if (null == dataDB || null == lang) {
            return;
        }
        // Any failure here, such as a key clash, is swallowed without logging and leaves the table
        // unchanged.
        try {
            dataDB.getWDaoSession().getGLangParamDao().insert(lang);
        } catch (Exception e) {
        }
    }

    public void insertGLangParams(final List<GLangParam> langs) {
        if (null == dataDB || null == langs) {
            return;
        }
        try {
            // The whole list goes in one transaction; if it throws, the catch retries each item
            // alone so the rows that can be inserted still are.
            dataDB.getWDaoSession().getGLangParamDao().insertInTx(langs);
        } catch (Exception e) {
            int cnt = langs.size();
            for (int idx = 0; idx < cnt; idx++) {
                insertGLangParam(langs.get(idx));
            }
        }
    }

    /**
     * 将翻译好的数据存储到数据库中
     */
    public void insertTranslationEntry(final TranslationEntry lang) {
        if (null == dataDB || null == lang) {
            return;
        }
        try {
            // The stack trace is printed but the exception is not rethrown, so callers cannot tell
            // the insert failed.
            dataDB.getWDaoSession().getTranslationEntryDao().insert(lang);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将翻译好的数据存储到数据库中
     */
    public void insertTranslationEntrys(final List<TranslationEntry> langs) {
        if (null == dataDB || null == langs) {
            return;
        }
        try {
            dataDB.getWDaoSession().getTranslationEntryDao().insertInTx(langs);
        } catch (Exception e) {
            e.printStackTrace();
            // Each fallback insert goes through insertTranslationEntry, which catches its own
            // errors, so one bad row does not stop the rest.
            int cnt = langs.size();
            for (int idx = 0; idx < cnt; idx++) {
                insertTranslationEntry(langs.get(idx));
            }
        }
    }

    public void updateGLangParam(final GLangParam lang) {
        if (null == dataDB || null == lang) {
            return;
        }

        // Upsert keyed by code: an existing row keeps its identity and only its lang is replaced,
        // while an unknown code is inserted whole.
        GLangParam saveLang = queryGLangParam(lang.getCode());
        if (null == saveLang) {
            insertGLangParam(lang);
        } else {
            saveLang.setLang(lang.getLang());

            dataDB.getWDaoSession().getGLangParamDao().update(saveLang);
        }
    }

    public void updateTranslationEntry(final TranslationEntry lang) {
        if (null == dataDB || null == lang) {
            return;
        }

        // Upsert keyed by source text plus target language; for an entry ("hello", "zh") already
        // stored, the stored row is updated in place instead of adding a second one.
        TranslationEntry saveLang = queryTranslationEntry(lang.getSrcText(), lang.getDstLang());
        if (null == saveLang) {
            insertTranslationEntry(lang);
        } else {
            saveLang.setSrcLang(lang.getSrcLang());
            saveLang.setSrcText(lang.getSrcText());
            saveLang.setDstLang(lang.getDstLang());
            saveLang.setTranslationText(lang.getTranslationText());

            dataDB.getWDaoSession().getTranslationEntryDao().update(saveLang);
        }
    }

    public void delGLangParam(final GLangParam lang) {
        if (null == dataDB || null == lang) {
            return;
        }

        // The argument is used only for its code; the entity actually deleted is the one loaded
        // from the database.
        GLangParam saveLang = queryGLangParam(lang.getCode());
        if (null == saveLang) {
            return;
        }

        dataDB.getWDaoSession().getGLangParamDao().delete(saveLang);
    }

    public void delTranslationEntry(final TranslationEntry lang) {
        if (null == dataDB || null == lang) {
            return;
        }

        TranslationEntry saveLang = queryTranslationEntry(lang.getSrcText(), lang.getDstLang());
        if (null == saveLang) {
            return;
        }

        dataDB.getWDaoSession().getTranslationEntryDao().delete(saveLang);
    }

    public GLangParam queryGLangParam(final String code) {
        if (null == dataDB) {
            return null;
        }
        // unique() returns null when no row matches and throws a greenDAO DaoException when more
        // than one row shares the code.
        return dataDB.getWDaoSession().getGLangParamDao().queryBuilder()
                .where(GLangParamDao.Properties.Code.eq(code)).unique();
    }

    public TranslationEntry queryTranslationEntry(final String srcText, final String dstLang) {
        if (null == dataDB) {
            return null;
        }
        TranslationEntry e = null;
        // list() plus the first element tolerates duplicate keys; whichever row is listed first is
        // returned.
        List<TranslationEntry> ess = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder()
                .where(TranslationEntryDao.Properties.SrcText.eq(srcText), TranslationEntryDao.Properties.DstLang.eq(dstLang))
                .list();
        if (null != ess && ess.size() > 0) {
            e = ess.get(0);
        }
        return e;
    }

    /**
     * Reverse lookup: finds an entry by its translated text and target language instead of its
     * source text.
     */
    public TranslationEntry queryTranslationEntryTrans(final String translationText, final String dstLang) {
        if (null == dataDB) {
            return null;
        }
        TranslationEntry e = null;
        List<TranslationEntry> ess = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder()
                .where(TranslationEntryDao.Properties.TranslationText.eq(translationText), TranslationEntryDao.Properties.DstLang.eq(dstLang))
                .list();
        if (null != ess && ess.size() > 0) {
            e = ess.get(0);
        }
        return e;
    }

    public void clearGLangParamsData() {
        if (null == dataDB) {
            return;
        }
        // deleteAll removes every row from the table, unlike the cache methods below.
        dataDB.getWDaoSession().getGLangParamDao().deleteAll();
    }

    public void clearGLangParamsCache() {
        if (null == dataDB) {
            return;
        }
        // detachAll only clears the DAO's in-memory entity cache; stored rows stay in the table.
        dataDB.getWDaoSession().getGLangParamDao().detachAll();
    }

    public void clearTranslationEntrysData() {
        if (null == dataDB) {
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().deleteAll();
    }

    public void clearTranslationEntrysCache() {
        if (null == dataDB) {
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().detachAll();
    }

    /**
     * Returns a built Query the caller can rerun without rebuilding it; null before init.
     */
    public Query<GLangParam> getGLangParamQuery(final String code) {
        if (null == dataDB) {
            return null;
        }
        return dataDB.getWDaoSession().getGLangParamDao().queryBuilder()
                .where(GLangParamDao.Properties.Code.eq(code))
                .build();
    }

    public Query<TranslationEntry> getTranslationEntryQuery(final String srcText, final String dstLang) {
        if (null == dataDB) {
            return null;
        }
        return dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder()
                .where(TranslationEntryDao.Properties.SrcText.eq(srcText), TranslationEntryDao.Properties.DstLang.eq(dstLang))
                .build();
    }

    public Query<TranslationEntry> getTranslationEntryQueryTrans(final String translationText, final String dstLang) {
        if (null == dataDB) {
            return null;
        }
        return dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder()
                .where(TranslationEntryDao.Properties.TranslationText.eq(translationText), TranslationEntryDao.Properties.DstLang.eq(dstLang))
                .build();
    }
}
