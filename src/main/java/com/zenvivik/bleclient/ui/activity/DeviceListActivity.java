/*
 * Screen that shows a MyDeviceListView header above a list of scanned devices, and connects to a
 * device when its row is tapped. Scanning starts from onPermissionGranted, which the base class
 * calls once Bluetooth, location and permissions are ready, or when the title is tapped.
 * OtherDeviceModel pushes scan and connect states through LiveData, which drive the adapter rows
 * and the loading spinner. A connect event reported by BleManager closes the activity, and
 * onDestroy releases the model, header view, toast, listener and pending messages.
 */
package com.zenvivik.bleclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.ConnectListener;
import com.zenvivik.bleclient.core.SimpleConnectListener;
import com.zenvivik.bleclient.model.devicelist.OtherDeviceModel;
import com.zenvivik.bleclient.model.devicelist.ScanViewData;
import com.zenvivik.bleclient.ui.recyclerview.BleListAdapter;
import com.zenvivik.bleclient.ui.recyclerview.MyDeviceListView;
import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.common.util.SensorUtil;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.ui.widget.UIActivityIndicatorView;
import com.zenvivik.ui.widget.recyclerview.DividerItemDecoration;
import com.ixnoria.blex.model.BleDevice;

public class DeviceListActivity extends BaseBleActivity {
    private static final String TAG = "DeviceListActivity";
    /**
     * Message id for the delayed connect-failure toast, so a later state can cancel it before it
     * shows.
     */
    private static final int MSG_CONNECT_FAILED = 100;

    private MyDeviceListView mMyDeviceListView;

    private BleListAdapter mOtherDeviceListAdapter;

    private UIActivityIndicatorView mLoadingView;

    private OtherDeviceModel mOtherDeviceModel;

    @Override
    protected int layoutRes() {
        return R.layout.blec_activity_device_list;
    }

    private BleToast mBleToast;

    /**
     * Bound to the main looper, so both the failure toast and the finish posted by the connect
     * listener run on the main thread whatever thread sends them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_CONNECT_FAILED) {
                if (mBleToast != null) {
                    mBleToast.showFailed(R.string.blec_toast_connect_failed);
                }
            }
        }
    };

    /**
     * Any connection reported by BleManager closes this screen; the other callbacks keep the
     * SimpleConnectListener behaviour.
     */
    private final ConnectListener mConnectListener = new SimpleConnectListener() {
        @Override
        public void onConnected(BleDevice dev) {
            mMainHandler.post(DeviceListActivity.this::finish);
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setStartIconListener(v -> finish());
        if (titleBar.getTvTitle() != null) {
            // Title tap vibrates, then rescans directly if permission was already granted, or else
            // runs the full permission request, whose success starts the scan.
            titleBar.getTvTitle().setOnClickListener(v -> {
                SensorUtil.vibrate(v.getContext());
                if (isPermissionGranted()) {
                    onPermissionGranted();
                } else {
                    checkPermission();
                }
            });
        }

        mBleToast = new BleToast(this);

        mMyDeviceListView = new MyDeviceListView(this);
        // The same click listener serves both adapters; only BleDeviceItem rows start a
        // connection.
        mMyDeviceListView.getListAdapter().setOnItemClickListener(mOnItemClickListener);
        mMyDeviceListView.setBleToast(mBleToast);
        mMyDeviceListView.onCreate(this, this);

        mOtherDeviceListAdapter = new BleListAdapter();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Change animations are turned off so that per-row setData updates redraw in place instead
        // of cross-fading.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }

        int spacingDim = getResources().getDimensionPixelOffset(R.dimen.blec_item_space);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.Type.MULTI_LINE_SINGLE_ROW_HF, spacingDim);
        itemDecoration.setIsFooter(false);
        itemDecoration.setIsHeader(true);
        itemDecoration.setSpacingColor(getResources().getColor(R.color.blec_item_decoration));
        itemDecoration.setMarginSpacingColor(getResources().getColor(R.color.blec_item_decoration_margin));
        spacingDim = getResources().getDimensionPixelOffset(R.dimen.blec_item_space_margin_hor);
        itemDecoration.setSpacingMargin(spacingDim, spacingDim);
        recyclerView.addItemDecoration(itemDecoration);

        // Header order matters: the MyDeviceListView comes first, then the scanned-devices header,
        // which holds the loading view looked up below.
        mOtherDeviceListAdapter.addHeaderView(mMyDeviceListView);
        View listHeader = LayoutInflater.from(this).inflate(R.layout.blec_other_devices_header, null, false);
        mOtherDeviceListAdapter.addHeaderView(listHeader);
        recyclerView.setAdapter(mOtherDeviceListAdapter);

        mOtherDeviceListAdapter.setOnItemClickListener(mOnItemClickListener);

        // Found inside the inflated header, so it is null until initView has run; the observers
        // check for that.
        mLoadingView = listHeader.findViewById(R.id.loading_view);
    }

