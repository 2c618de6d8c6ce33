/*
 * Exercises TranslationDBMgr's two tables and TransUtils on Robolectric's application context. One
 * test takes translation entries through single and batch insert, update, delete, cache clear and
 * data clear. Another does the same for language params keyed by code. The third checks how the
 * destination language follows the default locale and how the character checks classify text. Each
 * test calls init before use, because AppTest drops the manager's singleton between tests.
 */
package com.garnonix.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTest;

public class TranslationTest extends AppTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every entry goes from zh to en, so the tests vary only the source text and the translated
     * text.
     */
    static TranslationEntry entry(String src, String text) {
        TranslationEntry e = new TranslationEntry();
        e.setSrcLang("zh");
        e.setSrcText(src);
        e.setDstLang("en");
        e.setTranslationText(text);
        return e;
    }

    static GLangParam lang(String code, String name) {
        GLangParam l = new GLangParam();
        l.setCode(code);
        l.setLang(name);
        return l;
    }

    @Test
    public void translationEntriesAreInsertedUpdatedQueriedAndDeleted() {
        TranslationDBMgr db = TranslationDBMgr.Ins();
        db.init(app);
        db.insertTranslationEntry(entry("新闻", "news"));
        // The batch repeats 新闻, yet the query below still gives news, so a batch insert is
        // expected to keep the existing translation.
        db.insertTranslationEntrys(Arrays.asList(entry("天气", "weather"), entry("新闻", "again"), entry("体育", "sports")));
        assertEquals("news", db.queryTranslationEntry("新闻", "en").getTranslationText());
        assertEquals("weather", db.queryTranslationEntry("天气", "en").getTranslationText());
        assertEquals("sports", db.queryTranslationEntry("体育", "en").getTranslationText());
        assertNull(db.queryTranslationEntry("新闻", "fr"));
        db.updateTranslationEntry(entry("新闻", "the news"));
        // 电影 was never inserted; the lookup further down expects this update to add it.
        db.updateTranslationEntry(entry("电影", "film"));
        // Deletion needs no translation text: a null one still removes 天气.
        db.delTranslationEntry(entry("天气", null));
        db.clearTranslationEntrysCache();
        assertEquals("新闻", db.queryTranslationEntryTrans("the news", "en").getSrcText());
        assertEquals("film", db.getTranslationEntryQuery("电影", "en").unique().getTranslationText());
        assertNull(db.queryTranslationEntry("天气", "en"));
        db.clearTranslationEntrysData();
        assertNull(db.queryTranslationEntry("电影", "en"));
    }

    @Test
    public void languageParamsAreUpsertedByCodeAndDeleted() {
        TranslationDBMgr db = TranslationDBMgr.Ins();
        db.init(app);
        // Two params share the code en; the delete by code below must leave none, whichever name
        // was stored.
        db.insertGLangParams(Arrays.asList(lang("en", "English"), lang("en", "Anglais"), lang("fr", "French")));
        db.updateGLangParam(lang("fr", "Français"));
        // As with entries, updating an unknown code is expected to add it.
        db.updateGLangParam(lang("de", "German"));
        db.delGLangParam(lang("en", null));
        db.clearGLangParamsCache();
        assertNull(db.queryGLangParam("en"));
        assertEquals("Français", db.getGLangParamQuery("fr").unique().getLang());
        assertEquals("German", db.queryGLangParam("de").getLang());
        db.clearGLangParamsData();
        assertNull(db.queryGLangParam("de"));
    }

    @Test
    public void dstLangIsTheDeviceLanguageOnlyWhenTheServiceOffersItAndTitleCharactersAreClassified() {
        // Before GarnoNix is initialised, the fallback passed in comes back unchanged.
        assertEquals("-", TransUtils.getDstLang(app, "-"));
        GarnoNix.Ins().init(app, true, false);
        // After init, the Robolectric default English locale gives en.
        assertEquals("en", TransUtils.getDstLang(app, "-"));
        Locale locale = Locale.getDefault();
        try {
            // Japanese is expected not to be among the offered languages, so the fallback returns;
            // finally restores the locale so later tests are not affected.
            Locale.setDefault(Locale.JAPANESE);
            assertEquals("-", TransUtils.getDstLang(app, "-"));
        } finally {
            Locale.setDefault(locale);
        }
        // These asserts pin the Chinese range to U+4E00 through U+9FA5 inclusive: U+9FA6 and kana
        // fall outside, and null gives false.
        assertTrue(TransUtils.isContainChinese("CCTV \u4e00") && TransUtils.isContainChinese("\u9fa5"));
        assertFalse(TransUtils.isContainChinese("\u9fa6ニュース") || TransUtils.isContainChinese(null));
        assertTrue(TransUtils.isContainLowerCase("NEWs"));
        // Accented é does not count as lower case here, and neither does null.
        assertFalse(TransUtils.isContainLowerCase("NEWS 24 é") || TransUtils.isContainLowerCase(null));
    }
}
