/*
 * Keeps the application context in a static field set in onCreate, so code without a Context can
 * reach resources.
 */
package com.forcetech.android.videoplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class AppMain extends Application {
    private static Context appCtx;

    @Override
    public void onCreate() {
        super.onCreate();
        appCtx = getApplicationContext();
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static Resources getAppRes() {
        return appCtx.getResources();
    }
}
