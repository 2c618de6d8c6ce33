/*
 * Holds one entry of six string fields, with value equality and hashing over name, filmId, stime,
 * etime and ser, and a dataOk check on name, ser and filmId; showName takes no part in either, so
 * entries that differ only in showName are equal and hash alike.
 */
package com.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

public class Epg implements Serializable {
    private String etime;
    private String filmId;
    private String name;
    private String ser;
    private String showName;
    private String stime;

    /**
     * Compares name, filmId, stime, etime and ser through obj's getters; null fields are equal
     * only to null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A subclass of Epg also passes this test, so an Epg and a subclass instance with the same
        // five values compare equal.
        if (obj instanceof Epg) {
            Epg e = (Epg) obj;
            if (TextUtils.equals(e.getName(), this.name) && TextUtils.equals(e.getFilmId(), this.filmId) && TextUtils.equals(e.getStime(), this.stime) && TextUtils.equals(e.getEtime(), this.etime) && TextUtils.equals(e.getSer(), this.ser)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal entries land in the same
        // bucket of a HashMap or HashSet.
        return Objects.hash(name, filmId, stime, etime, ser);
    }

    public Epg() {
    }

    @Override
    public String toString() {
        return "Epg:[name=" + this.name + ", filmId=" + this.filmId + ", stime=" + this.stime + ", etime=" + this.etime + ", ser=" + this.ser + "]";
    }

    public boolean dataOk() {
        // stime and etime may be empty and still pass.
        return !(TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.ser) || TextUtils.isEmpty(this.filmId));
    }

    public String getEtime() {
        return this.etime;
    }

    public String getFilmId() {
        return this.filmId;
    }

    public String getName() {
        return this.name;
    }

    public String getSer() {
        return this.ser;
    }

    public String getShowName() {
        return this.showName;
    }

    public String getStime() {
        return this.stime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSer(String ser) {
        this.ser = ser;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }
}
