/*
 * Int constants for the button an AirMouseEvent carries: NONE is 0, then LEFT, RIGHT and MIDDLE
 * are 1 to 3.
 */
package com.zenvivik.airmouse.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MouseButton {
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int MIDDLE = 3;
}
