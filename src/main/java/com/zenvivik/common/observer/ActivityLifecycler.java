/*
 * Tracks whether any activity is started and tells listeners on the main thread when the app comes
 * to the foreground, goes to the background, or has stayed in the background for five minutes.
 * Started and stopped callbacks adjust a counter. The moves from 0 to 1 and from 1 to 0 post
 * messages to a main-looper Handler, which notifies listeners and arms or cancels a delayed
 * timeout message. It receives events only once it is registered as the Application's activity
 * lifecycle callbacks.
 */
package com.zenvivik.common.observer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycler implements Application.ActivityLifecycleCallbacks {

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long DELAY_BACKGROUND_TIMEOUT = 5 * 60 * 1000;

    private static final int MSG_FOREGROUND = 100;
    private static final int MSG_BACKGROUND = 101;
    private static final int MSG_BACKGROUND_TIMEOUT = 102;

    /**
     * Started minus stopped activities; above zero means foreground.
     */
    private int mForegroundActivityCount = 0;

    private final CopyOnWriteArrayList<Listener> mListenerList = new CopyOnWriteArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FOREGROUND:
                    // Returning cancels any pending timeout, so onBackgroundTimeout does not fire
                    // after a quick return.
                    mMainHandler.removeMessages(MSG_BACKGROUND_TIMEOUT);
                    for (Listener listener : mListenerList) {
                        listener.onForeground();
                    }
                    break;
                case MSG_BACKGROUND:
                    for (Listener listener : mListenerList) {
                        listener.onBackground();
                    }
                    mMainHandler.removeMessages(MSG_BACKGROUND_TIMEOUT);
                    // The earlier timeout is removed first, so only one is ever pending and the
                    // five minutes restart from this background event.
                    mMainHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_TIMEOUT, DELAY_BACKGROUND_TIMEOUT);
                    break;
                case MSG_BACKGROUND_TIMEOUT:
                    // Checked again because the counter may already have risen while the
                    // foreground message is still queued behind this one.
                    if (!isForeground()) {
                        for (Listener listener : mListenerList) {
                            listener.onBackgroundTimeout();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ActivityLifecycler() {
    }

    public static ActivityLifecycler instance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the move from 0 to 1 posts. When switching between two activities, the new one
        // starts before the old one stops, so the count goes 1, 2, 1 and nothing is sent.
        if (mForegroundActivityCount == 0) {
            mMainHandler.sendEmptyMessage(MSG_FOREGROUND);
        }
        mForegroundActivityCount += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirror of onActivityStarted: only the drop to 0 posts the background message.
        mForegroundActivityCount -= 1;
        if (mForegroundActivityCount == 0) {
            mMainHandler.sendEmptyMessage(MSG_BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isForeground() {
        return mForegroundActivityCount > 0;
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored. The list is copy-on-write, so a listener may add or remove
        // listeners while a notification loop runs.
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListenerList.remove(listener);
    }

    public interface Listener {
        void onForeground();
        void onBackground();
        void onBackgroundTimeout();
    }

    private static class Holder {
        private static final ActivityLifecycler INSTANCE = new ActivityLifecycler();
    }

}
