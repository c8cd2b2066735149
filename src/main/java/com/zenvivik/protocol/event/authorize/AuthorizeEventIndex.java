/*
 * Marks where the sign bytes sit in an authorize packet, directly after the event code at byte 0.
 */
package com.zenvivik.protocol.event.authorize;

import com.zenvivik.protocol.base.BaseIndex;

public class AuthorizeEventIndex extends BaseIndex {
    /**
     * 签名值的开始位置。
     */
    public static final int SIGN_START = 1;
    /**
     * 签名值的结束位置。
     */
    public static final int SIGN_END = 19;
}
