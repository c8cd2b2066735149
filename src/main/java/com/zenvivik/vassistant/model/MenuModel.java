/*
 * Builds the entries of the app menu and routes a tapped entry to its screen. menuItems assembles
 * the factory results in display order, adding the onboarding entry only while a P8 device is
 * connected and the dev mode entry only when the app config enables it. jump switches on the
 * entry's type to open a settings, firmware, help, version or dev mode screen, or a web page whose
 * address ends in the device locale's language tag.
 */
package com.zenvivik.vassistant.model;

import android.content.Context;
import android.content.Intent;

import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.common.base.BaseItem;
import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.ui.web.WebActivity;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.MenuItem;
import com.zenvivik.vassistant.bean.item.MenuType;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.ui.activity.DevModeActivity;
import com.ixnoria.firmwareui.FirmwareUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuModel {
    
    /**
     * The order of the adds is the display order. With neither optional entry the list holds six
     * items, and with both it holds eight.
     */
    public static List<MenuItem> menuItems(Context context) {
        List<MenuItem> items = new ArrayList<>();
        items.add(fwItem(context));
        items.add(settingsItem(context));
        // Checked once per call, so a list built before a connection change keeps its old contents
        // until it is rebuilt.
        if (BleManager.instance().isP8Connected()) {
            items.add(onBoardingItem(context));
        }
        items.add(versionItem(context));
        items.add(termsOfServiceItem(context));
        items.add(privacyPolicyItem(context));
        items.add(helpItem(context));
        if (AppConfig.instance().isDevModeEnabled()) {
            items.add(devModeItem(context));
        }
        return items;
    }
    
    public static MenuItem fwItem(Context context) {
        MenuItem item = new MenuItem(MenuType.FIRMWARE_UPDATE);
        item.setIconRes(R.drawable.ic_menu_fw);
        item.setTitle(context.getString(R.string.menu_fw));
        return item;
    }
    
    public static MenuItem settingsItem(Context context) {
        MenuItem item = new MenuItem(MenuType.SETTINGS);
        item.setIconRes(R.drawable.ic_menu_settings);
        item.setTitle(context.getString(R.string.menu_settings));
        return item;
    }
    
    public static MenuItem onBoardingItem(Context context) {
        MenuItem item = new MenuItem(MenuType.ONBOARDING);
        item.setIconRes(R.drawable.ic_menu_neckband_guides);
        item.setTitle(context.getString(R.string.menu_neckband_guides));
        return item;
    }
    
    public static MenuItem termsOfServiceItem(Context context) {
        MenuItem item = new MenuItem(MenuType.TERMS_OF_SERVICES);
        item.setIconRes(R.drawable.ic_menu_terms_of_service);
        item.setTitle(context.getString(R.string.menu_terms_of_service));
        return item;
    }
    
    public static MenuItem privacyPolicyItem(Context context) {
        MenuItem item = new MenuItem(MenuType.PRIVACY_POLICY);
        item.setIconRes(R.drawable.ic_menu_privacy_policy);
        item.setTitle(context.getString(R.string.menu_privacy_policy));
        return item;
    }
    
    public static MenuItem versionItem(Context context) {
        MenuItem item = new MenuItem(MenuType.VERSION);
        item.setIconRes(R.drawable.ic_menu_version);
        item.setTitle(context.getString(R.string.menu_version));
        // Only the version entry sets a position type; the others keep whatever MenuItem defaults
        // to.
        item.setPositionType(BaseItem.PositionType.MID);
        return item;
    }
    
    public static MenuItem helpItem(Context context) {
        MenuItem item = new MenuItem(MenuType.HELP);
        item.setIconRes(R.drawable.ic_menu_help);
        item.setTitle(context.getString(R.string.menu_help));
        return item;
    }
    
    public static MenuItem devModeItem(Context context) {
        MenuItem item = new MenuItem(MenuType.DEV_MODE);
        item.setIconRes(R.drawable.ic_menu_dev_mode);
        item.setTitle(context.getString(R.string.menu_dev_mode));
        return item;
    }
    
    /**
     * The item must carry a non-null type, because switching on a null enum throws
     * NullPointerException. A type with no case here opens nothing.
     */
    public static void jump(Context context, MenuItem item) {
        switch (item.getMenuType()) {
            case SETTINGS:
                JumpUtil.toBleSettings(context, item.getTitle());
                break;
            case FIRMWARE_UPDATE:
                FirmwareUIConfig.startFirmwareActivity(context);
                break;
            case ONBOARDING:
                JumpUtil.toOnBoarding(context, "P8");
                break;
            case TERMS_OF_SERVICES:
                // The page title here comes from the string resource rather than from the item,
                // while the privacy case below uses the item's own title.
                WebActivity.start(context, context.getString(R.string.menu_terms_of_service), "https://static.app.example/terms-of-service/v1/" + getLanguageTag(context));
                break;
            case PRIVACY_POLICY:
                String privacyPolicyUrl = "https://static.app.example/privacy-policy/v1/" + getLanguageTag(context);
                WebActivity.start(context, item.getTitle(), privacyPolicyUrl);
                break;
            case HELP:
                JumpUtil.toHelp(context, item.getTitle());
                break;
            case VERSION:
                JumpUtil.toVersion(context, item.getTitle());
                break;
            case DEV_MODE:
                context.startActivity(new Intent(context, DevModeActivity.class));
                break;
        }
    }
    
    
    /**
     * Builds a language-country tag from the first configured locale, e.g. en_US gives "en-us". A
     * locale with no country yields a trailing dash such as "en-", and a null locale gives an
     * empty string, so the URL ends at the version path's slash.
     */
    private static String getLanguageTag(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            return "";
        }
        // Lowercasing with a fixed English locale keeps the result independent of the device's own
        // casing rules.
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ENGLISH);
    }
}
