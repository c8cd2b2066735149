/*
 * Builds and reads the QR code request and response messages as JsonEventWrapper JSON. A request
 * carries only the QR_REQ id, while a response carries QR_RSP plus a QRRspEvent body. decodeReq
 * and decodeRsp parse such text with Gson and hand back just the wrapped event.
 */
package com.zenvivik.protocol.event.json.event.qr;

import com.zenvivik.protocol.event.json.event.JsonEventId;
import com.zenvivik.protocol.event.json.event.JsonEventWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class QRProto {

    public static String encodeReq2Json() {
        JsonEventWrapper<String> wrapper = new JsonEventWrapper<>(JsonEventId.QR_REQ);
        Gson gson = new Gson();
        return gson.toJson(wrapper);
    }

    public static byte[] encodeReq() {
        String json = encodeReq2Json();
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeReq(String json) {
        // The TypeToken keeps the generic argument, so Gson knows which class to build for the
        // event field.
        Type type = new TypeToken<JsonEventWrapper<String>>() {
        }.getType();
        Gson gson = new Gson();
        JsonEventWrapper<String> wrapper = gson.fromJson(json, type);
        return wrapper.getEvent();
    }

    public static String encodeRsp(QRRspEvent rspEvent) {

        JsonEventWrapper<QRRspEvent> wrapper = new JsonEventWrapper<>(JsonEventId.QR_RSP);
        wrapper.setEvent(rspEvent);
        Gson gson = new Gson();
        return gson.toJson(wrapper);

    }

    /**
     * Gson throws JsonSyntaxException when the text is not valid JSON for this wrapper shape.
     */
    public static QRRspEvent decodeRsp(String json) throws JsonSyntaxException {
        Type type = new TypeToken<JsonEventWrapper<QRRspEvent>>() {
        }.getType();
        Gson gson = new Gson();
        JsonEventWrapper<QRRspEvent> wrapper = gson.fromJson(json, type);
        return wrapper.getEvent();
    }
}
