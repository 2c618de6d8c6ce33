/*
 * Carries the fields of a login result as strings, success included, so any check on success
 * compares text rather than a boolean. setIp and setLocation return the instance for chaining,
 * while the other setters return nothing, so a chain must end before any of them.
 */
package com.data;

public class LoginInfo {
    private String childlockpass;
    private String ip;
    private String location;
    private String message;
    private String playkey;
    private String success;
    private String token;
    private String userName;
    private String ver;

    @Override
    public String toString() {
        // Leaves out childlockpass and location, and reads every other field through its getter,
        // so an overriding getter changes the output.
        return "LoginInfo [success=" + getSuccess() + ", userName=" + getUserName() + ", messsage=" + getMessage() + ", token=" + getToken() + ", playkey=" + getPlaykey() + ", ip=" + getIp() + ", ver=" + getVer() + "]";
    }

    public String getChildlockpass() {
        return this.childlockpass;
    }

    public String getIp() {
        return this.ip;
    }

    public String getLocation() {
        return this.location;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPlaykey() {
        return this.playkey;
    }

    public String getSuccess() {
        return this.success;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getVer() {
        return this.ver;
    }

    public void setChildlockpass(String childlockpass) {
        this.childlockpass = childlockpass;
    }

    /**
     * Returns this, so a call such as new LoginInfo().setIp(a).setLocation(b) builds an instance
     * in one expression.
     */
    public LoginInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public LoginInfo setLocation(String location) {
        this.location = location;
        return this;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlaykey(String playkey) {
        this.playkey = playkey;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
