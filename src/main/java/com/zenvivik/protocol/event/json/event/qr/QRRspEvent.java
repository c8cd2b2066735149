package com.zenvivik.protocol.event.json.event.qr;

/**
 * The glasses' answer to a QR request: code 0 with the QR content, or 1 when there is none.
 */
public class QRRspEvent {

    private int code;
    private String content;

    public QRRspEvent(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "QRRspEvent{code=" + code + ", content='" + content + "'}";
    }
}
