/*
 * Byte offsets within a packet, where offset 0 holds the event id.
 */
package com.zenvivik.protocol.base;

public abstract class BaseIndex {

    public static final int EVENT_ID = 0;

}
