/*
 * Bottom key bar whose layout depends on the pad mode. AIRMOUSE inflates a layout with a reset key
 * as well as back and home; every other mode shares a layout with back and home. setMode inflates
 * again only when it switches between these two groups. Each click handler reads mListener when it
 * fires, so setListener may be called before or after setMode.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.mode.PadMode;

/**
 * 底部的按键区域
 */
public class BottomKeyLayout extends ConstraintLayout {
    private PadMode mPadMode;
    private Listener mListener;

    public BottomKeyLayout(Context context) {
        this(context, null);
    }

    public BottomKeyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomKeyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomKeyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No keys exist until the first setMode. With mPadMode null, any mode inflates. For example,
     * going from one non-AIRMOUSE mode to another keeps the current views and only records the new
     * mode.
     */
    public void setMode(PadMode mode) {
        if (mode == PadMode.AIRMOUSE) {
            if (mPadMode != PadMode.AIRMOUSE) {
                // Old key views are removed first, so the two layouts never stack inside this
                // view.
                removeAllViews();
                LayoutInflater.from(getContext()).inflate(R.layout.blec_bottom_key_layout_3, this);
                initView(PadMode.AIRMOUSE);
            }
        } else {
            if (mPadMode == PadMode.AIRMOUSE || mPadMode == null) {
                removeAllViews();
                LayoutInflater.from(getContext()).inflate(R.layout.blec_bottom_key_layout_2, this);
                initView(mode);
            }
        }

        mPadMode = mode;
    }

    private void initView(PadMode mode) {
        if (mode == PadMode.AIRMOUSE) {
            View resetKey = findViewById(R.id.btn_reset_key);
            // A layout that lacks one of these ids simply leaves that key unwired, without
            // failing.
            if (resetKey != null) {
                resetKey.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onResetClick();
                    }
                });
            }
        }

        View backKey = findViewById(R.id.btn_back_key);
        if (backKey != null) {
            backKey.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBackClick();
                }
            });
        }

        View homeKey = findViewById(R.id.btn_home_key);
        if (homeKey != null) {
            homeKey.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onHomeClick();
                }
            });
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onResetClick();

        void onBackClick();

        void onHomeClick();
    }
}
