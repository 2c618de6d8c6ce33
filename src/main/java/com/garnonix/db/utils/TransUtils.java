/*
 * Picks the translation target language and tests text for character kinds. getDstLang gives the
 * device language only when the database holds a matching supported-language row, else the
 * caller's default. The two scanners stop at the first matching character.
 */
package com.garnonix.db.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garnonix.db.cls.TranslationDBMgr;

import java.util.Locale;

public class TransUtils {

    /**
     * The device language (e.g. "en") when the translation service supports it, else def.
     * The supported languages are those GarnoNix.init stored in the database.
     */
    public static String getDstLang(Context ctx, String def) {
        // Locale.getLanguage gives a lowercase ISO code such as "en", the same form as the stored
        // codes.
        String code = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(code)) {
            return def;
        }
        // Until the supported languages are stored, every lookup misses and the default comes
        // back.
        if (null == TranslationDBMgr.Ins().queryGLangParam(code)) {
            return def;
        }
        return code;
    }

    public static boolean isContainChinese(String text) {
        if (null == text) {
            return false;
        }
        int len = text.length();
        for (int idx = 0; idx < len; idx++) {
            char c = text.charAt(idx);
            // Only the basic CJK ideograph block U+4E00 to U+9FA5 counts: "abc中" gives true, while
            // CJK punctuation or ideographs outside this range give false.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    public static boolean isContainLowerCase(String text) {
        if (null == text) {
            return false;
        }
        int len = text.length();
        for (int idx = 0; idx < len; idx++) {
            char c = text.charAt(idx);
            // ASCII letters only: "ABC" and "é" both give false, "aB" gives true.
            if (c >= 'a' && c <= 'z') {
                return true;
            }
        }
        return false;
    }
}
