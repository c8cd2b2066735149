/*
 * Decides where the app goes at launch and runs first-time setup. If isChinaFlavor() is true and
 * the user has not agreed yet, a welcome dialog is shown first. Disagreeing there opens a second
 * continue dialog, and disagreeing again closes the activity; agreeing in either dialog records
 * consent and dispatches. Dispatch goes straight to the main page once setup is complete.
 * Otherwise back presses are blocked and a get-started fragment is shown; a permission grant
 * replaces it with a pair fragment, and pairing success or failure both mark setup complete and
 * open the main page.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.ui.dialog.PermissionRequester;
import com.ixnoria.autosize.AutoSizeCompat;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private WelcomeDialog mWelcomeDialog;

    private GetStartedFragment mGetStartedFragment;
    private PairFragment mPairFragment;

    private ContinueDialog mContinueDialog;

    private ActivityResultLauncher<Intent> mActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());

        setContentView(R.layout.activity_splash);
        // The launcher must be registered here in onCreate, because registering after the activity
        // has started throws. Result codes other than OK and CANCELED do nothing, so the activity
        // stays open.
        mActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Log.d(TAG, "Onboarding complete -> start main page");
                        JumpUtil.toMain(SplashActivity.this);
                        finish();
                    } else if (result.getResultCode() == RESULT_CANCELED) {
                        Log.w(TAG, "Onboarding canceled -> start main page");
                        JumpUtil.toMain(SplashActivity.this);
                        finish();
                    }
                });

        // Consent is only required for that flavor; any other flavor, or a user who agreed on an
        // earlier launch, skips both dialogs.
        if (AppConfig.instance().isChinaFlavor() && !AppConfig.instance().isUserAgree()) {
            showWelcomeDialog();
        } else {
            dispatchLaunch();
        }
    }

    private void showWelcomeDialog() {
        // The dialog is created on first use and then reused, so showing it again does not add a
        // second listener.
        if (mWelcomeDialog == null) {
            mWelcomeDialog = new WelcomeDialog(this);
            mWelcomeDialog.setListener(new BaseWelcomeDialog.Listener() {
                @Override
                public void onAgree() {
                    // Consent is saved before dispatching, so the next launch skips the dialogs.
                    AppConfig.instance().setUserAgree(true);
                    dispatchLaunch();
                }

                @Override
                public void onDisagree() {
                    showContinueDialog();
                }
            });
        }
        mWelcomeDialog.show();
    }

    private void showContinueDialog() {
        if (mContinueDialog == null) {
            mContinueDialog = new ContinueDialog(this);
            mContinueDialog.setListener(new BaseWelcomeDialog.Listener() {
                @Override
                public void onAgree() {
                    AppConfig.instance().setUserAgree(true);
                    dispatchLaunch();
                }

                @Override
                public void onDisagree() {
                    // Consent is not recorded on this path, so the welcome dialog appears again on
                    // the next launch.
                    SplashActivity.this.finish();
                }
            });
        }
        mContinueDialog.show();
    }

    private void dispatchLaunch() {
        // While this flag stays false, every launch repeats setup.
        if (AppConfig.instance().isSetupComplete()) {
            JumpUtil.toMain(this);
            finish();
        } else {
            initSetup();
        }
    }

    private void initSetup() {
        // 禁止物理返回
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 禁止物理返回
            }
        });
        startGetStartedPage();
    }

    private void startGetStartedPage() {
        if (mGetStartedFragment == null) {
            mGetStartedFragment = new GetStartedFragment();
            // onDenied only logs. The user stays on the get-started page and can try again there.
            mGetStartedFragment.setListener(new PermissionRequester.Listener() {

                @Override
                public void onGranted() {
                    Log.d(TAG, "Permission granted -> PairPage");
                    startPairPage();
                }

                @Override
                public void onDenied() {
                    Log.w(TAG, "Permission denied");
                }
            });
        }
        startFragment(mGetStartedFragment);
    }

    private void startPairPage() {
        if (mPairFragment == null) {
            mPairFragment = new PairFragment();
            mPairFragment.setListener(new PairDialog.Listener() {
                @Override
                public void onSuccess(String deviceType) {
                    Log.d(TAG, "Pair success: " + deviceType);
                    // Setup is marked complete on success and on failure alike, so pairing is
                    // never forced again on a later launch.
                    AppConfig.instance().setSetupComplete(true);
                    JumpUtil.toMain(SplashActivity.this);
                    finish();
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "Pair failure -> start main page");
                    AppConfig.instance().setSetupComplete(true);
                    JumpUtil.toMain(SplashActivity.this);
                    finish();
                }
            });
        }
        startFragment(mPairFragment);
    }

    private void startFragment(Fragment fragment) {
        // replace leaves only one fragment in the container. commitAllowingStateLoss lets a
        // listener callback commit even after state was saved, but such a transaction is not
        // restored.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        com.zenvivik.ui.R.anim.slide_in_right,
                        com.zenvivik.ui.R.anim.slide_out_left)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void startOnBoardingPage() {
        if (mActivityResultLauncher != null) {
            // The result comes back to the callback registered in onCreate, which opens the main
            // page on OK or cancel.
            mActivityResultLauncher.launch(JumpUtil.getOnBoardingIntent(this, "P8"));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Density is applied again because a configuration change can reset the resources' display
        // metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path shows no enter animation and slides this screen out to the left.
        overridePendingTransition(0, com.zenvivik.ui.R.anim.slide_out_left);
    }
}
