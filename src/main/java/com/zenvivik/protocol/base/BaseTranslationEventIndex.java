/*
 * Byte offsets of a translation packet: frame id, action, two bytes each for x and y, then the
 * scale.
 */
package com.zenvivik.protocol.base;

public abstract class BaseTranslationEventIndex extends BaseIndex {

    public static final int FRAME_ID = 1;

    public static final int ACTION = 2;

    public static final int TRANSLATION_X_1 = 3;
    public static final int TRANSLATION_X_2 = 4;

    public static final int TRANSLATION_Y_1 = 5;
    public static final int TRANSLATION_Y_2 = 6;

    public static final int TRANSLATION_SCALE = 7;

}
