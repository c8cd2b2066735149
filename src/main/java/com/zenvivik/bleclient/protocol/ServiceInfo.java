/*
 * Process-wide holder of an integer service version, starting at 0, that pushes every new value to
 * registered listeners. setVersion() stores the value, then calls each listener synchronously on
 * the caller's thread. The copy-on-write list lets listeners add or remove listeners during that
 * loop, because iteration runs over a snapshot. destroy() clears the listeners and resets the
 * version to 0 without notifying anyone.
 */
package com.zenvivik.bleclient.protocol;

import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceInfo {

    private int mVersion;
    private final CopyOnWriteArrayList<Listener> mListeners;

    private ServiceInfo() {
        mVersion = 0;
        mListeners = new CopyOnWriteArrayList<>();
    }

    public static ServiceInfo instance() {
        return Holder.INSTANCE;
    }

    public void setVersion(int version) {
        this.mVersion = version;
        for (Listener listener : mListeners) {
            listener.onVersion(version);
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void destroy() {
        mListeners.clear();
        mVersion = 0;
    }

    private static class Holder {
        private static final ServiceInfo INSTANCE = new ServiceInfo();
    }

    public interface Listener {
        void onVersion(int version);
    }

}
