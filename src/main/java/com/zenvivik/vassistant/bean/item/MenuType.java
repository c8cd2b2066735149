/*
 * Lists eight menu entry kinds as plain enum constants with no fields or behavior.
 */
package com.zenvivik.vassistant.bean.item;

public enum MenuType {
    FIRMWARE_UPDATE,
    SETTINGS,
    ONBOARDING,
    VERSION,
    TERMS_OF_SERVICES,
    PRIVACY_POLICY,
    HELP,
    DEV_MODE,
}
