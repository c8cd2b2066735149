/*
 * Wraps FirmwareActivity under Robolectric for the firmware tests. The constructor turns the cloud
 * on through HostSetup and sets the activity up; the getters look views up in the current fragment
 * or in the update dialog's page; taps idle the main looper afterwards. waitFor polls a condition
 * until it holds or a minute passes, and close must end every screen.
 */
package com.ixnoria.firmwareui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnoria.firmwareui.dialog.UpdateDialog;
import com.zenvivik.host.HostSetup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The firmware screen as a user sees it: FirmwareActivity with its FirmwareFragment and the update
 * dialog. The main looper runs in 100 ms steps while the update's own threads run in real time.
 */
final class FirmwareScreen {
    private final ActivityController<FirmwareActivity> mController;

    FirmwareScreen() {
        // The cloud is on before the activity is built, so the screen's first check can reach it.
        HostSetup.cloudOn();
        mController = Robolectric.buildActivity(FirmwareActivity.class).setup();
    }

    Fragment fragment() {
        return mController.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    String text(int id) {
        return ((TextView) fragment().requireView().findViewById(id)).getText().toString();
    }

    void tapUpdate() {
        fragment().requireView().findViewById(R.id.btn_update).performClick();
        idle();
    }

    boolean updateEnabled() {
        return fragment().requireView().findViewById(R.id.btn_update).isEnabled();
    }

    UpdateDialog dialog() {
        // Null until the fragment has shown a dialog under the tag UpdateDialog.
        return (UpdateDialog) fragment().getChildFragmentManager().findFragmentByTag("UpdateDialog");
    }

    /** The page the update dialog shows, or null while it is closed. */
    Fragment page() {
        UpdateDialog dialog = dialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return dialog.getChildFragmentManager().findFragmentById(R.id.container);
    }

    String pageText(int id) {
        // Throws while no page shows, since page() is then null; call it only with the dialog
        // open.
        return ((TextView) page().requireView().findViewById(id)).getText().toString();
    }

    void tapOnPage(int id) {
        View view = page().requireView().findViewById(id);
        view.performClick();
        idle();
    }

    void idle() {
        // Runs the main looper's tasks due within the next 100 ms of its own clock; every tap and
        // every waitFor round goes through here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is on the wall clock, not the looper's clock, so a hung test fails after 60
        // s no matter how far the looper has run.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            idle();
            // Each round idles the looper by 100 ms and then sleeps 10 ms of real time, so the
            // update's own threads can make progress between checks.
            Thread.sleep(10);
        }
    }

    void close() {
        // The final idle runs the tasks posted while the activity was torn down.
        mController.pause().stop().destroy();
        idle();
    }
}
