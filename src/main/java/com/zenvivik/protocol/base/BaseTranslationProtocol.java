/*
 * Packs a translation event into bytes 2 to 7 of a packet and unpacks it again.
 * serTranslationScale and derTranslationScale convert the float offsets to and from scaled
 * integers. decode mirrors encodeEvent byte for byte, so any change to offsets or scaling must be
 * made in both.
 */
package com.zenvivik.protocol.base;

import com.zenvivik.protocol.util.BleByteUtil;

public class BaseTranslationProtocol {

    protected static byte[] encodeEvent(byte[] data, int action, float translationX, float translationY, int translationScale) {
        int[] translationScaleValue = serTranslationScale(translationX, translationY, translationScale);
        byte[] x2 = BleByteUtil.intToBytes2(translationScaleValue[0], true);
        byte[] y2 = BleByteUtil.intToBytes2(translationScaleValue[1], true);
        // Only offsets 2 to 7 are written, and data must hold at least 8 bytes. The event id at 0
        // and the frame id at 1 are left for the caller to fill.
        data[BaseTranslationEventIndex.ACTION] = BleByteUtil.intToByte(action, false);
        data[BaseTranslationEventIndex.TRANSLATION_X_1] = x2[0];
        data[BaseTranslationEventIndex.TRANSLATION_X_2] = x2[1];
        data[BaseTranslationEventIndex.TRANSLATION_Y_1] = y2[0];
        data[BaseTranslationEventIndex.TRANSLATION_Y_2] = y2[1];
        data[BaseTranslationEventIndex.TRANSLATION_SCALE] = BleByteUtil.intToByte(translationScale, true);
        return data;
    }

    protected static void decode(BaseTranslationEvent event, byte[] value) {
        int action_int = BleByteUtil.byteToInt(value[BaseTranslationEventIndex.ACTION], false);
        int x_int = BleByteUtil.bytes2ToInt(new byte[]{value[BaseTranslationEventIndex.TRANSLATION_X_1], value[BaseTranslationEventIndex.TRANSLATION_X_2]}, true);
        int y_int = BleByteUtil.bytes2ToInt(new byte[]{value[BaseTranslationEventIndex.TRANSLATION_Y_1], value[BaseTranslationEventIndex.TRANSLATION_Y_2]}, true);
        int translationScale_int = BleByteUtil.byteToInt(value[BaseTranslationEventIndex.TRANSLATION_SCALE], true);
        float[] translationValue = derTranslationScale(x_int, y_int, translationScale_int);
        event.setAction(action_int);
        event.setTranslationX(translationValue[0]);
        event.setTranslationY(translationValue[1]);
        event.setTranslationScale(translationScale_int);
    }

    protected static int[] serTranslationScale(float x, float y, int translationScale) {
        if (translationScale > 0) {
            x = x * translationScale;
            y = y * translationScale;
        }
        // Example: x of 1.5 with scale 10 becomes 15 and decodes back to 1.5. With scale 0 it is
        // cast straight to 1. The cast truncates toward zero, so -2.7 becomes -2.
        return new int[]{(int) x, (int) y};
    }

    protected static float[] derTranslationScale(float x, float y, int translationScale) {
        // The int inputs are promoted to float, so this is floating division: 15 / 10 gives 1.5,
        // not 1.
        if (translationScale > 0) {
            x = x / translationScale;
            y = y / translationScale;
        }
        return new float[]{x, y};
    }

}
