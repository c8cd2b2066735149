/*
 * Onboarding pager for a neckband, named by the "neckband" extra. OBModel, an activity-scoped
 * ViewModel, loads the pages and pushes them through LiveData into OBAdapter, which ViewPager2
 * shows with a CircleIndicator3. Page changes and onResume/onPause are forwarded to the adapter,
 * and Back moves one page back, closing the screen only from the first page. An OBEndEvent from
 * EventBus ends the flow: for "P8" the onboarding flag is set in AppConfig, and the activity
 * returns RESULT_OK with the neckband extra.
 */
package com.zenvivik.vassistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.model.onboarding.OBModel;
import com.zenvivik.vassistant.ui.recyclerview.onboarding.OBAdapter;
import com.zenvivik.vassistant.ui.recyclerview.onboarding.OBEndEvent;

import me.relex.circleindicator.CircleIndicator3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OBActivity extends BaseActivity {

    public static final String TAG = "OBActivity";
    private OBAdapter mAdapter;
    private ViewPager2 mViewPager;
    private OBModel mOBModel;
    /**
     * -1 means no page has been selected yet, so the first selection sends no deselect.
     */
    private int mLastSelectedPosition = -1;
    private String mNeckBand;
    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Moving from page 0 to 1 deselects 0 and then selects 1. The first selection only
            // selects, and reselecting the same page calls onPageSelected again without a
            // deselect.
            if (mLastSelectedPosition != -1 && mLastSelectedPosition != position) {
                mAdapter.onPageDeselected(mLastSelectedPosition);
            }
            mLastSelectedPosition = position;
            mAdapter.onPageSelected(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars in sticky immersive mode; swiping from an edge
        // shows them for a moment only.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected int layoutRes() {
        setFitWindowFlag(FLAG_FIT_STATUS_BAR | FLAG_FIT_NAVIGATION_BAR);
        return R.layout.activity_onboarding;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mViewPager = findViewById(R.id.viewpager);
        mAdapter = new OBAdapter(mViewPager);
        mViewPager.setAdapter(mAdapter);
        CircleIndicator3 indicator = findViewById(R.id.ci);
        indicator.setViewPager(mViewPager);
        // The indicator's observer is registered so the dots follow the item count when setList
        // replaces the pages.
        mAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        // Jumps to the first page without animation, before the page callback is registered.
        mViewPager.setCurrentItem(0, false);
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback);
        EventBus.getDefault().register(this);
        // Bound to this activity's lifecycle and always enabled, so it replaces the default Back
        // handling. From page 2 Back goes to 1, from page 0 it finishes, and Math.max stops the
        // index from going below 0.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mViewPager != null) {
                    if (mViewPager.getCurrentItem() == 0) {
                        finish();
                    } else {
                        int index = mViewPager.getCurrentItem() - 1;
                        mViewPager.setCurrentItem(Math.max(index, 0));
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent mNeckBand stays null, so the P8 flag is not set and the
            // result carries a null neckband.
            mNeckBand = intent.getStringExtra("neckband");
            Log.d(TAG, "OnBoarding neckband: " + mNeckBand);
        }

        // create and destroy are paired with this activity's lifecycle. The observer runs only
        // while the activity is at least started, and emissions with null data are skipped.
        mOBModel = new ViewModelProvider(this).get(OBModel.class);
        mOBModel.create(this);
        mOBModel.liveData().observe(this, data -> {
            if (mAdapter != null && data.getData() != null) {
                mAdapter.setList(data.getData());
            }
        });
        mOBModel.request(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OBEndEvent event) {
        Log.d(TAG, "received obEvent: " + mNeckBand);
        // Constant-first equals stays false instead of throwing when no neckband was given.
        if ("P8".equals(mNeckBand)) {
            AppConfig.instance().setP8OnBoardingComplete(true);
        }
        Intent intent = new Intent();
        intent.putExtra("neckband", mNeckBand);
        // The caller gets the same neckband back, so it can tell which device finished onboarding.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The model is released and the page callback removed before the pager reference is
        // dropped, and EventBus is unregistered so a late OBEndEvent cannot reach a finished
        // activity.
        super.onDestroy();
        if (mOBModel != null) {
            mOBModel.destroy(this);
            mOBModel = null;
        }
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
            mViewPager = null;
        }
        EventBus.getDefault().unregister(this);
    }

}
