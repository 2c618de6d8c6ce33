/*
 * Forwards debug, verbose and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.linklib.utils;

import android.util.Log;

public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
