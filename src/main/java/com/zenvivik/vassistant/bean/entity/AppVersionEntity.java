/*
 * Holds the parsed app check answer as a list of AppInfo records, each with a version code and
 * name, a download url, a checksum and release notes. Both classes have only getters, so nothing
 * in them sets the fields.
 */
package com.zenvivik.vassistant.bean.entity;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Data of the app check answer: the newest versions the cloud holds for the app.
 */
public class AppVersionEntity {

    /**
     * Has no initializer, so it stays null unless it is set from outside these classes; callers
     * must check it before they iterate.
     */
    private List<AppInfo> app;

    public List<AppInfo> getApp() {
        return app;
    }

    public static class AppInfo {
        /**
         * A long here, so codes beyond the int range fit, while the request's AppInfo in
         * AppCheckRequestBodyEntity sends its verCode as an int.
         */
        private long verCode;
        private String verName;
        private String url;
        /**
         * MD5 of the APK behind url.
         */
        private String checksum;
        private String releaseNotes;

        public long getVerCode() {
            return verCode;
        }

        public String getVerName() {
            return verName;
        }

        public String getUrl() {
            return url;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getReleaseNotes() {
            return releaseNotes;
        }

        @NonNull
        @Override
        public String toString() {
            // Lists all five fields, url and checksum included.
            return "AppInfo{" +
                    "verCode=" + verCode +
                    ", verName='" + verName + '\'' +
                    ", url='" + url + '\'' +
                    ", checksum='" + checksum + '\'' +
                    ", releaseNotes='" + releaseNotes + '\'' +
                    '}';
        }
    }
}
