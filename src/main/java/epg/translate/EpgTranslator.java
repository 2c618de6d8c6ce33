/*
 * Parses the "list" array of an EPG JSON object into EpgObj entries keyed 0..n-1. Each title is
 * looked up as a stored translation for the target language; unmatched titles containing Chinese
 * or lowercase letters are gathered into newline-separated batches by kind. After the list is
 * read, each batch is sent to the translator and the merged results fill show names still empty,
 * falling back to the original title. Entries, count and batches stay on the instance across
 * calls, and the getters expose them.
 */
package epg.translate;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.data.EpgObj;
import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

/**
 * Titles are resolved in two passes. First a per-title lookup runs; unmatched titles are then sent
 * in batches to GarnoNix.
 */
public class EpgTranslator {
  private static final String TAG = "EpgTranslator";
  /**
   * Entries keyed by dense insertion index 0..epgCount-1.
   */
  private SparseArray<EpgObj> epgs;
  private int epgCount;
  /**
   * Takes two parameters, source text then target language, rebound for every title.
   */
  private Query<TranslationEntry> entryQuery;
  private String dstLang;

  /**
   * Completed batches waiting to be sent; the buffers below hold the batch being filled.
   */
  private List<StringBuilder> chineseChunks = new ArrayList<StringBuilder>(0);
  private List<StringBuilder> lowercaseChunks = new ArrayList<StringBuilder>(0);

  private StringBuilder chineseBuffer = new StringBuilder();
  private StringBuilder lowercaseBuffer = new StringBuilder();
  private TranslationDBMgr dbManager;

  public EpgTranslator() {
    this.dbManager = TranslationDBMgr.Ins();
    epgs = new SparseArray<EpgObj>();
    epgCount = 0;
    this.entryQuery = dbManager.getTranslationEntryQuery("", "");
    this.dstLang = TransUtils.getDstLang(AppMain.getAppCtx(), "");
    MLog.d(TAG, "dstLang=" + this.dstLang);
  }

  /**
   * Returns the stored translation, or the title unchanged when neither check matches; otherwise
   * it queues the title and returns "", which marks the entry for the second pass.
   */
  private String translateTitle(String srcText) {
    TranslationEntry entry = this.entryQuery.setParameter(0, srcText).setParameter(1, this.dstLang).unique();
    String dstText = "";

    if (entry == null) {
      if (TransUtils.isContainChinese(srcText)) {
        this.chineseBuffer.append(srcText).append("\n");
      } else if (TransUtils.isContainLowerCase(srcText)) {
        this.lowercaseBuffer.append(srcText).append("\n");
      } else {
        dstText = srcText;
      }
    } else {
      dstText = entry.getTranslationText();
    }

    return dstText;
  }

  public void parseEpgList(String jsonText) {
    if (TextUtils.isEmpty(jsonText)) return;
    try {
      JsonElement jsonElement = JsonParser.parseString(jsonText);
      JsonObject jsonObj = jsonElement == null ? null : jsonElement.getAsJsonObject();
      if (jsonObj == null) return;
      JsonArray epgList = JsonHelper.getAsArray(jsonObj, "list");

      int count = epgList == null ? 0 : epgList.size();

      for (int i = 0; i < count; i++) {
        JsonObject epgJsonObj = epgList.get(i).getAsJsonObject();
        EpgObj tEpgObj = new EpgObj();
        tEpgObj.setTitle(JsonHelper.getAsString(epgJsonObj, "title"));
        tEpgObj.setPlayTimestamp(JsonHelper.getAsString(epgJsonObj, "playtimes"));
        tEpgObj.setShowEndTime(JsonHelper.getAsString(epgJsonObj, "endtime"));
        tEpgObj.setShowPlayTime(JsonHelper.getAsString(epgJsonObj, "playtime"));
        tEpgObj.setEndTimestamp(JsonHelper.getAsString(epgJsonObj, "endtimes"));

        if (tEpgObj.isDataOk()) {
          // A buffer is closed before the next title is appended, so a batch can exceed 1500
          // characters by one title.
          if (this.chineseBuffer.length() >= 1500) {
            this.chineseChunks.add(this.chineseBuffer);
            this.chineseBuffer = new StringBuilder();
          }
          if (this.lowercaseBuffer.length() >= 1500) {
            this.lowercaseChunks.add(this.lowercaseBuffer);
            this.lowercaseBuffer = new StringBuilder();
          }

          tEpgObj.setShowName(translateTitle(tEpgObj.getTitle()));

          // Only entries passing isDataOk are stored, and the post-increment keeps the keys dense.
          this.epgs.put(epgCount++, tEpgObj);
        }
      }

      if (this.epgCount <= 0) return;
      // The partly filled buffers are flushed as final batches.
      if (this.chineseBuffer.length() > 0) this.chineseChunks.add(this.chineseBuffer);
      if (this.lowercaseBuffer.length() > 0) this.lowercaseChunks.add(this.lowercaseBuffer);
      if (this.chineseChunks.isEmpty() && this.lowercaseChunks.isEmpty()) return;

      // Chinese batches use a source language from resources; other batches pass an empty source
      // language.
      String defSrcLang = AppMain.getAppCtx().getString(R.string.google_translation_def_src_lang);
      SimpleArrayMap<String, String> transResult = new ArrayMap<String, String>();
      Map<String, String> result = null;
      GarnoNix translator = GarnoNix.Ins();

      int chunkCount = this.chineseChunks.size();
      for (int i = 0; i < chunkCount; i++) {
        // chinese to others
        this.chineseBuffer = this.chineseChunks.get(i);
        result = translator.translation(chineseBuffer.toString(), defSrcLang, this.dstLang, "\n");
        // The result is cast to SimpleArrayMap; a title returned by several batches keeps the
        // value from the later batch.
        if (result != null) transResult.putAll((SimpleArrayMap<String, String>) result);
      }
      chunkCount = lowercaseChunks.size();
      for (int i = 0; i < chunkCount; i++) {
        // others to others
        this.lowercaseBuffer = this.lowercaseChunks.get(i);
        result = translator.translation(lowercaseBuffer.toString(), "", this.dstLang, "\n");
        if (result != null) transResult.putAll((SimpleArrayMap<String, String>) result);
      }

      for (int i = 0; i < this.epgCount; i++) {
        EpgObj tEpg = this.epgs.get(i);
        String title = tEpg.getTitle();
        // Only entries left empty by translateTitle take the batch result, looked up by their
        // original title.
        if (TextUtils.isEmpty(tEpg.getShowName())) {
          String showName = transResult.get(title);
          if (TextUtils.isEmpty(showName)) {
            showName = tEpg.getTitle();
          }
          tEpg.setShowName(showName);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      MLog.e(TAG, "parseEpgList " + e);
    }
  }

  public SparseArray<EpgObj> getEpgs() {
    return this.epgs;
  }

  public int getEpgCount() {
    return this.epgCount;
  }
}
