/*
 * Accepts a URL only if it is not empty and its scheme is http, https or ftp; nothing else in the
 * URL is checked.
 */
package com.ixnoria.firmware.framework.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtil {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String FTP = "ftp";

    public static boolean checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            } else {
                switch (scheme) {
                    case HTTP:
                    case HTTPS:
                    case FTP:
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

}
