/*
 * A loading dialog built from the common_loading_dialog layout with one optional line of text.
 * setLoading saves the text and applies it at once if the label exists; onCreate finds the label
 * and applies the saved text, so text set before the dialog is shown is kept.
 */
package com.ixnoria.firmwareui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixnoria.firmwareui.FirmwareUIConfig;
import com.ixnoria.firmwareui.R;

public class LoadingDialog extends AlertDialog {
    private AppCompatTextView mTvLoading;
    private String mLoadingText;

    public LoadingDialog(Context context) {
        this(context, R.style.CommonLoadingDialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.CommonLoadingDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirmwareUIConfig.instance().autoConvertDensityOfGlobal(getContext().getResources());
        setContentView(R.layout.common_loading_dialog);
        this.mTvLoading = findViewById(R.id.tv_loading);
        // Applies text saved by setLoading calls made before the dialog was created.
        updateLoadingText(this.mLoadingText);
    }

    public void setLoading(int resId) {
        setLoading(getContext().getString(resId));
    }

    public void setLoading(String text) {
        this.mLoadingText = text;
        updateLoadingText(this.mLoadingText);
    }

    private void updateLoadingText(String text) {
        // Before onCreate the label is null, and only the saved field carries the text.
        if (this.mTvLoading != null) {
            // Null or empty text clears the label and removes it with GONE so it takes no space;
            // any other text makes it visible.
            if (TextUtils.isEmpty(text)) {
                this.mTvLoading.setText("");
                this.mTvLoading.setVisibility(View.GONE);
                return;
            }
            this.mTvLoading.setText(text);
            this.mTvLoading.setVisibility(View.VISIBLE);
        }
    }
}
