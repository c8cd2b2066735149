/*
 * Drives the firmware screen with P6S glasses plugged in over shadowed USB. Before each test the
 * glasses are plugged in, the screen is opened and the test waits until the update check enables
 * the update button; after each test the screen is closed. One test reads the serial number and
 * versions. One runs a whole update through the Ready, Updating and Success pages and checks the
 * three images and the success report. One unplugs the glasses mid-flash and expects the Failed
 * page with the old MCU version.
 */
package com.ixnoria.firmwareui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnoria.firmwareui.dialog.FailedFragment;
import com.ixnoria.firmwareui.dialog.ReadyFragment;
import com.ixnoria.firmwareui.dialog.SuccessFragment;
import com.ixnoria.firmwareui.dialog.UpdatingFragment;
import com.zenvivik.host.cloud.CloudStandIn;
import com.zenvivik.host.usb.P6SGlasses;
import com.zenvivik.host.usb.ShadowGlassesConnection;
import com.zenvivik.host.usb.ShadowGlassesRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The firmware screen with P6S glasses on USB and the cloud stand-in: the screen's reads and
 * check, a whole update, and an unplug while the MCU is being flashed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGlassesConnection.class, ShadowGlassesRequest.class})
public class FirmwareP6STest {
    // JUnit builds a new instance for each test, so each test gets fresh glasses; the constructor
    // flag is passed as it stands.
    private final P6SGlasses mGlasses = new P6SGlasses(false);
    private FirmwareScreen mScreen;

    @Before
    public void plugInAndOpen() throws Exception {
        mGlasses.plugIn();
        mScreen = new FirmwareScreen();
        mScreen.waitFor("the update check", () -> mScreen.updateEnabled());
    }

    @After
    public void close() {
        mScreen.close();
    }

    @Test
    public void screenShowsSnVersionAndUpdate() {
        assertEquals("SN6S24120017", mScreen.text(R.id.tv_sn));
        assertEquals("2.0.1", mScreen.text(R.id.tv_your_version));
        // The read text doubles as the assert message, so a mismatch shows what the screen held.
        assertTrue(mScreen.text(R.id.tv_new_version), mScreen.text(R.id.tv_new_version).contains("2.0.3"));
    }

    @Test
    public void wholeUpdateEndsOnSuccessWithNewVersions() throws Exception {
        mScreen.tapUpdate();
        // Tapping update opens the dialog on its Ready page, which names the target version before
        // OK starts the update.
        assertTrue(mScreen.page() instanceof ReadyFragment);
        assertTrue(mScreen.pageText(R.id.tv_new_version).contains("2.0.3"));
        mScreen.tapOnPage(R.id.btn_ok);
        mScreen.waitFor("the Success page", () -> mScreen.page() instanceof SuccessFragment);

        File files = new File(CloudStandIn.defaultDataDir(), "files/fw/p6s");
        // The MCU, DP and OSD images must each equal their cloud file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(files, "mcu_P6S.2.0.3.bin").toPath()), mGlasses.mcuImage());
        assertArrayEquals(Files.readAllBytes(new File(files, "dp_2.1.0.bin").toPath()), mGlasses.dpImage());
        assertArrayEquals(Files.readAllBytes(new File(files, "osd_7.bin").toPath()), mGlasses.osdImage());
        // The report is waited for on its own, as it can arrive after the Success page; all
        // reports are joined, so a success entry anywhere among them matches.
        mScreen.waitFor("the success report", () -> String.join("\n", CloudStandIn.instance().reports()).contains("\"type\":\"success\""));

        // Plugged in again, the screen reads the new versions back from the glasses.
        mGlasses.replug();
        mScreen.waitFor("the new version", () -> mScreen.text(R.id.tv_your_version).equals("2.0.3"));
        // The MCU, DP and OSD versions as read back after the replug.
        assertEquals("P6S.2.0.3 2.1.0 7", mGlasses.mcuVersion + " " + mGlasses.dpVersion + " " + mGlasses.osdVersion);
    }

    @Test
    public void unplugWhileFlashingEndsOnFailedPage() throws Exception {
        mScreen.tapUpdate();
        mScreen.tapOnPage(R.id.btn_ok);
        // Waits for both the Updating page and the glasses' flashing state, so the unplug falls
        // during the MCU write itself.
        mScreen.waitFor("flashing", () -> mScreen.page() instanceof UpdatingFragment && mGlasses.flashing());
        mGlasses.unplug();
        // Waits for any page other than Updating, then checks that it is Failed; the message
        // prints the page if it is not.
        mScreen.waitFor("the end of the update", () -> !(mScreen.page() instanceof UpdatingFragment));
        assertTrue(String.valueOf(mScreen.page()), mScreen.page() instanceof FailedFragment);
        // The MCU keeps P6S.2.0.1, its version from before the interrupted flash.
        assertEquals("P6S.2.0.1", mGlasses.mcuVersion);
    }
}
