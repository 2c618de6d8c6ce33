/*
 * Every call to the sign-in host goes through post, which adds the app id from UsrInfo to the JSON
 * body and parses the answer. pay and getOthMethodVal send the token that UsrInfo holds under
 * SER_TOKEN, and runInit compares that token before and after UsrInfo.setAnswer to decide whether
 * to fire onToken. pay, startInitTask and downloadUpdate only queue work on the single executor,
 * so their requests go out strictly in the order they were queued. Listeners sit in a
 * copy-on-write list, so they can be added or removed while a task is looping over them.
 */
package app.linkclient;

import android.content.Context;
import android.text.TextUtils;

import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;
import com.google.gson.JsonObject;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.NetType;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.collection.ArrayMap;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the app's sign-in and pay service: sign-in and registration (by account or by the
 * device's MAC address), card pay, the service's other methods, and update downloads. Tasks run
 * one after another on one worker thread, in the order they were submitted; results go to the
 * registered act listeners on that thread.
 */
public class LinkManager {
    private static final String TAG = "LinkManager";
    /**
     * Not final because release replaces it. A single thread is what keeps tasks in submission
     * order, so an init queued before a pay is answered before the pay is sent.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<OnActListener> actListeners = new CopyOnWriteArrayList<>();
    /**
     * Only the most recent init task is kept; starting another overwrites this reference, and
     * onStop can cancel just that one.
     */
    private Future<?> initFuture;

    protected Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    private String signUrl(String path) {
        return AppMain.getAppRes().getString(R.string.link_sign_host) + path;
    }

    /**
     * Adds appid to the caller's own req object, then posts it to the link_sign_host resource plus
     * path. It returns only after the service answers, and it runs on the caller's thread.
     */
    private JsonObject post(String path, JsonObject req) {
        req.addProperty("appid", UsrInfo.Ins().getAppID());
        return JsonHelper.getAsObject(OKHttpUtils.getIns().getJsonUrlStr(signUrl(path), req.toString()));
    }

    /**
     * Builds the header map from the current UsrInfo and package state on every call. X-Token is
     * added only when withToken is set, with whatever SER_TOKEN holds at that moment.
     */
    public Map<String, String> reqInnerHeaders(Context context, boolean withToken) {
        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-App-Id", UsrInfo.Ins().getAppID());
        headers.put("X-Package", context.getPackageName());
        headers.put("X-Version", String.valueOf(Utils.getVerCode(context, context.getPackageName())));
        if (withToken) {
            headers.put("X-Token", UsrInfo.Ins().getInfo("SER_TOKEN"));
        }
        return headers;
    }

    /**
     * The value of one of the service's other methods ("1-1-8" is the channel list), or "".
     */
    public String getOthMethodVal(String method) {
        JsonObject req = new JsonObject();
        req.addProperty("method", method);
        req.addProperty("token", UsrInfo.Ins().getInfo("SER_TOKEN"));
        JsonObject answer = post("/api/v1/oth", req);
        // data is read only when the answer's code is 200. Any other code, a missing data field or
        // no parsable answer gives "", so callers cannot tell a failure from an empty value.
        String data = JsonHelper.getAsInt(answer, "code") == 200 ? JsonHelper.getAsString(answer, "data") : null;
        return data == null ? "" : data;
    }

    public int getActListenerNum() {
        return actListeners.size();
    }

    public List<OnActListener> getActListeners() {
        // Returns a snapshot copy, so changing it does not register or remove listeners.
        return new ArrayList<>(actListeners);
    }

