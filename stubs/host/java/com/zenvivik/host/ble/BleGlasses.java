// Host stand-in: a pair of glasses over BLE under Robolectric's Bluetooth shadows (advertises, accepts the GATT link, answers, keeps what it got).
package com.zenvivik.host.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.KeyEvent;

import com.google.gson.JsonParser;
import com.zenvivik.protocol.UUIDS;
import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.event.airmouse.AirMouseEventProto;
import com.zenvivik.protocol.event.gesture.GestureEventProto;
import com.zenvivik.protocol.event.inputmethod.InputMethodEvent;
import com.zenvivik.protocol.event.inputmethod.InputMethodEventProto;
import com.zenvivik.protocol.event.json.JsonEvent;
import com.zenvivik.protocol.event.json.JsonEventProto;
import com.zenvivik.protocol.event.json.event.JsonEventId;
import com.zenvivik.protocol.event.json.event.qr.QRProto;
import com.zenvivik.protocol.event.json.event.qr.QRRspEvent;
import com.zenvivik.protocol.event.key.KeyEventProto;
import com.zenvivik.protocol.event.mode.ModeEvent;
import com.zenvivik.protocol.event.mode.ModeEventProto;
import com.zenvivik.protocol.event.mouse.MouseEventProto;
import com.zenvivik.protocol.event.size.SizeEvent;
import com.zenvivik.protocol.event.size.SizeEventProto;
import com.zenvivik.protocol.event.text.TextEvent;
import com.zenvivik.protocol.event.text.TextEventProto;
import com.zenvivik.protocol.event.text.TextPackageEvent;
import com.zenvivik.protocol.event.version.VersionEvent;
import com.zenvivik.protocol.event.version.VersionEventProto;
import com.zenvivik.protocol.util.BleByteUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pair of glasses. Several can be switched on at once, each with its own address and device
 * id. Every frame the phone writes is kept, decoded with the protocol's own Proto classes (text
 * and JSON packages joined), and printed as it arrives.
 */
public class BleGlasses {

    /**
     * The glasses' protocol version: above 135, so the phone shows its QR button and the air
     * mouse takes its current path.
     */
    public static final int VERSION = 140;

