/*
 * Groups one version number constant each for the app and service sides.
 */
package com.zenvivik.protocol;

public class VersionList {

    public class APP {
        public static final int QR = 130;

    }

    public class SERVICE {
        public static final int QR = 130;

    }

}
