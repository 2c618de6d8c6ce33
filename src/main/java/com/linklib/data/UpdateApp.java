package com.linklib.data;

/**
 * Carries an update offer as three plain fields, package name, download url and an integer
 * version, with getters and setters and no checks.
 */
public class UpdateApp {
    private String packageName;
    private String url;
    private int version;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
