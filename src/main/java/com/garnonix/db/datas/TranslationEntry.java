/*
 * Stores one cached translation as a greenDAO entity row: the text with its source language, the
 * target language and the translated text. The unique index over srcText and dstLang makes that
 * pair the lookup key, while srcLang is stored but takes no part in it.
 */
package com.garnonix.db.datas;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A translated programme title: the source text in srcLang and its translation in dstLang.
 * One entry per (srcText, dstLang), so a lookup by those two finds at most one row.
 */
@Entity(indexes = {
        @Index(value = "srcText, dstLang", unique = true)
})
public class TranslationEntry {
    // Null on a new entry; greenDAO assigns the row key when the entry is inserted.
    @Id
    private Long id;
    // Not part of the unique index, so the same text coming from two different source languages
    // still shares one row per target language.
    private String srcLang;
    // Together with dstLang this must be unique: inserting a second translation of the same text
    // into the same language breaks the constraint instead of adding a row.
    private String srcText;
    private String dstLang;
    private String translationText;

    public TranslationEntry(Long id, String srcLang, String srcText, String dstLang,
            String translationText) {
        this.id = id;
        this.srcLang = srcLang;
        this.srcText = srcText;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public TranslationEntry() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcLang() {
        return this.srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getSrcText() {
        return this.srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getDstLang() {
        return this.dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public String getTranslationText() {
        return this.translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}
