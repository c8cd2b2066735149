/*
 * Carries the outcome of one update check: a state code (LOADING, SUCCESS or FAILURE) and, only
 * when a newer version was found, that version's info.
 */
package com.zenvivik.vassistant.model.update;

import androidx.annotation.NonNull;

import com.zenvivik.vassistant.bean.entity.AppVersionEntity;

/**
 * 检查APP是否有更新，当发现有新版本时，返回相关信息
 **/

public class AppCheckViewData {

    /**
     * These three values are the only states the update code creates; observers compare getState()
     * against them.
     */
    public static final int LOADING = 100;
    public static final int SUCCESS = 101;
    public static final int FAILURE = 102;

    private int state;

    /**
     * 如果有新版本时的APP的信息
     */
    private AppVersionEntity.AppInfo appInfo = null;

    /**
     * The app info starts as null and is filled in afterwards with setAppInfo, so a SUCCESS object
     * with null info means no newer version.
     */
    public AppCheckViewData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public AppVersionEntity.AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppVersionEntity.AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppCheckViewData{" +
                "state=" + state +
                ", appInfo=" + appInfo +
                '}';
    }
}
