/*
 * Drives SplashActivity from a cleared setup state through three paths: the Get started screen
 * alone, a full first run that pairs glasses and jumps to main, and a search that finds nothing.
 * Each test calls launch(), which stores the new controller in mSplash; tearDown destroys that
 * controller if it is still alive. setUp resets the shared singletons first. No test opens the
 * main screen; each checks only the action of the intent the splash asked for.
 */
package com.zenvivik.vassistant;

import static com.zenvivik.bleclient.Phone.idle;
import static com.zenvivik.bleclient.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.host.HostSetup;
import com.zenvivik.host.ble.BleGlasses;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.ui.activity.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The start and the first run, tried as a new user would: Get started, the permission dialog,
 * the pair page against the stand-in glasses, then main.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Granted before launch in the retry test, which then taps btn_done straight after Get started
     * without answering any permission prompt.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds only the latest launch, so a second launch() replaces it; the pairing test destroys
     * its first splash itself before relaunching.
     */
    private ActivityController<SplashActivity> mSplash;

    @Before
    public void setUp() {
        // Robolectric keeps the app's singletons from test to test: start from a fresh install
        AppConfig.instance().setSetupComplete(false);
        // The BLE manager is released before any activity is built, for the same reason as the
        // flag above.
        BleManager.instance().release();
        // Location is reported on in every test, so none of them reaches a location-off branch.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        // mSplash stays null when a test fails before launch(), such as at the asserts that open
        // startShowsGetStarted; the isDestroyed check avoids a second destroy.
        if (mSplash != null && !mSplash.get().isDestroyed()) {
            mSplash.pause().stop().destroy();
        }
        // Lets work queued by the destroyed activity run out before the next setUp resets the
        // singletons.
        idle(300);
    }

    @Test
    public void startShowsGetStarted() {
        assertEquals(AppGoogle.class, mApp.getClass());
        assertEquals(mApp, GlobalConfig.instance().getApp());
        // The device id must already be set when the app starts, before any activity exists.
        assertFalse(GlobalConfig.instance().getDeviceId().isEmpty());
        launch();
        assertTrue(view(R.id.btn_start).isShown());
        // With setup marked incomplete, the splash must stay on Get started and start no other
        // screen.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void firstRunPairsAndOpensMain() {
        HostSetup.switchOn(mApp);
        BleGlasses glasses = HostSetup.glasses();
        launch();
        view(R.id.btn_start).performClick();
        idle(100);
        // the permission dialog: the system asks, the user allows
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        idle(100);
        // Robolectric records the permission request instead of showing a system prompt. The test
        // grants the permissions in the shadow app first, so later permission checks pass, then
        // delivers an all-granted result, as Allow would.
        ShadowActivity.PermissionsRequest request = shadowOf(mSplash.get()).getLastRequestedPermission();
        assertNotNull("no permission prompt", request);
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        mSplash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(300);
        // Allowing must close the permission dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the pair page: search, then connect
        view(R.id.btn_done).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        // The title view is read once and polled, so the same dialog view must stay while its text
        // changes to the connect prompt.
        waitFor("the glasses found", () -> title.getText().toString().equals(mApp.getString(R.string.ob_pair_to_connect)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Finishing the splash is how it hands over to main, so this marks the end of pairing.
        waitFor("main asked for", () -> mSplash.get().isFinishing());
        assertTrue(glasses.isConnected());
        assertEquals(JumpUtil.ACTION_APP_MAIN, shadowOf(mApp).getNextStartedActivity().getAction());
        // Saving the glasses may finish after the jump, hence the wait rather than an assert.
        waitFor("the glasses saved", () -> MyDeviceManager.instance().isMyDevice(glasses.uid()));

        // the next launch goes straight to main
        mSplash.pause().stop().destroy();
        // Nothing is reset between the two launches, so what the first run stored in the
        // singletons decides this launch, which must forward at once.
        launch();
        assertTrue(mSplash.get().isFinishing());
        assertEquals(JumpUtil.ACTION_APP_MAIN, shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void noGlassesInRangeOffersRetry() {
        // HostSetup.switchOn is not called here; only Bluetooth is turned on, and the search is
        // expected to fail.
        BleGlasses.bluetoothOn(mApp);
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        launch();
        view(R.id.btn_start).performClick();
        idle(100);
        view(R.id.btn_done).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        waitFor("search failed", () -> title.getText().toString().equals(mApp.getString(R.string.ob_pair_search_failed)));
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        assertTrue(button.isShown());
        assertEquals(mApp.getString(R.string.ob_pair_try_again), button.getText().toString());
        // A failed search keeps the splash open and offers Try again on the same button.
        assertFalse(mSplash.get().isFinishing());
    }

    private void launch() {
        // The package's launch intent is the one a home screen launcher sends, so the splash gets
        // the same intent as on a phone.
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        mSplash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle(100);
    }

    private View view(int id) {
        // Searches only the activity's own window; dialog views are reached through
        // ShadowDialog.getLatestDialog().
        return mSplash.get().findViewById(id);
    }
}
