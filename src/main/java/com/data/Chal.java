/*
 * Holds one channel entry as serializable string fields, with two validity checks of different
 * strictness and a toString for logs; setId stores a numeric id as a zero-padded string.
 */
package com.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Chal implements Serializable {
    private String channelId;
    private String id;
    private String name;
    private String showName;
    private String url;

    public Chal() {
    }

    @Override
    public String toString() {
        return "[id=" + this.id + ", name=" + this.name + ", channelId=" + this.channelId + ", url=" + this.url + "]";
    }

    /**
     * Requires name and channelId to be non-null and non-empty; unlike isDataOK, url may be
     * missing.
     */
    public boolean dataOk() {
        return !(TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.channelId));
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getShowName() {
        return this.showName;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isDataOK() {
        return !(TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.channelId) || TextUtils.isEmpty(this.url));
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setId(int id) {
        // Pads to at least three digits, so 7 becomes 007 while 1234 stays 1234; getId returns
        // this string, not the int.
        this.id = String.format("%03d", id);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
