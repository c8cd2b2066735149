package com.zenvivik.vassistant;

/**
 * Build flavors of the app; each value is the flavor's lower-case name.
 */
public enum Flavor {
    CHINA,
    GOOGLE;

    public String getValue() {
        return name().toLowerCase(java.util.Locale.ENGLISH);
    }
}
