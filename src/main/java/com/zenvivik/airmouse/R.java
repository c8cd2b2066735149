package com.zenvivik.airmouse;

public final class R {
    private R() {
    }
}
