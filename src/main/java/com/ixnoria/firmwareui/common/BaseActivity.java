/*
 * Gives activities a fixed setup order in onCreate: the onActivityCreated hook, a global density
 * call on the resources, content from a layout id or a supplied view, system-bar padding, then
 * initView and initData. Subclasses override only the hooks they need. The padding listener reads
 * the fit flags each time insets arrive, so flags set in an earlier hook are honored.
 */
package com.ixnoria.firmwareui.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnoria.firmwareui.FirmwareUIConfig;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Each flag is a separate bit (1, 16, 256, 4096), so they combine with |; for example
     * FLAG_FIT_STATUS_BAR | FLAG_FIT_NAVIGATION_BAR is 4112, which zeroes top and bottom padding
     * and keeps left and right.
     */
    protected static final int FLAG_FIT_NAVIGATION_BAR = 4096;
    protected static final int FLAG_FIT_NULL = 0;
    protected static final int FLAG_FIT_RIGHT = 256;
    protected static final int FLAG_FIT_STATUS_BAR = 16;
    protected static final int FLAG_FIT_LEFT = 1;
    private int mFitWindowFlag = FLAG_FIT_NULL;

    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    protected int onContentViewLayout() {
        return 0;
    }

    protected View onContentView() {
        return null;
    }

    protected void setFitWindowFlag(int flag) {
        this.mFitWindowFlag = flag;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any content is built, so a subclass can call setFitWindowFlag or prepare
        // state here.
        onActivityCreated(savedInstanceState);
        FirmwareUIConfig.instance().autoConvertDensityOfGlobal(getResources());
        View contentView = null;
        int layoutId = onContentViewLayout();
        // A positive layout id wins; onContentView is consulted only when onContentViewLayout
        // returns 0 or less.
        if (layoutId > 0) {
            contentView = LayoutInflater.from(this).inflate(layoutId, null);
        } else {
            contentView = onContentView();
        }
        // With no content the method returns early, so neither the insets listener nor initView
        // and initData run.
        if (contentView == null) {
            return;
        }
        setContentView(contentView);
        // Pad the content by the system bar insets; sides whose flag is set get no padding.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            int[] systemBarOffset = {systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom};
            if ((mFitWindowFlag & FLAG_FIT_LEFT) == FLAG_FIT_LEFT) {
                systemBarOffset[0] = 0;
            }
            if ((mFitWindowFlag & FLAG_FIT_STATUS_BAR) == FLAG_FIT_STATUS_BAR) {
                systemBarOffset[1] = 0;
            }
            if ((mFitWindowFlag & FLAG_FIT_RIGHT) == FLAG_FIT_RIGHT) {
                systemBarOffset[2] = 0;
            }
            if ((mFitWindowFlag & FLAG_FIT_NAVIGATION_BAR) == FLAG_FIT_NAVIGATION_BAR) {
                systemBarOffset[3] = 0;
            }
            v.setPadding(systemBarOffset[0], systemBarOffset[1], systemBarOffset[2], systemBarOffset[3]);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        initView(savedInstanceState);
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the density call from onCreate whenever the configuration changes.
        FirmwareUIConfig.instance().autoConvertDensityOfGlobal(getResources());
    }
}
