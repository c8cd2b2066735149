/*
 * Counts clicks on a view and fires onTapRequired when a required number arrives within a time
 * window measured from the first counted tap. Every tap first reports the running count to the
 * listener. A tap landing outside the window starts a new count of one at that tap, and a success
 * resets the count to zero.
 */
package com.zenvivik.vassistant.ui.widget;

import android.view.View;

public class TapCounter {
    private final int requiredTapCount;    // 需要点击的总次数
    private final long timeWindowMs;       // 时间窗口（毫秒）

    private int tapCount = 0;              // 当前点击次数
    private long firstTapTime = 0;         // 第一次点击时间
    private Listener mListener;

    public TapCounter(int requiredTapCount, long timeWindowMs) {
        this.requiredTapCount = requiredTapCount;
        this.timeWindowMs = timeWindowMs;
    }

    // 绑定到需要点击的View（如按钮、图片等）
    public void attachToView(View view) {
        // Replaces any click listener the view already had.
        view.setOnClickListener(v -> handleTap());
    }

    private void handleTap() {
        long currentTime = System.currentTimeMillis();

        // 如果是第一次点击，记录时间
        if (tapCount == 0) {
            firstTapTime = currentTime;
        }

        tapCount++;

        // 回调：每次点击都通知
        if (mListener != null) {
            // Reported before the window check, so a listener can see a count that is then reset
            // to 1.
            mListener.onTap(tapCount);
        }

        // 检查是否满足条件
        if (tapCount >= requiredTapCount) {
            // With 5 taps and a 2000 ms window, taps at 0, 400, 800, 1200 and 1600 succeed, since
            // 1600 ≤ 2000; a fifth tap at 2500 restarts the count at 1 instead.
            if ((currentTime - firstTapTime) <= timeWindowMs) {
                // 成功触发目标
                if (mListener != null) {
                    mListener.onTapRequired();
                }
                // 重置计数器
                resetCounter();
            } else {
                // 超时：以当前点击重新开始计数
                resetCounter();
                tapCount = 1;
                firstTapTime = currentTime;
            }
        } else {
            // 如果超时，重置计数器
            if ((currentTime - firstTapTime) > timeWindowMs) {
                resetCounter();
                // 重新开始计数当前点击
                tapCount = 1;
                firstTapTime = currentTime;
            }
        }
    }

    private void resetCounter() {
        tapCount = 0;
        firstTapTime = 0;
    }


    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {

        void onTap(int count);

        void onTapRequired();
    }
}
