package com.zenvivik.common.util;

import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Keeps the screen on while the window is shown, or lets it sleep again.
     */
    public static void keepScreenOn(Window window, boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
