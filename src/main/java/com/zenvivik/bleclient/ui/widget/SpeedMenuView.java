/*
 * Speed adjustment panel inflated from its own layout. Its only Java logic forwards touches that
 * reach the panel to its seek bar, so dragging on the panel's background moves the bar too.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvivik.bleclient.R;

/**
 * 调整速度的面板
 */
public class SpeedMenuView extends ConstraintLayout {
    private final SeekBar mSeekBar;

    public SpeedMenuView(Context context) {
        this(context, null);
    }

    public SpeedMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SpeedMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.blec_layout_speed_menu_view, this);
        setBackgroundResource(R.drawable.blec_bg_speed_panel);
        mSeekBar = findViewById(R.id.seekBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event keeps the panel's coordinates when it is passed on. The panel consumes the
        // gesture only when the seek bar accepts it.
        return mSeekBar.dispatchTouchEvent(event);
    }
}
