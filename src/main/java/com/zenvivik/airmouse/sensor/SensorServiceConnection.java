/*
 * Binds SensorService with BIND_AUTO_CREATE from a stored context, keeps the service instance
 * taken from its LocalBinder while connected, and relays connect and disconnect to one
 * ConnectionListener. onCreate must supply the context before bind. onDestroy clears it, after
 * which bind and unbind do nothing. mIsBound keeps repeated bind or unbind calls from reaching the
 * context twice.
 */
package com.zenvivik.airmouse.sensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvivik.airmouse.listener.ConnectionListener;

public class SensorServiceConnection {
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                // The cast holds only for a binder from SensorService running in the same process.
                SensorService.LocalBinder binder = (SensorService.LocalBinder) service;
                mService = binder.getService();
                if (mListener != null) {
                    mListener.onServiceConnected(mService);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mListener != null) {
                // The listener receives the last known service before it is cleared.
                mListener.onServiceDisconnected(mService);
            }
            mService = null;
        }
    };
    private Context mContext;
    private boolean mIsBound;
    private ConnectionListener mListener;
    private SensorService mService;

    public SensorService getService() {
        return mService;
    }

    public void onCreate(Context context) {
        mContext = context;
    }

    public void bind() {
        if (!mIsBound && mContext != null) {
            Intent intent = new Intent(mContext, SensorService.class);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    public void unbind() {
        // The service is cleared here because Android calls onServiceDisconnected only when the
        // connection is lost, not on a normal unbind.
        if (mService != null) {
            mService = null;
        }
        if (mIsBound && mContext != null) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

    public void onDestroy() {
        mContext = null;
        setListener(null);
    }

    public void setListener(ConnectionListener listener) {
        this.mListener = listener;
    }
}