    private final String mAddress;
    private final int mDeviceId;
    private final String mName;
    private final BluetoothGattService mService;
    private final BluetoothGattCharacteristic mRead;
    private final List<Object> mEvents = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<TextPackageEvent>> mPackages = new HashMap<>();
    // answers go out from a thread of the glasses' own, as the radio would deliver them
    private final ExecutorService mRadio = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "glasses");
        thread.setDaemon(true);
        return thread;
    });
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mPhone;
    private volatile String mQRContent = "https://example.org/pair?code=42";

    public BleGlasses(String address, int deviceId, String name) {
        mAddress = address;
        mDeviceId = deviceId;
        mName = name;
        mService = new BluetoothGattService(UUIDS.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mRead = new BluetoothGattCharacteristic(UUIDS.CHAR_READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mRead.addDescriptor(new BluetoothGattDescriptor(UUIDS.DESC_READ_NOTIFY, BluetoothGattDescriptor.PERMISSION_WRITE));
        mService.addCharacteristic(mRead);
        mService.addCharacteristic(new BluetoothGattCharacteristic(UUIDS.CHAR_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /**
     * The phone's side the glasses need: Bluetooth switched on and the BLE feature.
     */
    public static void bluetoothOn(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Starts advertising (the phone's scanner reports it on every scan) and accepting connections.
     */
    public BleGlasses switchOn(Context context) {
        bluetoothOn(context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mAddress);
        shadowOf(device).setName(mName);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement()));
        // Every scan reports these glasses with a fixed signal strength of -50 dBm and a timestamp
        // of 0, while a real radio's readings change from scan to scan.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
        return this;
    }

    // flags, the service UUID, manufacturer data id 1 carrying the 4-byte device id, the name
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(17);
        out.write(0x07);
        long low = UUIDS.SERVICE.getLeastSignificantBits();
        long high = UUIDS.SERVICE.getMostSignificantBits();
        for (int i = 0; i < 16; i++) {
            out.write((int) ((i < 8 ? low : high) >> (8 * (i % 8))));
        }
        out.write(7);
        out.write(0xff);
        out.write(1);
        out.write(0);
        out.write(BleByteUtil.intToBytes(mDeviceId), 0, 4);
        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(mService);
        shadow.allowCharacteristicNotification(mRead);
        BluetoothGattCallback phone = shadow.getGattCallback();
        mGatt = gatt;
        mPhone = phone;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatt == g) {
                    mGatt = null;
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                receive(c.getValue().clone());
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        gatt.connect();
    }

    /////////////////////////// what the glasses got ///////////////////////////

    private void receive(byte[] frame) {
        Object event = decode(frame);
        if (event == null) {
            return;
        }
        mEvents.add(event);
        System.out.println("  glasses " + mName + " got: " + describe(event));
        if (event instanceof VersionEvent) {
            send(VersionEventProto.encode(VERSION));
        } else if (event instanceof JsonEvent && jsonId((JsonEvent) event) == JsonEventId.QR_REQ) {
            String content = mQRContent;
            QRRspEvent rsp = content == null ? new QRRspEvent(1, null) : new QRRspEvent(0, content);
            for (byte[] pack : JsonEventProto.encodePackageList(
                    new JsonEvent(BleByteUtil.randomPackageId(), QRProto.encodeRsp(rsp)))) {
                send(pack);
            }
        }
    }

    // a frame's event, or null while a text or JSON event still waits for its last package
    private Object decode(byte[] frame) {
        switch (frame[0]) {
            case EventId.SIZE:
                return SizeEventProto.decode(frame);
            case EventId.KEY:
                return KeyEventProto.decode(frame);
            case EventId.MOUSE:
                return MouseEventProto.decode(frame);
            case EventId.MODE:
                return ModeEventProto.decode(frame);
            case EventId.INPUT_METHOD:
                return InputMethodEventProto.decode(frame);
            case EventId.GESTURE:
                return GestureEventProto.decode(frame);
            case EventId.VERSION:
                return VersionEventProto.decode(frame);
            case EventId.AIR_MOUSE:
                return AirMouseEventProto.decode(frame);
            case EventId.TEXT:
            case EventId.JSON: {
                TextPackageEvent pack = frame[0] == EventId.TEXT
                        ? TextEventProto.decodePackage(frame) : JsonEventProto.decodePackage(frame);
                List<TextPackageEvent> list = mPackages.computeIfAbsent(frame[0] * 256 + pack.getId(), k -> new ArrayList<>());
                list.add(pack);
                if (!pack.isComplete()) {
                    return null;
                }
                mPackages.remove(frame[0] * 256 + pack.getId());
                return frame[0] == EventId.TEXT ? TextEventProto.decode(list) : JsonEventProto.decode(list);
            }
            default:
                return Arrays.toString(frame);
        }
    }

    private static int jsonId(JsonEvent event) {
        return JsonParser.parseString(event.getJson()).getAsJsonObject().get("id").getAsInt();
    }

    private static String describe(Object event) {
        if (event instanceof SizeEvent) {
            return "Size " + ((SizeEvent) event).getWidth() + "x" + ((SizeEvent) event).getHeight();
        } else if (event instanceof ModeEvent) {
            return "Mode " + ((ModeEvent) event).getMode();
        } else if (event instanceof VersionEvent) {
            return "Version " + ((VersionEvent) event).getVersion();
        } else if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            return "Key " + (key.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + "keycode " + key.getKeyCode();
        } else if (event instanceof InputMethodEvent) {
            return "InputMethod " + (((InputMethodEvent) event).isVisible() ? "open" : "close");
        } else if (event instanceof TextEvent) {
            return "Text '" + ((TextEvent) event).getText() + "'";
        } else if (event instanceof JsonEvent) {
            return "Json " + ((JsonEvent) event).getJson();
        }
        return String.valueOf(event);
    }

    /////////////////////////// what the glasses send ///////////////////////////

    private void send(byte[] value) {
        mRadio.execute(() -> {
            BluetoothGatt gatt = mGatt;
            BluetoothGattCallback phone = mPhone;
            if (gatt != null && phone != null) {
                // Once a link exists, the notification goes straight to the phone's callback. A
                // real GATT server notifies only after the client turns notifications on by
                // writing the descriptor, but nothing here waits for that descriptor write.
                phone.onCharacteristicChanged(gatt, mRead, value);
            }
        });
    }

    /**
     * A text field got focus (or lost it) on the glasses: asks the phone to open (or close) its
     * input method.
     */
    public void sendInputMethod(boolean visible) {
        InputMethodEvent event = new InputMethodEvent(visible);
        event.setInputType(InputType.TYPE_CLASS_TEXT);
        event.setLines(1);
        send(InputMethodEventProto.encode(event));
    }

    /**
     * What the glasses' QR answer carries; null answers code 1 (no QR on the glasses).
     */
    public void setQRContent(String content) {
        mQRContent = content;
    }

    /**
     * Every event received so far, in order.
     */
    public List<Object> got() {
        return new ArrayList<>(mEvents);
    }

    public <T> List<T> got(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object event : mEvents) {
            if (type.isInstance(event)) {
                list.add(type.cast(event));
            }
        }
        return list;
    }

    public void forget() {
        mEvents.clear();
    }

    public boolean isConnected() {
        return mGatt != null;
    }

    /**
     * The uid the phone files the glasses under: the device id in decimal.
     */
    public String uid() {
        return String.valueOf(mDeviceId);
    }

    public String name() {
        return mName;
    }
}
