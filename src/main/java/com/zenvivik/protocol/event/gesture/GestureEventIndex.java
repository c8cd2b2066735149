/*
 * Uses the translation-event byte layout unchanged for gesture packets.
 */
package com.zenvivik.protocol.event.gesture;

import com.zenvivik.protocol.base.BaseTranslationEventIndex;

public class GestureEventIndex extends BaseTranslationEventIndex {
}
