package com.zenvivik.vassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.vassistant.ui.activity.MenusActivity;
import com.zenvivik.vassistant.ui.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xxhdpi")
public class ScratchScreensDTest {
    static void shot(View v, String name) throws Exception {
        v = v.getRootView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("/tmp/dshots").mkdirs();
        try (FileOutputStream o = new FileOutputStream("/tmp/dshots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void act(Intent i, String name) throws Exception {
        try {
            Activity a = Robolectric.buildActivity(Class.forName(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name).asSubclass(Activity.class), i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            shot(a.getWindow().getDecorView(), name);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) shot(d.getWindow().getDecorView(), name + "_dialog");
        } catch (Throwable t) { t.printStackTrace(); }
    }
    @Test
    public void shots() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String p = c.getPackageName();
        act(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p), "splash");
        act(new Intent(c, MenusActivity.class), "menus");
        act(new Intent(JumpUtil.ACTION_HELP).setPackage(p), "help");
        act(new Intent(JumpUtil.ACTION_VERSION).setPackage(p), "version");
        act(new Intent(c, TutorialActivity.class), "tutorial");
        act(JumpUtil.getOnBoardingIntent(c, "P8"), "onboarding");
    }
}