    public void addActListener(OnActListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !actListeners.contains(listener)) {
            actListeners.add(listener);
        }
    }

    public void delActListener(OnActListener listener) {
        actListeners.remove(listener);
    }

    public void pay(Context context, String payNum, String payPwd) {
        // Returns at once. The outcome arrives later as onPay(paid, msg) on the worker thread, and
        // every listener registered at that time receives it.
        submitTask(() -> {
            JsonObject req = new JsonObject();
            req.addProperty("token", UsrInfo.Ins().getInfo("SER_TOKEN"));
            req.addProperty("card", payNum);
            req.addProperty("ps", payPwd);
            JsonObject answer = post("/api/v1/pay", req);
            boolean paid = JsonHelper.getAsBoolean(answer, "paid");
            String msg = JsonHelper.getAsString(answer, "msg");
            for (OnActListener l : actListeners) {
                l.onPay(paid, msg);
            }
        });
    }

    /**
     * Signs in (login true) or registers the account; with no account given, the saved one is
     * used, or in device registration mode the service is asked about this device's MAC address.
     * When notify is set, the act listeners hear onSuccess (state 0) or onFailed.
     */
    public void startInitTask(String id, String ps, boolean login, boolean notify) {
        // Overwrites initFuture, so an earlier init that is still queued can no longer be
        // cancelled through onStop.
        initFuture = submitTask(() -> runInit(id, ps, login, notify));
    }

    public void startInitTask(boolean login, boolean notify) {
        startInitTask(null, null, login, notify);
    }

    private void runInit(String id, String ps, boolean login, boolean notify) {
        UsrInfo usr = UsrInfo.Ins();
        Context ctx = AppMain.getAppCtx();
        JsonObject req = new JsonObject();
        // The Wi-Fi MAC is sent without colons, for example "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff". It is sent on every path, alongside id and ps when those are present.
        req.addProperty("mac", NetType.WIFI.getMac(ctx).replaceAll(":", ""));
        String path;
        // Device registration is chosen only when all three hold: no id was given, this is not a
        // login, and UsrInfo is in auto-register mode. For example, startInitTask(false, true)
        // with no saved id posts only mac and appid to /api/v1/device. Every other case falls back
        // to the saved REG_ID and REG_PS when id is empty.
        if (TextUtils.isEmpty(id) && !login && usr.isAutoRegMode()) {
            path = "/api/v1/device";
        } else {
            if (TextUtils.isEmpty(id)) {
                id = usr.getInfo("REG_ID");
                ps = usr.getInfo("REG_PS");
            }
            path = login ? "/api/v1/login" : "/api/v1/register";
            req.addProperty("id", id);
            req.addProperty("ps", ps);
        }
        // Read before setAnswer so the comparison below can detect a token that the answer
        // replaced.
        String oldToken = usr.getInfo("SER_TOKEN");
        usr.setAnswer(id, ps, post(path, req));
        MLog.v(TAG, path + " state=" + usr.getState());
        boolean newToken = !usr.getInfo("SER_TOKEN").equals(oldToken);
        // Each listener gets onToken first, when the token changed, and then onSuccess or onFailed
        // only when notify is set. Listeners are not told about a failure when notify is false.
        for (OnActListener l : actListeners) {
            if (newToken) {
                l.onToken();
            }
            if (notify) {
                if (usr.isLoginOK()) {
                    l.onSuccess();
                } else {
                    l.onFailed();
                }
            }
        }
    }

    /**
     * Downloads the APK into the cache folder, then tells the act listeners.
     */
    public void downloadUpdate(Context context, UpdateApp app) {
        submitTask(() -> {
            File dir = new File(context.getCacheDir(), "update");
            // The file is named after the package and version, for example "app-2.apk" inside
            // cache/update, and REPLACE_EXISTING overwrites an earlier download of the same
            // version.
            File apk = new File(dir, app.getPackageName() + "-" + app.getVersion() + ".apk");
            Request request = new Request.Builder().url(app.getUrl()).build();
            try (Response response = OKHttpUtils.getIns().getClient().newCall(request).execute()) {
                // An unsuccessful response or a missing body ends the task without a log line or a
                // listener call.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // The folder is created only once there is a body to write, just before the copy.
                dir.mkdirs();
                try (InputStream in = response.body().byteStream()) {
                    Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                MLog.e(TAG, "download " + app.getUrl() + " " + e);
                return;
            }
            for (OnActListener l : actListeners) {
                // Listeners receive the finished file and the update_desc text, which is formatted
                // with the version.
                l.onUpdate(apk, context.getString(R.string.update_desc, app.getVersion()));
            }
        });
    }

    public void onStop(Context context) {
        if (initFuture != null) {
            // cancel(true) interrupts the init if it is running, or drops it if it is still
            // queued. The listeners stay registered.
            initFuture.cancel(true);
            initFuture = null;
        }
    }

    public void release(Context context) {
        actListeners.clear();
        // shutdownNow interrupts the running task and discards queued ones. The new executor lets
        // the manager accept tasks again afterwards.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
