/*
 * Pairing step of the splash flow. Its button shows a PairDialog that is built on the first tap
 * with this fragment as lifecycle and ViewModel owner, then reused. The listener is stored and
 * forwarded so pairing results reach whoever set it.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.view.View;

import com.zenvivik.ui.base.BaseFragment;
import com.zenvivik.ui.widget.button.VButton2;
import com.zenvivik.vassistant.R;

public class PairFragment extends BaseFragment {
    private PairDialog mPairDialog;
    private PairDialog.Listener mListener;

    @Override
    protected int layoutRes() {
        return R.layout.fragment_pair;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        VButton2 button = view.findViewById(R.id.btn_done);
        button.setOnClickListener(v -> {
            if (mPairDialog == null) {
                // The Fragment constructor ties the dialog's observers and PairModel to this
                // fragment rather than to the activity.
                mPairDialog = new PairDialog(PairFragment.this);
                mPairDialog.setListener(mListener);
            }
            mPairDialog.show();
        });
    }

    /**
     * A listener set after the dialog exists is passed on to it too, so the dialog always reports
     * to the latest one.
     */
    public void setListener(PairDialog.Listener listener) {
        this.mListener = listener;
        if (mPairDialog != null) {
            mPairDialog.setListener(listener);
        }
    }

}
