package com.zenvivik.bleclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvivik.bleclient.bean.mode.HandMode;
import com.zenvivik.bleclient.bean.mode.PadMode;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.protocol.MouseConfig;
import com.zenvivik.bleclient.protocol.ServiceInfo;
import com.zenvivik.host.HostSetup;
import com.zenvivik.host.ble.BleGlasses;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the phone after its first run (permissions granted, location and Bluetooth on),
 * with the stand-in glasses in range, driven by touch as a person would.
 */
public class Phone {
    final Application app = RuntimeEnvironment.getApplication();
    final BleGlasses glasses;
    private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();

    Phone() {
        HostSetup.switchOn(app);
        glasses = HostSetup.glasses();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Robolectric keeps the app's singletons from test to test: start from a fresh install's values
        BleManager.instance().release();
        ServiceInfo.instance().destroy();
        ModeConfig.instance().setPadMode(PadMode.TOUCHPAD);
        ModeConfig.instance().setHandMode(HandMode.RIGHT);
        MouseConfig.instance().setHoverPercent(0.5f, true);
    }

    <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /**
     * Opens the screen the app asked for last (pausing the one below it).
     */
    Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no screen asked for", intent != null);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (!mOpened.isEmpty()) {
            mOpened.get(mOpened.size() - 1).pause();
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /**
     * Goes back to the screen below a finished one.
     */
    void back() {
        ActivityController<? extends Activity> top = mOpened.remove(mOpened.size() - 1);
        top.pause().stop().destroy();
        mOpened.get(mOpened.size() - 1).resume();
    }

    void closeAll() {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mOpened.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle(300);
    }

    /**
     * Runs the main looper alongside the app's own threads (the BLE work runs in real time).
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A finger down and up at the middle of the view.
     */
    static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(30);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    private static long sDownTime;

    /**
     * One touch event with a pointer at each (x, y) pair, in the view's coordinates. A pointer
     * action (down/up of the 2nd or 3rd finger) takes the last pair as its finger.
     */
    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = now;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0x1002, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The first view of a type under root.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view showing a text, or the row holding it that takes the tap.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            while (!root.isClickable() && root.getParent() instanceof View) {
                root = (View) root.getParent();
            }
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
