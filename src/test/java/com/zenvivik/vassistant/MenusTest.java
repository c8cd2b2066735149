/*
 * Taps through the menu screen and what it opens, keeping a hand-made stack of activity
 * controllers in mOpened. open() builds a first screen directly. next() resolves the intent the
 * app last started and builds that activity on top, and back() destroys the top and resumes the
 * one below. tearDown unwinds whatever remains. Menu rows are found by the text of their tv_title
 * through titles() and tapItem(). setUp and tearDown both reset the dev mode, test API and debug
 * log flags.
 */
package com.zenvivik.vassistant;

import static com.zenvivik.bleclient.Phone.idle;
import static com.zenvivik.bleclient.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnoria.firmware.FirmwareConfig;
import com.zenvivik.common.http.request.RequestFactory;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.host.HostSetup;
import com.zenvivik.ui.web.WebActivity;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.http.AppCheckRequestBodyEntity;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.http.AppRepository;
import com.zenvivik.vassistant.ui.activity.DevModeActivity;
import com.zenvivik.vassistant.ui.activity.HelpActivity;
import com.zenvivik.vassistant.ui.activity.MainActivity;
import com.zenvivik.vassistant.ui.activity.MenusActivity;
import com.zenvivik.vassistant.ui.activity.OBActivity;
import com.zenvivik.vassistant.ui.activity.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu screen and what it leads to (dev mode, help), tapped through as a user would, with the
 * stand-in glasses and cloud switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * The rows expected with dev mode off. Lists are compared with equals, so order and count both
     * matter; dev mode appends "Developer mode" at the end.
     */
    private static final List<String> ITEMS = List.of("Firmware update", "Settings", "Guides", "Version",
            "Terms of Service", "Privacy Policy", "Help");

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The last element is the top screen; next() pushes onto it and back() pops from it.
     */
    private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();

    @Before
    public void setUp() {
        HostSetup.switchOn(mApp);
        // Granted up front so no permission prompt interrupts the screens under test.
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // the app's singletons live on from test to test: start from a fresh start's values
        AppConfig.instance().setDevModeEnabled(false);
        GlobalConfig.instance().setTestApi(false).enableDebugLog(false);
        FirmwareConfig.instance().setTestApi(false).enableDebugLog(false);
    }

    @After
    public void tearDown() {
        // Destroys from the top down, the reverse of opening order, and skips any screen already
        // destroyed.
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            if (!mOpened.get(i).get().isDestroyed()) {
                mOpened.get(i).pause().stop().destroy();
            }
        }
        idle(300);
        // Reset after each test as well: the dev mode test ends with debug logging still on in
        // both configs.
        GlobalConfig.instance().setTestApi(false).enableDebugLog(false);
        FirmwareConfig.instance().setTestApi(false).enableDebugLog(false);
    }

    @Test
    public void menuListsItemsUnlocksDevModeAndOpensGuides() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Waits for the P8 link before opening the menu; the Guides step below expects "P8" to be
        // passed on.
        waitFor("the P8 glasses", () -> BleManager.instance().isP8Connected());
        main.findViewById(R.id.iv_menu).performClick();
        // The cast fails with ClassCastException if the app started any screen other than the
        // menu.
        MenusActivity menus = (MenusActivity) next();
        assertEquals(ITEMS, titles(menus));

        // seven quick taps on the title do nothing yet, the eighth turns dev mode on
        View title = ((TitleBar) menus.findViewById(R.id.title_bar)).getTvTitle();
        // The seven clicks run back to back with no idle between them; the idle that follows lets
        // posted work run before the list is checked again.
        for (int i = 0; i < 7; i++) {
            title.performClick();
        }
        idle(50);
        assertEquals(ITEMS, titles(menus));
        title.performClick();
        idle(50);
        assertEquals("Developer mode is on", ShadowToast.getTextOfLatestToast());
        List<String> withDev = new ArrayList<>(ITEMS);
        withDev.add("Developer mode");
        assertEquals(withDev, titles(menus));

        tapItem(menus, "Guides");
        OBActivity onboarding = (OBActivity) next();
        // Guides opens onboarding for the connected neckband, passed as the KEY_NECKBAND extra.
        assertEquals("P8", onboarding.getIntent().getStringExtra(JumpUtil.KEY_NECKBAND));
        // Pops onboarding and resumes the menu, so the next tap lands on the menu's rows.
        back();
        tapItem(menus, "Privacy Policy");
        WebActivity web = (WebActivity) next();
        // The shadow WebView reports the last URL it was asked to load; no page is fetched.
        assertEquals("https://static.app.example/privacy-policy/v1/en-us",
                shadowOf((WebView) web.findViewById(com.zenvivik.ui.R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void devModeSwitchesSetBothConfigsAndTheTestApi() throws Exception {
        MenusActivity menus = open(MenusActivity.class);
        View title = ((TitleBar) menus.findViewById(R.id.title_bar)).getTvTitle();
        // Eight clicks in a row turn dev mode on, which adds the row tapped next.
        for (int i = 0; i < 8; i++) {
            title.performClick();
        }
        idle(50);
        tapItem(menus, "Developer mode");
        DevModeActivity dev = (DevModeActivity) next();
        // Taken before the switch, since instance() returns a different repository once the test
        // API is on.
        AppRepository prod = AppRepository.instance();

        // One switch sets the test API flag in both GlobalConfig and FirmwareConfig.
        dev.findViewById(R.id.switch_test_api).performClick();
        assertTrue(GlobalConfig.instance().isTestApi());
        assertTrue(FirmwareConfig.instance().isTestApi());
        // the app's requests now take the test repository, which goes to the base URL set
        AppRepository test = AppRepository.instance();
        assertNotSame(prod, test);
        AppCheckRequestBodyEntity body = new AppCheckRequestBodyEntity();
        body.setApp(new ArrayList<>());
        // blockingFirst holds the test thread until the call's first response arrives, so a failed
        // request shows up here as an exception.
        assertTrue(test.appApi().appCheck(RequestFactory.createRequestBody(body)).blockingFirst().isAvailable());

        dev.findViewById(R.id.switch_debug_log).performClick();
        assertTrue(GlobalConfig.instance().isDebugLogEnable());
        assertTrue(FirmwareConfig.instance().isEnableDebugLog());
        // A second tap on the same switch turns the test API off in both configs, so the switch
        // toggles.
        dev.findViewById(R.id.switch_test_api).performClick();
        assertFalse(GlobalConfig.instance().isTestApi());
        assertFalse(FirmwareConfig.instance().isTestApi());
    }

    @Test
    public void helpOpensTheBrowserOnItsPagesAndTheTutorial() throws Exception {
        // Opened directly without MainActivity; Help is listed without dev mode.
        MenusActivity menus = open(MenusActivity.class);
        tapItem(menus, "Help");
        HelpActivity help = (HelpActivity) next();
        assertEquals("Help", ((TitleBar) help.findViewById(R.id.title_bar)).getTvTitle().getText().toString());

        help.findViewById(R.id.menu_academy).performClick();
        WebActivity academy = (WebActivity) next();
        // The web screen's title comes from the Help item tapped, here "Academy".
        assertEquals("Academy", ((TitleBar) academy.findViewById(com.zenvivik.ui.R.id.title_bar)).getTvTitle()
                .getText().toString());
        assertEquals("https://academy.vendor.example/",
                shadowOf((WebView) academy.findViewById(com.zenvivik.ui.R.id.webView)).getLastLoadedUrl());
        // Each back() returns to Help, so the next item is tapped on Help again.
        back();
        help.findViewById(R.id.menu_feedback).performClick();
        WebActivity feedback = (WebActivity) next();
        assertEquals("https://academy.vendor.example/contact?from=AssistantAndroid",
                shadowOf((WebView) feedback.findViewById(com.zenvivik.ui.R.id.webView)).getLastLoadedUrl());
        back();
        help.findViewById(R.id.menu_tutorial).performClick();
        assertTrue(next() instanceof TutorialActivity);
    }

    // ---- a user's steps

    <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume; the previous top is not
        // paused here, so open() only fits the first screen of a test.
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        mOpened.add(controller);
        idle(100);
        return controller.get();
    }

    /**
     * Opens the screen the app asked for last, over the one shown.
     */
    Activity next() throws Exception {
        // Lets the app's pending startActivity run first. getNextStartedActivity removes the
        // intent it returns, so each intent is opened once.
        idle(50);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("no screen asked for", intent);
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        // The screen below is paused before the new one is built, in the order the system uses; it
        // is never stopped.
        if (!mOpened.isEmpty()) {
            mOpened.get(mOpened.size() - 1).pause();
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Built with the started intent, so its extras reach getIntent() in the new activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mOpened.add(controller);
        idle(100);
        return controller.get();
    }

    /**
     * Closes the top screen and goes back to the one below.
     */
    void back() {
        // Needs at least two screens: with one, get on the emptied list throws
        // IndexOutOfBoundsException. Only resume is called because next() left the screen below
        // paused, not stopped.
        mOpened.remove(mOpened.size() - 1).pause().stop().destroy();
        mOpened.get(mOpened.size() - 1).resume();
        idle(50);
    }

    static List<String> titles(Activity menus) {
        // Reads only the rows the RecyclerView has laid out as children; a row scrolled out of
        // view would be missing. Each row must hold a tv_title TextView, or getText throws a
        // NullPointerException.
        ViewGroup list = menus.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static void tapItem(Activity menus, String title) {
        ViewGroup list = menus.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                // Only the first row with that exact title is clicked.
                row.performClick();
                return;
            }
        }
        // The message lists the titles shown, so a missing or renamed row is easy to spot.
        throw new AssertionError("no item " + title + " in " + titles(menus));
    }
}
