package com.ixnoria.firmware.framework.util;

import android.content.Context;

public class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The BCP 47 tag of the first locale of the context's configuration, for example "en-US".
     */
    public static String getLanguageTag(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
