/*
 * Links one BLE device to an event encoder and decoder pair. start() binds the encoder to the link
 * and starts the decoder. It also registers decoder listeners that post incoming authorize,
 * input-method, version and QR-response events to LiveData. It adds a notify callback that feeds
 * bytes from the read characteristic into the decoder, and it starts a periodic heartbeat.
 * Outgoing events are sent in one of three ways: encoded and sent with a fixed delay, handed to
 * the encoder's queue unencoded, or encoded on a single background thread and sent as large
 * events. stop(), which also runs on destroy, cancels pending work and undoes the wiring in
 * reverse.
 */
package com.zenvivik.bleclient.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.protocol.EventEncoder;
import com.zenvivik.bleclient.protocol.decode.EventDecoder;
import com.zenvivik.bleclient.protocol.decode.EventListener;
import com.zenvivik.common.base.BaseViewModel;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.zenvivik.protocol.UUIDS;
import com.zenvivik.protocol.event.airmouse.AirMouseEvent;
import com.zenvivik.protocol.event.authorize.AuthorizeEvent;
import com.zenvivik.protocol.event.gesture.GestureEvent;
import com.zenvivik.protocol.event.gesture.GestureEventProto;
import com.zenvivik.protocol.event.inputmethod.InputMethodEvent;
import com.zenvivik.protocol.event.inputmethod.InputMethodEventProto;
import com.zenvivik.protocol.event.json.JsonEvent;
import com.zenvivik.protocol.event.json.JsonEventProto;
import com.zenvivik.protocol.event.json.event.heartbeat.HeartBeatProto;
import com.zenvivik.protocol.event.json.event.qr.QRProto;
import com.zenvivik.protocol.event.json.event.qr.QRRspEvent;
import com.zenvivik.protocol.event.key.KeyEventProto;
import com.zenvivik.protocol.event.mode.ModeEvent;
import com.zenvivik.protocol.event.mode.ModeEventProto;
import com.zenvivik.protocol.event.mouse.MouseEvent;
import com.zenvivik.protocol.event.size.SizeEvent;
import com.zenvivik.protocol.event.size.SizeEventProto;
import com.zenvivik.protocol.event.text.TextEvent;
import com.zenvivik.protocol.event.text.TextEventProto;
import com.zenvivik.protocol.event.version.VersionEvent;
import com.zenvivik.protocol.event.version.VersionEventProto;
import com.zenvivik.protocol.util.BleByteUtil;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.callback.wrapper.NotifyWrapperCallback;
import com.ixnoria.blex.model.BleDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 事件模块。数据编码发送
 */
public class EventModel extends BaseViewModel {
    private static final String TAG = "EventModel";

    // 编解码器
    private final EventEncoder mEventEncoder;
    /**
     * Fed raw bytes by mBleNotifyCbk.onChanged; its listeners are set in start and cleared in
     * stop.
     */
    private final EventDecoder mEventDecoder;

