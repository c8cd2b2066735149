/*
 * Builds the app check request body: a list of AppInfo records, each holding a package name, a
 * version code and name and a channel, all filled only through setters.
 */
package com.zenvivik.vassistant.http;

import com.ixnoria.firmware.framework.http.request.BaseRequestBodyEntity;

import java.util.List;

/**
 * Body of the app check request: the installed apps to check.
 */
public class AppCheckRequestBodyEntity extends BaseRequestBodyEntity {

    private List<AppInfo> app;

    /**
     * Only a setter, with no getter; the list is stored as given rather than copied, so later
     * changes to it show in the body.
     */
    public void setApp(List<AppInfo> app) {
        this.app = app;
    }

    public static class AppInfo {
        private String pkgName;
        /**
         * An int here, while the answer's AppInfo in AppVersionEntity carries a long verCode.
         */
        private int verCode;
        private String verName;
        private String channel;

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
