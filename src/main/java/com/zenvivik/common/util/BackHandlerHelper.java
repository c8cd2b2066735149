package com.zenvivik.common.util;

/**
 * Back-key handling passed down from an activity to its fragments.
 */
public class BackHandlerHelper {

    private BackHandlerHelper() {
    }

    public interface OnBackListener {
        /**
         * @return true when the back key was handled here, false to leave it to the host
         */
        boolean onBackPressed();
    }
}
