/*
 * Tests the device list and the settings screen against BLE glasses from the Phone helper. The
 * first test saves glasses A in the Room database and lets the main screen connect to them. It
 * then opens the list and checks that A shows as connected among the saved devices while the new
 * glasses B appear only outside that list; tapping B closes the list, moves the connection from A
 * to B and saves B. The second test moves the cursor speed slider to its end and the strip to the
 * left hand. It checks that the hover step grows from 40 to 70 and that both settings survive
 * closing every screen.
 */
package com.zenvivik.bleclient;

import static com.zenvivik.bleclient.Phone.find;
import static com.zenvivik.bleclient.Phone.tap;
import static com.zenvivik.bleclient.Phone.touch;
import static com.zenvivik.bleclient.Phone.waitFor;
import static com.zenvivik.bleclient.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.room.Room;

import com.zenvivik.bleclient.bean.dao.BleMyDevice;
import com.zenvivik.bleclient.bean.dao.BleMyDeviceDB;
import com.zenvivik.bleclient.bean.mode.HandMode;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.ui.activity.DeviceListActivity;
import com.zenvivik.bleclient.ui.activity.SettingsActivity;
import com.zenvivik.bleclient.ui.recyclerview.MyDeviceListView;
import com.zenvivik.host.ble.BleGlasses;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.version.VersionEvent;
import com.zenvivik.vassistant.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list and the remote's settings, reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListSettingsTest {
    /**
     * A new Phone for each test; glasses A are the ones it provides, while glasses B are made in
     * the first test.
     */
    private final Phone mPhone = new Phone();
    private final BleGlasses mGlassesA = mPhone.glasses;

    @After
    public void tearDown() {
        mPhone.closeAll();
    }

    @Test
    public void deviceListShowsSavedAndNewGlassesAndConnectsTheTappedOne() throws Exception {
        // A second pair, switched on in the phone's app so the device list can find them.
        BleGlasses glassesB = new BleGlasses("C0:FF:EE:00:00:02", 1002, "Glasses B").switchOn(mPhone.app);
        // the glasses A were paired before
        BleMyDeviceDB db = Room.databaseBuilder(mPhone.app, BleMyDeviceDB.class, "BleMyDeviceDB")
                .allowMainThreadQueries().build();
        // The row is written and the database closed before MainActivity opens, so at start the
        // app finds A among the saved devices.
        db.deviceDao().insert(new BleMyDevice(mGlassesA.uid(), mGlassesA.name(), 1));
        db.close();

        MainActivity main = mPhone.open(MainActivity.class);
        // A version frame reaching A shows that the connection is up.
        waitFor("the saved glasses to connect", () -> !mGlassesA.got(VersionEvent.class).isEmpty());
        tap(main.findViewById(com.zenvivik.vassistant.R.id.iv_ble));
        // next() returns the activity that the tap started.
        Activity list = mPhone.next();
        assertTrue(list instanceof DeviceListActivity);
        // Saved devices are searched only inside MyDeviceListView, so B being found on the whole
        // screen but not in this view shows that the list keeps new and saved glasses apart.
        View mine = find(list.getWindow().getDecorView(), MyDeviceListView.class);
        waitFor("both glasses listed", () -> withText(mine, "Glasses A") != null
                && withText(list.getWindow().getDecorView(), "Glasses B") != null);
        // The connected label inside the saved list can only belong to A, the one saved device.
        assertNotNull(withText(mine, list.getString(R.string.blec_item_connected)));
        assertNull(withText(mine, "Glasses B"));

        tap(withText(list.getWindow().getDecorView(), "Glasses B"));
        // Tapping B finishes the list once the connection switches over.
        waitFor("the list to close", list::isFinishing);
        assertTrue(glassesB.isConnected());
        // Connecting B drops A, so only one pair stays connected.
        assertFalse(mGlassesA.isConnected());
        // B is saved after the list has closed, so this is waited for rather than asserted at
        // once.
        waitFor("the new glasses saved", () -> MyDeviceManager.instance().isMyDevice(glassesB.uid()));
    }

    @Test
    public void settingsChangeCursorSpeedAndStripSideAndKeepThem() throws Exception {
        MainActivity main = mPhone.open(MainActivity.class);
        waitFor("the connection", () -> !mGlassesA.got(VersionEvent.class).isEmpty());
        // With the default slider at its middle, the 20 px move gives 40, a scale of 2.
        assertEquals(40f, move(main), 0f);

        tap(main.findViewById(com.zenvivik.vassistant.R.id.iv_menu));
        Activity menus = mPhone.next();
        tap(withText(menus.getWindow().getDecorView(), menus.getString(com.zenvivik.vassistant.R.string.menu_settings)));
        Activity settings = mPhone.next();
        assertTrue(settings instanceof SettingsActivity);
        // the cursor speed slider to its right end, the strip to the left hand
        SeekBar cursor = settings.findViewById(R.id.cursor_speed_menu).findViewById(R.id.seekBar);
        // A down and an up at the slider's last pixel, halfway down, set it to its maximum.
        touch(cursor, MotionEvent.ACTION_DOWN, cursor.getWidth() - 1, cursor.getHeight() / 2f);
        touch(cursor, MotionEvent.ACTION_UP, cursor.getWidth() - 1, cursor.getHeight() / 2f);
        View side = settings.findViewById(R.id.scroll_bar_switch);
        // The touch lands a quarter of the way across the switch, on its left half, to pick the
        // left hand.
        touch(side, MotionEvent.ACTION_DOWN, side.getWidth() / 4f, side.getHeight() / 2f);
        touch(side, MotionEvent.ACTION_UP, side.getWidth() / 4f, side.getHeight() / 2f);
        // Idles 300 ms so that the switch's change reaches ModeConfig before the check.
        Phone.idle(300);
        assertEquals(HandMode.LEFT, ModeConfig.instance().getHandMode());
        // Two backs close settings and the menu screen and return to main.
        mPhone.back();
        mPhone.back();
        // scale 3.5 at the right end (2 at the middle)
        assertEquals(70f, move(main), 0f);
        // 20 px at scale 3.5 gives the 70 above.
        assertStripOnTheLeft(main);

        // both kept: the screens opened again read them back
        mPhone.closeAll();
        // Reopened after closeAll, the slider still at its maximum shows the speed was stored and
        // not only held by the open screen.
        settings = mPhone.open(SettingsActivity.class);
        cursor = settings.findViewById(R.id.cursor_speed_menu).findViewById(R.id.seekBar);
        assertEquals(cursor.getMax(), cursor.getProgress());
        main = mPhone.open(MainActivity.class);
        // Idles 500 ms so the reopened main screen has laid out its strip from the stored hand
        // mode.
        Phone.idle(500);
        assertStripOnTheLeft(main);
    }

    // one finger moved 20 px right on the touch pad: the hover frame's x
    private float move(MainActivity main) {
        // Clears what A got, so the first MouseEvent afterwards is this move's hover frame.
        mGlassesA.forget();
        View pad = main.findViewById(R.id.touch_pad_layout);
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_MOVE, x + 20, y);
        touch(pad, MotionEvent.ACTION_UP, x + 20, y);
        waitFor("the hover frame", () -> !mGlassesA.got(MouseEvent.class).isEmpty());
        // The x translation is the 20 px times the cursor speed scale.
        return mGlassesA.got(MouseEvent.class).get(0).getTranslationX();
    }

    // the strip views come first in the touch pad
    private static void assertStripOnTheLeft(MainActivity main) {
        // Only the first two children are checked: child 0 must show and child 1 must be gone.
        ViewGroup pad = main.findViewById(R.id.touch_pad_layout);
        assertEquals(View.VISIBLE, pad.getChildAt(0).getVisibility());
        assertEquals(View.GONE, pad.getChildAt(1).getVisibility());
    }
}
