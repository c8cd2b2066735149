/*
 * Runs the main remote-control screen of a BLE client. It reacts to connection states from the
 * main model, swaps one of three pad fragments into a container according to the pad mode, and
 * forwards key, text, mode, size, version and QR requests through the event model. Connection
 * states arrive through LiveData observers set up in initData, while device-list and QR requests
 * arrive over EventBus, which initView registers and onDestroyView unregisters. Once a connection
 * reports ready, startEventModel hands the BLE instance and device to the event model.
 * onDestroyView stops and clears the three models, dialogs, toast and pending message, so later
 * callbacks that null-check the models do nothing.
 */
package com.zenvivik.bleclient.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.event.BleDeviceListEvent;
import com.zenvivik.bleclient.bean.event.ConnectEvent;
import com.zenvivik.bleclient.bean.event.QREvent;
import com.zenvivik.bleclient.bean.item.PadModeItem;
import com.zenvivik.bleclient.bean.mode.PadMode;
import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.bleclient.model.EventModel;
import com.zenvivik.bleclient.model.PadViewModel;
import com.zenvivik.bleclient.model.main.MainModel;
import com.zenvivik.bleclient.model.main.MainViewData;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.protocol.ServiceInfo;
import com.zenvivik.bleclient.ui.dialog.InputMethodDialog;
import com.zenvivik.bleclient.ui.dialog.QRDialog;
import com.zenvivik.bleclient.ui.fragment.pad.AirMouseFragment;
import com.zenvivik.bleclient.ui.fragment.pad.DPadFragment;
import com.zenvivik.bleclient.ui.fragment.pad.TouchPadFragment;
import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.bleclient.ui.widget.BottomKeyLayout;
import com.zenvivik.bleclient.ui.widget.ConnectView;
import com.zenvivik.bleclient.ui.widget.mode.ModeButton;
import com.zenvivik.common.util.BackHandlerHelper;
import com.zenvivik.common.util.BluetoothUtil;
import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.common.util.SensorUtil;
import com.zenvivik.protocol.event.mode.ModeEvent;
import com.zenvivik.protocol.event.size.SizeEvent;
import com.zenvivik.protocol.event.version.VersionEvent;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.model.BleDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 *
 */
