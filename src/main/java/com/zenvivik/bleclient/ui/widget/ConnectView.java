/*
 * Status chip that joins a ConnectLightView dot and an uppercase status label. Its four state
 * methods set this view's selected flag: true for scanning, connecting and connected, false for
 * disconnected. Each method also drives the dot's matching blink or steady state and swaps the
 * label. The chip sets its own background, height, padding and orientation in code, and it starts
 * out disconnected.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.zenvivik.bleclient.R;

/**
 * 连接状态的指示视图，
 * 不仅指示连接状态，还展示连接信息
 */
public class ConnectView extends LinearLayoutCompat {
    private final ConnectLightView mConnectLight;
    private final AppCompatTextView mTvConnect;

    public ConnectView(Context context) {
        this(context, null);
    }

    public ConnectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.blec_connect_view, this, true);

        setBackgroundResource(R.drawable.blec_bg_connect_view);
        setGravity(Gravity.CENTER);

        int height = context.getResources().getDimensionPixelSize(R.dimen.blec_connect_view_height);
        // Height comes from a dimension resource, and width wraps the dot and label.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        setOrientation(HORIZONTAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.blec_connect_view_padding_hor);
        setPadding(padding, 0, padding, 0);

        mConnectLight = findViewById(R.id.connect_light);
        mTvConnect = findViewById(R.id.tv_connect);

        // Called last, after both child views are found, so the first state reaches the dot and
        // the label.
        onDisconnected();
    }

    /**
     * Scanning and connecting both blink the dot and differ only in their label.
     */
    public void onScanning() {
        setSelected(true);
        if (mConnectLight != null) {
            mConnectLight.onConnecting();
        }

        if (mTvConnect != null) {
            mTvConnect.setText(R.string.blec_searching_uppercase);
        }
    }

    public void onConnected() {
        setSelected(true);
        if (mConnectLight != null) {
            mConnectLight.onConnected();
        }

        if (mTvConnect != null) {
            mTvConnect.setText(R.string.blec_connected_uppercase);
        }
    }

    public void onConnecting() {
        setSelected(true);
        if (mConnectLight != null) {
            mConnectLight.onConnecting();
        }

        if (mTvConnect != null) {
            mTvConnect.setText(R.string.blec_connecting_uppercase);
        }
    }

    public void onDisconnected() {
        setSelected(false);
        if (mConnectLight != null) {
            mConnectLight.onDisconnected();
        }

        if (mTvConnect != null) {
            mTvConnect.setText(R.string.blec_not_connected_uppercase);
        }
    }
}
