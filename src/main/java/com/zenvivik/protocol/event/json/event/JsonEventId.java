package com.zenvivik.protocol.event.json.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *　目前的Json 事件id表.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface JsonEventId {

    /** 请求二维码 */
    int QR_REQ = 0x01;
    /** 返回二维码 */
    int QR_RSP = 0x02;
    /** 心跳包 */
    int HEART_BEAT = 0x03;
    /** 设备信息 */
    int NECKBAND_INFO = 0x04;
    /** 连接断开 */
    int DISCONNECT = 0x05;

}
