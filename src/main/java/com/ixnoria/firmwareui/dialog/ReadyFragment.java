/*
 * Shows the current and new firmware versions and lets the user start the update or postpone it.
 * OK posts a positive DialogEvent and Later a negative one, both tagged with TAG; UpdateDialog
 * calls onUpdate for the first and dismisses for the second. The setters store each version so it
 * can be shown once the text views exist.
 */
package com.ixnoria.firmwareui.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnoria.firmwareui.R;
import com.ixnoria.firmwareui.common.BaseFragment;
import com.ixnoria.firmwareui.common.DialogEvent;
import com.ixnoria.widget.VButton;

import org.greenrobot.eventbus.EventBus;

public class ReadyFragment extends BaseFragment {

    public static final String TAG = "UpdateReadyFragment";

    private AppCompatTextView mTvYourVersion;
    private AppCompatTextView mTvLatestVersion;
    private String mCurVersion;
    private String mNewVersion;

    @Override
    protected int layoutRes() {
        return R.layout.fw_dialog_update_ready;
    }

    @Override
    protected void initView(View root) {
        mTvYourVersion = root.findViewById(R.id.tv_your_version);
        mTvLatestVersion = root.findViewById(R.id.tv_new_version);
        VButton btnOk = root.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            EventBus.getDefault().post(new DialogEvent(TAG, true));
        });
        VButton btnCancel = root.findViewById(R.id.btn_later);
        btnCancel.setOnClickListener(v -> {
            EventBus.getDefault().post(new DialogEvent(TAG, false));
        });
    }

    @Override
    protected void initData(Context context) {
        // Reapplies the stored versions, which the setters could not show while the text views
        // were still null.
        setCurVersion(mCurVersion);
        setNewVersion(mNewVersion);
    }

    public void setCurVersion(String curVersion) {
        mCurVersion = curVersion;
        // A null version is formatted as an empty string rather than the text "null".
        if (isAdded() && mTvYourVersion != null) {
            mTvYourVersion.setText(getString(R.string.fw_dialog_cur_version, curVersion == null ? "" : curVersion));
        }
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
        if (isAdded() && mTvLatestVersion != null) {
            // The new-version resource is parsed as HTML, so any markup in it is rendered instead
            // of shown as raw text.
            String html = getString(R.string.fw_dialog_new_version, newVersion == null ? "" : newVersion);
            mTvLatestVersion.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        }
    }


}
