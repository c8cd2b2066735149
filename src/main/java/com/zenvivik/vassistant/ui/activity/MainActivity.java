/*
 * Home screen that hosts MainFragment and three buttons: menu, BLE device list and QR. It talks to
 * the rest of the app through EventBus, posting BleDeviceListEvent and QREvent requests and
 * receiving ConnectEvent and QREvent replies on the main thread. The QR button is shown only when
 * ServiceInfo's service version is at least VersionList.SERVICE.QR, checked at start and again on
 * every version callback. Each registration made in initView (EventBus, ServiceInfo listener,
 * keep-screen-on) is undone in onDestroy, together with the updater.
 */
package com.zenvivik.vassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.bleclient.bean.event.BleDeviceListEvent;
import com.zenvivik.bleclient.bean.event.ConnectEvent;
import com.zenvivik.bleclient.bean.event.QREvent;
import com.zenvivik.bleclient.protocol.ServiceInfo;
import com.zenvivik.bleclient.ui.fragment.MainFragment;
import com.zenvivik.common.util.FragmentUtil;
import com.zenvivik.common.util.ScreenUtil;
import com.zenvivik.common.util.SensorUtil;
import com.zenvivik.protocol.VersionList;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.model.update.AppUpdater;
import com.zenvivik.vassistant.ui.widget.QRView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private final AppUpdater mAppUpdater = new AppUpdater();
    private QRView mQRView;

    /**
     * Version callbacks can arrive on any thread, so the visibility change is posted with
     * runOnUiThread; the null check covers a callback that comes before the view is found.
     */
    private final ServiceInfo.Listener mServiceInfoListener = new ServiceInfo.Listener() {
        @Override
        public void onVersion(int version) {
            runOnUiThread(() -> {
                if (mQRView != null) {
                    // A version below the QR threshold hides the button, while one equal to it or
                    // higher shows it.
                    mQRView.setVisibility(version < VersionList.SERVICE.QR ? View.GONE : View.VISIBLE);
                }
            });
        }
    };

    @Override
    protected int layoutRes() {
        setFitWindowFlag(FLAG_FIT_STATUS_BAR);
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ScreenUtil.keepScreenOn(getWindow(), true);
        // Registration comes before any button can post, so this activity's own handlers are live;
        // it is undone in onDestroy to avoid leaking the activity.
        EventBus.getDefault().register(this);

        AppCompatImageView menuIcon = findViewById(R.id.iv_menu);
        menuIcon.setOnClickListener(v -> {
            SensorUtil.vibrate(v.getContext());
            Intent intent = new Intent(MainActivity.this, MenusActivity.class);
            startActivity(intent);
        });
        AppCompatImageView scanIcon = findViewById(R.id.iv_ble);
        scanIcon.setOnClickListener(v -> {
            SensorUtil.vibrate(v.getContext());
            EventBus.getDefault().post(new BleDeviceListEvent());
        });

        mQRView = findViewById(R.id.qr_view);
        // The starting visibility comes from the version already known, because the listener is
        // only added at the end of initView.
        mQRView.setVisibility(ServiceInfo.instance().getVersion() < VersionList.SERVICE.QR ? View.GONE : View.VISIBLE);
        mQRView.setOnClickListener(v -> {
            // The isLoading check stops repeat taps from sending more requests while one is
            // pending; loading ends when a reply QREvent arrives.
            if (mQRView != null && !mQRView.isLoading()) {
                SensorUtil.vibrate(mQRView.getContext());
                mQRView.startLoading();
                EventBus.getDefault().post(new QREvent(false));
            }
        });

        // Only on first creation: after recreation the fragment manager restores the existing
        // MainFragment, and adding another would stack two. Leftover fragments are cleared first,
        // and commitNow makes the fragment exist before initView returns.
        if (savedInstanceState == null) {
            FragmentUtil.clearFragment(getSupportFragmentManager());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new MainFragment(), "MainFragment")
                    .commitNow();
        }
        ServiceInfo.instance().addListener(mServiceInfoListener);
    }

    @Override
    protected void initData() {
        super.initData();

        // The updater gets this activity before checkUpdates runs and is released in onDestroy.
        mAppUpdater.onCreate(this);
        mAppUpdater.checkUpdates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEvent event) {
        // Only a connected P8 with onboarding not yet marked complete is logged; the flag itself
        // is set by OBActivity.
        if (event.isConnected() && TextUtils.equals("P8", event.getNeckband())
                && !AppConfig.instance().isP8OnBoardingComplete()) {
            Log.d(TAG, "First connection to P8");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QREvent event) {
        // This activity is also subscribed to its own QREvent requests, so only replies may stop
        // the spinner.
        if (event.isResponse()) {
            if (mQRView != null) {
                mQRView.stopLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps EventBus and ServiceInfo from holding or calling back into a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        ServiceInfo.instance().removeListener(mServiceInfoListener);
        mAppUpdater.onDestroy();
        ScreenUtil.keepScreenOn(getWindow(), false);
    }
}
