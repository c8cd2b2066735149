/*
 * Forwards key presses from a DPadLayout as KeyEvents through the parent fragment's EventModel,
 * and mirrors the parent's connection state onto the layout. Both view models come from the parent
 * fragment, so the same instances are shared with the other pad fragments.
 */
package com.zenvivik.bleclient.ui.fragment.pad;

import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.model.EventModel;
import com.zenvivik.bleclient.model.PadViewModel;
import com.zenvivik.bleclient.ui.widget.DPadLayout;
import com.zenvivik.common.util.SensorUtil;
import com.zenvivik.ui.base.BaseFragment;

public class DPadFragment extends BaseFragment {
    public static final String TAG = "DPadFragment";

    private EventModel mEventModel;
    private DPadLayout mDPadLayout;

    @Override
    protected int layoutRes() {
        return R.layout.blec_fragment_dpad;
    }

    @Override
    protected void initView(View root) {
        if (getParentFragment() != null) {
            PadViewModel padViewModel = new ViewModelProvider(getParentFragment()).get(PadViewModel.class);
            // Observed with this fragment as lifecycle owner, so updates stop when it is
            // destroyed.
            padViewModel.lvConnect().observe(this, (connected) -> {
                if (mDPadLayout != null) {
                    mDPadLayout.setConnected(connected);
                }
            });
            mEventModel = new ViewModelProvider(getParentFragment()).get(EventModel.class);
        }
        mDPadLayout = root.findViewById(R.id.dpad_layout);
        mDPadLayout.setKeyListener((keyCode, action) -> {
            if (mEventModel != null) {
                mEventModel.sendKeyEvent(new KeyEvent(action, keyCode));
            }
            // Vibrates only on press, not release, giving one buzz per key.
            if (action == KeyEvent.ACTION_DOWN && mDPadLayout != null) {
                SensorUtil.vibrate(mDPadLayout.getContext());
            }
            return false;
        });
    }
}
