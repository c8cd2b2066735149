/*
 * Base activity that fixes the startup order for subclasses. The final onCreate applies
 * WindowAdapter, makes the status and navigation bars transparent, sets the content from
 * getLayoutId, then calls initView with the saved state and initData.
 */
package com.zenvivik.common.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

import support.WindowAdapter;

/**
 * Activity父类
 */
public abstract class BaseActivity extends AppCompatActivity {


    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        WindowAdapter.Holder.INSTANCE.apply(this, this.getWindow());
        UltimateBarX.statusBarOnly(this)
                .light(false)
                .transparent()
                .apply();

        UltimateBarX.navigationBarOnly(this)
                .light(true)
                .transparent()
                .apply();

        // Content is set before initView so subclasses can find their views there; initData runs
        // last.
        this.setContentView(this.getLayoutId());
        this.initView(bundle);
        this.initData();
    }

    @Override
    public final void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);

        // Reapplies the window adaptation on each configuration change, because onCreate does not
        // run again when the activity handles the change itself.
        WindowAdapter.Holder.INSTANCE.apply(this, this.getWindow());
    }

    public abstract int getLayoutId();

    public void initView(final Bundle savedInstanceState) {
    }

    public void initData() {
    }

}
