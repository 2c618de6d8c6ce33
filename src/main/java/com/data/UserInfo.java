/*
 * Holds one member's account record in twenty fields, mostly strings including several begin and
 * end times, with an int balance and a boolean isVoip beside the string voip. Every getter and
 * setter reads or writes one field with no checks or conversion, so validating and parsing the
 * time strings falls to callers. toString is the only place that alters a value, and it does so
 * only to mask the password.
 */
package com.data;

public class UserInfo {
    private String address;
    /**
     * Defaults to 0 when never set, so a zero balance cannot be told apart from an unset one.
     */
    private int balance;
    /**
     * Stored as the string given; this class never fills it from the clock.
     */
    private String currentTime;
    /**
     * Kept separately from the string voip; the two are set independently and nothing here keeps
     * them consistent.
     */
    private boolean isVoip;
    private String mac;
    private String memberId;
    private String memberName;
    private String movies;
    private String moviesBeginTime;
    private String moviesEndTime;
    /**
     * Held as plain text exactly as passed to setPassWord; only toString hides it.
     */
    private String passWord;
    private String phone;
    /**
     * Held as a string, so values stored here are never compared or added numerically in this
     * class.
     */
    private String playTimes;
    private String sn;
    private String success;
    private String typeId;
    private String typeName;
    private String voip;
    private String voipBeginTime;
    private String voipEndTime;

    /**
     * Lists all twenty fields, each read through its getter, with the password masked.
     */
    @Override
    public String toString() {
        // Any non-null password, even an empty one, prints as ***, and a null password prints as
        // null, so a log still shows whether one was set.
        return "UserInfo [success=" + getSuccess() + ", memberId=" + getMemberId() + ", memberName=" + getMemberName() + ", mac=" + getMac() + ", sn=" + getSn() + ", passWord=" + (getPassWord() == null ? null : "***") + ", balance=" + getBalance() + ", typeId=" + getTypeId() + ", typeName=" + getTypeName() + ", phone=" + getPhone() + ", address=" + getAddress() + ", movies=" + getMovies() + ", moviesBeginTime=" + getMoviesBeginTime() + ", moviesEndTime=" + getMoviesEndTime() + ", voip=" + getVoip() + ", isVoip=" + getIsVoip() + ", voipBeginTime=" + getVoipBeginTime() + ", voipEndTime=" + getVoipEndTime() + ", playTimes=" + getPlayTimes() + ", currentTime=" + getCurrentTime() + "]";
    }

    public String getAddress() {
        return this.address;
    }

    public int getBalance() {
        return this.balance;
    }

    public String getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Returns false until setIsVoip(true) is called, whatever voip holds.
     */
    public boolean getIsVoip() {
        return this.isVoip;
    }

    public String getMac() {
        return this.mac;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public String getMovies() {
        return this.movies;
    }

    public String getMoviesBeginTime() {
        return this.moviesBeginTime;
    }

    public String getMoviesEndTime() {
        return this.moviesEndTime;
    }

    public String getPassWord() {
        return this.passWord;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPlayTimes() {
        return this.playTimes;
    }

    public String getSn() {
        return this.sn;
    }

    public String getSuccess() {
        return this.success;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public String getVoip() {
        return this.voip;
    }

    public String getVoipBeginTime() {
        return this.voipBeginTime;
    }

    public String getVoipEndTime() {
        return this.voipEndTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores any int as given, including negatives.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setIsVoip(boolean isVoip) {
        this.isVoip = isVoip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public void setMoviesBeginTime(String moviesBeginTime) {
        this.moviesBeginTime = moviesBeginTime;
    }

    public void setMoviesEndTime(String moviesEndTime) {
        this.moviesEndTime = moviesEndTime;
    }

    /**
     * Stores the value unmasked; callers that log it should go through toString rather than
     * getPassWord.
     */
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setVoip(String voip) {
        this.voip = voip;
    }

    public void setVoipBeginTime(String voipBeginTime) {
        this.voipBeginTime = voipBeginTime;
    }

    public void setVoipEndTime(String voipEndTime) {
        this.voipEndTime = voipEndTime;
    }
}
