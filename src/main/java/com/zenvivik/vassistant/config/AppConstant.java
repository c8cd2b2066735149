/*
 * Holds compile-time constants for the app: a 390 by 844 dp design size used for layout
 * auto-sizing and the web addresses of the terms of service and privacy policy pages. The private
 * constructor keeps the class from being instantiated.
 */
package com.zenvivik.vassistant.config;

public final class AppConstant {

    private AppConstant() {}

    public static final int AUTO_SIZE_DESIGN_WIDTH_IN_DP = 390;
    public static final int AUTO_SIZE_DESIGN_HEIGHT_IN_DP = 844;
    public static final String URL_TERMS_OF_SERVICE = "https://static.company.example/terms-of-service/v1/";
    public static final String URL_PRIVACY_POLICY = "https://static.company.example/privacy-policy/v1/";
}