    /**
     * Written with postValue from decoder callbacks, which may run off the main thread.
     */
    private final MutableLiveData<AuthorizeEvent> mLdAuthorizeEvent;
    private final MutableLiveData<InputMethodEvent> mLdInputMethodEvent;
    private final MutableLiveData<VersionEvent> mLdVersionEvent;
    private final MutableLiveData<QRRspEvent> mLdQRRspEvent;
    /**
     * Added to BleManager in start and removed in stop, so notifications reach the decoder only
     * while the model is started.
     */
    private final NotifyWrapperCallback<BleDevice> mBleNotifyCbk = new NotifyWrapperCallback<BleDevice>() {
        @Override
        public void onNotifySuccess(BleDevice bleDevice) {

        }

        @Override
        public void onNotifyFailed(BleDevice bleDevice, int errorCode) {
            Log.e(TAG, "onNotifyFailed: " + errorCode);
        }

        @Override
        public void onNotifyCanceled(BleDevice bleDevice) {

        }

        @Override
        public void onChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
            // Only data from the CHAR_READ characteristic goes to the decoder; changes on other
            // characteristics are ignored.
            if (UUIDS.CHAR_READ.equals(characteristic.getUuid())) {
                mEventDecoder.enqueue(characteristic.getValue());
            }
        }
    };

    /**
     * Hold the latest subscription of each kind so stop can dispose of it; each is also handed to
     * addDispose.
     */
    private Disposable mJsonDisposable;
    private Disposable mTextDisposable;
    private Disposable mHeartBeatDisposable;

    public EventModel() {
        mEventEncoder = new EventEncoder();
        mEventDecoder = new EventDecoder();
        mLdAuthorizeEvent = new MutableLiveData<>();
        mLdInputMethodEvent = new MutableLiveData<>();
        mLdVersionEvent = new MutableLiveData<>();
        mLdQRRspEvent = new MutableLiveData<>();
    }

    /**
     * 开始
     *
     * @param ble    蓝牙连接相关
     * @param device 对端蓝牙
     */
    public void start(Ble<BleDevice> ble, BleDevice device) {
        // 编解码启动
        mEventEncoder.start(ble, device);
        mEventDecoder.start();
        // 添加事件监听
        mEventDecoder.setEventListener(new EventListener() {
            @Override
            public void onAuthorizeEvent(AuthorizeEvent event) {
                mLdAuthorizeEvent.postValue(event);
                // An authorize event marks the encoder as authorized.
                mEventEncoder.setAuthorized(true);
            }

            @Override
            public void onInputMethodEvent(InputMethodEvent event) {
                mLdInputMethodEvent.postValue(event);
            }

            @Override
            public void onVersionEvent(VersionEvent event) {
                Log.d(TAG, "onVersionEvent: " + event.getVersion());
                mLdVersionEvent.postValue(event);
            }
        });
        // JSON events decoded from the device are published as QR responses.
        mEventDecoder.setJsonEventListener(mLdQRRspEvent::postValue);

        BleManager.instance().addNotifyCallback(mBleNotifyCbk);

        // 开启心跳
        startHeartBeat();
    }

    private void startHeartBeat() {
        // Cancels any earlier heartbeat so a repeated start does not leave two timers running.
        RxUtil.dispose(mHeartBeatDisposable);
        // First beat 5 s after start, then every 30 s, for example at 5, 35 and 65 s, on the
        // computation scheduler.
        mHeartBeatDisposable = Observable.interval(5, 30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(l -> {
                    // Sent synchronously on the timer thread through sendJsonEvent, which has no
                    // readiness check.
                    sendJsonEvent(HeartBeatProto.encode2Json());
                }, e -> Log.w(TAG, "send heart beat error: " + e));
        addDispose(mHeartBeatDisposable);
    }

    /**
     * 结束
     */
    public void stop() {
        // Cancels pending JSON, text and heartbeat work before the encoder is stopped.
        RxUtil.dispose(mJsonDisposable, mTextDisposable, mHeartBeatDisposable);

        // 编解码停止
        mEventEncoder.stop();
        // 移除事件监听
        mEventDecoder.setEventListener(null);
        // Listeners are cleared before the decoder stops, so no callback posts to LiveData
        // afterwards.
        mEventDecoder.setJsonEventListener(null);
        mEventDecoder.stop();

        BleManager.instance().removeNotifyCallback(mBleNotifyCbk);
    }

    /**
     * 发送尺寸事件
     */
    public void sendSizeEvent(SizeEvent sizeEvent) {
        Log.d(TAG, "sendSizeEvent: " + sizeEvent.getWidth() + "," + sizeEvent.getHeight());
        // Each direct send passes a fixed delay value: size 500, mode 750, version 1000, input
        // method 100, key 50.
        mEventEncoder.sendEvent(SizeEventProto.encode(sizeEvent), 500L);
    }

    /**
     * 发送模式事件
     *
     * @param modeEvent 模式类型
     */
    public void sendModeEvent(ModeEvent modeEvent) {
        Log.d(TAG, "sendModeEvent: " + modeEvent.getMode());
        mEventEncoder.sendEvent(ModeEventProto.encode(modeEvent), 750L);
    }

    /**
     * 发送版本事件
     */
    public void sendVersionEvent(VersionEvent versionEvent) {
        Log.d(TAG, "sendVersionEvent");
        mEventEncoder.sendEvent(VersionEventProto.encode(versionEvent), 1000L);
    }

    /**
     * 发送请求二维码事件
     */
    public boolean sendQRJsonEvent() {
        // Returns false when the encoder is not ready; otherwise the request is encoded and sent
        // in the background.
        return sendJsonEventAsync(QRProto.encodeReq2Json());
    }

    /**
     * 发送输入法事件
     *
     * @param inputMethodEvent 是否弹出输入法
     */
    public void sendInputMethodEvent(InputMethodEvent inputMethodEvent) {
        mEventEncoder.sendEvent(InputMethodEventProto.encode(inputMethodEvent), 100L);
    }

    /**
     * 发送按键事件
     *
     * @param event 按键事件
     */
    public void sendKeyEvent(KeyEvent event) {
        mEventEncoder.sendEvent(KeyEventProto.encode(event), 50L);
    }

    /**
     * 发送输入事件
     *
     * @param keyCode 键值
     */
    public void sendKeyEvent(int keyCode) {
        // Produces a full key press: down, then up with the same key code, each sent through
        // sendKeyEvent with its delay value of 50.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        sendKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        sendKeyEvent(upEvent);
    }

    /**
     * 发送文本事件
     *
     * @param text      文本内容
     * @param inputDone 是否输入完成，后续关闭输入法
     * @return 是否发送成功。前置条件控制
     */
    public boolean sendTextEvent(String text, boolean inputDone) {
        // A false return means nothing was queued, either because the encoder is not ready or
        // because the text is null or empty.
        if (!mEventEncoder.isReady()) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Encoding and sending run on Schedulers.single, the same thread that sendJsonEventAsync
        // uses, so text and JSON sends are serialised.
        mTextDisposable = Observable.just(text)
                .observeOn(Schedulers.single())
                .map(s -> new TextEvent(BleByteUtil.randomPackageId(), s))
                .map(TextEventProto::encode)
                .subscribe(bytesList -> {
                    mEventEncoder.sendLargeEvent(bytesList);

                    // The keyboard-close event is sent only after the text has been handed to
                    // sendLargeEvent.
                    if (inputDone) {
                        // 关闭键盘
                        sendInputMethodEvent(new InputMethodEvent(false));
                    }
                }, e -> Log.e(TAG, "sendTextEvent error: " + e));
        addDispose(mTextDisposable);
        return true;
    }

    /**
     * 发送鼠标事件
     *
     * @param event 鼠标事件
     */
    public void sendMouseEvent(MouseEvent event) {
        // Mouse, gesture and air-mouse events go unencoded into the encoder's queue instead of
        // through a delayed send.
        mEventEncoder.enqueueEvent(event);
    }

    /**
     * 发送手势事件
     *
     * @param event 手势事件
     */
    public void sendGestureEvent(GestureEvent event) {
        mEventEncoder.enqueueEvent(event);
    }

    /**
     * 发送手势事件
     *
     * @param event 手势事件
     * @param delay 延时时长
     */
    public void sendGestureEvent(GestureEvent event, long delay) {
        // This variant encodes the gesture immediately and sends it with the caller's delay
        // instead of queueing it.
        mEventEncoder.sendEvent(GestureEventProto.encode(event), delay);
    }

    /**
     * 发送隔空鼠标事件
     *
     * @param event 隔空鼠标事件
     */
    public void sendAirMouseEvent(AirMouseEvent event) {
        mEventEncoder.enqueueEvent(event);
    }

    /**
     * 发送Json事件
     *
     * @param json Json事件
     */
    public void sendJsonEvent(String json) {
        // Encodes and sends on the caller's thread, with no readiness or empty-string check; the
        // heartbeat uses it.
        JsonEvent event = new JsonEvent(BleByteUtil.randomPackageId(), json);
        byte[] bytes = JsonEventProto.encode(event);
        mEventEncoder.sendLargeEvent(bytes);
    }

    /**
     * 异步发送json
     *
     * @param json json内容
     * @return 是否发送成功
     */
    public boolean sendJsonEventAsync(String json) {
        // Same preconditions as sendTextEvent; false means nothing was scheduled.
        if (!mEventEncoder.isReady()) {
            return false;
        }
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        mJsonDisposable = Observable.just(json)
                .observeOn(Schedulers.single())
                .map(s -> new JsonEvent(BleByteUtil.randomPackageId(), s))
                .map(JsonEventProto::encode)
                .subscribe(mEventEncoder::sendLargeEvent,
                        e -> Log.e(TAG, "sendJsonEvent error: " + e));
        addDispose(mJsonDisposable);
        return true;
    }

    public MutableLiveData<AuthorizeEvent> ldAuthorizeEvent() {
        return mLdAuthorizeEvent;
    }

    public MutableLiveData<InputMethodEvent> ldInputMethodEvent() {
        return mLdInputMethodEvent;
    }

    public MutableLiveData<VersionEvent> ldVersionEvent() {
        return mLdVersionEvent;
    }

    public MutableLiveData<QRRspEvent> ldQRRspEvent() {
        return mLdQRRspEvent;
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // Destroying the model stops the link wiring and cancels pending work.
        stop();
    }
}
