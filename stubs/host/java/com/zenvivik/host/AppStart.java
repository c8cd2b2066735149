// Host stand-in: the start command's runner, which starts the app inside Robolectric as a phone would.
package com.zenvivik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zenvivik.host.usb.ShadowGlassesConnection;
import com.zenvivik.host.usb.ShadowGlassesRequest;
import com.zenvivik.host.usb.UsbGlasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Host stand-in: starts the app the way a phone would, inside Robolectric, with the stand-in glasses
 * and the cloud switched on. For each screen it prints the visible texts and writes a PNG to
 * target/screens. Taps are view id names, shown texts or back, given in order: -Dtaps=a,b,c; -Dusb=P6S (P6S-boot, P6, R6)
 * plugs glasses in on USB too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowGlassesConnection.class, ShadowGlassesRequest.class})
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    private final File mDir = new File(System.getProperty("screens.dir", "target/screens"));
    private int mShot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSetup.switchOn(app);
        if (System.getProperty("usb") != null) {
            UsbGlasses.plugIn(System.getProperty("usb"));
        }
        mDir.mkdirs();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty() && !mScreens.isEmpty()) {
                // name*N taps N times in quick succession
                String[] parts = tap.trim().split("\\*");
                for (int i = 0; i < (parts.length > 1 ? Integer.parseInt(parts[1]) : 1); i++) {
                    tap(parts[0]);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                show();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("!! no activity for " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        mScreens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private void tap(String name) {
        // Only the topmost window takes touches and keys, as a dialog keeps them from the screen below it.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View root = roots.get(roots.size() - 1);
        if (name.equals("back")) {
            System.out.println("> back");
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id != 0 ? root.findViewById(id) : withText(root, name);
        while (view != null && id == 0 && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null && view.isShown()) {
            System.out.println("> tap " + name);
            view.performClick();
        } else {
            System.out.println("!! no view '" + name + "' in the topmost window");
        }
    }

    /** The user answers the system's permission prompt with Allow. */
    private void allow() {
        Activity top = mScreens.peek().get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        System.out.println("> allow " + String.join(", ", request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run a while, follows the screens it starts or finishes, then prints and draws. */
    private void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < Integer.getInteger("steps", 30); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // BLE, USB and HTTP work runs on background threads in real time.
            Thread.sleep(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // A permission request is answered with Allow at once, within the same step; a
                // phone would show the system prompt and wait for the user's choice.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allow();
                } else {
                    open(next);
                }
            }
            while (!mScreens.isEmpty() && mScreens.peek().get().isFinishing()) {
                mScreens.pop().pause().stop().destroy();
            }
        }
        if (mScreens.isEmpty()) {
            System.out.println("== the app closed");
            return;
        }
        Activity top = mScreens.peek().get();
        System.out.println("== screen " + top.getClass().getSimpleName());
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        boolean above = false;
        for (View root : roots) {
            above |= root == decor;
            if (!above || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (root != decor) {
                canvas.drawColor(0x66000000);
            }
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("  " + (root == decor ? "window" : "dialog") + ": " + String.join(" | ", texts));
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(mDir, String.format("%02d-%s.png", mShot++, top.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file);
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getResources().getResourceEntryName(view.getId()) + "=";
            } catch (RuntimeException e) {
                // no id, or one made at run time
            }
            out.add(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