    @Override
    protected void initData() {
        super.initData();
        mOtherDeviceModel = new ViewModelProvider(this).get(OtherDeviceModel.class);
        mOtherDeviceModel.create(this);
        // SCANNING clears the list and shows the spinner, and FAILURE shows a warning and hides
        // it. SUCCESS replaces the list with the current results but hides the spinner only when
        // isFinish() is true, so partial results keep it visible.
        mOtherDeviceModel.liveScan().observe(this, data -> {
            switch (data.getState()) {
                case ScanViewData.SCANNING:
                    if (mOtherDeviceListAdapter != null) {
                        mOtherDeviceListAdapter.setList(null);
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                case ScanViewData.FAILURE:
                    if (mBleToast != null) {
                        mBleToast.showWarning(R.string.blec_toast_device_not_found);
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    break;
                case ScanViewData.SUCCESS:
                    if (mOtherDeviceListAdapter != null) {
                        mOtherDeviceListAdapter.setList(data.getDeviceList());
                    }
                    if (data.isFinish()) {
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        });
        mOtherDeviceModel.liveConnect().observe(this, data -> {
            int state = data.getState();
            // State 2 cancels any pending failure toast. State 3 restarts a one-second timer, so
            // several 3s within a second give one toast, and a 2 arriving within that second
            // suppresses it. Other states only update the row.
            if (state == 2) {
                mMainHandler.removeMessages(MSG_CONNECT_FAILED);
            } else if (state == 3) {
                mMainHandler.removeMessages(MSG_CONNECT_FAILED);
                mMainHandler.sendEmptyMessageDelayed(MSG_CONNECT_FAILED, 1000);
            }
            if (mOtherDeviceListAdapter != null) {
                // Replaces the row at the position carried by the state object with that object
                // itself.
                mOtherDeviceListAdapter.setData(data.getPosition(), data);
            }
        });
        // Added here and removed in onDestroy.
        BleManager.instance().addConnectListener(mConnectListener);
    }

    @Override
    protected void onPermissionGranted() {
        // Skips the scan if the model has not been created yet.
        if (mOtherDeviceModel != null) {
            mOtherDeviceModel.startScan();
        }
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOtherDeviceModel != null) {
            mOtherDeviceModel.destroy(this);
        }
        if (mMyDeviceListView != null) {
            mMyDeviceListView.onDestroy();
        }
        if (mBleToast != null) {
            mBleToast.cancel();
        }
        BleManager.instance().removeConnectListener(mConnectListener);
        // Drops any pending failure toast and any finish still queued, since the activity is
        // already being destroyed.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private final OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
            // Connects by the item's uid; positions holding other item types are ignored.
            Object data = adapter.getItem(position);
            if (data instanceof BleDeviceItem) {
                BleDeviceItem item = (BleDeviceItem) data;
                if (mOtherDeviceModel != null) {
                    mOtherDeviceModel.connect(item.getUid());
                }
            }
        }
    };

}
