package com.ixnoria.firmwareui;

import android.app.Activity;
import android.content.Intent;

import com.ixnoria.firmware.framework.log.VLog;

public class FirmwareUIUtil {
    /**
     * If the activity's window lacks focus, re-orders the activity to the front so that it is
     * not rendered on another display.
     */
    public static void reorderToFront(Activity activity) {
        // With no window yet, nothing happens. REORDER_TO_FRONT brings the existing instance in
        // the task forward rather than stacking a new one.
        if (null != activity.getWindow()
                && !activity.getWindow().getDecorView().hasWindowFocus()) {
            VLog.d(activity.getClass().getName(),
                    "As this activity lacks focus, it was reordered to the front accordingly "
                            + "to prevent the view from being rendered on an alternate display.");
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
