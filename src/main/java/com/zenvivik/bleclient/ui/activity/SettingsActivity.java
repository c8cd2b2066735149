/*
 * Settings screen for the hand mode and three speed sliders (cursor, scroll and air mouse). The
 * switch writes LEFT or RIGHT to ModeConfig as soon as it moves. Each slider stores its position
 * in MouseConfig as a fraction of its max, only when the user lifts their finger. initData reads
 * the stored fractions back into slider progress, and its null checks skip any bar that has not
 * been assigned. The title comes from an optional "title" intent extra.
 */
package com.zenvivik.bleclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.mode.HandMode;
import com.zenvivik.bleclient.protocol.ModeConfig;
import com.zenvivik.bleclient.protocol.MouseConfig;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.SwitchView;
import com.zenvivik.ui.widget.TitleBar;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";

    private SeekBar mHoverSeekBar;
    private SeekBar mScrollSeekBar;
    private SeekBar mAirMouseSeekBar;

    @Override
    protected int layoutRes() {
        return R.layout.blec_activity_settings;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        if (getIntent() != null) {
            // When the "title" extra is present it replaces the layout's title; when it is absent
            // the default stays.
            String title = getIntent().getStringExtra("title");
            if (title != null) {
                titleBar.setTitle(title);
            }
        }
        titleBar.setStartIconListener(v -> finish());

        View scrollBarPositionMenu = findViewById(R.id.scroll_bar_position_menu);
        AppCompatTextView tvScrollBarPos = scrollBarPositionMenu.findViewById(R.id.tv_menu_title);
        tvScrollBarPos.setText(R.string.blec_menu_scroll_bar_position);
        SwitchView switchSbp = scrollBarPositionMenu.findViewById(R.id.scroll_bar_switch);
        switchSbp.setListener(new SwitchView.IListener() {
            @Override
            public void onInitCompleted() {
                // The switch starts on the right side only for HandMode.RIGHT; any other stored
                // mode starts it on the left.
                switchSbp.initMode(ModeConfig.instance().getHandMode() == HandMode.RIGHT);
            }

            @Override
            public void onLeft() {
                // The mode is saved as soon as the switch moves; there is no separate save step.
                ModeConfig.instance().setHandMode(HandMode.LEFT);
            }

            @Override
            public void onRight() {
                ModeConfig.instance().setHandMode(HandMode.RIGHT);
            }
        });

        View cursorSpeedMenu = findViewById(R.id.cursor_speed_menu);
        AppCompatTextView tvCursorSpeed = cursorSpeedMenu.findViewById(R.id.tv_menu_title);
        tvCursorSpeed.setText(R.string.blec_cursor_speed);
        mHoverSeekBar = cursorSpeedMenu.findViewById(R.id.seekBar);
        mHoverSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Nothing is stored while dragging; only the release in onStopTrackingTouch saves the
            // value.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is stored as a fraction of the bar's max, so a different max in the
                // layout keeps the same relative speed. For example, progress 30 of max 100 stores
                // 0.3.
                float percent = (float) seekBar.getProgress() / seekBar.getMax();
                MouseConfig.instance().setHoverPercent(percent, true);
            }
        });

        View scrollSpeedMenu = findViewById(R.id.scroll_speed_menu);
        AppCompatTextView tvScrollSpeed = scrollSpeedMenu.findViewById(R.id.tv_menu_title);
        tvScrollSpeed.setText(R.string.blec_scroll_speed);
        mScrollSeekBar = scrollSpeedMenu.findViewById(R.id.seekBar);
        mScrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same fraction rule as the cursor slider, written to the scroll setting.
                float percent = (float) seekBar.getProgress() / seekBar.getMax();
                MouseConfig.instance().setScrollPercent(percent, true);
            }
        });

        View airmouseSpeedMenu = findViewById(R.id.airmouse_speed_menu);
        AppCompatTextView tvAirMouseSpeed = airmouseSpeedMenu.findViewById(R.id.tv_menu_title);
        tvAirMouseSpeed.setText(R.string.blec_airmouse_speed);
        mAirMouseSeekBar = airmouseSpeedMenu.findViewById(R.id.seekBar);
        mAirMouseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same fraction rule, written to the air-mouse setting.
                float percent = (float) seekBar.getProgress() / seekBar.getMax();
                MouseConfig.instance().setAirMousePercent(percent, true);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // 初始化光标速度滑动条
        float percent = MouseConfig.instance().getHoverPercent();
        if (mHoverSeekBar != null) {
            // Converts the stored fraction back to progress, truncating toward zero. For example,
            // 0.337 with max 100 gives 33.3, stored as 33.
            mHoverSeekBar.setProgress((int) (percent * mHoverSeekBar.getMax()));
        }

        // 初始化滚动速度滑动条
        percent = MouseConfig.instance().getScrollPercent();
        if (mScrollSeekBar != null) {
            // Same conversion for the scroll bar; a fraction saved from an integer progress maps
            // back to that step.
            mScrollSeekBar.setProgress((int) (percent * mScrollSeekBar.getMax()));
        }

        // 初始化空中鼠标速度滑动条
        percent = MouseConfig.instance().getAirMousePercent();
        if (mAirMouseSeekBar != null) {
            // Same conversion for the air-mouse bar.
            mAirMouseSeekBar.setProgress((int) (percent * mAirMouseSeekBar.getMax()));
        }
    }
}
