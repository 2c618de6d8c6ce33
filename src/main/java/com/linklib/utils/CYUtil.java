package com.linklib.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.linklib.data.UsrInfo;

/**
 * The text that carries an account from one device to another (key transfer and QR login).
 */
public class CYUtil {
    public static String inQRText(Context context) {
        JsonObject json = new JsonObject();
        json.addProperty("id", UsrInfo.Ins().getInfo("REG_ID"));
        json.addProperty("ps", UsrInfo.Ins().getInfo("REG_PS"));
        return json.toString();
    }

    /**
     * Keeps the account carried by text as this device's account, for the next sign-in.
     */
    public static void outQRText(Context context, String text) {
        JsonObject json = JsonHelper.getAsObject(text);
        String id = JsonHelper.getAsString(json, "id");
        if (id != null && !id.isEmpty()) {
            UsrInfo.Ins().setInfo("REG_ID", id);
            UsrInfo.Ins().setInfo("REG_PS", JsonHelper.getAsString(json, "ps"));
        }
    }
}
