package com.linklib.utils;

import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;

/**
 * The data hosts named by the app's settings; the current one moves to the next, round the list,
 * when it gives no answer.
 */
public class HostUtil {
    private static HostUtil ins;
    private final String[] dataHosts;
    private int cur;

    private HostUtil() {
        dataHosts = AppMain.getAppRes().getStringArray(R.array.link_data_hosts);
    }

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    public synchronized String getCurDataHost() {
        return dataHosts[cur];
    }

    public synchronized void switchNextDataHost() {
        cur = (cur + 1) % dataHosts.length;
    }
}
