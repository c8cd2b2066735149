/*
 * Builds and reads the heartbeat message, a JsonEventWrapper tagged with JsonEventId.HEART_BEAT;
 * encode2Json makes the JSON text, encode turns it into UTF-8 bytes, and decode parses such text
 * back.
 */
package com.zenvivik.protocol.event.json.event.heartbeat;

import com.zenvivik.protocol.event.json.event.JsonEventId;
import com.zenvivik.protocol.event.json.event.JsonEventWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class HeartBeatProto {


    public static String encode2Json() {
        JsonEventWrapper<String> wrapper = new JsonEventWrapper<>(JsonEventId.HEART_BEAT);
        Gson gson = new Gson();
        return gson.toJson(wrapper);
    }

    public static byte[] encode() {
        String json = encode2Json();
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(String json) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson reads the event
        // field as a String rather than as a raw map.
        Type type = new TypeToken<JsonEventWrapper<String>>() {
        }.getType();
        Gson gson = new Gson();
        JsonEventWrapper<String> wrapper = gson.fromJson(json, type);
        return wrapper.getEvent();
    }

}
