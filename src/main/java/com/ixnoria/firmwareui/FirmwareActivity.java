/*
 * Hosts the firmware update screen. It sets up screen-size adaptation with the shared design
 * width, shows a title bar whose back icon closes the activity, and places a FirmwareFragment in
 * the container, where all update logic lives.
 */
package com.ixnoria.firmwareui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixnoria.firmwareui.common.BaseActivity;
import com.ixnoria.firmwareui.common.TitleBar;

/**
 * Firmware main activity.
 */
public class FirmwareActivity extends BaseActivity {
    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Has no effect unless auto-size was enabled in FirmwareUIConfig; the debug flag is always
        // passed as true here.
        FirmwareUIConfig.instance().initAutoSize(getApplication(), true,
                FirmwareUIConfig.AUTO_SIZE_DESIGN_WIDTH);
    }

    @Override
    protected int onContentViewLayout() {
        return R.layout.fw_activity_main;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        final TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.fw_update);
        titleBar.showStartIcon(true);
        titleBar.setStartIconListener(v -> finish());

        // replace removes any fragment already in the container, so running this again still
        // leaves exactly one FirmwareFragment.
        final FirmwareFragment firmwareFragment = new FirmwareFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, firmwareFragment)
                .commit();
    }
}
