/*
 * Singleton that runs background work through submitTask from LinkManager and reports results to
 * listeners. A channel scan builds the last seven days as ChalDate entries, fetches and parses the
 * channel list, resets the EPG cache, sets the ready flag and notifies the OnActListeners. loadEpg
 * reads the cache the scan creates, fetches one channel's listing for one date when it is not
 * cached, stores it in the channel-to-date map and hands it to each EpgListener. Two other tasks
 * look up the country code of the public IP and initialise the translation database, each posting
 * to a Handler. release clears all cached data.
 */
package epg;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import app.linkclient.LinkManager;

import com.data.Chal;
import com.data.ChalDate;
import com.data.EpgObj;
import com.forcetech.android.videoplayer.AppMain;
import com.garnonix.db.GarnoNix;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;

import epg.translate.EpgTranslator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONObject;

import listener.EpgListener;

import parser.ChalParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EpgManager extends LinkManager {

    private static final String TAG = "EpgManager";
    private static EpgManager instance = null;

    /**
     * Set before a scan is submitted so repeated startChalScan calls do not queue another one.
     */
    private boolean scanning = false;

    /**
     * CopyOnWriteArrayList lets worker threads iterate while other threads add or remove
     * listeners.
     */
    private List<EpgListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Kept equal to listeners.size() by add and del.
     */
    private int listenerCount = 0;

    //频道信息
    private SparseArray<Chal> chals;
    // 频道总数
    private int chalCount;

    //　频道日期
    private SparseArray<ChalDate> chalDates;
    // 日期天数
    private int dayCount;

    // 节目单缓存，三层结构：
    // 1.频道名
    // 2.日期，如2016.05.14
    // 3.节目单数组
    private ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgCache;
    // 是否准备就绪
    private boolean ready;


    /**
     * Futures are kept so each cancel method can interrupt a running task and a new request
     * replaces the old one.
     */
    private Future<?> chalFuture;
    public Future<?> locationFuture;
    private Future<?> translationFuture;

    /**
     * Fetches the IP lookup with OkHttp, parses the location field again as JSON, and sends its
     * country_code to the handler; any exception means nothing is sent.
     */
    public static class LocationTask implements Runnable {

        String result = null;
        String country = null;

        private Handler handler;
        public LocationTask(Handler handler) {
            this.handler = handler;
        }


        /**
         * Dropping the handler after run stops this task object from keeping the caller's handler
         * reachable.
         */
        public void releaseHandler() {
            handler = null;
        }

        @Override
        public void run() {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url("https://api.myip.la/en?json").build();
                result = client.newCall(request).execute().body().string();
                MLog.v(TAG, "result=" + result);
                JSONObject obj = new JSONObject(result);
                String location = obj.getString("location");
                obj = new JSONObject(location);
                country = obj.getString("country_code");

                Utils.sendMsg(handler, country, 5);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                releaseHandler();
            }
        }
    }



    /**
     * Initialises the database singleton with the context; a message goes to the handler only when
     * initialisation reports success, so a failure leaves it silent.
     */
    private static class TranslationInitTask implements Runnable {
        private EpgManager owner;
        private Handler handler;
        private Context context;

        public TranslationInitTask(EpgManager owner, Context ctx, Handler handler) {
            this.owner = owner;
            this.handler = handler;
            this.context = ctx;
        }

        public void releaseRefs() {
            handler = null;
            context = null;
            owner = null;
        }


        @Override
        public void run() {
            try {
                GarnoNix.Ins().init(context, true, false);

                if (GarnoNix.Ins().isInited()) {
                    Utils.sendMsg(handler,  65);
                }

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseRefs();
            }
        }
    }

    private EpgManager() {
        super();
    }

    /**
     * Cancels with interruption and drops the future so a later start submits fresh work.
     */
    private void cancelTranslation() {

        if (translationFuture != null) {
            translationFuture.cancel(true);
            translationFuture = null;
        }
    }

    private void cancelChalScan() {

        if (chalFuture != null) {
            chalFuture.cancel(true);
            chalFuture = null;
            // If the task is cancelled before it starts, its finally block never runs, so the flag
            // must be cleared here or later scans would be refused.
            scanning = false;
        }
    }

    /**
     * Created lazily; the second null check inside the class lock keeps two threads from each
     * building an instance.
     */
    public static EpgManager getInstance() {
        if (instance == null) {
            synchronized (EpgManager.class) {
                if (instance == null) {
                    instance = new EpgManager();
                }
            }
        }

        return instance;
    }




    /**
     * Any earlier lookup is cancelled first, so at most one location task is tracked.
     */
    public void requestLocation(Handler handler) {

        cancelLocation();
        locationFuture = submitTask(new LocationTask(handler));
    }

    public void startTranslation(Context ctx, Handler handler) {

        cancelTranslation();
        translationFuture = submitTask(new TranslationInitTask(this, ctx, handler));
    }

    /**
     * Ignored while a scan is flagged as running. finish() and cancelChalScan() clear the flag.
     */
    public void startChalScan() {

        if (!scanning) {
            scanning = true;
            chalFuture = submitTask(new ChalScanTask(this));
        }
    }


    public void cancelLocation() {

        if (locationFuture != null) {
            locationFuture.cancel(true);
            locationFuture = null;
        }
    }


    /**
     * The future is not kept; each call submits a new load, even for the same channel and date.
     */
    public void loadEpg(String chalName, String dateStr) {

        MLog.d(TAG, "updateEpg " + chalName + " " + dateStr);
        submitTask(new EpgLoadTask(this, chalName, dateStr));
    }


    private class EpgLoadTask implements Runnable {

        private EpgManager owner;
        private String channel;
        private String date;

        public EpgLoadTask(EpgManager owner, String channel, String date) {
            this.owner = owner;
            this.channel = channel;
            this.date = date;
        }


        @Override
        public void run() {

            if (owner == null) {
                return;
            }

            SparseArray<EpgObj> epgs = null;

            // An empty channel or date skips loading, and the listeners receive null.
            if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(date)) {
                ArrayMap<String, SparseArray<EpgObj>> epgDates = owner.epgCache.get(channel);
                // A channel with no date map, or an empty one, gets a fresh map that later dates
                // are added to.
                if ((epgDates == null ? 0 : epgDates.size()) <= 0) {
                    owner.epgCache.put(channel, new ArrayMap<String, SparseArray<EpgObj>>());
                    epgDates = owner.epgCache.get(channel);
                }

                epgs = epgDates.get(date);
                // A null entry maps to -1, so only an absent date triggers a fetch. A listing
                // cached earlier, even one with zero programmes (size 0), is returned without a
                // new request.
                if ((epgs == null ? -1 : epgs.size()) < 0) {

                    String epgUrl = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json", HostUtil.Ins().getCurDataHost(), channel, date);
                    String jsonStr = OKHttpUtils.getIns().getJsonUrlStr(epgUrl, owner.reqInnerHeaders(AppMain.getAppCtx(), false), null);

                    MLog.v(TAG, String.format("epgUrl=%s datas=%s", epgUrl, jsonStr));
                    // The raw response is saved to a per-date file and then parsed. The parsed
                    // array is cached under the date before the listeners see it.
                    Utils.saveDataToSD(AppMain.getAppCtx(), String.format("%s_list.txt", date), jsonStr);

                    EpgTranslator trans = new EpgTranslator();
                    trans.parseEpgList(jsonStr);

                    epgDates.put(date, trans.getEpgs());
                    MLog.v(TAG, "parse epg over " + trans.getEpgCount());
                    epgs = trans.getEpgs();
                }
            }

            // Listeners are called on the worker thread.
            for (EpgListener ln : owner.listeners) {
                ln.onEpgLoaded(epgs);
            }

            // Dropping owner ends this task's hold on the manager, and a second run returns at
            // once.
            owner = null;
        }
    }

    private static class ChalScanTask implements Runnable {

        private EpgManager owner;
        public ChalScanTask(EpgManager owner) {
            this.owner = owner;
        }

        /**
         * Called from finally, so the scan flag is cleared whether the scan succeeded or threw.
         */
        public void finish() {
            if (owner != null) {
                owner.scanning = false;
            }

            owner = null;
        }

        @Override
        public void run() {

            try {

                // Old caches are cleared and replaced, so listings fetched before this scan are
                // discarded.
                if (owner.epgCache != null) {
                    owner.epgCache.clear();
                }

                if (owner.chals != null) {
                    owner.chals.clear();
                }

                owner.epgCache = new ArrayMap<>();

                //节目单日期最多只有7天
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

                Calendar cal = Calendar.getInstance();

                owner.chalDates = new SparseArray<>();

                ChalDate date = new ChalDate();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekId is 0 to 6 with
                // Sunday as 0.
                date.setWeekId(cal.get(Calendar.DAY_OF_WEEK) - 1);
                date.setDate(format.format(cal.getTime()));
                owner.chalDates.put(0, date);
                // Index 0 is today and each following index steps back one day, so index 6 is six
                // days ago and the array holds seven days.
                for (int i = 1; i < 7; ++i) {

                    cal.add(Calendar.DATE, -1);

                    date = new ChalDate();
                    date.setWeekId(cal.get(Calendar.DAY_OF_WEEK) - 1);
                    date.setDate(format.format(cal.getTime()));
                    owner.chalDates.put(i, date);
                }
                owner.dayCount = 7;

                // 获取频道列表
                String valStr = EpgManager.getInstance().getOthMethodVal("1-1-8");
                MLog.v(TAG, String.format("ScanChalListTask valStr = %s", valStr));

                // The channel list text is parsed before the empty check; only non-empty text is
                // saved to a file.
                ChalParser parser = new ChalParser();
                parser.parse(valStr);

                if (!TextUtils.isEmpty(valStr)) {
                    Utils.saveDataToSD(AppMain.getAppCtx(), "chalList.txt", valStr);
                }

                if (owner != null) {
                    owner.chals = parser.getChals();
                    owner.chalCount = parser.getChalCount();
                    // dayCount is always 7 here, so readiness depends only on the parser finding
                    // at least one channel.
                    owner.ready = owner.chalCount > 0 && owner.dayCount > 0;

                    // Each OnActListener registered on the base class is told that loading is
                    // over, on this worker thread.
                    int actListenerNum = owner.getActListenerNum();
                    List<OnActListener> listeners = owner.getActListeners();
                    for (int i = 0; i < actListenerNum; i++) {
                        listeners.get(i).onGetDataOver();
                    }
                }

                parser.release();

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }
    }


    /**
     * Null and duplicate listeners are ignored, and the counter changes only when the list does,
     * which keeps it equal to the list size.
     */
    public void addOnEpgListener(EpgListener ln) {
        if (ln != null && listeners.indexOf(ln) < 0) {
            listeners.add(ln);
            listenerCount++;
        }
    }

    public void delOnEpgListener(EpgListener ln) {
        if (ln != null && listeners.indexOf(ln) >= 0) {
            listeners.remove(ln);
            listenerCount--;
        }
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);


        cancelTranslation();

        startChalScan();
        cancelChalScan();
        cancelLocation();
    }

    @Override
    public void release(Context context) {
        super.release(context);

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        // Collections are cleared before being dropped, so any caller still holding them from
        // getChals or getChalDates sees them empty.
        if (chals != null) {
            chals.clear();
            chals = null;
        }

        if (chalDates != null) {
            chalDates.clear();
            chalDates = null;
        }

        if (epgCache != null) {
            epgCache.clear();
            epgCache = null;
        }
    }

    public SparseArray<Chal> getChals() {
        return chals;
    }

    public SparseArray<ChalDate> getChalDates() {
        return chalDates;
    }

    /**
     * True only after a scan parsed at least one channel; each later scan recomputes it.
     */
    public boolean isReady() {
        return ready;
    }
}
