// Host stand-in: switches on the phone's surroundings under Robolectric (cloud, BLE glasses, rotation sensor).
package com.zenvivik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.report.ReportRepository;
import com.ixnoria.firmware.source.http.FwRepository;
import com.zenvivik.airmouse.sensor.SensorService;
import com.zenvivik.host.ble.BleGlasses;
import com.zenvivik.host.cloud.CloudStandIn;
import com.zenvivik.vassistant.http.AppRepository;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: switches on what the phone's surroundings give the app under Robolectric: the
 * cloud, a pair of glasses over BLE and the phone's rotation-vector sensor.
 */
public final class HostSetup {

    private static BleGlasses sGlasses;
    private static Sensor sRotation;

    private HostSetup() {
    }

    public static void switchOn(Application app) {
        cloudOn();
        sGlasses = new BleGlasses("C0:FF:EE:00:00:01", 1001, "Glasses A").switchOn(app);
        addRotationSensor(app);
    }

    /**
     * Points the app's base URL at the cloud stand-in. The repositories keep the URL they were first
     * built with, maybe by a screen opened earlier in this JVM without the cloud, so they are built anew.
     */
    public static void cloudOn() {
        FirmwareConfig.instance().setBaseUrl(CloudStandIn.instance().baseUrl());
        for (Class<?> repository : new Class<?>[] {AppRepository.class, FwRepository.class, ReportRepository.class}) {
            ReflectionHelpers.setStaticField(repository, "prodInstance", null);
        }
    }

    /**
     * The glasses switchOn put in range.
     */
    public static BleGlasses glasses() {
        return sGlasses;
    }

    private static void addRotationSensor(Application app) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sRotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(manager).addSensor(sRotation);
        // Robolectric starts no service on bindService: the sensor service is created here and
        // its binder handed to whoever binds it.
        Intent intent = new Intent(app, SensorService.class);
        SensorService service = Robolectric.buildService(SensorService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SensorService.class), service.onBind(intent));
    }

    /**
     * One rotation-vector sample: the phone held flat, turned by the given angles (degrees).
     */
    public static void turnPhone(Application app, float yaw, float pitch) {
        double y = Math.toRadians(yaw) / 2, p = Math.toRadians(pitch) / 2;
        float[] q = {(float) (Math.sin(p) * Math.cos(y)), (float) (Math.sin(p) * Math.sin(y)),
                (float) (Math.cos(p) * Math.sin(y)), (float) (Math.cos(p) * Math.cos(y))};
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sRotation, q).build());
    }
}
