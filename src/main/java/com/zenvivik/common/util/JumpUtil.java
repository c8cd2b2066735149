package com.zenvivik.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Starts the app's own screens by custom action. setPackage limits resolution to the caller's
 * package, so each action needs a matching activity there.
 */
public class JumpUtil {

    private static final String TAG = "JumpUtil";

    public static final String ACTION_ONBOARDING = "com.ixnoria.app.intent.action.ONBOARDING";
    public static final String ACTION_APP_MAIN = "com.ixnoria.app.intent.action.MAIN";

    public static final String ACTION_HELP = "com.zenvivik.vassistant.intent.action.HELP";
    public static final String ACTION_VERSION = "com.zenvivik.vassistant.intent.action.VERSION";

    public static final String ACTION_BLE_DEVICE_LIST = "com.zenvivik.bleclient.intent.action.DEVICE_LIST";
    public static final String ACTION_BLE_SETTINGS = "com.zenvivik.bleclient.intent.action.SETTINGS";

    public static final String KEY_TITLE = "title";
    public static final String KEY_NECKBAND = "neckband";

    private JumpUtil() {
    }

    /**
     * Jump to product app main
     * @param context Context
     */
    public static void toMain(Context context) {
        Intent intent = new Intent(ACTION_APP_MAIN);
        // If no activity in this package handles the action, startActivity throws
        // ActivityNotFoundException, and these methods do not catch it.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Jump to on boarding
     *
     * @param context  Context
     * @param neckband "P8" or "N8"
     */
    public static void toOnBoarding(Context context, String neckband) {
        context.startActivity(getOnBoardingIntent(context, neckband));
    }

    /**
     * Get the intent to on boarding
     *
     * @param context  Context
     * @param neckband "P8" or "N8"
     */
    public static Intent getOnBoardingIntent(Context context, String neckband) {
        Intent intent = new Intent(ACTION_ONBOARDING);
        intent.setPackage(context.getPackageName());
        // The receiving screen reads this extra under KEY_NECKBAND. A null neckband is stored as a
        // null extra.
        intent.putExtra(KEY_NECKBAND, neckband);
        return intent;
    }

    /**
     * Jump to help
     * @param context Context
     * @param title   title
     */
    public static void toHelp(Context context, String title) {
        Intent intent = new Intent(ACTION_HELP);
        intent.setPackage(context.getPackageName());
        // The help screen reads the title under KEY_TITLE. The same key is used by toVersion and
        // toBleSettings.
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Jump to version
     * @param context Context
     * @param title   title
     */
    public static void toVersion(Context context, String title) {
        Intent intent = new Intent(ACTION_VERSION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Jump to ble device list
     * @param context Context
     */
    public static void toBleDeviceList(Context context) {
        Intent intent = new Intent(ACTION_BLE_DEVICE_LIST);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Jump to ble settings
     * @param context Context
     * @param title   title
     */
    public static void toBleSettings(Context context, String title) {
        Intent intent = new Intent(ACTION_BLE_SETTINGS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Jump by uri
     * @param context Context
     * @param uri         uri
     * @return result
     */
    public static boolean jumpByUri(Context context, String uri) {
        try {
            // Every failure, including a null uri or no app to handle it, is caught here and
            // returns false.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "jumpByUri exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Jump to app details settings
     * @param context     Context
     * @param packageName target app package name
     */
    public static void toAppDetailsSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the "package:<name>" data URI that the app details settings screen expects.
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }

    /**
     * Jump to google play; if the Google Play app can't be opened,
     * open the Google Play web page instead
     *
     * @param context     Context
     * @param packageName package name
     * @return result
     */
    public static boolean toGooglePlay(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            //Only use Google Play
            intent.setPackage("com.android.vending");
            // NEW_TASK lets a non-activity context start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Reached when the Play Store app is missing or disabled. The web URL is then opened
            // in any browser, and false comes back only if both attempts fail.
            e.printStackTrace();
            // Fall back to the web page
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

}
