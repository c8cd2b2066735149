/*
 * Lifecycle-driven wrapper over SensorServiceConnection. onCreate must run first: it stores the
 * context and installs a connection callback that hands the current AirMouseListener to the
 * service and relays connect and disconnect to the caller's listener. onStart binds, onStop
 * unbinds, and onDestroy drops the context and both listeners. Button, reset and pause calls reach
 * the service only while it is connected and are silently dropped otherwise.
 */
package com.zenvivik.airmouse.sensor;

import android.content.Context;
import android.util.Log;

import com.zenvivik.airmouse.bean.MouseButton;
import com.zenvivik.airmouse.listener.AirMouseListener;
import com.zenvivik.airmouse.listener.ConnectionListener;

public class MouseController {
    private static final String TAG = "MouseController";
    private final SensorServiceConnection mConnection = new SensorServiceConnection();
    private AirMouseListener mMouseListener;
    private ConnectionListener mConnectionListener;

    public void onCreate(Context context) {
        mConnection.setListener(new ConnectionListener() {
            @Override
            public void onServiceConnected(SensorService service) {
                Log.d(TAG, "onServiceConnected: " + service);
                // The listener is handed over only here, so a listener set after connecting
                // reaches the service only on the next connection.
                service.setAirMouseListener(mMouseListener);
                if (mConnectionListener != null) {
                    mConnectionListener.onServiceConnected(service);
                }
            }

            @Override
            public void onServiceDisconnected(SensorService service) {
                Log.d(TAG, "onServiceDisconnected: " + service);
                if (mConnectionListener != null) {
                    mConnectionListener.onServiceDisconnected(service);
                }
            }
        });
        mConnection.onCreate(context);
    }

    public void onStart() {
        mConnection.bind();
    }

    public void onStop() {
        mConnection.unbind();
    }

    public void onDestroy() {
        mConnection.onDestroy();
        // Clears local references only; the service keeps whatever listener it received on
        // connection.
        setAirMouseListener(null);
        setConnectionListener(null);
    }

    public void setAirMouseListener(AirMouseListener listener) {
        mMouseListener = listener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    public void setMouseButton(@MouseButton int button) {
        if (mConnection.getService() != null) {
            mConnection.getService().setMouseButton(button);
        }
    }

    public void resetMouse() {
        if (mConnection.getService() != null) {
            mConnection.getService().resetMouse();
        }
    }

    public void setPaused(boolean paused) {
        if (mConnection.getService() != null) {
            mConnection.getService().setPaused(paused);
        }
    }
}
