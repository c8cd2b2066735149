/*
 * Holds the device fields sent when asking the server for firmware versions: version strings, boot
 * version, product id and an update level. The short constructor is for a device whose versions
 * are not known: every version becomes "0", and the level comes from FirmwareConfig.
 */
package com.ixnoria.firmware.source.http;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.http.request.BaseRequestBodyEntity;

public class FwRequestBodyEntity extends BaseRequestBodyEntity {
    private final String curVersion;
    private final String curSubVersion;
    private final String bootVersion;
    private final String versionName;
    private final int pid;

    private int updateLevel;

    /**
     * The parameter order differs from the field order: versionName comes before bootVersion, so
     * swapping these arguments is easy and silent.
     */
    public FwRequestBodyEntity(String curVersion, String curSubVersion, String versionName, String bootVersion,
                               int pid, int updateLevel) {
        this.curVersion = curVersion;
        this.curSubVersion = curSubVersion;
        this.versionName = versionName;
        this.bootVersion = bootVersion;
        this.pid = pid;
        this.updateLevel = updateLevel;
    }

    public FwRequestBodyEntity(int pid) {
        this("0", "0", "0", "0", pid,
                FirmwareConfig.instance().getUpdateLevel());
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String getCurSubVersion() {
        return curSubVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getPid() {
        return pid;
    }
}
