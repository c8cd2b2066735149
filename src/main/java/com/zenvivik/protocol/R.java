package com.zenvivik.protocol;

public final class R {
    private R() {
    }
}
