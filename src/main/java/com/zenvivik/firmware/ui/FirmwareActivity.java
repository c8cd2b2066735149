/*
 * Provides the fw_activity layout and, once the view is set up, passes one new FirmwareFragment
 * together with R.id.container to an a_2 built on l(), then calls f() on it.
 */
package com.zenvivik.firmware.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.a_2;
import androidx.fragment.app.v_2;

import com.zenvivik.firmware.R;
import com.zenvivik.ui.base.BaseActivity;

import fragment.FirmwareFragment;

public class FirmwareActivity extends BaseActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.fw_activity;
    }

    @Override
    public final void initView(@Nullable Bundle saveInstanceState) {
        Log.d("FirmwareActivity", "onCreate, isPortrait: true");
        // A fresh FirmwareFragment is built on each call, and saveInstanceState is not read here.
        FirmwareFragment fragment = new FirmwareFragment();
        v_2 fragmentManager = l();
        a_2 transaction = new a_2(fragmentManager);
        transaction.d(R.id.container, fragment, null);
        transaction.f();
    }
}
