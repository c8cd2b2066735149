/*
 * Process-wide singleton that persists the hand mode and the pad mode in an MMKV store with ID
 * "Mode" and tells registered listeners when either changes. The store is opened lazily by
 * getMMKV(). Setters write the mode string and then notify listeners synchronously on the caller's
 * thread. Getters read the value back, defaulting to RIGHT and TOUCHPAD. When the store cannot be
 * opened, setters do nothing and getters return those defaults.
 */
package com.zenvivik.bleclient.protocol;

import android.util.Log;

import com.zenvivik.bleclient.bean.mode.HandMode;
import com.zenvivik.bleclient.bean.mode.PadMode;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class ModeConfig {

    public static final String KEY_HAND_MODE = "hand_mode";
    public static final String KEY_PAD_MODE = "pad_mode";

    private static final String MMKV_ID = "Mode";

    /**
     * Volatile so the double-checked initialisation in getMMKV() publishes a fully constructed
     * instance to other threads.
     */
    private volatile MMKV mMMKV;

    /**
     * ArrayLists allow duplicates, so a listener added twice is notified twice, and one remove
     * call takes out only one occurrence.
     */
    private final List<PadModeListener> mPadModeListeners;
    private final List<HandModeListener> mHandModeListeners;

    private ModeConfig() {
        mPadModeListeners = new ArrayList<>();
        mHandModeListeners = new ArrayList<>();
    }

    public static ModeConfig instance() {
        return Holder.INSTANCE;
    }

    /**
     * If mmkvWithID throws, the failure is logged and the field stays null, so the next call tries
     * again; callers must handle a null return.
     */
    public MMKV getMMKV() {
        if (mMMKV == null) {
            synchronized (this) {
                if (mMMKV == null) {
                    try {
                        mMMKV = MMKV.mmkvWithID(MMKV_ID);
                    } catch (Exception e) {
                        Log.e("ModeConfig", "init mmkv failed", e);
                    }

                }
            }
        }
        return mMMKV;
    }

    /**
     * Persistence and notification happen together: with no store, neither happens, and listeners
     * are not told about the change.
     */
    public void setHandMode(HandMode handMode) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(KEY_HAND_MODE, handMode.getMode());
            for (HandModeListener listener : mHandModeListeners) {
                listener.onChanged(handMode);
            }
        }
    }

    public void setPadMode(PadMode padMode) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(KEY_PAD_MODE, padMode.getMode());
            for (PadModeListener listener : mPadModeListeners) {
                listener.onChanged(padMode);
            }
        }
    }

    public HandMode getHandMode() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            try {
                // The stored string is parsed with valueOf; a string that valueOf rejects with
                // IllegalArgumentException yields RIGHT instead of an exception.
                return HandMode.valueOf(mmkv.decodeString(KEY_HAND_MODE, HandMode.RIGHT.getMode()));
            } catch (IllegalArgumentException e) {
                return HandMode.RIGHT;
            }
        }
        return HandMode.RIGHT;
    }

    public PadMode getPadMode() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            try {
                // Same fallback as getHandMode: a stored string rejected by valueOf yields
                // TOUCHPAD.
                return PadMode.valueOf(mmkv.decodeString(KEY_PAD_MODE, PadMode.TOUCHPAD.getMode()));
            } catch (IllegalArgumentException e) {
                return PadMode.TOUCHPAD;
            }
        }
        return PadMode.TOUCHPAD;
    }

    public void addPadModeListener(PadModeListener listener) {
        addPadModeListener(listener, false);
    }

    /**
     * With notifyCurrentValue true, the listener is called at once with the value read from the
     * store, before any later change.
     */
    public void addPadModeListener(PadModeListener listener, boolean notifyCurrentValue) {
        mPadModeListeners.add(listener);
        if (notifyCurrentValue) {
            listener.onChanged(getPadMode());
        }
    }

    public void removePadModeListener(PadModeListener listener) {
        mPadModeListeners.remove(listener);
    }

    public void addHandModeListener(HandModeListener listener, boolean notifyCurrentValue) {
        mHandModeListeners.add(listener);
        if (notifyCurrentValue) {
            listener.onChanged(getHandMode());
        }
    }

    public void addHandModeListener(HandModeListener listener) {
        addHandModeListener(listener, false);
    }

    public void removeHandModeListener(HandModeListener listener) {
        mHandModeListeners.remove(listener);
    }

    /**
     * The holder class defers creating the singleton until instance() is first called, and the JVM
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final ModeConfig INSTANCE = new ModeConfig();
    }

    public interface PadModeListener {
        void onChanged(PadMode mode);
    }

    public interface HandModeListener {
        void onChanged(HandMode mode);
    }

}
