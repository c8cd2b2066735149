/*
 * Empty abstract root type for protocol events, which BaseTranslationEvent extends.
 */
package com.zenvivik.protocol.base;

public abstract class BaseEvent {

    public BaseEvent() {
    }

}
