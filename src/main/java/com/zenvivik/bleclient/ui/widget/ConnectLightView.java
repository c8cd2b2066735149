/*
 * Connection indicator dot that uses its own selected flag as its current lit state. onConnecting
 * starts a timer on the main thread that flips the dot between the connected and disconnected
 * images every 150 ms. onConnected and onDisconnected stop the timer and fix the image. Detaching
 * from the window forces the disconnected state and stops the timer.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.bleclient.R;
import com.ixnoria.firmware.framework.util.RxUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 连接状态的指示灯
 */
public class ConnectLightView extends AppCompatImageView {
    /**
     * Milliseconds between flips, so one full on-off blink takes two periods, 300 ms.
     */
    private static final long FLASH_PERIOD = 150L;

    private Disposable mDisposable;

    public ConnectLightView(Context context) {
        this(context, null);
    }

    public ConnectLightView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectLightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onConnecting() {
        // Returns while the current subscription is not disposed, so repeated onConnecting calls
        // never start a second timer.
        if (!RxUtil.isDisposed(mDisposable)) {
            return;
        }

        mDisposable = Observable.interval(FLASH_PERIOD, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    if (isSelected()) {
                        // selected为true，表示连接状态，
                        // 交替执行指示灯闪烁的逻辑
                        innerDisconnected();
                    } else {
                        // selected为false，表示未连接状态，
                        // 交替执行指示灯闪烁的逻辑
                        innerConnected();
                    }
                }, throwable -> innerDisconnected());
    }

    public void onConnected() {
        RxUtil.dispose(mDisposable);
        innerConnected();
    }

    private void innerConnected() {
        setImageResource(R.drawable.blec_ic_ble_dot_connected);
        setSelected(true);
    }

    public void onDisconnected() {
        RxUtil.dispose(mDisposable);
        innerDisconnected();
    }

    private void innerDisconnected() {
        setImageResource(R.drawable.blec_ic_ble_dot_disconnected);
        setSelected(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDisconnected();
    }
}
