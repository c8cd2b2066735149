/*
 * Gson-mapped body of a firmware update report: the outer object puts a Data under the "data" key,
 * Data pairs an Info with a type string, and Info holds the product id and name, mode, serial,
 * current component versions, an optional last error and an optional DownloadInfo. The
 * SerializedName annotations, not the Java field names, set the JSON keys. Only the TYPE_ and
 * MODE_ constants give values for type and mode; nothing in this class checks that a passed string
 * is one of them.
 */
package com.ixnoria.firmware.report;

import com.google.gson.annotations.SerializedName;
import com.ixnoria.firmware.framework.base.BaseEntity;

public class FwUpdateReportRequest extends BaseEntity {
    /**
     * Values meant for Data.type, one for connecting, one for success and the rest naming the
     * failure stage; the constructor and setter accept any string.
     */
    public static final String TYPE_CONNECT = "connect";
    public static final String TYPE_DOWNLOAD_FAILED = "download_failed";
    public static final String TYPE_BOOT_TO_APP_FAILED = "boot_to_app_failed";
    public static final String TYPE_UPDATE_DP_FAILED = "update_dp_failed";
    public static final String TYPE_UPDATE_OSD_FAILED = "update_osd_failed";
    public static final String TYPE_UPDATE_MCU_FAILED = "update_mcu_failed";
    public static final String TYPE_APP_TO_BOOT_FAILED = "app_to_boot_failed";
    public static final String TYPE_SUCCESS = "success";
    public static final String TYPE_UNKNOWN_FAILURE = "unknown_failure";
    /**
     * Values meant for Info.mode; like type, mode is stored as given without checks.
     */
    public static final String MODE_APP = "app";
    public static final String MODE_BOOT = "boot";
    @SerializedName("data")
    private Data data;

    public FwUpdateReportRequest(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("info")
        private Info info;

        @SerializedName("type")
        private String type;

        /**
         * Neither argument is checked, so a null info or type is stored as is and later serialized
         * that way.
         */
        public Data(Info info, String type) {
            this.info = info;
            this.type = type;
        }

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class DownloadInfo {
        /**
         * Keys differ from the Java names here: version is written as verName and dpVersion as
         * subVerCode, while Info writes its own dpVersion under the key dpVersion.
         */
        @SerializedName("verName")
        private String version;
        @SerializedName("subVerCode")
        private String dpVersion;
        @SerializedName("osdVersion")
        private String osdVersion;

        public DownloadInfo(String version, String dpVersion, String osdVersion) {
            this.version = version;
            this.dpVersion = dpVersion;
            this.osdVersion = osdVersion;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDpVersion() {
            return dpVersion;
        }

        public void setDpVersion(String dpVersion) {
            this.dpVersion = dpVersion;
        }

        public String getOsdVersion() {
            return osdVersion;
        }

        public void setOsdVersion(String osdVersion) {
            this.osdVersion = osdVersion;
        }
    }

    /**
     * Device state sent with each report; the constructors fill identity first and versions
     * optionally, and the setters fill the rest.
     */
    public static class Info {
        /**
         * A primitive int, so an id that was never set is still written as 0 rather than left out.
         */
        @SerializedName("productId")
        private int productId;
        @SerializedName("productName")
        private String productName;
        @SerializedName("mode")
        private String mode;
        @SerializedName("sn")
        private String sn;
        @SerializedName("fwVersion")
        private String fwVersion;
        @SerializedName("dpVersion")
        private String dpVersion;
        @SerializedName("osdVersion")
        private String osdVersion;
        /**
         * No constructor sets lastError or downloadInfo; they stay null until their setters run,
         * and a Gson instance without serializeNulls leaves null fields out of the JSON.
         */
        @SerializedName("lastError")
        private String lastError;
        @SerializedName("downloadInfo")
        private DownloadInfo downloadInfo;

        /**
         * Identity-only form; fwVersion, dpVersion and osdVersion remain null.
         */
        public Info(int productId, String productName, String mode, String sn) {
            this.productId = productId;
            this.productName = productName;
            this.mode = mode;
            this.sn = sn;
        }

        /**
         * Chains to the four-argument constructor first, so identity fields are set before the
         * three component versions.
         */
        public Info(int productId, String productName, String mode, String sn, String fwVersion, String dpVersion, String osdVersion) {
            this(productId, productName, mode, sn);
            this.fwVersion = fwVersion;
            this.dpVersion = dpVersion;
            this.osdVersion = osdVersion;
        }

        /**
         * Copies every field except lastError, so the copy starts with no error even if the source
         * had one. downloadInfo is copied by reference, so calling setters on the copy's
         * DownloadInfo also changes the source's. A null argument fails with NullPointerException
         * on the first field read.
         */
        public Info(Info info) {
            this.productId = info.productId;
            this.productName = info.productName;
            this.mode = info.mode;
            this.sn = info.sn;
            this.fwVersion = info.fwVersion;
            this.dpVersion = info.dpVersion;
            this.osdVersion = info.osdVersion;
            this.downloadInfo = info.downloadInfo;
        }

        public String getDpVersion() {
            return dpVersion;
        }

        public void setDpVersion(String dpVersion) {
            this.dpVersion = dpVersion;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public void setFwVersion(String fwVersion) {
            this.fwVersion = fwVersion;
        }

        public String getOsdVersion() {
            return osdVersion;
        }

        public void setOsdVersion(String osdVersion) {
            this.osdVersion = osdVersion;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getLastError() {
            return lastError;
        }

        public void setLastError(String lastError) {
            this.lastError = lastError;
        }

        public DownloadInfo getDownloadInfo() {
            return downloadInfo;
        }

        public void setDownloadInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

    }
}
