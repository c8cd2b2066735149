/*
 * Shows the update failure notice inside the update dialog. Its OK button posts a positive
 * DialogEvent tagged with TAG, and UpdateDialog answers it by resetting to DISCONNECTED,
 * dismissing itself and passing the tag to onDismiss.
 */
package com.ixnoria.firmwareui.dialog;

import android.content.Context;
import android.view.View;

import com.ixnoria.firmwareui.R;
import com.ixnoria.firmwareui.common.BaseFragment;
import com.ixnoria.firmwareui.common.DialogEvent;
import com.ixnoria.widget.VButton;

import org.greenrobot.eventbus.EventBus;

public class FailedFragment extends BaseFragment {

    public static final String TAG = "UpdateFailFragment";

    @Override
    protected int layoutRes() {
        return R.layout.fw_dialog_update_fail;
    }

    @Override
    protected void initView(View root) {
        VButton btnOk = root.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            EventBus.getDefault().post(new DialogEvent(TAG, true));
        });
    }

    @Override
    protected void initData(Context context) {

    }
}
