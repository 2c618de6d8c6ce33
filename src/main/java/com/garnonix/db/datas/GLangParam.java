/*
 * Holds one language as a greenDAO entity row: a nullable key, a unique code and its display name.
 * The framework uses the full constructor to load rows and the empty one plus setters to build new
 * ones.
 */
package com.garnonix.db.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A language the translation service supports: its code (e.g. "en") and its name.
 */
@Entity
public class GLangParam {
    @Id
    private Long id;
    /**
     * Unique, so inserting a second row with an existing code fails rather than duplicating the
     * language, and a lookup by code finds zero or one row.
     */
    @Unique
    private String code;
    private String lang;

    public GLangParam(Long id, String code, String lang) {
        this.id = id;
        this.code = code;
        this.lang = lang;
    }

    public GLangParam() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLang() {
        return this.lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
