package com.garnonix.db.cls;

import com.garnonix.db.dao.DaoSession;

/**
 * An open greenDAO database: the session its DAOs are reached through.
 */
public abstract class GeenDaoMovieOpCls {

    public abstract DaoSession getWDaoSession();

    public abstract void release();
}
