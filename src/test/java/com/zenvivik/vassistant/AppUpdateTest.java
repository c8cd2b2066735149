/*
 * Runs the app's update check and download flows through real activities and dialogs while the
 * network requests run on their own threads. waitFor pumps the main looper in 10 ms steps between
 * short real sleeps until a condition holds or 20 seconds pass. Update dialogs are counted from
 * ShadowDialog's list of shown dialogs, which grows over a whole test, so counts such as 1 and
 * then 2 are totals for the test, not per screen. Results are read from the LiveData of each
 * screen's view models.
 */
package com.zenvivik.vassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvivik.host.HostSetup;
import com.zenvivik.ui.widget.LoadingDialog;
import com.zenvivik.vassistant.bean.entity.AppVersionEntity.AppInfo;
import com.zenvivik.vassistant.model.update.AppCheckViewData;
import com.zenvivik.vassistant.model.update.AppDownloadModel;
import com.zenvivik.vassistant.model.update.AppUpdateModel;
import com.zenvivik.vassistant.ui.activity.MainActivity;
import com.zenvivik.vassistant.ui.activity.VersionActivity;
import com.zenvivik.vassistant.ui.dialog.AppDownloadDialog;
import com.zenvivik.vassistant.ui.dialog.AppUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app update jobs against the cloud stand-in, which holds version 1.1.0 (code 2) while the
 * app is 1.0.0 (code 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // HostSetup.switchOn is called on the application before every test.
        HostSetup.switchOn(mApp);
    }

    @Test
    public void mainScreenOffersTheNewerVersionUntilPutOff() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the main screen must show the first update dialog of this test, with the newer
        // version's number and its notes.
        AppUpdateDialog dialog = waitForUpdateDialog(1);
        assertEquals("1.1.0", text(dialog.getWindow(), R.id.tv_version));
        assertEquals("Faster pairing.\nFixes for the touch pad.", text(dialog.getWindow(), R.id.tv_notes));
        // The list of started activities is cleared so that the next read returns only what the
        // update button starts.
        shadowOf(mApp).clearNextStartedActivities();
        dialog.findViewById(R.id.btn_update).performClick();
        // The update button must open the market details URI for the app's own package.
        assertEquals("market://details?id=" + mApp.getPackageName(),
                shadowOf(mApp).getNextStartedActivity().getDataString());
        main.pause().stop().destroy();

        // Not put off yet: the next start offers it again, and Later puts it off.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The second start shows the second update dialog of the test; Later is what puts the
        // version off.
        waitForUpdateDialog(2).findViewById(R.id.btn_later).performClick();
        main.pause().stop().destroy();

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // After Later, the third start's check ends with no app info and the total stays at 2, so
        // no new update dialog appeared.
        assertNull(waitForCheck(main.get()).getAppInfo());
        assertEquals(2, updateDialogs());
        main.pause().stop().destroy();
    }

    @Test
    public void versionScreenFindsNothingNewer() {
        // The installed app is already the stand-in's newest version.
        PackageInfo info = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        // The installed package gets version code 2 and name 1.1.0, so the screen shows V1.1.0 and
        // the check has nothing newer to offer.
        info.setLongVersionCode(2);
        info.versionName = "1.1.0";
        ActivityController<VersionActivity> version = Robolectric.buildActivity(VersionActivity.class).setup();
        assertEquals("V1.1.0", text(version.get().getWindow(), R.id.tv_version));
        version.get().findViewById(R.id.btn_update).performClick();
        assertNull(waitForCheck(version.get()).getAppInfo());
        // The newest dialog is the loading dialog, and by the time the check ends it must no
        // longer be showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
        // The no-update message must appear in a custom toast whose text view is tv_message.
        assertTrue(ShadowToast.showedCustomToast(mApp.getString(R.string.version_no_update), R.id.tv_message));
        assertEquals(0, updateDialogs());
        version.pause().stop().destroy();
    }

    @Test
    public void downloadInstallsOnlyAFileWithTheRightChecksum() {
        // The Version screen's check offers the stand-in's newer version; its app info is downloaded.
        ActivityController<VersionActivity> version = Robolectric.buildActivity(VersionActivity.class).setup();
        version.get().findViewById(R.id.btn_update).performClick();
        // The app info from the Version screen's check is reused for all three download runs
        // below.
        AppInfo info = waitForCheck(version.get()).getAppInfo();
        waitForUpdateDialog(1);
        version.pause().stop().destroy();
        assertEquals(2, info.getVerCode());

        // A checksum the downloaded file does not have must stop the install.
        assertFalse(installs(with(info, "checksum", "00000000000000000000000000000000")));
        // This run must install, and it leaves the downloaded file behind for the next run, so
        // these three calls have to stay in this order.
        assertTrue(installs(info));
        // The cached file matches, so it is installed without a download: its URL now leads nowhere.
        assertTrue(installs(with(info, "url", info.getUrl() + ".gone")));
    }

    /**
     * Downloads the app in the download dialog; true when it ends by asking the system to install.
     */
    private boolean installs(AppInfo info) {
        // Each download run gets its own new Version screen to own the dialog and the view model.
        ActivityController<VersionActivity> owner = Robolectric.buildActivity(VersionActivity.class).setup();
        new AppDownloadDialog(owner.get(), false, null, owner.get()).show();
        // The download is driven by setting the app info on the owner's AppDownloadModel.
        AppDownloadModel model = new ViewModelProvider(owner.get()).get(AppDownloadModel.class);
        shadowOf(mApp).clearNextStartedActivities();
        model.ldAppInfo().setValue(info);
        // Waits until the download data exists and its state is 3 or higher.
        waitFor(() -> model.ldAppDownload().getValue() != null && model.ldAppDownload().getValue().getState() >= 3);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        owner.pause().stop().destroy();
        // A null intent, or one that does not view an APK MIME type, counts as no install.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && "application/vnd.android.package-archive".equals(intent.getType());
    }

    /**
     * Turns the AppInfo into a Gson JSON tree, overwrites one property by its JSON name and builds
     * a new AppInfo from the tree, so the info passed in stays unchanged; the key must match the
     * serialized field name to have any effect.
     */
    private static AppInfo with(AppInfo info, String key, String value) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(info).getAsJsonObject();
        json.addProperty(key, value);
        return gson.fromJson(json, AppInfo.class);
    }

    private AppUpdateDialog waitForUpdateDialog(int count) {
        // Waits until exactly count update dialogs have been shown in this test and the newest
        // dialog is showing; the cast below assumes that newest dialog is the update dialog.
        waitFor(() -> updateDialogs() == count && ShadowDialog.getLatestDialog().isShowing());
        return (AppUpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static int updateDialogs() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AppUpdateDialog).count();
    }

    /**
     * The AppUpdateModel scoped to the activity is read until its check data exists and has left
     * the LOADING state.
     */
    private static AppCheckViewData waitForCheck(ComponentActivity activity) {
        AppUpdateModel model = new ViewModelProvider(activity).get(AppUpdateModel.class);
        waitFor(() -> model.ldAppCheck().getValue() != null
                && model.ldAppCheck().getValue().getState() != AppCheckViewData.LOADING);
        return model.ldAppCheck().getValue();
    }

    private static String text(Window window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper while the requests run in real time on their own threads.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The main looper gets 10 ms of simulated time and the thread then sleeps 10 ms of
            // real time, so background requests progress; an interrupt only restores the thread's
            // flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
