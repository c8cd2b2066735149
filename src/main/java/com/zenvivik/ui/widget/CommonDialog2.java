/*
 * Provides a plain Dialog version of the two-button confirmation with title and message, themed
 * with CommonDialog by default. Values set before onCreate are stored in fields and applied by
 * initView once the content view exists; after that, setters update the views directly. Empty
 * button text hides that button, and an empty title or message hides its text view once the views
 * exist. Button clicks only forward to ICallback, so dismissing is up to the caller.
 */
package com.zenvivik.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.ui.R;
import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.widget.VButton;

public class CommonDialog2 extends Dialog {

    public interface ICallback {
        void onPositive(CommonDialog2 dialog);

        void onNegative(CommonDialog2 dialog);
    }

    private ICallback mCallback;

    /**
     * These views are protected, so subclasses can adjust them after onCreate; they stay null
     * before it runs.
     */
    protected AppCompatTextView mTvTitle;
    protected AppCompatTextView mTvMessage;
    protected VButton mPositiveBtn;
    protected VButton mNegativeBtn;

    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;

    private boolean mPositiveVisible = true;
    private boolean mNegativeVisible = true;


    /**
     * The default theme is the same CommonDialog style that the fragment version uses.
     */
    public CommonDialog2(@NonNull Context context) {
        this(context, R.style.CommonDialog);
    }

    public CommonDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Goes through the two-argument constructor so the default theme still applies along with the
     * cancel settings.
     */
    public CommonDialog2(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.CommonDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重设当前所有Density转换为全局统一值
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());
        // The layout is set only here, so no view lookup works before the dialog is created.
        setContentView(R.layout.ui_dialog2);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        // Only the stored text is applied here; the empty-string hiding of setTitle and setMessage
        // takes effect only when they are called after the views exist.
        if (mTvTitle != null && mTitle != null) mTvTitle.setText(mTitle);

        mTvMessage = findViewById(R.id.tv_message);
        if (mTvMessage != null && mMessage != null) mTvMessage.setText(mMessage);

        mPositiveBtn = findViewById(R.id.btn_positive);
        if (mPositiveBtn != null) {
            mPositiveBtn.setOnClickListener(v -> {
                if (mCallback != null) mCallback.onPositive(CommonDialog2.this);
            });
            // A visibility choice stored earlier is applied here; for example, setPositiveText("")
            // before show leaves mPositiveVisible false, so the button starts GONE.
            mPositiveBtn.setVisibility(mPositiveVisible ? View.VISIBLE : View.GONE);
            if (mPositiveText != null) mPositiveBtn.setText(mPositiveText);
        }

        mNegativeBtn = findViewById(R.id.btn_negative);
        if (mNegativeBtn != null) {
            mNegativeBtn.setOnClickListener(v -> {
                if (mCallback != null) mCallback.onNegative(CommonDialog2.this);
            });
            mNegativeBtn.setVisibility(mNegativeVisible ? View.VISIBLE : View.GONE);
            if (mNegativeText != null) mNegativeBtn.setText(mNegativeText);
        }
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public void setPositiveText(String text) {
        mPositiveText = text;
        // Null and "" both hide the button, and any non-empty text makes it visible again.
        if (TextUtils.isEmpty(text)) {
            setPositiveVisible(false);
        } else  {
            setPositiveVisible(true);
            if (mPositiveBtn != null) mPositiveBtn.setText(mPositiveText);
        }
    }

    public void setPositiveText(int resId) {
        // The resource id is resolved at call time through the dialog's context.
        setPositiveText(getContext().getString(resId));
    }

    public void setNegativeText(String text) {
        mNegativeText = text;
        if (TextUtils.isEmpty(text)) {
            setNegativeVisible(false);
        } else  {
            setNegativeVisible(true);
            if (mNegativeBtn != null) mNegativeBtn.setText(mNegativeText);
        }
    }

    public void setNegativeText(int resId) {
        setNegativeText(getContext().getString(resId));
    }

    public void setPositiveVisible(boolean visible) {
        mPositiveVisible = visible;
        if (mPositiveBtn != null) mPositiveBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNegativeVisible(boolean visible) {
        mNegativeVisible = visible;
        if (mNegativeBtn != null) mNegativeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This overload handles String arguments; a CharSequence argument would go to Dialog's own
     * setTitle.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (mTvTitle != null) {
            // Empty or null hides the title view, and setText still runs so that the stored and
            // shown text agree.
            if (TextUtils.isEmpty(title)) {
                mTvTitle.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
            }
            mTvTitle.setText(mTitle);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        mMessage = message;
        if (mTvMessage != null) {
            // Empty or null hides the message view in the same way setTitle hides the title.
            if (TextUtils.isEmpty(message)) {
                mTvMessage.setVisibility(View.GONE);
            } else {
                mTvMessage.setVisibility(View.VISIBLE);
            }
            mTvMessage.setText(mMessage);
        }
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public AppCompatTextView getTvTitle() {
        return mTvTitle;
    }

    public AppCompatTextView getTvMessage() {
        return mTvMessage;
    }
}
