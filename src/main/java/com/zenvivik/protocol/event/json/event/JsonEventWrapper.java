package com.zenvivik.protocol.event.json.event;

/**
 * The JSON envelope of a json event: its JsonEventId and the event itself.
 */
public class JsonEventWrapper<T> {

    private int id;
    private T event;

    public JsonEventWrapper(int id) {
        this.id = id;
    }

    public T getEvent() {
        return event;
    }

    public void setEvent(T event) {
        this.event = event;
    }
}
