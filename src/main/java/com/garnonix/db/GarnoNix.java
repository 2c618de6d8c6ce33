/*
 * A lazily created singleton fronts the translation service. init opens the database through
 * TranslationDBMgr and can refresh the language table and clear cached translations. translation
 * posts text to the service and stores the new pairs it returns. Both wait for the service to
 * answer before returning. isInited becomes true only once the database has opened, and nothing
 * resets it.
 */
package com.garnonix.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Programme-title translation: the translation service (the app setting trans_host) and the
 * database of its answers (TranslationDBMgr).
 */
public class GarnoNix {
    private static final String TAG = "GarnoNix";
    private static GarnoNix ins;
    /**
     * Volatile so that a thread other than the one running init sees it set. It stays false when
     * opening the database throws.
     */
    private volatile boolean inited;

    public static GarnoNix Ins() {
        if (null == ins) {
            synchronized (GarnoNix.class) {
                if (null == ins) {
                    ins = new GarnoNix();
                }
            }
        }
        return ins;
    }

    private GarnoNix() {
    }

    /**
     * Opens the database, then stores the service's language list (loadLangs) and empties the
     * session cache of translations (clearCache). Inited once the database is open.
     */
    public void init(Context ctx, boolean loadLangs, boolean clearCache) {
        // If opening the database throws, init returns right away with inited still false and
        // skips both the language and the cache steps.
        try {
            TranslationDBMgr.Ins().init(ctx);
            inited = true;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "open db failed " + e);
            return;
        }

        if (loadLangs) {
            // The answer is read as a JSON array of objects with code and lang. A missing or
            // unparsable answer leaves cnt at 0, so nothing is stored.
            String langsStr = OKHttpUtils.getIns().getUrlStr(getHost() + "/api/v1/languages", null);
            MLog.v(TAG, "languages=" + langsStr);
            JsonArray langs = JsonHelper.getAsArray(langsStr);
            int cnt = null == langs ? 0 : langs.size();
            for (int idx = 0; idx < cnt; idx++) {
                JsonElement item = langs.get(idx);
                // Items that are not objects, or that have no code, are skipped. For example,
                // [{"code":"en","lang":"English"},"x",{"lang":"y"}] stores only en.
                if (null == item || !item.isJsonObject()) {
                    continue;
                }
                String code = JsonHelper.getAsString(item.getAsJsonObject(), "code");
                if (TextUtils.isEmpty(code)) {
                    continue;
                }
                GLangParam lang = new GLangParam();
                lang.setCode(code);
                lang.setLang(JsonHelper.getAsString(item.getAsJsonObject(), "lang"));
                // Stores one row per language, and the CODE column is unique in GLANG_PARAM.
                TranslationDBMgr.Ins().updateGLangParam(lang);
            }
        }

        if (clearCache) {
            TranslationDBMgr.Ins().clearTranslationEntrysCache();
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Translates the lines of text (split by sep) from srcLang ("" lets the service detect it)
     * into dstLang. Returns an ArrayMap from each source line to its translation, for the lines
     * the service translated, and stores those pairs in the database; null when there is no
     * target language or no answer came.
     */
    public Map<String, String> translation(String text, String srcLang, String dstLang, String sep) {
        // With empty text or no target language, no request is made and null is returned.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(dstLang)) {
            return null;
        }
        JsonObject req = new JsonObject();
        req.addProperty("q", text);
        // A null source language is sent as "" so the service detects it, but entries below still
        // store srcLang as it was passed, possibly null.
        req.addProperty("source", null == srcLang ? "" : srcLang);
        req.addProperty("target", dstLang);
        req.addProperty("sep", sep);
        String respStr = OKHttpUtils.getIns().getJsonUrlStr(getHost() + "/api/v1/translate", req.toString());
        MLog.v(TAG, "translation=" + respStr);

        // Null only when the answer has no translations array. An array with no usable items gives
        // an empty map instead.
        JsonArray items = JsonHelper.getAsArray(JsonHelper.getAsObject(respStr), "translations");
        if (null == items) {
            return null;
        }

        ArrayMap<String, String> result = new ArrayMap<String, String>();
        List<TranslationEntry> entries = new ArrayList<TranslationEntry>();
        int cnt = items.size();
        for (int idx = 0; idx < cnt; idx++) {
            JsonElement item = items.get(idx);
            if (null == item || !item.isJsonObject()) {
                continue;
            }
            String src = JsonHelper.getAsString(item.getAsJsonObject(), "src");
            String dst = JsonHelper.getAsString(item.getAsJsonObject(), "dst");
            // Pairs with an empty src or dst are dropped, and when the same src appears twice the
            // first dst wins. For example, [{"src":"A","dst":"1"},{"src":"A","dst":"2"}] yields
            // A→1.
            if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst) || result.containsKey(src)) {
                continue;
            }
            result.put(src, dst);
            // Only pairs with no stored row for this text and target are queued. TRANSLATION_ENTRY
            // has a unique index on (SRC_TEXT, DST_LANG), so repeating an existing pair would
            // collide.
            if (null == TranslationDBMgr.Ins().queryTranslationEntry(src, dstLang)) {
                TranslationEntry entry = new TranslationEntry();
                entry.setSrcLang(srcLang);
                entry.setSrcText(src);
                entry.setDstLang(dstLang);
                entry.setTranslationText(dst);
                entries.add(entry);
            }
        }
        // All new pairs go to the database in a single insert call, and none when every pair was
        // already stored.
        if (!entries.isEmpty()) {
            TranslationDBMgr.Ins().insertTranslationEntrys(entries);
        }
        return result;
    }

    private static String getHost() {
        return AppMain.getAppCtx().getString(R.string.trans_host);
    }
}
