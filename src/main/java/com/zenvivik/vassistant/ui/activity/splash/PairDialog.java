/*
 * Full-screen dialog anchored to the bottom that runs BLE device pairing through a PairModel
 * shared with its host fragment or activity. Each onStart creates the model, observes its LiveData
 * and starts a search, and each onStop removes the observers and destroys the model.
 * handleViewData maps each state to the title text and to the visibility, label and action of the
 * single button. A connected state dismisses the dialog and reports onSuccess with the device
 * type; the close button reports onFailure.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.ui.widget.button.VButton2;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.model.pair.PairModel;
import com.zenvivik.vassistant.model.pair.PairViewData;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;

public class PairDialog extends Dialog {
    private static final String TAG = "PairDialog";

    private AppCompatImageView mImageView;
    private AppCompatTextView mTvTitle;
    private VButton2 mButton;

    private PairModel mPairModel;
    private Listener mListener;

    /**
     * Both owners are the same host object; the ViewModel store means any other code on that host
     * gets the same PairModel instance.
     */
    private final LifecycleOwner mLifecycleOwner;
    private final ViewModelStoreOwner mViewModelStoreOwner;

    public PairDialog(@NonNull Fragment fragment) {
        super(fragment.requireContext(), com.zenvivik.ui.R.style.CommonDialog);
        mLifecycleOwner = fragment;
        mViewModelStoreOwner = fragment;
    }

    public PairDialog(@NonNull FragmentActivity activity) {
        super(activity, com.zenvivik.ui.R.style.CommonDialog);
        mLifecycleOwner = activity;
        mViewModelStoreOwner = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pair);
        // Only the close button or a connected state (CONNECTED) dismisses the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initWindow();

        // Fetched in onCreate, which runs before the first onStart, so onStart finds the model
        // already set.
        mPairModel = new ViewModelProvider(mViewModelStoreOwner).get(PairModel.class);

        initView();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity plus the bottom-sheet animation makes the full-size window slide in
            // from the bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.google.android.material.R.style.Animation_Design_BottomSheetDialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mButton = findViewById(R.id.button);

        AppCompatImageView closeButton = findViewById(R.id.btn_close);
        // Closing counts as a failed pairing: the dialog is dismissed and then onFailure is
        // called.
        closeButton.setOnClickListener(v -> {
            dismiss();
            Listener listener = mListener;
            if (listener != null) {
                listener.onFailure();
            }
        });

        // Pairing animation read from the APNG asset and set as the image drawable.
        AssetStreamLoader loader = new AssetStreamLoader(getContext(), "onboarding/anim_pairing.png");
        APNGDrawable drawable = new APNGDrawable(loader);
        mImageView = findViewById(R.id.iv_pair);
        mImageView.setImageDrawable(drawable);
    }

    private void handleViewData(PairViewData viewData) {
        // The one button is reused in every state, so each branch sets or clears its listener;
        // otherwise a tap could run the action of an earlier state. INVISIBLE keeps the button's
        // layout space so the screen does not shift.
        switch (viewData.getState()) {
            // searching
            case PairViewData.SEARCHING:
                if (mTvTitle != null) {
                    mTvTitle.setText(R.string.ob_pair_searching);
                }
                if (mButton != null) {
                    mButton.setVisibility(View.INVISIBLE);
                    mButton.setOnClickListener(null);
                }
                break;
            // device found
            case PairViewData.SEARCHED:
                if (mTvTitle != null) {
                    mTvTitle.setText(R.string.ob_pair_to_connect);
                }
                if (mButton != null) {
                    mButton.setVisibility(View.VISIBLE);
                    mButton.setText(R.string.ob_pair_connect);
                    // The lambda captures this event's viewData, so Connect uses the device found
                    // in this SEARCHED event.
                    mButton.setOnClickListener(v -> {
                        if (mPairModel != null) {
                            if (viewData.getDevice() == null) {
                                // With no device there is nothing to connect to, so the
                                // connect-failed state (CONNECT_FAILED) is posted instead.
                                mPairModel.liveData().postValue(new PairViewData(PairViewData.CONNECT_FAILED));
                            } else {
                                // The device's uid, derived by BleDeviceUtil, is what
                                // PairModel.connect takes.
                                String uid = BleDeviceUtil.getUid(viewData.getDevice());
                                mPairModel.connect(uid);
                            }
                        }
                    });
                }
                break;
            // search failed
            case PairViewData.SEARCH_FAILED:
                if (mTvTitle != null) {
                    mTvTitle.setText(R.string.ob_pair_search_failed);
                }
                if (mButton != null) {
                    mButton.setVisibility(View.VISIBLE);
                    mButton.setText(R.string.ob_pair_try_again);
                    // Retrying restarts the search, which emits SEARCHING again and hides the
                    // button.
                    mButton.setOnClickListener(v -> {
                        PairModel pairModel = mPairModel;
                        if (pairModel != null) {
                            pairModel.search();
                        }
                    });
                }
                break;
            // connecting
            case PairViewData.CONNECTING:
                if (mTvTitle != null) {
                    mTvTitle.setText(R.string.ob_pair_connecting);
                }
                if (mButton != null) {
                    mButton.setVisibility(View.INVISIBLE);
                    mButton.setOnClickListener(null);
                }
                break;
            // connected
            case PairViewData.CONNECTED:
                Log.d(TAG, "device connected: " + viewData.getDevice());
                // Dialog.dismiss also calls onStop, which removes the observers and destroys the
                // model before the listener runs.
                dismiss();
                if (mListener != null) {
                    // Stays null if the connected state carries no device, so onSuccess can
                    // receive null.
                    String deviceType = null;
                    if (viewData.getDevice() != null) {
                        deviceType = BleDeviceUtil.getDeviceType(viewData.getDevice());
                    }
                    mListener.onSuccess(deviceType);
                }
                break;
            // disconnected
            case PairViewData.DISCONNECTED:
                // Disconnection is only logged; the title and button keep their previous state.
                Log.w(TAG, "device disconnected: " + viewData.getDevice());
                break;
            // connect failed
            case PairViewData.CONNECT_FAILED:
                Log.w(TAG, "device connect failed: " + viewData.getDevice());
                if (mTvTitle != null) {
                    mTvTitle.setText(R.string.ob_pair_connect_failed);
                }
                if (mButton != null) {
                    // The button text is set here to match the search that a tap restarts.
                    mButton.setVisibility(View.VISIBLE);
                    mButton.setText(R.string.ob_pair_try_again);
                    mButton.setOnClickListener(v -> {
                        PairModel pairModel = mPairModel;
                        if (pairModel != null) {
                            pairModel.search();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PairModel pairModel = mPairModel;
        if (pairModel != null) {
            pairModel.create(getContext());
            pairModel.liveData().observe(mLifecycleOwner, viewData -> {
                if (viewData != null) {
                    handleViewData(viewData);
                }
            });
            pairModel.search();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPairModel != null) {
            // removeObservers with the host owner removes every observer of this LiveData
            // registered under that owner, not only the one added in onStart.
            mPairModel.liveData().removeObservers(mLifecycleOwner);
            mPairModel.destroy(getContext());
        }

        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            if (drawable instanceof APNGDrawable) {
                APNGDrawable apngDrawable = (APNGDrawable) drawable;
                // The pairing animation is stopped whenever the dialog stops.
                apngDrawable.stop();
            }
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onSuccess(String deviceType);

        void onFailure();
    }
}
