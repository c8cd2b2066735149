/*
 * Immutable request body that adds a device's current firmware version strings and product id to
 * BaseRequestBodyEntity; values are set once through a constructor and read back only through
 * getters.
 */
package com.zenvivik.firmware.http;

import com.zenvivik.common.http.request.BaseRequestBodyEntity;

public class FwRequestBodyEntity extends BaseRequestBodyEntity {
    private final String curVersion;
    private final String curSubVersion;
    private final String versionName;
    private final String bootVersion;
    private final int pid;

    public FwRequestBodyEntity(String curVersion, String curSubVersion, String versionName, String bootVersion, int pid) {
        this.curVersion = curVersion;
        this.curSubVersion = curSubVersion;
        this.versionName = versionName;
        this.bootVersion = bootVersion;
        this.pid = pid;
    }

    /**
     * For callers that know only the pid, all four version strings are set to empty strings rather
     * than null.
     */
    public FwRequestBodyEntity(int pid) {
        this("", "", "", "", pid);
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public String getCurSubVersion() {
        return curSubVersion;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public int getPid() {
        return pid;
    }

    public String getVersionName() {
        return versionName;
    }

}
