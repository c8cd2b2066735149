/*
 * Int constants for a hand mode, LEFT (0), CENTER (1) or RIGHT (2), checked only at source level.
 */
package com.zenvivik.airmouse.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HandMode {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
}
