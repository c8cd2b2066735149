package com.zenvivik.host;

import android.app.Application;

import com.ixnoria.firmware.FirmwareConfig;
import com.zenvivik.host.cloud.CloudStandIn;

/**
 * Host stand-in: switches on what the phone's surroundings give the app under Robolectric (the
 * cloud for now; the glasses come with their stand-in).
 */
public final class HostSetup {

    private HostSetup() {
    }

    public static void switchOn(Application app) {
        FirmwareConfig.instance().setBaseUrl(CloudStandIn.instance().baseUrl());
    }
}
