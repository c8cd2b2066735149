/*
 * Runs the firmware screen against P6 and R6 glasses over shadowed USB. update plugs the glasses
 * in, opens the screen, waits for the check, confirms the offered version, then taps update and OK
 * and waits for the dialog's Success or Failed page. The success tests compare the image the
 * glasses received byte for byte with the cloud's file, then wait for the screen to show the new
 * version. The refusal test makes the R6 refuse the image and expects the Failed page with the old
 * version kept.
 */
package com.ixnoria.firmwareui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnoria.firmwareui.dialog.FailedFragment;
import com.ixnoria.firmwareui.dialog.SuccessFragment;
import com.zenvivik.host.cloud.CloudStandIn;
import com.zenvivik.host.usb.P6Glasses;
import com.zenvivik.host.usb.R6Glasses;
import com.zenvivik.host.usb.ShadowGlassesConnection;
import com.zenvivik.host.usb.ShadowGlassesRequest;
import com.zenvivik.host.usb.UsbGlasses;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Whole updates of P6 and R6 glasses from the firmware screen (each switching to boot mode and
 * back), and R6 glasses refusing the downloaded image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGlassesConnection.class, ShadowGlassesRequest.class})
public class FirmwareP6R6Test {
    private FirmwareScreen mScreen;

    // Leaves mScreen set for the test's asserts and for close; each test here calls it first,
    // since close would throw on a null screen.
    private void update(UsbGlasses glasses, String newVersion) throws Exception {
        glasses.plugIn();
        mScreen = new FirmwareScreen();
        // Waits on the button's state rather than for a fixed time, so the version text is read
        // only after the check has filled it.
        mScreen.waitFor("the update check", () -> mScreen.updateEnabled());
        assertTrue(mScreen.text(R.id.tv_new_version).contains(newVersion));
        mScreen.tapUpdate();
        mScreen.tapOnPage(R.id.btn_ok);
        // Either end page stops the wait, so the test's next assert, not a timeout, tells success
        // from failure.
        mScreen.waitFor("the end of the update", () -> mScreen.page() instanceof SuccessFragment
                || mScreen.page() instanceof FailedFragment);
    }

    @After
    public void close() {
        mScreen.close();
    }

    @Test
    public void p6UpdateEndsOnSuccessWithNewVersions() throws Exception {
        P6Glasses glasses = new P6Glasses("P6", 4128, 4129);
        update(glasses, "1.0.5");
        assertTrue(mScreen.page() instanceof SuccessFragment);
        File files = new File(CloudStandIn.defaultDataDir(), "files/fw/p6");
        // The MCU image written to the glasses must equal the cloud's mcu_P6.1.0.5.bin byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File(files, "mcu_P6.1.0.5.bin").toPath()), glasses.mcuImage());

        // The P6 glasses are plugged in again before the screen can show the new version; the R6
        // test needs no replug.
        glasses.replug();
        mScreen.waitFor("the new version", () -> mScreen.text(R.id.tv_your_version).equals("1.0.5"));
        // Both versions are joined into one string, so one assert reports both.
        assertEquals("P6.1.0.5 5", glasses.mcuVersion + " " + glasses.osdVersion);
    }

    @Test
    public void r6UpdateEndsOnSuccessWithNewVersion() throws Exception {
        R6Glasses glasses = new R6Glasses();
        update(glasses, "3.1.0");
        assertTrue(mScreen.page() instanceof SuccessFragment);
        File image = new File(CloudStandIn.defaultDataDir(), "files/fw/r6/firmware_01.3.1.0.bin");
        assertArrayEquals(Files.readAllBytes(image.toPath()), glasses.image());

        // After the update the glasses reset into app mode; the screen reads them again.
        mScreen.waitFor("the new version", () -> mScreen.text(R.id.tv_your_version).equals("3.1.0"));
        assertEquals("01.3.1.0", glasses.version);
    }

    @Test
    public void r6RefusingTheImageEndsOnFailedPage() throws Exception {
        R6Glasses glasses = new R6Glasses();
        // The refusal code is handed to the glasses as given; with it set, the same update flow
        // must end on the Failed page.
        glasses.refuse(0x3017);
        update(glasses, "3.1.0");
        assertTrue(mScreen.page() instanceof FailedFragment);
        assertEquals("01.3.0.2", glasses.version);
    }
}
