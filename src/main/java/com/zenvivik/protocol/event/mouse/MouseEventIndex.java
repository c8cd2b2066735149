package com.zenvivik.protocol.event.mouse;

import com.zenvivik.protocol.base.BaseTranslationEventIndex;

/**
 * 鼠标事件
 * 上报发生在 AR 空间里的鼠标坐标
 * -- | ----------------- | ---------------- |
 * 0  | ID = 5            | 1 byte           |
 * 1  | frame_id          | 1 byte           |
 * 2  | action            | 1 byte           |
 * 3  | translationX      | 2 bytes          |
 * 5  | translationY      | 2 bytes          |
 * 7  | scale             | 1 byte           |
 */
public class MouseEventIndex extends BaseTranslationEventIndex {
}
