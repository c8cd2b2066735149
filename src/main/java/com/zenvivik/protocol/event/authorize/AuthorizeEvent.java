/*
 * Holds the sign string that AuthorizeEventProto packs after the event code; it cannot change
 * after construction.
 */
package com.zenvivik.protocol.event.authorize;

import com.zenvivik.protocol.base.BaseEvent;

public class AuthorizeEvent extends BaseEvent {
    private final String sign;

    public AuthorizeEvent(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
