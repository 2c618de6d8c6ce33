/*
 * Holds a title, a showName and four time strings, two timestamps and two show times, exactly as
 * given to the setters; nothing here converts between them. Unlike Chal, ChalDate and Epg, it does
 * not implement Serializable.
 */
package com.data;

import android.text.TextUtils;

public class EpgObj {
    private String endTimestamp;
    private String playTimestamp;
    private String showEndTime;
    private String showName;
    private String showPlayTime;
    private String title;

    public boolean isDataOk() {
        // Checks only title and the two timestamps; showPlayTime, showEndTime and showName can be
        // empty on a valid object.
        return !(TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.playTimestamp) || TextUtils.isEmpty(this.endTimestamp));
    }

    public String getEndTimestamp() {
        return this.endTimestamp;
    }

    public String getPlayTimestamp() {
        return this.playTimestamp;
    }

    public String getShowEndTime() {
        return this.showEndTime;
    }

    public String getShowName() {
        return this.showName;
    }

    public String getShowPlayTime() {
        return this.showPlayTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setPlayTimestamp(String playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints the three fields that isDataOk relies on, together with the two show times, but
        // leaves out showName; a null field prints as null.
        return String.format("[EPG: title=%s showPlayTime=%s showEndTime=%s playTimestamp=%s endTimestamp=%s]", this.title, this.showPlayTime, this.showEndTime, this.playTimestamp, this.endTimestamp);
    }
}
