/*
 * Shows firmware write progress as a bar out of 100, a percentage text and a notice line.
 * UpdateDialog forwards progress and notice only while this fragment is added. Both setters also
 * skip views that are still null.
 */
package com.ixnoria.firmwareui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnoria.firmwareui.R;
import com.ixnoria.firmwareui.common.BaseFragment;

import java.util.Objects;

public class UpdatingFragment extends BaseFragment {

    public static final String TAG = "UpdatingFragment";

    private AppCompatTextView mTvTitle;
    private ProgressBar mProgressBar;
    private AppCompatTextView mTvProgress;
    private AppCompatTextView mTvNotice;

    @Override
    protected int layoutRes() {
        return R.layout.fw_dialog_updating;
    }

    @Override
    protected void initView(View root) {
        mTvTitle = root.findViewById(R.id.tv_title);
        mProgressBar = root.findViewById(R.id.progress_bar);
        // Progress is taken as a percentage, so a value of 50 fills half the bar.
        mProgressBar.setMax(100);
        mTvProgress = root.findViewById(R.id.tv_progress);
        mTvNotice = root.findViewById(R.id.tv_dont_unplug);
    }

    @Override
    protected void initData(Context context) {

    }

    /**
     * Each call also resets the title and notice to their default texts, so a custom notice from
     * setNotice is replaced on the next progress update.
     */
    public void setProgress(int progress) {
        if (mTvTitle != null) {
            mTvTitle.setText(getString(R.string.fw_dialog_updating));
        }
        if (mTvNotice != null) {
            mTvNotice.setText(getString(R.string.fw_dialog_dont_unplug));
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress, true);
        }
        if (mTvProgress != null) {
            mTvProgress.setText(getString(R.string.fw_dialog_progress, progress));
        }
    }

    public void setNotice(String notice) {
        if (mTvNotice != null) {
            // A null notice falls back to the default notice string.
            mTvNotice.setText(Objects.requireNonNullElseGet(notice, () -> getString(R.string.fw_dialog_dont_unplug)));
        }
    }

}
