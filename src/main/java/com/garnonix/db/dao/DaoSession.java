/*
 * Holds one DAO for each of the two entities. Each DAO is built from its own clone of the
 * DaoConfig in the map, so the identity scope set up here belongs to this session alone.
 * registerDao links each entity class to its DAO, so the base session's generic calls find the
 * right one. The map must contain both DAO classes, or the clone call throws.
 */
package com.garnonix.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

/**
 * Written by hand in the form greenDAO's generator produces.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig gLangParamDaoConfig;
    private final DaoConfig translationEntryDaoConfig;

    private final GLangParamDao gLangParamDao;
    private final TranslationEntryDao translationEntryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before the identity scope is set up, so the shared map entry is
        // left untouched.
        gLangParamDaoConfig = daoConfigMap.get(GLangParamDao.class).clone();
        gLangParamDaoConfig.initIdentityScope(type);

        translationEntryDaoConfig = daoConfigMap.get(TranslationEntryDao.class).clone();
        translationEntryDaoConfig.initIdentityScope(type);

        gLangParamDao = new GLangParamDao(gLangParamDaoConfig, this);
        translationEntryDao = new TranslationEntryDao(translationEntryDaoConfig, this);

        registerDao(GLangParam.class, gLangParamDao);
        registerDao(TranslationEntry.class, translationEntryDao);
    }

    /**
     * Empties both identity caches without touching the database, so later loads read fresh rows.
     */
    public void clear() {
        gLangParamDaoConfig.clearIdentityScope();
        translationEntryDaoConfig.clearIdentityScope();
    }

    public GLangParamDao getGLangParamDao() {
        return gLangParamDao;
    }

    public TranslationEntryDao getTranslationEntryDao() {
        return translationEntryDao;
    }

}
