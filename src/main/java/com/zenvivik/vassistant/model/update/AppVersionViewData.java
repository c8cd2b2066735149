/*
 * Holds the installed version's name and code plus a newer version's name, code and release notes.
 * AppUpdateModel fills the current fields before each request and the new fields only when a newer
 * version is found.
 */
package com.zenvivik.vassistant.model.update;

/**
 * 当前版本号和有新版本可更新时的新版本号
 **/

public class AppVersionViewData {

    /**
     * 当前版本
     */
    private String curVersionName = null;
    /**
     * Stays 0 until set.
     */
    private long curVersionCode = 0;

    /**
     * 新版本
     */
    private String newVersionName = null;
    /**
     * Remains 0 and the new name and notes remain null when no newer version has been found.
     */
    private long newVersionCode = 0;

    /**
     * 版本更新细节
     */
    private String notes = null;

    public String getCurVersionName() {
        return curVersionName;
    }

    public void setCurVersionName(String curVersionName) {
        this.curVersionName = curVersionName;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public long getCurVersionCode() {
        return curVersionCode;
    }

    public void setCurVersionCode(long curVersionCode) {
        this.curVersionCode = curVersionCode;
    }

    public long getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(long newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
