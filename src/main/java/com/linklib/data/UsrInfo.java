package com.linklib.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.NetType;

/**
 * The signed-in user's state: the saved account and token, and the last answer of the sign-in
 * service (state code, tip texts). State 0 means signed in with a valid licence.
 */
public class UsrInfo {
    public static final int STATE_NO_ANSWER = -1;
    private static UsrInfo ins;
    private int state = STATE_NO_ANSWER;
    private String errTipsHead = "";
    private String errTips = "";
    private boolean expireErr;
    private boolean autoRegMode;

    public static synchronized UsrInfo Ins() {
        if (ins == null) {
            ins = new UsrInfo();
        }
        return ins;
    }

    private SharedPreferences prefs() {
        return AppMain.getAppCtx().getSharedPreferences("usr_info", Context.MODE_PRIVATE);
    }

    public String getAppID() {
        return AppMain.getAppRes().getString(R.string.link_app_id);
    }

    public String getInfo(String key) {
        return prefs().getString(key, "");
    }

    public void setInfo(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public boolean tokenExpired() {
        return TextUtils.isEmpty(getInfo("SER_TOKEN")) || System.currentTimeMillis() > prefs().getLong("TOKEN_TIME", 0);
    }

    /**
     * Takes in an answer of the sign-in service; a null answer, or one without a numeric state,
     * means the service could not be reached. The account is kept once the service accepts it
     * (any state but -9, -5 and -8).
     */
    public synchronized void setAnswer(String id, String ps, JsonObject answer) {
        JsonElement st = answer == null ? null : answer.get("state");
        if (st == null || !st.isJsonPrimitive() || !st.getAsJsonPrimitive().isNumber()) {
            state = STATE_NO_ANSWER;
            errTipsHead = AppMain.getAppRes().getString(R.string.link_err_head);
            errTips = AppMain.getAppRes().getString(R.string.link_err_net);
            return;
        }
        state = JsonHelper.getAsInt(answer, "state");
        errTipsHead = TextUtils.isEmpty(JsonHelper.getAsString(answer, "head")) ? "" : JsonHelper.getAsString(answer, "head");
        errTips = TextUtils.isEmpty(JsonHelper.getAsString(answer, "tips")) ? "" : JsonHelper.getAsString(answer, "tips");
        expireErr = JsonHelper.getAsBoolean(answer, "expired");
        String token = JsonHelper.getAsString(answer, "token");
        if (!TextUtils.isEmpty(token)) {
            prefs().edit().putString("SER_TOKEN", token)
                    .putLong("TOKEN_TIME", System.currentTimeMillis() + JsonHelper.getAsLong(answer, "expires") * 1000L).commit();
        }
        if (state != -9 && state != -5 && state != -8 && !TextUtils.isEmpty(id)) {
            prefs().edit().putString("REG_ID", id).putString("REG_PS", ps).commit();
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * The FileProvider authority that update APKs are handed on through.
     */
    public String getProviderStr() {
        return AppMain.getAppRes().getString(R.string.file_provider_authority);
    }

    public void setAutoRegMode(boolean autoRegMode) {
        this.autoRegMode = autoRegMode;
    }

    public boolean isAutoRegMode() {
        return autoRegMode;
    }

    public synchronized boolean isLoginOK() {
        return state == 0;
    }

    public synchronized boolean isExpireErr() {
        return expireErr;
    }

    public synchronized String getErrTips() {
        return errTips;
    }

    public synchronized String getErrTipsHead() {
        return errTipsHead;
    }

    /**
     * Device registration needs the device's MAC address.
     */
    public boolean isSupportAutoReg(Context context) {
        return !TextUtils.isEmpty(NetType.WIFI.getMac(context));
    }
}
