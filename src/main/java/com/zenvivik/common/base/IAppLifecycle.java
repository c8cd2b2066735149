package com.zenvivik.common.base;

import android.app.Application;
import android.content.Context;

/**
 * A module's part of the application's start and end. BaseApplication forwards its own calls to
 * every lifecycle it lists.
 */
public interface IAppLifecycle {

    void attachBaseContext(Context base);

    void onCreate(Application app);

    void onTerminate(Application app);
}
