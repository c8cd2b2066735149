/*
 * Records the outcome of a firmware download. Build it through failure(reason) or
 * success(updateParams), so each result carries the fixed success flag with either a reason or the
 * update parameters; the other field stays null. The reason and parameters remain writable through
 * setters after construction.
 */
package com.ixnoria.firmware.source.bean;

import com.ixnoria.firmware.bean.UpdateParams;

public class FwDownloadResult {

    /**
     * final, so a result cannot change between success and failure after construction, while
     * reason and updateParams can still be replaced.
     */
    private final boolean success;
    private String reason;
    private UpdateParams updateParams;

    /**
     * 失败
     *
     * @param reason 原因
     */
    public static FwDownloadResult failure(String reason) {
        FwDownloadResult result = new FwDownloadResult(false);
        result.setReason(reason);
        return result;
    }

    /**
     * 成功
     *
     * @param updateParams 版本信息
     */
    public static FwDownloadResult success(UpdateParams updateParams) {
        FwDownloadResult result = new FwDownloadResult(true);
        result.setUpdateParams(updateParams);
        return result;
    }

    public FwDownloadResult(boolean success) {
        this.success = success;
    }

    public UpdateParams getUpdateParams() {
        return updateParams;
    }

    public void setUpdateParams(UpdateParams updateParams) {
        this.updateParams = updateParams;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // The reason is left out of this text, so a failure built by failure() prints as
        // "success=false, null".
        return "success=" + success + ", " + updateParams;
    }
}
