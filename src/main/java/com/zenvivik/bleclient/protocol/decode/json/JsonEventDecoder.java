/*
 * Rebuilds JSON events that arrive split across several text packages. Each package is stored
 * under its id in JsonEventMap. When a package reports completion, the collected list is joined
 * into one JsonEvent, parsed, and removed from the map. Only messages whose numeric "id" field
 * equals the QR response id reach the listener; all other ids are parsed and then ignored.
 */
package com.zenvivik.bleclient.protocol.decode.json;

import android.util.Log;

import com.zenvivik.protocol.event.json.JsonEvent;
import com.zenvivik.protocol.event.json.JsonEventProto;
import com.zenvivik.protocol.event.json.event.JsonEventId;
import com.zenvivik.protocol.event.json.event.qr.QRProto;
import com.zenvivik.protocol.event.json.event.qr.QRRspEvent;
import com.zenvivik.protocol.event.text.TextEventProto;
import com.zenvivik.protocol.event.text.TextPackageEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class JsonEventDecoder {
    private static final String TAG = "JsonEventDecoder";

    private final JsonEventMap mJsonEventMap = new JsonEventMap();

    private JsonEventListener mListener;

    public void decodePackage(byte[] bytes) {
        TextPackageEvent event = TextEventProto.decodePackage(bytes);
        // Stored before the completeness check, so the list handed to the decoder includes the
        // package that completes it.
        mJsonEventMap.put(event.getId(), event);

        if (event.isComplete()) {
            // The list holds the packages in the order they arrived.
            List<TextPackageEvent> packageEventList = mJsonEventMap.get(event.getId());
            if (packageEventList != null) {
                JsonEvent jsonEvent = JsonEventProto.decode(packageEventList);
                decodeJsonEvent(jsonEvent);
                mJsonEventMap.remove(jsonEvent.getPackageId());
            }
        }
    }

    private void decodeJsonEvent(JsonEvent jsonEvent) {
        try {
            // Malformed JSON, a top level that is not an object, or a missing "id" throws and is
            // caught below. The message is then logged and dropped.
            JsonObject jsonObject = JsonParser.parseString(jsonEvent.getJson()).getAsJsonObject();
            int id = jsonObject.get("id").getAsInt();

            // id 2 is the QR response event
            if (id == JsonEventId.QR_RSP) {
                // QRProto parses the raw JSON string a second time. A null result is skipped.
                QRRspEvent qrRspEvent = QRProto.decodeRsp(jsonEvent.getJson());
                if (qrRspEvent != null && mListener != null) {
                    mListener.onQRRspEvent(qrRspEvent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to decodeJsonEvent: "+e);
        }
    }

    public void setListener(JsonEventListener listener) {
        mListener = listener;
    }
}
