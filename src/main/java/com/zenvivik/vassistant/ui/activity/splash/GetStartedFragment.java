/*
 * Start screen of the splash flow. Its button calls the listener's onGranted directly when
 * PermissionRequester reports every permission granted. Otherwise it shows a
 * PermissionRequestDialog, built lazily on the first tap and reused, that carries the same
 * listener.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.view.View;

import com.zenvivik.ui.base.BaseFragment;
import com.zenvivik.ui.widget.button.VButton2;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.ui.dialog.PermissionRequester;

public class GetStartedFragment extends BaseFragment {
    private PermissionRequester.Listener mListener;
    private PermissionRequestDialog mPermissionDialog;

    @Override
    protected int layoutRes() {
        return R.layout.fragment_get_started;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        VButton2 button = view.findViewById(R.id.btn_start);
        button.setOnClickListener(v -> {
            if (PermissionRequester.isAllGranted(v.getContext())) {
                PermissionRequester.Listener listener = mListener;
                if (listener != null) {
                    listener.onGranted();
                }
            } else {
                // getActivity() is null once the fragment is detached; then no dialog is built and
                // the tap has no effect.
                if (mPermissionDialog == null && getActivity() != null) {
                    mPermissionDialog = new PermissionRequestDialog(getActivity());
                    mPermissionDialog.setListener(mListener);
                }
                if (mPermissionDialog != null) {
                    mPermissionDialog.show();
                }
            }
        });
    }

    /**
     * Also pushed to an existing dialog, so a listener set after the first tap still receives the
     * dialog's results.
     */
    public void setListener(PermissionRequester.Listener listener) {
        this.mListener = listener;
        if (mPermissionDialog != null) {
            mPermissionDialog.setListener(listener);
        }
    }

}
