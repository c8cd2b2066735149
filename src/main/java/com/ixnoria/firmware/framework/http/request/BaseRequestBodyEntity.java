package com.ixnoria.firmware.framework.http.request;

import com.google.gson.annotations.SerializedName;
import com.ixnoria.firmware.framework.base.BaseEntity;

/**
 * Device fields sent with every request body. RequestFactory fills model, OS version, OS type and
 * type before serialising; the SN is set by the caller.
 */
public class BaseRequestBodyEntity extends BaseEntity {
    private String model;
    private String osVersion;
    private String osType;
    private String type;
    @SerializedName("sn")
    private String sn;

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }
}
