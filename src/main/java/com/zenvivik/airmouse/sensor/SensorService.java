/*
 * Bound service that feeds the default rotation-vector sensor into one RotationVectorEventListener
 * and passes its events to an AirMouseListener. onCreate gets the sensor manager and sensor.
 * onBind resets the event listener, attaches the stored AirMouseListener and registers for
 * readings, and onUnbind detaches, unregisters and resets it again. The setters forward to the
 * event listener and do nothing after onDestroy has cleared it. LocalBinder hands clients this
 * instance directly, which works only for clients in the same process.
 */
package com.zenvivik.airmouse.sensor;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenvivik.airmouse.bean.MouseButton;
import com.zenvivik.airmouse.listener.AirMouseListener;

public class SensorService extends Service {
    private static final String TAG = "SensorService";
    private final IBinder mBinder = new LocalBinder();
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private RotationVectorEventListener mEventListener;
    private AirMouseListener mAirMouseListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // On a device without this sensor the result is null, so onBind skips registration and
        // clients get only button and reset events.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mEventListener = new RotationVectorEventListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        if (mSensorManager != null && mSensor != null && mEventListener != null) {
            mEventListener.init();
            // This stays null until a client calls setAirMouseListener, and readings are dropped
            // until one is set.
            mEventListener.setAirMouseListener(mAirMouseListener);
            // sampling period in microseconds
            int rate = 100;
            // Android treats the period only as a hint, so events may arrive faster or slower.
            mSensorManager.registerListener(mEventListener, mSensor, rate);
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");

        if (mSensorManager != null && mEventListener != null) {
            mEventListener.setAirMouseListener(null);
            mSensorManager.unregisterListener(mEventListener);
            mEventListener.release();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        mSensorManager = null;
        mSensor = null;
        mEventListener = null;
    }

    public void setAirMouseListener(AirMouseListener listener) {
        mAirMouseListener = listener;

        if (mEventListener != null) {
            mEventListener.setAirMouseListener(listener);
        }
    }

    public void setMouseButton(@MouseButton int button) {
        if (mEventListener != null) {
            mEventListener.setMouseButton(button);
        }
    }

    public void resetMouse() {
        if (mEventListener != null) {
            mEventListener.resetMouse();
        }
    }

    public void setPaused(boolean paused) {
        if (mEventListener != null) {
            mEventListener.setPaused(paused);
        }
    }

    public class LocalBinder extends Binder {
        public SensorService getService() {
            return SensorService.this;
        }
    }
}
