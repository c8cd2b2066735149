package com.ixnoria.firmware.framework.http.response;

/**
 * Checked by BaseResponse.isAvailable only after the code shows success.
 */
public interface IResponseData {

    /**
     * 数据是否有效
     *
     * @return true:success false:fail
     */
    boolean isAvailable();
}
