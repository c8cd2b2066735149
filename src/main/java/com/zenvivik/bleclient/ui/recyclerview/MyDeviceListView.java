/*
 * Shows the device list as a section that hides itself when empty. The constructor builds the
 * RecyclerView with a BleListAdapter and a spacing decoration. onCreate then attaches
 * MyDeviceModel's live data: a full-list update replaces all rows, and a connection update
 * replaces one row in place. The host must call onCreate with its owners before anything shows,
 * and must pass a BleToast through setBleToast to get failure messages. It must call onDestroy to
 * release the model and cancel the toast.
 */
package com.zenvivik.bleclient.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.model.devicelist.MyDeviceModel;
import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.common.util.CollectionUtil;
import com.zenvivik.ui.widget.recyclerview.DividerItemDecoration;
import com.zenvivik.ui.widget.recyclerview.WrapContentLayoutManager;

public class MyDeviceListView extends LinearLayout {
    private static final String TAG = "MyDeviceListView";

    private final BleListAdapter mListAdapter;
    private MyDeviceModel mModel;
    private BleToast mBleToast;

    public MyDeviceListView(Context context) {
        this(context, null);
    }

    public MyDeviceListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDeviceListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyDeviceListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.blec_my_devices, this);

        mListAdapter = new BleListAdapter();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLayoutManager(context));

        // 关闭 item 变更动画
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }

        int space = getResources().getDimensionPixelOffset(R.dimen.blec_item_space);
        // Rows are separated by gaps of space pixels in one color. The horizontal margins of
        // marginSpace pixels on each side use a second color.
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.Type.MULTI_LINE_SINGLE_ROW, space);
        decoration.setSpacingColor(getResources().getColor(R.color.blec_item_decoration));
        decoration.setMarginSpacingColor(getResources().getColor(R.color.blec_item_decoration_margin));
        int marginSpace = getResources().getDimensionPixelOffset(R.dimen.blec_item_space_margin_hor);
        decoration.setSpacingMargin(marginSpace, marginSpace);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mListAdapter);
    }

    public void onCreate(ViewModelStoreOwner viewModelStoreOwner, LifecycleOwner lifecycleOwner) {
        mModel = new ViewModelProvider(viewModelStoreOwner).get(MyDeviceModel.class);
        // create runs on every onCreate call, even when the provider returns a model the owner
        // already keeps.
        mModel.create(getContext());

        // Each connection event carries its own row index, and the event object itself replaces
        // the item at that index.
        mModel.liveConnect().observe(lifecycleOwner, it -> {
            Log.d(TAG, "onConnectChanged: " + it);
            if (it != null) {
                // 3: 连接失败
                if (it.getState() == 3) {
                    updateConnectFailed();
                }
                if (mListAdapter != null) {
                    mListAdapter.setData(it.getPosition(), it);
                }
            }
        });

        // Visibility follows the list: an empty list makes the view GONE, so it takes no space,
        // and any item makes it visible again.
        mModel.liveMyDevice().observe(lifecycleOwner, it -> {
            if (mListAdapter != null) {
                mListAdapter.setList(it);
            }
            setVisibility(CollectionUtil.isEmpty(it) ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Nulling both fields makes a second onDestroy call do nothing. The observers from onCreate
     * are not removed here; they end with lifecycleOwner.
     */
    public void onDestroy() {
        if (mModel != null) {
            mModel.destroy(getContext());
            mModel = null;
        }

        if (mBleToast != null) {
            mBleToast.cancel();
            mBleToast = null;
        }
    }

    public BleListAdapter getListAdapter() {
        return mListAdapter;
    }

    /**
     * Does nothing until setBleToast has supplied a toast.
     */
    private void updateConnectFailed() {
        if (mBleToast != null) {
            mBleToast.showFailed(R.string.blec_toast_connect_failed);
        }
    }

    private void updateConnectSuccess(String deviceName) {
        if (mBleToast != null) {
            mBleToast.showSuccess(getResources().getString(R.string.blec_toast_connect_success, deviceName));
        }
    }

    public void setBleToast(BleToast bleToast) {
        mBleToast = bleToast;
    }
}
