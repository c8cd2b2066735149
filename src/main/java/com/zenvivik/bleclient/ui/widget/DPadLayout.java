/*
 * Turns touches on a d-pad image into key events. After the first layout pass it makes the pad
 * square and splits it into five four-sided areas: four trapezoids for left, up, right and down
 * around a center square for the center key. A touch-down is tested against the areas in that
 * order, sets the image level and reports ACTION_DOWN. Touch-up or cancel resets the image and
 * reports ACTION_UP for the last key pressed. The listener's return value is ignored.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.bleclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航键盘（上下左右、确认键）
 */
public class DPadLayout extends FrameLayout {
    private static final String TAG = "DPadLayout";

    private final View mDPadView;
    private final AppCompatImageView mIvDPad;
    /**
     * Key code of the last touch-down, or 0 when that touch hit no area.
     */
    private int mCurKeyCode = 0;
    private KeyListener mKeyListener;
    /**
     * Filled only by initData, so it is empty until the first draw, and touches before then
     * resolve to 0.
     */
    private final List<KeyArea> mKeyAreas = new ArrayList<>(5);

    public DPadLayout(@NonNull Context context) {
        this(context, null);
    }

    public DPadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DPadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.blec_dpad_layout, this);

        mDPadView = findViewById(R.id.dpad_view);
        // Returning true claims the whole gesture, so the matching UP or CANCEL arrives here.
        // Moves are ignored, so sliding into another area keeps the first key.
        mDPadView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleTouchUp();
                    break;
                default:
                    break;
            }
            return true;
        });

        mIvDPad = findViewById(R.id.iv_dpad);

        // init data after the first layout pass
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so that initData runs once. Returning false skips
                // this frame, and the requestLayout in initData triggers a new frame at the square
                // size.
                getViewTreeObserver().removeOnPreDrawListener(this);
                initData();
                return false;
            }
        });
    }

    private void initData() {
        int dpadWidth = mDPadView.getWidth();
        ViewGroup.LayoutParams lp = mDPadView.getLayoutParams();
        // Setting the height to the measured width makes the pad square, which the corner points
        // below rely on.
        lp.height = dpadWidth;
        mDPadView.requestLayout();

        int centerSide = getResources().getDimensionPixelSize(R.dimen.blec_dpad_center_side);
        // Example: width 300 and centerSide 100 give centerTop 100. The center square then spans
        // 100 to 200 on both axes, and each side area runs from a pad edge in to that square.
        int centerTop = (dpadWidth - centerSide) / 2;

        Point topLT = new Point(0, 0);
        Point bottomLT = new Point(0, dpadWidth);
        Point topRT = new Point(dpadWidth, 0);
        Point bottomRT = new Point(dpadWidth, dpadWidth);

        Point centerPointLT = new Point(centerTop, centerTop);
        Point centerPointLB = new Point(centerTop, dpadWidth - centerTop);
        Point centerPointRT = new Point(dpadWidth - centerTop, centerTop);
        Point centerPointRB = new Point(dpadWidth - centerTop, dpadWidth - centerTop);

        // The areas share edges. A touch exactly on a shared edge gives a zero cross product and
        // matches none of them, so it resolves to 0.
        mKeyAreas.add(new KeyArea(KeyEvent.KEYCODE_DPAD_LEFT, new Point[]{topLT, centerPointLT, centerPointLB, bottomLT}));
        mKeyAreas.add(new KeyArea(KeyEvent.KEYCODE_DPAD_UP, new Point[]{topLT, topRT, centerPointRT, centerPointLT}));
        mKeyAreas.add(new KeyArea(KeyEvent.KEYCODE_DPAD_RIGHT, new Point[]{centerPointRT, topRT, bottomRT, centerPointRB}));
        mKeyAreas.add(new KeyArea(KeyEvent.KEYCODE_DPAD_DOWN, new Point[]{centerPointLB, centerPointRB, bottomRT, bottomLT}));
        mKeyAreas.add(new KeyArea(KeyEvent.KEYCODE_DPAD_CENTER, new Point[]{centerPointLT, centerPointRT, centerPointRB, centerPointLB}));
    }

    private void handleTouchDown(MotionEvent event) {
        int keyCode = getKeyCodeByMotionEvent(event);
        // The key code itself is used as the drawable level, and the rest state on release is
        // level 0.
        mIvDPad.setImageLevel(keyCode);
        mCurKeyCode = keyCode;
        if (mKeyListener != null) {
            // ACTION_DOWN is sent even for a miss with key code 0. handleTouchUp sends ACTION_UP
            // only for a real key.
            mKeyListener.onKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
        }
    }

    private void handleTouchUp() {
        mIvDPad.setImageLevel(0);
        if (mKeyListener != null && mCurKeyCode > 0) {
            mKeyListener.onKeyEvent(mCurKeyCode, KeyEvent.ACTION_UP);
        }
    }

    private int getKeyCodeByMotionEvent(MotionEvent event) {
        // returns 0 if the touch hits no key area
        for (KeyArea area : mKeyAreas) {
            if (isPointInRect(event.getX(), event.getY()
                    , area.getPoints()[0]
                    , area.getPoints()[1]
                    , area.getPoints()[2]
                    , area.getPoints()[3])) {
                return area.getKeyCode();
            }
        }
        return 0;
    }

    /**
     * For each edge of A-B-C-D, takes the cross product of the edge vector with the vector to the
     * touch point. A point lies inside a convex quad only if all four results share a sign, which
     * holds for either winding. Example: square (0,0),(10,0),(10,10),(0,10) and point (5,5) give
     * D1 to D4 all 50, so the point is inside.
     */
    private boolean isPointInRect(float px, float py, Point pointA, Point pointB, Point pointC, Point pointD) {
        float D1 = (pointB.x - pointA.x) * (py - pointA.y) - (pointB.y - pointA.y) * (px - pointA.x);
        float D2 = (pointC.x - pointB.x) * (py - pointB.y) - (pointC.y - pointB.y) * (px - pointB.x);
        float D3 = (pointD.x - pointC.x) * (py - pointC.y) - (pointD.y - pointC.y) * (px - pointC.x);
        float D4 = (pointA.x - pointD.x) * (py - pointD.y) - (pointA.y - pointD.y) * (px - pointD.x);
        return (D1 > 0 && D2 > 0 && D3 > 0 && D4 > 0) || (D1 < 0 && D2 < 0 && D3 < 0 && D4 < 0);
    }

    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    /**
     * Connection is kept only as this view's selected flag; the touch handling never reads it.
     */
    public void setConnected(boolean connected) {
        setSelected(connected);
    }

    public interface KeyListener {
        boolean onKeyEvent(int keyCode, int action);
    }

    /**
     * Pairs a key code with four corners, listed in order around the edge as isPointInRect
     * requires.
     */
    public static class KeyArea {
        private final int keyCode;
        private final Point[] points;

        public KeyArea(int keyCode, Point[] points) {
            this.keyCode = keyCode;
            this.points = points;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public Point[] getPoints() {
            return points;
        }
    }
}
