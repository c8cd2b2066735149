/*
 * Encodes each protocol event with its Proto class, decodes the bytes again and checks that the
 * fields come back unchanged. The first test covers the events that fit in one frame. The second
 * splits a long text into 20-byte frames and decodes each frame as a package, then joins the
 * packages and compares the result with the input. It also checks that the one-array encoder and
 * the frame-list encoder produce the same bytes, and does the same round trip for a QR response
 * carried as JSON.
 */
package com.zenvivik.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.zenvivik.protocol.event.airmouse.AirMouseEvent;
import com.zenvivik.protocol.event.airmouse.AirMouseEventProto;
import com.zenvivik.protocol.event.authorize.AuthorizeEvent;
import com.zenvivik.protocol.event.authorize.AuthorizeEventProto;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.gesture.GestureEventProto;
import com.zenvivik.protocol.event.inputmethod.InputMethodEvent;
import com.zenvivik.protocol.event.inputmethod.InputMethodEventProto;
import com.zenvivik.protocol.event.json.JsonEvent;
import com.zenvivik.protocol.event.json.JsonEventProto;
import com.zenvivik.protocol.event.json.event.qr.QRProto;
import com.zenvivik.protocol.event.json.event.qr.QRRspEvent;
import com.zenvivik.protocol.event.key.KeyEventProto;
import com.zenvivik.protocol.event.mode.ModeEventProto;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.mouse.MouseEventProto;
import com.zenvivik.protocol.event.size.SizeEvent;
import com.zenvivik.protocol.event.size.SizeEventProto;
import com.zenvivik.protocol.event.text.TextEvent;
import com.zenvivik.protocol.event.text.TextEventProto;
import com.zenvivik.protocol.event.text.TextPackageEvent;
import com.zenvivik.protocol.event.version.VersionEventProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner supplies the framework classes these events use, such as KeyEvent and
 * InputType; the plain framework Application is used instead of whatever application class the
 * manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtoRoundTripTest {

    @Test
    public void fixedFramesComeBackAsSent() {
        KeyEvent key = KeyEventProto.decode(KeyEventProto.encode(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, key.getKeyCode());

        // The fourth argument is passed but never checked after decoding. -12.5 and 300.25 are
        // exact binary fractions, so the zero deltas below accept only a bit-for-bit return.
        MouseEvent mouse = MouseEventProto.decode(MouseEventProto.encode(MouseEvent.ACTION_HOVER, -12.5f, 300.25f, 4));
        assertEquals(MouseEvent.ACTION_HOVER, mouse.getAction());
        assertEquals(-12.5f, mouse.getTranslationX(), 0f);
        assertEquals(300.25f, mouse.getTranslationY(), 0f);

        GestureEvent gesture = GestureEventProto.decode(GestureEventProto.encode(GestureEvent.ACTION_MOVE, 7f, -9f, 1));
        assertEquals(GestureEvent.ACTION_MOVE, gesture.getAction());
        assertEquals(7f, gesture.getTranslationX(), 0f);
        assertEquals(-9f, gesture.getTranslationY(), 0f);

        // The deltas, button and reset flag are checked after decoding; the fourth argument, 100,
        // is not.
        AirMouseEvent air = AirMouseEventProto.decode(AirMouseEventProto.encode(1.5f, -2.25f, 0.5f, 100,
                AirMouseEvent.BUTTON_LEFT, true));
        assertEquals(1.5f, air.getDeltaX(), 0f);
        assertEquals(-2.25f, air.getDeltaY(), 0f);
        assertEquals(0.5f, air.getDeltaZ(), 0f);
        assertEquals(AirMouseEvent.BUTTON_LEFT, air.getButton());
        assertTrue(air.isReset());

        SizeEvent size = SizeEventProto.decode(SizeEventProto.encode(new SizeEvent(1080, 720)));
        assertEquals(1080, size.getWidth());
        assertEquals(720, size.getHeight());
        assertEquals(2, ModeEventProto.decode(ModeEventProto.encode(2)).getMode());
        // A VersionEvent built with no arguments must decode to VersionList.APP.QR, so the
        // no-argument constructor fixes which version goes on the wire.
        assertEquals(VersionList.APP.QR, VersionEventProto.decode(VersionEventProto.encode(
                new com.zenvivik.protocol.event.version.VersionEvent())).getVersion());

        InputMethodEvent input = new InputMethodEvent(true);
        input.setInputType(0x81);
        input.setLines(3);
        // The visibility, input type and line count set above must all come back from one frame.
        InputMethodEvent inputBack = InputMethodEventProto.decode(InputMethodEventProto.encode(input));
        assertTrue(inputBack.isVisible());
        assertEquals(0x81, inputBack.getInputType());
        assertEquals(3, inputBack.getLines());
        // flags above the low 16 bits, such as multi-line, come back whole
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                InputMethodEventProto.decode(InputMethodEventProto.encode(input)).getInputType());

        // The 15-character sign encodes to a 16-byte frame, so this test fails if the frame layout
        // changes.
        byte[] sign = AuthorizeEventProto.encode(new AuthorizeEvent("sign-0123456789"));
        assertEquals(16, sign.length);
        assertEquals("sign-0123456789", AuthorizeEventProto.decode(sign).getSign());
    }

    @Test
    public void multiPackageFramesJoinAgain() {
        // The text is long enough to need more than one frame and ends in non-ASCII characters, so
        // a split inside a character would show up in the comparison below.
        String text = "Hello glasses, a text longer than one frame: 你好";
        List<byte[]> frames = TextEventProto.encodePackageList(new TextEvent(42, text));
        assertTrue(frames.size() > 1);
        List<TextPackageEvent> packages = new ArrayList<>();
        for (byte[] frame : frames) {
            // Every frame, the last one included, must be exactly 20 bytes.
            assertEquals(20, frame.length);
            packages.add(TextEventProto.decodePackage(frame));
        }
        // Only the last package is asserted complete. decode joins the packages in list order and
        // must restore both the package id (42) and the text.
        assertTrue(packages.get(packages.size() - 1).isComplete());
        TextEvent joined = TextEventProto.decode(packages);
        assertEquals(42, joined.getPackageId());
        assertEquals(text, joined.getText());
        // encode returns the frames back to back in one array, so bytes 20 to 39 must equal the
        // second frame of encodePackageList; this ties the two encoders to the same layout.
        byte[] all = TextEventProto.encode(new TextEvent(42, text));
        byte[] second = new byte[20];
        System.arraycopy(all, 20, second, 0, 20);
        assertArrayEquals(frames.get(1), second);

        // The QR response is turned into a JSON string, carried as JsonEvent packages with id 7,
        // then parsed back and checked for its code and content.
        String json = QRProto.encodeRsp(new QRRspEvent(0, "https://example.org/pair?code=123456789"));
        List<TextPackageEvent> jsonPackages = new ArrayList<>();
        for (byte[] frame : JsonEventProto.encodePackageList(new JsonEvent(7, json))) {
            jsonPackages.add(JsonEventProto.decodePackage(frame));
        }
        QRRspEvent rsp = QRProto.decodeRsp(JsonEventProto.decode(jsonPackages).getJson());
        assertEquals(0, rsp.getCode());
        assertEquals("https://example.org/pair?code=123456789", rsp.getContent());
    }
}
