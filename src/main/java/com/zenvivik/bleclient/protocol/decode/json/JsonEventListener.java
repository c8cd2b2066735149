/*
 * Callback for QR response events that JsonEventDecoder has reassembled.
 */
package com.zenvivik.bleclient.protocol.decode.json;

import com.zenvivik.protocol.event.json.event.qr.QRRspEvent;

public interface JsonEventListener {
    void onQRRspEvent(QRRspEvent qrRspEvent);
}
