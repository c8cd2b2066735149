/*
 * Immutable event that carries one boolean response flag, set once at construction.
 */
package com.zenvivik.bleclient.bean.event;

public class QREvent {
    private final boolean response;

    public QREvent(boolean response) {
        this.response = response;
    }

    public boolean isResponse() {
        return response;
    }
}
