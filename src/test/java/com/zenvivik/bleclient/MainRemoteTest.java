/*
 * Tests the main screen as a remote for BLE glasses. Each test opens MainActivity through Phone,
 * acts on the pad, the keys, the menus or a dialog, and checks the frames the glasses got, read
 * back by event class. connected waits for the connect's version frame and then clears what was
 * got, so asserts see only the frames the test caused. Helpers turn key frames into strings and
 * build three-finger swipes, and scan decodes QR codes from bitmaps with ZXing. Graphics run in
 * native mode so that the QR dialog can be drawn into a bitmap and scanned.
 */
package com.zenvivik.bleclient;

import static com.zenvivik.bleclient.Phone.idle;
import static com.zenvivik.bleclient.Phone.tap;
import static com.zenvivik.bleclient.Phone.touch;
import static com.zenvivik.bleclient.Phone.waitFor;
import static com.zenvivik.bleclient.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenvivik.bleclient.bean.mode.PadMode;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.ui.dialog.InputMethodDialog;
import com.zenvivik.bleclient.ui.dialog.QRDialog;
import com.zenvivik.host.HostSetup;
import com.zenvivik.host.ble.BleGlasses;
import com.zenvivik.protocol.event.airmouse.AirMouseEvent;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.inputmethod.InputMethodEvent;
import com.zenvivik.protocol.event.mode.ModeEvent;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.size.SizeEvent;
import com.zenvivik.protocol.event.text.TextEvent;
import com.zenvivik.protocol.event.version.VersionEvent;
import com.zenvivik.vassistant.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The main screen as the glasses' remote, against the stand-in glasses: what the user does on the
 * screen, read back as the frames the glasses got.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainRemoteTest {
    /**
     * A new Phone for each test; tearDown closes all its screens.
     */
    private final Phone mPhone = new Phone();
    private final BleGlasses mGlasses = mPhone.glasses;

    @After
    public void tearDown() {
        mPhone.closeAll();
    }

    private MainActivity connected() {
        MainActivity main = mPhone.open(MainActivity.class);
        // The version frame is the last of the connect's three frames (size, mode, version), as
        // connectSendsSizeModeAndVersion checks.
        waitFor("the version frame", () -> !mGlasses.got(VersionEvent.class).isEmpty());
        // Idles 200 ms so any late connect frame lands before forget clears the list.
        idle(200);
        mGlasses.forget();
        return main;
    }

    // each key frame as "down 4" / "up 4"
    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        // Kept in arrival order, so the asserts can demand each down before its up.
        for (KeyEvent key : mGlasses.got(KeyEvent.class)) {
            keys.add(press(key.getAction(), key.getKeyCode()));
        }
        return keys;
    }

    /**
     * Three fingers down, then 120 px up in three quick moves; with restBeforeLift they rest for
     * 300 ms before the lift, so the lift comes without a fling.
     */
    private static void swipeThreeFingersUp(View pad, float x, float y, boolean restBeforeLift) {
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        // Each POINTER_DOWN lists every finger down so far, the fingers 50 px apart on x.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 50, y);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 50, y, x + 100, y);
        // Rests 250 ms before moving, well past the 30 ms rest of the quick three-finger tap in
        // touchPadMovesClicksScrollsAndGoesBack.
        idle(250);
        // Three moves of 40 px each, 16 ms apart, reach 120 px: with an immediate lift this ends
        // in a fling.
        for (int up = 40; up <= 120; up += 40) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y - up, x + 50, y - up, x + 100, y - up);
            idle(16);
        }
        if (restBeforeLift) {
            idle(300);
            // A last move at the same spot after the rest, so the final motion before the lift has
            // no travel.
            touch(pad, MotionEvent.ACTION_MOVE, x, y - 120, x + 50, y - 120, x + 100, y - 120);
        }
        // Fingers lift in reverse order, each POINTER_UP still listing the finger that leaves.
        touch(pad, MotionEvent.ACTION_POINTER_UP, x, y - 120, x + 50, y - 120, x + 100, y - 120);
        touch(pad, MotionEvent.ACTION_POINTER_UP, x, y - 120, x + 50, y - 120);
        touch(pad, MotionEvent.ACTION_UP, x, y - 120);
    }

    private static String press(int action, int keyCode) {
        // Any action other than ACTION_DOWN prints as up.
        return (action == KeyEvent.ACTION_DOWN ? "down " : "up ") + keyCode;
    }

    private List<Integer> gestureActions() {
        List<Integer> actions = new ArrayList<>();
        // In arrival order; a complete scroll is expected as actions 1, 2, 3.
        for (GestureEvent gesture : mGlasses.got(GestureEvent.class)) {
            actions.add(gesture.getAction());
        }
        return actions;
    }

    @Test
    public void connectSendsSizeModeAndVersion() {
        MainActivity main = mPhone.open(MainActivity.class);
        View qr = main.findViewById(com.zenvivik.vassistant.R.id.qr_view);
        // Until the glasses answer with their version, the QR button stays hidden.
        assertEquals(View.GONE, qr.getVisibility());
        // Exactly three frames come: size first, then mode, then version.
        waitFor("the version frame", () -> mGlasses.got().size() == 3);
        assertTrue(mGlasses.got().get(0) instanceof SizeEvent);
        // The mode frame carries the default touchpad mode's id.
        assertEquals(PadMode.TOUCHPAD.getId(), ((ModeEvent) mGlasses.got().get(1)).getMode());
        // the glasses' version answer shows the QR button
        waitFor("the QR button", () -> qr.getVisibility() == View.VISIBLE);
        assertTrue(mGlasses.isConnected());
        assertNotNull(withText(main.getWindow().getDecorView(), main.getString(R.string.blec_connected_uppercase)));
    }

    @Test
    public void touchPadMovesClicksScrollsAndGoesBack() {
        View pad = connected().findViewById(R.id.touch_pad_layout);
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        // one finger: pointer move (cursor speed 50% = scale 2), then a tap
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        // A move of 20 and 15 px; at scale 2 the hover frame carries 40 and 30, checked below.
        touch(pad, MotionEvent.ACTION_MOVE, x + 20, y + 15);
        touch(pad, MotionEvent.ACTION_UP, x + 20, y + 15);
        // A tap gives the click, the second mouse frame.
        tap(pad);
        // two fingers scroll
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 50, y);
        // Both fingers rest 30 ms, then move 40 px up together.
        idle(30);
        touch(pad, MotionEvent.ACTION_MOVE, x, y - 40, x + 50, y - 40);
        touch(pad, MotionEvent.ACTION_POINTER_UP, x, y - 40, x + 50, y - 40);
        touch(pad, MotionEvent.ACTION_UP, x, y - 40);
        // a quick three-finger tap
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 50, y);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 50, y, x + 100, y);
        // Three fingers down for 30 ms and lifted without moving send the back key.
        idle(30);
        touch(pad, MotionEvent.ACTION_POINTER_UP, x, y, x + 50, y, x + 100, y);
        touch(pad, MotionEvent.ACTION_POINTER_UP, x, y, x + 50, y);
        touch(pad, MotionEvent.ACTION_UP, x, y);
        // The back key's down and up are the last frames, so waiting for two key frames waits for
        // all the gestures above.
        waitFor("the back key", () -> mGlasses.got(KeyEvent.class).size() == 2);

        List<MouseEvent> mouse = mGlasses.got(MouseEvent.class);
        // Only two mouse frames: neither the scroll nor the three-finger tap sends one.
        assertEquals(2, mouse.size());
        assertEquals(MouseEvent.ACTION_HOVER, mouse.get(0).getAction());
        assertEquals(40f, mouse.get(0).getTranslationX(), 0f);
        assertEquals(30f, mouse.get(0).getTranslationY(), 0f);
        assertEquals(MouseEvent.ACTION_CLICK, mouse.get(1).getAction());
        assertEquals(List.of(1, 2, 3), gestureActions());
        // The 40 px move up arrives as -60 in the scroll's second gesture frame.
        assertEquals(-60f, mGlasses.got(GestureEvent.class).get(1).getTranslationY(), 0f);
        // KEYCODE_BACK is 4.
        assertEquals(List.of("down 4", "up 4"), keys());

        // a three-finger swipe up ending in a fling: HOME
        mGlasses.forget();
        swipeThreeFingersUp(pad, x, y, false);
        waitFor("the home key", () -> mGlasses.got(KeyEvent.class).size() == 2);
        // KEYCODE_HOME is 3.
        assertEquals(List.of("down 3", "up 3"), keys());

        // a three-finger swipe up that stops before the lift, then a one-finger fling: no HOME
        mGlasses.forget();
        swipeThreeFingersUp(pad, x, y, true);
        // A one-finger fling right after the rested swipe must not complete it into a home key.
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        for (int up = 40; up <= 120; up += 40) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y - up);
            idle(16);
        }
        touch(pad, MotionEvent.ACTION_UP, x, y - 120);
        // Leaves 300 ms for any late key frame before checking that none came.
        idle(300);
        assertTrue(mGlasses.got(KeyEvent.class).isEmpty());

        // the edge strip (right hand) scrolls
        mGlasses.forget();
        // 4 px from the right edge lies on the strip of the default right-hand layout; a 40 px
        // drag there gives a scroll's three gestures and no mouse frame.
        float edge = pad.getWidth() - 4;
        touch(pad, MotionEvent.ACTION_DOWN, edge, y);
        touch(pad, MotionEvent.ACTION_MOVE, edge, y + 40);
        touch(pad, MotionEvent.ACTION_UP, edge, y + 40);
        waitFor("the strip's gestures", () -> gestureActions().equals(List.of(1, 2, 3)));
        assertTrue(mGlasses.got(MouseEvent.class).isEmpty());
    }

    @Test
    public void dPadSendsItsFiveKeys() {
        // Set before the screen opens, so connected comes up with the d-pad showing.
        ModeConfig.instance().setPadMode(PadMode.DPAD);
        View dpad = connected().findViewById(R.id.dpad_view);
        float w = dpad.getWidth();
        // Spots a tenth of the width in from the left, top, right and bottom edges, then the
        // centre; y is also taken from the width.
        float[][] spots = {{w * 0.1f, w / 2}, {w / 2, w * 0.1f}, {w * 0.9f, w / 2}, {w / 2, w * 0.9f}, {w / 2, w / 2}};
        for (float[] spot : spots) {
            touch(dpad, MotionEvent.ACTION_DOWN, spot[0], spot[1]);
            touch(dpad, MotionEvent.ACTION_UP, spot[0], spot[1]);
        }
        // Five taps, each sending a down and an up key frame.
        waitFor("ten key frames", () -> mGlasses.got(KeyEvent.class).size() == 10);
        List<String> expected = new ArrayList<>();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            expected.add(press(KeyEvent.ACTION_DOWN, key));
            expected.add(press(KeyEvent.ACTION_UP, key));
        }
        assertEquals(expected, keys());
    }

    @Test
    public void airMouseFollowsThePhonePausesUnderAFingerAndResets() {
        // Set before connecting, so the screen opens in air mouse mode.
        ModeConfig.instance().setPadMode(PadMode.AIRMOUSE);
        MainActivity main = connected();
        for (int i = 1; i <= 5; i++) {
            // Five turns with the second argument 2, 4, 6, 8 and 10 and the third 0, 20 ms apart.
            HostSetup.turnPhone(mPhone.app, 2 * i, 0);
            idle(20);
        }
        waitFor("air mouse frames", () -> mGlasses.got(AirMouseEvent.class).size() >= 3);
        // The second air mouse frame must carry a nonzero x delta.
        assertTrue(mGlasses.got(AirMouseEvent.class).get(1).getDeltaX() != 0);

        // a finger on the pad: the motion pauses and the finger's gestures go out
        mGlasses.forget();
        View pad = main.findViewById(R.id.airmouse_layout);
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        idle(30);
        // This turn happens while the finger is down, so it must send no air mouse frame, only the
        // finger's gestures.
        HostSetup.turnPhone(mPhone.app, 20, 5);
        touch(pad, MotionEvent.ACTION_MOVE, x, y + 40);
        touch(pad, MotionEvent.ACTION_UP, x, y + 40);
        waitFor("the finger's gestures", () -> gestureActions().equals(List.of(1, 2, 3)));
        assertTrue(mGlasses.got(AirMouseEvent.class).isEmpty());

        tap(main.findViewById(R.id.btn_reset_key));
        // The reset key sends exactly one air mouse frame, marked as a reset.
        waitFor("the reset", () -> mGlasses.got(AirMouseEvent.class).size() == 1);
        assertTrue(mGlasses.got(AirMouseEvent.class).get(0).isReset());
    }

    @Test
    public void modeMenuSwapsThePadAndSendsTheMode() {
        MainActivity main = connected();
        tap(main.findViewById(R.id.btn_mode));
        // The mode button opens a PopupWindow, taken from the app's shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(mPhone.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(withText(menu.getContentView(), main.getString(R.string.blec_mode_dpad)));
        waitFor("the mode frame", () -> !mGlasses.got(ModeEvent.class).isEmpty());
        assertEquals(PadMode.DPAD.getId(), mGlasses.got(ModeEvent.class).get(0).getMode());
        // Picking an entry closes the menu, swaps in dpad_layout and stores DPAD in ModeConfig.
        assertFalse(menu.isShowing());
        assertNotNull(main.findViewById(R.id.dpad_layout));
        assertEquals(PadMode.DPAD, ModeConfig.instance().getPadMode());
    }

    @Test
    public void bottomKeysSendHomeAndBack() {
        MainActivity main = connected();
        tap(main.findViewById(R.id.btn_home_key));
        tap(main.findViewById(R.id.btn_back_key));
        // Home, then back, each a down and an up frame in tap order.
        waitFor("four key frames", () -> mGlasses.got(KeyEvent.class).size() == 4);
        assertEquals(List.of(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME), press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME),
                press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)), keys());
    }

    @Test
    public void textInputOpensFromTheGlassesAndSendsTheText() {
        connected();
        // The glasses ask for the input method, and the phone answers by showing
        // InputMethodDialog.
        mGlasses.sendInputMethod(true);
        waitFor("the input dialog", () -> ShadowDialog.getLatestDialog() instanceof InputMethodDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text holds non-ASCII characters and runs long, so it must come back whole after
        // being split into packages.
        String typed = "Hello glasses, this text takes several packages: 你好";
        ((TextView) dialog.findViewById(R.id.et_input)).setText(typed);
        tap(dialog.findViewById(R.id.btn_send));
        // Sending closes the input method with an InputMethodEvent once the text has gone out.
        waitFor("the input method close", () -> !mGlasses.got(InputMethodEvent.class).isEmpty());
        assertEquals(typed, mGlasses.got(TextEvent.class).get(0).getText());
        // The text frame is the first one the glasses got, ahead of the hide.
        assertTrue(mGlasses.got().get(0) instanceof TextEvent);
        assertFalse(mGlasses.got(InputMethodEvent.class).get(0).isVisible());
    }

    @Test
    public void qrButtonShowsTheGlassesCodeAndSavesIt() throws Exception {
        MainActivity main = connected();
        View qrButton = main.findViewById(com.zenvivik.vassistant.R.id.qr_view);
        waitFor("the QR button", () -> qrButton.getVisibility() == View.VISIBLE);
        // The content the glasses answer with when the phone asks for their QR code.
        mGlasses.setQRContent("https://example.org/wifi?ssid=home");
        tap(qrButton);
        waitFor("the QR dialog", () -> ShadowDialog.getLatestDialog() instanceof QRDialog
                && ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr)).getDrawable() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog.getWindow().getDecorView();
        // Draws the dialog's whole window into a bitmap, so the code is read from what the screen
        // shows.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        assertEquals("https://example.org/wifi?ssid=home", scan(drawn));

        tap(dialog.findViewById(R.id.btn_save));
        waitFor("the saved toast", () -> ShadowToast.showedCustomToast(main.getString(R.string.blec_qr_saved), R.id.tv_message));
        // Saving closes the dialog.
        assertFalse(dialog.isShowing());
        // The last file listed in public Pictures is read back and scanned.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        byte[] png = Files.readAllBytes(saved[saved.length - 1].toPath());
        assertEquals("https://example.org/wifi?ssid=home", scan(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // no QR on the glasses: code 1 and its message
        mGlasses.setQRContent(null);
        // With no content the glasses answer with code 1, which shows the no-QR toast.
        tap(qrButton);
        waitFor("the no-QR toast", () -> ShadowToast.showedCustomToast(main.getString(R.string.blec_qr_no_qr), R.id.tv_message));
    }

    // reads a code as a camera would (light on dark too)
    private static String scan(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // ARGB pixels row by row, the layout that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        MultiFormatReader reader = new MultiFormatReader();
        // Only QR is tried, and ALSO_INVERTED also reads a light code on a dark ground.
        reader.setHints(Map.of(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE),
                DecodeHintType.ALSO_INVERTED, true));
        // decodeWithState throws when no code is found, which fails the test.
        return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
