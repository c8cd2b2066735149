/*
 * Builds a touch-pad surface with a scroll strip along each side edge and forwards raw touch
 * events to a single Listener. The constructor creates both strips hidden and wires the touch
 * handlers: touches on the pad go to onTouchEvent, and touches on a strip go to onScroll.
 * setHandMode picks which one strip is shown, and setConnected copies a connection flag into the
 * selected state of the pad and both strips. With no listener set, every handler returns false, so
 * no gesture is consumed.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.mode.HandMode;

public class TouchPadLayout extends ConstraintLayout {

    public interface Listener {
        boolean onTouchEvent(@NonNull MotionEvent event);
        boolean onScroll(@NonNull MotionEvent event);
    }

    private final AppCompatImageView mLeftScrollPanel;
    private final AppCompatImageView mRightScrollPanel;

    private Listener mListener;

    public TouchPadLayout(Context context) {
        this(context, null);
    }

    public TouchPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TouchPadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mLeftScrollPanel = new AppCompatImageView(context);
        mLeftScrollPanel.setImageResource(R.drawable.blec_scroll_panel_left);
        mLeftScrollPanel.setVisibility(GONE);
        // A height of 0 together with the top and bottom constraints to the parent makes the strip
        // stretch to the pad's full height, while its width comes from a fixed dimension.
        LayoutParams llp = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.blec_scroll_panel_width),
                0
        );
        llp.startToStart = LayoutParams.PARENT_ID;
        llp.topToTop = LayoutParams.PARENT_ID;
        llp.bottomToBottom = LayoutParams.PARENT_ID;
        addView(mLeftScrollPanel, llp);
        mRightScrollPanel = new AppCompatImageView(context);
        mRightScrollPanel.setImageResource(R.drawable.blec_scroll_panel_right);
        mRightScrollPanel.setVisibility(GONE);
        LayoutParams rlp = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.blec_scroll_panel_width),
                0
        );
        rlp.endToEnd = LayoutParams.PARENT_ID;
        rlp.topToTop = LayoutParams.PARENT_ID;
        rlp.bottomToBottom = LayoutParams.PARENT_ID;
        addView(mRightScrollPanel, rlp);
        // The listener's return value decides consumption; returning false for a down event means
        // the rest of that gesture is not delivered to this handler.
        setOnTouchListener((v, event) -> {
            if (mListener != null) {
                return mListener.onTouchEvent(event);
            }
            return false;
        });
        // The strips are children of the pad, so a touch on a visible strip reaches this handler
        // first; if onScroll returns false, the event falls through to the pad's own handler.
        mLeftScrollPanel.setOnTouchListener((v, event) -> {
            if (mListener != null) {
                return mListener.onScroll(event);
            }
            return false;
        });
        mRightScrollPanel.setOnTouchListener((v, event) -> {
            if (mListener != null) {
                return mListener.onScroll(event);
            }
            return false;
        });
    }

    public void setConnected(boolean connected) {
        setSelected(connected);
        mLeftScrollPanel.setSelected(connected);
        mRightScrollPanel.setSelected(connected);
    }

    /**
     * Only one strip is visible at a time: LEFT shows the left strip, and any other value,
     * including null, shows the right strip.
     */
    public void setHandMode(HandMode mode) {
        if (mode == HandMode.LEFT) {
            mLeftScrollPanel.setVisibility(VISIBLE);
            mRightScrollPanel.setVisibility(GONE);
        } else {
            mLeftScrollPanel.setVisibility(GONE);
            mRightScrollPanel.setVisibility(VISIBLE);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
