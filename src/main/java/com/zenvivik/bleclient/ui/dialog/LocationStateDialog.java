/*
 * Location-state prompt that reuses CommonDialog2 but shows only a title.
 */
package com.zenvivik.bleclient.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvivik.ui.widget.CommonDialog2;

/**
 * 定位状态提示窗
 */
public class LocationStateDialog extends CommonDialog2 {
    public LocationStateDialog(@NonNull Context context) {
        super(context);
    }

    public LocationStateDialog(@NonNull Context context, boolean cancelable,
                               @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LocationStateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title may wrap to two lines and the message view is hidden, so the whole prompt is
        // carried by the title; each change is skipped if the inherited view is null.
        if (mTvTitle != null) {
            mTvTitle.setSingleLine(false);
            mTvTitle.setMaxLines(2);
        }

        if (mTvMessage != null) {
            mTvMessage.setVisibility(View.GONE);
        }
    }
}
