/*
 * Converts an AuthorizeEvent into a packet made of the event code followed by the UTF-8 bytes of
 * the sign, sized to fit the sign but capped at 20 bytes, and turns such a packet back into an
 * event.
 */
package com.zenvivik.protocol.event.authorize;

import com.zenvivik.protocol.event.EventId;

import java.nio.charset.StandardCharsets;

public class AuthorizeEventProto {
    /**
     * Example: a 5-byte sign asks for 6 bytes and gets 6; a 30-byte sign asks for 31 and gets 20,
     * which leaves room for 19 sign bytes.
     */
    public static byte[] newBytes(int signLength) {
        signLength = Math.min(signLength, 20);
        byte[] bytes = new byte[signLength];
        bytes[0] = EventId.AUTHORIZE;
        return bytes;
    }

    public static byte[] encode(AuthorizeEvent event) {
        byte[] signBytes = event.getSign().getBytes(StandardCharsets.UTF_8);
        final byte[] bytes = newBytes(signBytes.length + AuthorizeEventIndex.SIGN_START);
        // The packet is capped in length, so an overlong sign is truncated
        System.arraycopy(signBytes, 0, bytes, AuthorizeEventIndex.SIGN_START,
                Math.min(signBytes.length, bytes.length - AuthorizeEventIndex.SIGN_START));
        return bytes;
    }

    /**
     * Every byte after byte 0 becomes part of the sign, so trailing zero bytes decode as NUL
     * characters; an empty array gives a negative array size and throws.
     */
    public static AuthorizeEvent decode(byte[] bytes) {
        byte[] signBytes = new byte[bytes.length - AuthorizeEventIndex.SIGN_START];
        System.arraycopy(bytes, AuthorizeEventIndex.SIGN_START, signBytes, 0, bytes.length - AuthorizeEventIndex.SIGN_START);
        String sign = new String(signBytes, StandardCharsets.UTF_8);
        return new AuthorizeEvent(sign);
    }
}
