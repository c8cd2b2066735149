/*
 * Shows a short toast at the bottom center with a custom icon and message layout. The Toast and
 * its inflated view are created lazily on the first show and then reused. Each later call only
 * swaps the icon and text and shows the toast again. All the resource-id and message overloads
 * lead to show(Drawable, String). cancel does nothing before the first show.
 */
package com.zenvivik.bleclient.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zenvivik.bleclient.R;

public class BleToast {
    /**
     * Stays null until the first show, then is reused by every later show and by cancel.
     */
    private Toast mToast;
    private final Context mContext;

    public BleToast(Context context) {
        mContext = context;
    }

    private void init() {
        mToast = new Toast(mContext);
        int yOffset = mContext.getResources().getDimensionPixelSize(R.dimen.blec_ble_toast_y_offset);
        // The toast is placed at the bottom center and raised by the y offset dimension.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        mToast.setDuration(Toast.LENGTH_SHORT);

        FrameLayout toastRoot = new FrameLayout(mContext);
        // The layout is inflated into a new FrameLayout, which becomes the toast's view, so that
        // view has a parent for the inflated content's layout params.
        LayoutInflater.from(mContext).inflate(R.layout.blec_ble_toast, toastRoot);
        mToast.setView(toastRoot);
    }

    public void showSuccess(@StringRes int resId) {
        show(R.drawable.blec_ic_connect_success, resId);
    }

    public void showWarning(@StringRes int resId) {
        show(R.drawable.blec_ic_connect_warning, resId);
    }

    public void showFailed(@StringRes int resId) {
        show(R.drawable.blec_ic_connect_failed, resId);
    }

    public void show(@DrawableRes int iconResId, @StringRes int messageResId) {
        show(ContextCompat.getDrawable(mContext, iconResId), mContext.getString(messageResId));
    }

    public void showSuccess(String message) {
        show(ContextCompat.getDrawable(mContext, R.drawable.blec_ic_connect_success), message);
    }

    public void showWarning(String message) {
        show(ContextCompat.getDrawable(mContext, R.drawable.blec_ic_connect_warning), message);
    }

    public void showFailed(String message) {
        show(ContextCompat.getDrawable(mContext, R.drawable.blec_ic_connect_failed), message);
    }

    public void show(Drawable drawable, String message) {
        if (mToast == null) {
            init();
        }

        // Nothing is shown if getView returns null. Otherwise the icon and text are looked up by
        // id inside the layout inflated in init.
        View content = mToast.getView();
        if (content != null) {
            AppCompatImageView icon = content.findViewById(R.id.iv_icon);
            AppCompatTextView text = content.findViewById(R.id.tv_message);
            icon.setImageDrawable(drawable);
            text.setText(message);
            mToast.show();
        }
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
