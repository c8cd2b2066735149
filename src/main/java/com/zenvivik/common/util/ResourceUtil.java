package com.zenvivik.common.util;

import android.content.Context;

public class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * Looks a string resource up by its name, for example "ob_title_end". A name with no such
     * resource is returned as it is.
     */
    public static String getStringFromIdName(Context context, String idName) {
        int id = context.getResources().getIdentifier(idName, "string", context.getPackageName());
        return id == 0 ? idName : context.getString(id);
    }

    /**
     * The BCP 47 tag of the context's first locale, for example "en-US"; "" without a context.
     */
    public static String getLanguageTag(Context context) {
        if (context == null) {
            return "";
        }
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
