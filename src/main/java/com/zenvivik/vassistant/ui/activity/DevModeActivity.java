/*
 * Developer-settings screen with two switches, one for the test API and one for debug logging,
 * that copy each change into both GlobalConfig and FirmwareConfig. On open it reads each stored
 * value from GlobalConfig, shows it on its switch and pushes it into FirmwareConfig, so the two
 * configs agree before the user touches anything.
 */
package com.zenvivik.vassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixnoria.firmware.FirmwareConfig;

public class DevModeActivity extends BaseActivity {

    private static final String TAG = "DevModeActivity";

    @Override
    protected int layoutRes() {
        return R.layout.activity_dev_mode;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        Intent intent = getIntent();
        if (intent != null) {
            // An optional "title" extra replaces the layout's title; with no intent or no extra
            // the default title stays.
            String title = intent.getStringExtra("title");
            if (title != null) {
                titleBar.setTitle(title);
            }
        }
        titleBar.setStartIconListener(v -> finish());

        SwitchMaterial testApiSwitch = findViewById(R.id.switch_test_api);
        // The listener is attached before the stored value is applied, so the setChecked call
        // below also reaches it whenever the value differs from the switch's starting state.
        testApiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d(TAG, "TestAPI: " + isChecked);
            GlobalConfig.instance().setTestApi(isChecked);
            FirmwareConfig.instance().setTestApi(isChecked);
        });
        boolean testApi = GlobalConfig.instance().isTestApi();
        testApiSwitch.setChecked(testApi);
        // setChecked only notifies the listener when the checked state actually changes, so if the
        // stored value equals the starting state no listener runs; this call keeps FirmwareConfig
        // in step either way.
        FirmwareConfig.instance().setTestApi(testApi);

        SwitchMaterial debugLogSwitch = findViewById(R.id.switch_debug_log);
        debugLogSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d(TAG, "DebugLog: " + isChecked);
            GlobalConfig.instance().enableDebugLog(isChecked);
            FirmwareConfig.instance().enableDebugLog(isChecked);
        });
        boolean debugLogEnable = GlobalConfig.instance().isDebugLogEnable();
        debugLogSwitch.setChecked(debugLogEnable);
        // Same reason as for the test API switch: this covers the case where setChecked changed
        // nothing and fired no listener.
        FirmwareConfig.instance().enableDebugLog(debugLogEnable);
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
