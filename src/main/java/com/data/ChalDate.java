/*
 * Pairs a week number with a date string; dataOk accepts the entry only when the date is
 * non-empty, and weekId is never checked, so it stays 0 until set.
 */
package com.data;

import android.text.TextUtils;

import java.io.Serializable;

public class ChalDate implements Serializable {
    private String date;
    private int weekId;

    public ChalDate() {
    }

    @Override
    public String toString() {
        return "ChalDate:[weekId=" + this.weekId + ", date=" + this.date + "]";
    }

    public boolean dataOk() {
        return !TextUtils.isEmpty(this.date);
    }

    public String getDate() {
        return this.date;
    }

    public int getWeekId() {
        return this.weekId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }
}
