/*
 * Shows a loading dialog with an optional text line, using the CommonLoadingDialog theme by
 * default. setLoading stores the text in a field and updates the view if it exists, and onCreate
 * applies whatever was stored once the layout is set, so the text can be set before or after show.
 * Empty or null text clears and hides the label.
 */
package com.zenvivik.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.ui.R;
import com.ixnoria.autosize.AutoSizeCompat;

public class LoadingDialog extends AlertDialog {

    private AppCompatTextView mTvLoading;
    private String            mLoadingText;

    public LoadingDialog(@NonNull Context context) {
        this(context, R.style.CommonLoadingDialog);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Goes through the themed constructor so the default loading theme is kept along with the
     * cancel settings.
     */
    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.CommonLoadingDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重设当前所有Density转换为全局统一值
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());
        setContentView(R.layout.ui_loading_dialog);

        mTvLoading = findViewById(R.id.tv_loading);
        // Applies text given to setLoading before onCreate, when mTvLoading was still null.
        updateLoadingText(mLoadingText);
    }

    public void setLoading(int loadingTextResId) {
        // The resource id is resolved with the dialog's context at call time.
        setLoading(getContext().getString(loadingTextResId));
    }

    public void setLoading(String loadingText) {
        mLoadingText = loadingText;
        updateLoadingText(mLoadingText);
    }

    private void updateLoadingText(String loadingText) {
        if (mTvLoading != null) {
            if (TextUtils.isEmpty(loadingText)) {
                // The text is cleared as well as hidden, so old text cannot reappear if the view
                // is made visible elsewhere.
                mTvLoading.setText("");
                mTvLoading.setVisibility(View.GONE);
            } else {
                mTvLoading.setText(loadingText);
                mTvLoading.setVisibility(View.VISIBLE);
            }
        }
    }
}
