/*
 * Connection states an entity can hold; convertState yields only CONNECTING, CONNECTED and
 * DISCONNECTED.
 */
package com.zenvivik.bleclient.bean.state;

public enum ConnectState {
    CONNECTING, CONNECTED, READY, FAILED, DISCONNECTED,
}
