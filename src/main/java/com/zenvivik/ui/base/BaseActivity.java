/*
 * Gives every screen one setup path: it resets density to the shared global value, turns on
 * edge-to-edge drawing, inflates the subclass layout from layoutRes() and then calls initView
 * before initData. The window insets listener pads the content view by the system bar insets on
 * each side. Any side whose bit is set in mFitWindowFlag is left unpadded, so content draws under
 * that bar. The listener reads the flag whenever insets are dispatched, so a flag set in initView
 * is already in place for the first dispatch.
 */
package com.zenvivik.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnoria.autosize.AutoSizeCompat;

/**
 * Activity基类，支持设置沉浸式状态和导航栏
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each flag is a separate bit and flags combine with OR. For example, FLAG_FIT_STATUS_BAR |
     * FLAG_FIT_NAVIGATION_BAR is 0x1010, which zeroes the top and bottom padding and keeps the
     * left and right.
     */
    protected static final int FLAG_FIT_NULL            = 0;
    protected static final int FLAG_FIT_LEFT            = 0x01 << 0;
    protected static final int FLAG_FIT_STATUS_BAR      = 0x01 << 4;
    protected static final int FLAG_FIT_RIGHT           = 0x01 << 8;
    protected static final int FLAG_FIT_NAVIGATION_BAR  = 0x01 << 12;

    /**
     * With the default of zero no bit matches, so all four sides are padded by their system bar
     * inset.
     */
    private int mFitWindowFlag = FLAG_FIT_NULL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //重设当前所有Density转换为全局统一值
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        // Edge-to-edge lets content draw behind the bars; the insets listener below adds the
        // padding back side by side.
        EdgeToEdge.enable(this);
        View contentView = LayoutInflater.from(this).inflate(layoutRes(), null);
        setContentView(contentView);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The array order left, top, right, bottom matches the argument order of
                // setPadding, so indices 0 to 3 map to the four flags below.
                int[] newPadding = {insets.left, insets.top, insets.right, insets.bottom};
                if ((mFitWindowFlag & FLAG_FIT_LEFT) == FLAG_FIT_LEFT) {
                    newPadding[0] = 0;
                }
                if ((mFitWindowFlag & FLAG_FIT_STATUS_BAR) == FLAG_FIT_STATUS_BAR) {
                    newPadding[1] = 0;
                }
                if ((mFitWindowFlag & FLAG_FIT_RIGHT) == FLAG_FIT_RIGHT) {
                    newPadding[2] = 0;
                }
                if ((mFitWindowFlag & FLAG_FIT_NAVIGATION_BAR) == FLAG_FIT_NAVIGATION_BAR) {
                    newPadding[3] = 0;
                }
                // The padding replaces any padding the layout root declared, even on sides with no
                // inset.
                view.setPadding(newPadding[0], newPadding[1], newPadding[2], newPadding[3]);
                // The insets are returned unchanged rather than consumed, so child views still
                // receive them.
                return windowInsets;
            }
        });
        // initView runs after setContentView so findViewById works there, and initData always
        // follows it.
        initView(savedInstanceState);
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The density conversion is applied again after every configuration change, as in
        // onCreate.
        super.onConfigurationChanged(newConfig);
        //重设当前所有Density转换为全局统一值
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
    }

    /**
     * 设置窗口边缘填充
     *
     * @param flag 填充标志
     */
    protected void setFitWindowFlag(int flag) {
        // The value replaces the previous flags instead of being OR-ed into them.
        mFitWindowFlag = flag;
    }

    @LayoutRes
    protected abstract int layoutRes();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initData() {
    }
}