public class MainFragment extends BaseBleFragment implements
        BackHandlerHelper.OnBackListener {
    public static final String TAG = "MainFragment";
    /**
     * Message code posted with a one-second delay by updateConnectFailed and removed by
     * updateConnected and onDestroyView, so the failure toast appears only if no connect or
     * teardown happens within that second.
     */
    private static final int MSG_CONNECT_FAILED = 100;

    private View mPadContainer;
    // 连接按钮动画
    private ConnectView mConnectView;
    // 主要模型
    private EventModel mEventModel;
    private PadViewModel mPadViewModel;
    // 底部按键
    private BottomKeyLayout mBottomKeyLayout;
    // Pad
    private TouchPadFragment mTouchPadFragment;
    private DPadFragment mDPadFragment;
    private AirMouseFragment mAirMouseFragment;
    /**
     * Last mode swapped in by handlePadModeChanged; it starts null so the first mode passed in is
     * never skipped as unchanged.
     */
    private PadMode mPadMode = null;
    private MainModel mMainModel;
    /**
     * Set when the device list was requested while Bluetooth was off; consumed and cleared by
     * onPermissionGranted.
     */
    private boolean mStartDeviceList = false;
    private BleToast mBleToast;
    /**
     * Bound to the main looper so the delayed failure toast is always handled on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT_FAILED) {
                if (mBleToast != null) {
                    mBleToast.showFailed(R.string.blec_toast_connect_failed);
                }
            }
        }
    };

    // 输入法弹框
    private InputMethodDialog mInputMethodDialog;
    // 接收二维码弹框
    private QRDialog mQRDialog;

    private ModeConfig.PadModeListener mPadModeListener;

    /*
　===============================================================================
　|                                     生命周期                                  |
　===============================================================================
　*/

    @Override
    protected int layoutRes() {
        return R.layout.blec_fragment_main;
    }

    @Override
    protected void initView(View root) {
        // Matched by the unregister at the end of onDestroyView; the two @Subscribe methods
        // receive events only between these calls.
        EventBus.getDefault().register(this);
        mConnectView = root.findViewById(R.id.connect_view);
        mConnectView.setOnClickListener(view -> {
            SensorUtil.vibrate(view.getContext());
            startDeviceList();
        });

        mPadContainer = root.findViewById(R.id.pad_container);
        // Each pad fragment is created once per view and reused, so handlePadModeChanged replaces
        // the container content with an existing instance rather than a new one.
        mTouchPadFragment = new TouchPadFragment();
        mDPadFragment = new DPadFragment();
        mAirMouseFragment = new AirMouseFragment();

        mBottomKeyLayout = root.findViewById(R.id.bottom_key_layout);
        mBottomKeyLayout.setListener(new BottomKeyLayout.Listener() {

            @Override
            public void onHomeClick() {
                // Key presses are dropped without notice while mEventModel is null, as it is after
                // onDestroyView.
                if (mEventModel != null) {
                    mEventModel.sendKeyEvent(KeyEvent.KEYCODE_HOME);
                }
                SensorUtil.vibrate(mBottomKeyLayout.getContext());
            }

            @Override
            public void onBackClick() {
                if (mEventModel != null) {
                    mEventModel.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                }
                SensorUtil.vibrate(mBottomKeyLayout.getContext());
            }

            @Override
            public void onResetClick() {
                // Reset only acts on the local air mouse fragment; no event is sent to the device
                // here.
                if (mAirMouseFragment != null) {
                    mAirMouseFragment.resetAirMouse();
                }
                SensorUtil.vibrate(mBottomKeyLayout.getContext());
            }
        });

        initPadModeView(root);
        mInputMethodDialog = new InputMethodDialog(root.getContext());
        mInputMethodDialog.setInputListener(new InputMethodDialog.InputListener() {
            @Override
            public boolean onSend(String text) {
                // Reports false to the dialog when there is no event model; otherwise it passes
                // back the result of sendTextEvent.
                return mEventModel != null
                        && mEventModel.sendTextEvent(text, true);
            }

            @Override
            public void onKeyEvent(KeyEvent keyEvent) {
                if (mEventModel != null) {
                    mEventModel.sendKeyEvent(keyEvent);
                }
            }
        });
        mBleToast = new BleToast(root.getContext());
    }

    private void initPadModeView(View root) {
        // One list item per PadMode constant, in declaration order, each labelled with that mode's
        // name resource.
        PadMode[] values = PadMode.values();
        List<PadModeItem> list = new ArrayList<PadModeItem>(values.length);
        for (PadMode value : values) {
            list.add(new PadModeItem(value, getString(value.getNameRes())));
        }

        ModeButton button = root.findViewById(R.id.btn_mode);
        button.setOnClickListener(v -> button.toggle());
        button.setList(list);
        // The listener is attached before the stored mode from ModeConfig is applied, so if
        // setMode reports the selection, handlePadModeChanged swaps in the matching pad.
        button.setListener(this::handlePadModeChanged);
        button.setMode(ModeConfig.instance().getPadMode());
    }

    private void handlePadModeChanged(final PadMode mode) {
        Log.d(TAG, "handlePadModeChanged: " + mode);
        // Re-selecting the current mode returns here without replacing the fragment, updating the
        // bottom keys or writing ModeConfig.
        if (mPadMode == mode) {
            return;
        }
        switch (mode) {
            case TOUCHPAD: {
                if (mTouchPadFragment != null) {
                    // commitAllowingStateLoss lets the switch go through even after the host's
                    // state has been saved, at the cost that the replacement may not survive a
                    // state restore.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.pad_container,
                                    Objects.requireNonNull(mTouchPadFragment))
                            .commitAllowingStateLoss();
                }
                break;
            }
            case DPAD: {
                if (mDPadFragment != null) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.pad_container,
                                    Objects.requireNonNull(mDPadFragment))
                            .commitAllowingStateLoss();
                }
                break;
            }
            case AIRMOUSE: {
                if (mAirMouseFragment != null) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.pad_container,
                                    Objects.requireNonNull(mAirMouseFragment))
                            .commitAllowingStateLoss();
                }
                break;
            }
            default:
                break;
        }
        if (mBottomKeyLayout != null) {
            mBottomKeyLayout.setMode(mode);
        }
        // Stored in ModeConfig, whose getPadMode is what initPadModeView restores and what
        // startEventModel sends on connect.
        ModeConfig.instance().setPadMode(mode);
        mPadMode = mode;
    }

    @Override
    protected void initData(Context context) {
        // initEventModel runs before initMainModel, so mEventModel already exists by the time a
        // CONNECTED state from the main model reaches startEventModel.
        super.initData(context);
        initEventModel();
        initPadViewModel();
        initMainModel();
    }

    private void initEventModel() {
        // ViewModelProvider(this) scopes the model to this fragment; create is skipped when no
        // context is attached.
        mEventModel = new ViewModelProvider(this).get(EventModel.class);
        if (getContext() != null) {
            mEventModel.create(getContext());
        }
        mEventModel.ldVersionEvent().observe(this, versionEvent -> {
            Log.i(TAG, "onVersionEvent: "
                    + versionEvent.getVersion());
            ServiceInfo.instance().setVersion(versionEvent.getVersion());
        });
        mEventModel.ldInputMethodEvent().observe(this, inputMethodEvent -> {
            if (inputMethodEvent.isVisible()) {
                showInputMethodDialog();
            } else {
                dismissInputMethodDialog();
            }
        });
        mEventModel.ldQRRspEvent().observe(this, qrRspEvent -> {
            Log.d(TAG, "onQRRspEvent: " + qrRspEvent);
            // Code 0 with content shows the QR dialog, 0 with empty content and 1 each show a
            // failure toast, and any other code shows nothing; in every case a QREvent(true) is
            // posted afterwards to report that the request has ended.
            switch (qrRspEvent.getCode()) {
                case 0:
                    // 成功
                    if (TextUtils.isEmpty(qrRspEvent.getContent())) {
                        // 结果为空
                        if (mBleToast != null) {
                            mBleToast.showFailed(R.string.blec_qr_scan_failed);
                        }
                    } else {
                        // 结果正常, 显示
                        showQRDialog(qrRspEvent.getContent());
                    }
                    break;
                case 1:
                    // 没有二维码
                    if (mBleToast != null) {
                        mBleToast.showFailed(R.string.blec_qr_no_qr);
                    }
                    break;
                default:
                    break;
            }
            EventBus.getDefault().post(new QREvent(true));
        });

        // Only sends while mEventModel is set. onDestroyView removes it again.
        mPadModeListener = padMode -> {
            if (mEventModel != null) {
                mEventModel.sendModeEvent(new ModeEvent(padMode.getId()));
            }
        };
        ModeConfig.instance().addPadModeListener(mPadModeListener, true);
    }

    private void startEventModel(BleDevice device) {
        if (getContext() != null && mMainModel != null) {
            Ble<BleDevice> ble = mMainModel.ble();
            // Starting needs both the main model's BLE instance and the event model; if the BLE
            // instance is missing, the size, mode and version events below are still attempted.
            if (ble != null && mEventModel != null) {
                mEventModel.start(ble, device);
            }
        }
        if (mEventModel != null) {
            // The size sent is a square whose side is the shorter edge of the pad container, e.g.
            // a 1080×1600 container gives 1080×1080; before layout a width or height of 0 makes
            // the minimum 0, so the 1080 default is kept.
            int screenSize = 1080;
            if (mPadContainer != null) {
                screenSize = Math.min(mPadContainer.getWidth(), mPadContainer.getHeight());
                if (screenSize <= 0) {
                    screenSize = 1080;
                }
            }
            // Sent in the order size, current pad mode, version request; the version reply comes
            // back through ldVersionEvent and is stored in ServiceInfo.
            mEventModel.sendSizeEvent(new SizeEvent(screenSize, screenSize));
            mEventModel.sendModeEvent(new ModeEvent(
                    ModeConfig.instance().getPadMode().getId()));
            mEventModel.sendVersionEvent(new VersionEvent());
        }
    }

    private void initPadViewModel() {
        mPadViewModel = new ViewModelProvider(this).get(PadViewModel.class);
        if (getContext() != null) {
            mPadViewModel.create(getContext());
        }
        // The container's selected state mirrors the connect flag set by updateConnected,
        // updateDisconnected and updateConnectFailed.
        mPadViewModel.lvConnect().observe(this, (connect) -> {
            if (mPadContainer != null) {
                mPadContainer.setSelected(connect);
            }
        });
    }

    private void initMainModel() {
        mMainModel = new ViewModelProvider(this).get(MainModel.class);
        if (getContext() != null) {
            mMainModel.create(getContext());
        }
        mMainModel.liveMain().observe(this, data -> {
            if (data == null) {
                return;
            }
            switch (data.getState()) {
                case MainViewData.SCANNING: {
                    // 扫描中
                    if (mConnectView != null) {
                        mConnectView.onScanning();
                    }
                    break;
                }
                case MainViewData.SCAN_FAILED: {
                    // 扫描失败
                    updateDisconnected();
                    // A scan failure opens the device list again so the user can pick a device.
                    // Disconnects (DISCONNECTED) only update the view.
                    startDeviceList();
                    break;
                }
                case MainViewData.CONNECTING: {
                    // 连接中
                    updateConnecting();
                    break;
                }
                case MainViewData.CONNECTED: {
                    // 已连接
                    BleDevice device = data.getDevice();
                    updateConnected(device == null ? null : device.getBleName());
                    // A connected but not-ready state only updates the view and shows the toast;
                    // the event model is started and ConnectEvent posted only once the data
                    // reports ready and carries a device.
                    if (data.isReady()) {
                        Log.d(TAG, "on connect ready");
                        if (device != null) {
                            startEventModel(device);
                            ConnectEvent connectEvent = new ConnectEvent(true);
                            connectEvent.setNeckband(BleDeviceUtil.getDeviceType(device));
                            EventBus.getDefault().post(connectEvent);
                        }
                    }
                    break;
                }
                case MainViewData.DISCONNECTED: {
                    // 已断开, 停止事件
                    if (mEventModel != null) {
                        mEventModel.stop();
                    }
                    updateDisconnected();
                    break;
                }
                case MainViewData.CONNECT_FAILED: {
                    // 连接失败
                    if (mEventModel != null) {
                        mEventModel.stop();
                    }
                    // The failure toast is deferred by one second through mMainHandler, while the
                    // device list is reopened at once if the fragment is resumed.
                    updateConnectFailed();
                    startDeviceList();
                    break;
                }
                default:
                    break;
            }
        });
    }

    @Override
    protected void onPermissionGranted() {
        // A pending device-list request set by startDeviceList opens the list and consumes the
        // flag instead of scanning; otherwise the main model scans and connects.
        if (mStartDeviceList) {
            if (getContext() != null) {
                JumpUtil.toBleDeviceList(getContext());
            }
            mStartDeviceList = false;
            return;
        }
        if (mMainModel != null) {
            mMainModel.scanAndConnect();
        }
    }

    private void updateConnected(String name) {
        if (mConnectView != null) {
            mConnectView.onConnected();
        }

        if (mPadViewModel != null) {
            mPadViewModel.setConnect(true);
        }

        // Cancels a failure toast still pending from updateConnectFailed, so a connect within one
        // second of a failure shows only the success toast.
        mMainHandler.removeMessages(MSG_CONNECT_FAILED);

        if (mBleToast != null) {
            // A null or empty device name falls back to the generic connected string; otherwise
            // the name is formatted into the success string.
            mBleToast.showSuccess(TextUtils.isEmpty(name)
                    ? getString(R.string.blec_connected)
                    : getString(R.string.blec_toast_connect_success, name));
        }
    }

    private void updateConnecting() {
        if (mConnectView != null) {
            mConnectView.onConnecting();
        }
    }

    private void updateDisconnected() {
        if (mConnectView != null) {
            mConnectView.onDisconnected();
        }

        if (mPadViewModel != null) {
            mPadViewModel.setConnect(false);
        }
    }

    private void updateConnectFailed() {
        if (mConnectView != null) {
            mConnectView.onDisconnected();
        }

        if (mPadViewModel != null) {
            mPadViewModel.setConnect(false);
        }

        mMainHandler.removeMessages(MSG_CONNECT_FAILED);
        // Removing before sending keeps at most one pending message, so several quick failures
        // give a single toast one second after the last one.
        mMainHandler.sendEmptyMessageDelayed(MSG_CONNECT_FAILED, 1000);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ModeConfig.instance() is shared beyond this fragment, so the listener added in
        // initEventModel is removed here.
        ModeConfig.instance().removePadModeListener(mPadModeListener);
        if (mEventModel != null) {
            // stop comes before destroy; destroy is skipped without a context, but the reference
            // is cleared either way.
            mEventModel.stop();
            if (getContext() != null) {
                mEventModel.destroy(getContext());
            }
            mEventModel = null;
        }

        if (mPadViewModel != null) {
            if (getContext() != null) {
                mPadViewModel.destroy(getContext());
            }
            mPadViewModel = null;
        }

        if (mMainModel != null) {
            if (getContext() != null) {
                mMainModel.destroy(getContext());
            }
            mMainModel = null;
        }
        if (mBleToast != null) {
            mBleToast.cancel();
        }
        // Drops a pending failure message so no toast fires after the view is gone.
        mMainHandler.removeMessages(MSG_CONNECT_FAILED);
        dismissInputMethodDialog();
        if (mQRDialog != null) {
            mQRDialog.dismiss();
            mQRDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void startDeviceList() {
        Context context = getContext();
        // Does nothing unless the fragment is resumed, so calls from the failure observers or the
        // EventBus event while paused are lost and mStartDeviceList stays unset.
        if (context != null && isResumed()) {
            if (BluetoothUtil.isBluetoothEnable()) {
                JumpUtil.toBleDeviceList(context);
            } else {
                // With Bluetooth off, the list is opened later by onPermissionGranted once
                // Bluetooth is turned on, instead of the usual scan.
                mStartDeviceList = true;
                if (getActivity() != null) {
                    BluetoothUtil.turnOnBlueToothWithPermission(getActivity());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BleDeviceListEvent event) {
        startDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QREvent event) {
        // Only requests, where isResponse is false, are handled; responses, which this fragment
        // also posts, are ignored here. If there is no event model or sendQRJsonEvent returns
        // false, a response is posted at once, so the requester still receives a QREvent(true).
        if (!event.isResponse()) {
            // 需要请求
            boolean sendQR = mEventModel != null && mEventModel.sendQRJsonEvent();
            Log.d(TAG, "sendQRJsonEvent: " + sendQR);
            if (!sendQR) {
                EventBus.getDefault().post(new QREvent(true));
            }
        }
    }

    /*
　===============================================================================
　|                                    输入法弹框                                  |
　===============================================================================
　*/

    private void showInputMethodDialog() {
        if (mInputMethodDialog != null) {
            mInputMethodDialog.show();
        }
    }

    private void dismissInputMethodDialog() {
        if (mInputMethodDialog != null) {
            mInputMethodDialog.dismiss();
        }
    }

    private void showQRDialog(String content) {
        // The dialog is created on first use and reused after that; its listener reads mQRDialog,
        // which onDestroyView dismisses and nulls.
        if (mQRDialog == null && getContext() != null) {
            mQRDialog = new QRDialog(getContext());
            mQRDialog.setListener(new QRDialog.Listener() {

                @Override
                public void onSuccess(File file) {
                    if (mBleToast != null) {
                        mBleToast.showSuccess(R.string.blec_qr_saved);
                    }

                    if (mQRDialog != null) {
                        mQRDialog.dismiss();
                    }
                }

                @Override
                public void onDenied() {
                    if (mQRDialog != null && getContext() != null) {
                        mQRDialog.showPermissionDialog(getContext(),
                                getChildFragmentManager());
                    }
                }
            });
        }
        // If the dialog is already showing, the new content is not shown and is dropped.
        if (mQRDialog != null && !mQRDialog.isShowing()) {
            mQRDialog.show(content);
        }
    }
}
