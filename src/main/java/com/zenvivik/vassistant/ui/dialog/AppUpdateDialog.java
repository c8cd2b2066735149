/*
 * Shows details of a newer app version and lets the user update now or postpone. AppUpdateModel
 * comes from the owner's ViewModelProvider, and its ldAppVersion fills in the version name and
 * release notes and stores the version code. The update button opens AppDownloadDialog when
 * isChinaFlavor() is true, with the same owner so both dialogs share model instances; otherwise it
 * opens the store page for this package. The dialog then closes and reports onUpdate. The later
 * button and cancelling both report onLater with the stored version code.
 */
package com.zenvivik.vassistant.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.ui.R;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.model.update.AppUpdateModel;
import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.widget.VButton;

public class AppUpdateDialog extends AlertDialog {

    private static final String TAG = "AppUpdateDialog";

    private final ViewModelStoreOwner mOwner;

    private AppCompatTextView mTvVersion;
    private AppCompatTextView mTvNotes;
    private AppCompatTextView mTvNotesTitle;

    private AppDownloadDialog mDownloadDialog;

    /**
     * Stays 0 until the model delivers version data, so postponing before then reports 0.
     */
    private long mVersionCode;

    private Listener mListener;

    public AppUpdateDialog(@NonNull Context context, @StyleRes int themeResId, ViewModelStoreOwner owner) {
        super(context, themeResId);
        mVersionCode = 0L;
        mOwner = owner;
    }

    public AppUpdateDialog(@NonNull Context context, ViewModelStoreOwner owner) {
        this(context, R.style.CommonDialog, owner);
    }

    public AppUpdateDialog(@NonNull Context context, boolean cancelable,
                           @Nullable OnCancelListener cancelListener, ViewModelStoreOwner owner) {
        this(context, R.style.CommonDialog, owner);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());
        setContentView(com.zenvivik.vassistant.R.layout.dialog_app_update);

        initView();
        initModel();
    }

    private void initView() {
        mTvVersion = findViewById(com.zenvivik.vassistant.R.id.tv_version);
        mTvNotes = findViewById(com.zenvivik.vassistant.R.id.tv_notes);
        mTvNotesTitle = findViewById(com.zenvivik.vassistant.R.id.tv_notes_title);

        VButton btnUpdate = findViewById(com.zenvivik.vassistant.R.id.btn_update);
        if (btnUpdate != null) {
            btnUpdate.setOnClickListener(v -> {
                if (AppConfig.instance().isChinaFlavor()) {
                    showDownloadDialog();
                } else {
                    JumpUtil.toGooglePlay(v.getContext(), v.getContext().getPackageName());
                }
                // Only this dialog is dismissed; a download dialog shown just before stays on
                // screen.
                dismiss();
                if (mListener != null) {
                    mListener.onUpdate();
                }
            });
        }

        VButton btnLater = findViewById(com.zenvivik.vassistant.R.id.btn_later);
        if (btnLater != null) {
            btnLater.setOnClickListener(v -> {
                // dismiss does not fire the cancel listener, so onLater is reported only once
                // here.
                dismiss();
                if (mListener != null) {
                    mListener.onLater(mVersionCode);
                }
            });
        }

        // This replaces any cancel listener given to the cancelable constructor. Back presses or
        // outside touches that cancel the dialog report onLater just like the later button.
        setOnCancelListener(dialog -> {
            if (mListener != null) {
                mListener.onLater(mVersionCode);
            }
        });
    }

    private void initModel() {
        AppUpdateModel model = new ViewModelProvider(mOwner).get(AppUpdateModel.class);
        model.ldAppVersion().observe(this, versionData -> {
            if (versionData == null) {
                return;
            }
            // The code is stored before any view check, so onLater carries it even when the
            // version view is missing.
            this.mVersionCode = versionData.getNewVersionCode();
            if (mTvVersion != null) {
                mTvVersion.setText(versionData.getNewVersionName());
            }
            // Notes are handled only when both the title and the body views exist, and they are
            // shown or hidden together.
            if (mTvNotes == null || mTvNotesTitle == null) {
                return;
            }
            if (TextUtils.isEmpty(versionData.getNotes())) {
                mTvNotesTitle.setVisibility(View.GONE);
                mTvNotes.setVisibility(View.GONE);
            } else {
                mTvNotesTitle.setVisibility(View.VISIBLE);
                mTvNotes.setVisibility(View.VISIBLE);
                mTvNotes.setText(versionData.getNotes());
            }
        });
    }

    private void showDownloadDialog() {
        if (mDownloadDialog == null) {
            // Built once as not cancelable and with no cancel listener, then reused on each update
            // click.
            mDownloadDialog = new AppDownloadDialog(getContext(), false, null, mOwner);
        }
        mDownloadDialog.show();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {

        void onUpdate();

        /**
         * Receives mVersionCode, which is the new version code from the latest model data, or 0 if
         * none has arrived.
         */
        void onLater(long lastVersionCode);
    }
}
