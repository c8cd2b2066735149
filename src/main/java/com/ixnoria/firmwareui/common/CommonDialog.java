/*
 * A themed dialog with a title, a message and up to two buttons from the common_dialog layout.
 * Setters save each value in a field and also push it to the view when that view already exists.
 * initView, run from onCreate, copies the saved fields onto the freshly found views, so callers
 * may configure the dialog before or after it is shown. Button clicks are forwarded to a single
 * ICallback along with the dialog itself.
 */
package com.ixnoria.firmwareui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnoria.firmwareui.FirmwareUIConfig;
import com.ixnoria.firmwareui.R;
import com.ixnoria.widget.VButton;

public class CommonDialog extends Dialog {
    protected AppCompatTextView mTvTitle;
    protected AppCompatTextView mTvMessage;
    protected VButton mPositiveBtn;
    protected VButton mNegativeBtn;
    private ICallback mCallback;
    private String mPositiveText;
    private String mNegativeText;
    private String mTitle;
    private String mMessage;
    private boolean mPositiveVisible = true;
    private boolean mNegativeVisible = true;

    /**
     * Buttons only forward clicks; neither path dismisses the dialog, so an implementation must
     * call dismiss on the passed dialog if it should close.
     */
    public interface ICallback {
        void onPositive(CommonDialog dialog);

        void onNegative(CommonDialog dialog);
    }

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.CommonDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirmwareUIConfig.instance().autoConvertDensityOfGlobal(getContext().getResources());
        // The density call precedes setContentView, the same order used in BaseActivity and
        // LoadingDialog.
        setContentView(R.layout.common_dialog);
        initView();
    }

    private void initView() {
        this.mTvTitle = findViewById(R.id.tv_title);
        // Every view lookup is null-checked, so a layout without one of these ids just skips that
        // part; saved null values leave the layout's own text in place.
        if (this.mTvTitle != null && this.mTitle != null) {
            this.mTvTitle.setText(this.mTitle);
        }
        this.mTvMessage = findViewById(R.id.tv_message);
        if (this.mTvMessage != null && this.mMessage != null) {
            this.mTvMessage.setText(this.mMessage);
        }
        this.mPositiveBtn = findViewById(R.id.btn_positive);
        if (this.mPositiveBtn != null) {
            this.mPositiveBtn.setOnClickListener(v -> {
                // The callback is read at click time, so setCallback may be called after the
                // dialog is shown; with no callback a click does nothing.
                if (this.mCallback != null) {
                    this.mCallback.onPositive(this);
                }
            });
            this.mPositiveBtn.setVisibility(this.mPositiveVisible ? View.VISIBLE : View.GONE);
            if (this.mPositiveText != null) {
                this.mPositiveBtn.setText(this.mPositiveText);
            }
        }
        this.mNegativeBtn = findViewById(R.id.btn_negative);
        if (this.mNegativeBtn != null) {
            this.mNegativeBtn.setOnClickListener(v -> {
                if (this.mCallback != null) {
                    this.mCallback.onNegative(this);
                }
            });
            this.mNegativeBtn.setVisibility(this.mNegativeVisible ? View.VISIBLE : View.GONE);
            if (this.mNegativeText != null) {
                this.mNegativeBtn.setText(this.mNegativeText);
            }
        }
    }

    public void setCallback(ICallback callback) {
        this.mCallback = callback;
    }

    /**
     * Null or empty text hides the button instead of clearing it, and any other text shows it; for
     * example setPositiveText("") then setPositiveText("OK") hides and then shows the button.
     */
    public void setPositiveText(String text) {
        this.mPositiveText = text;
        if (TextUtils.isEmpty(this.mPositiveText)) {
            setPositiveVisible(false);
            return;
        }
        setPositiveVisible(true);
        if (this.mPositiveBtn != null) {
            this.mPositiveBtn.setText(this.mPositiveText);
        }
    }

    /**
     * Resolves the string resource first and then follows the String rules, so an id for an empty
     * string hides the button.
     */
    public void setPositiveText(int resId) {
        setPositiveText(getContext().getString(resId));
    }

    public void setNegativeText(String text) {
        this.mNegativeText = text;
        if (TextUtils.isEmpty(this.mNegativeText)) {
            setNegativeVisible(false);
            return;
        }
        setNegativeVisible(true);
        if (this.mNegativeBtn != null) {
            this.mNegativeBtn.setText(this.mNegativeText);
        }
    }

    public void setNegativeText(int resId) {
        setNegativeText(getContext().getString(resId));
    }

    public void setPositiveVisible(boolean positiveVisible) {
        this.mPositiveVisible = positiveVisible;
        if (this.mPositiveBtn != null) {
            this.mPositiveBtn.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNegativeVisible(boolean negativeVisible) {
        this.mNegativeVisible = negativeVisible;
        if (this.mNegativeBtn != null) {
            this.mNegativeBtn.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Before onCreate only the field is saved; initView then sets the text but leaves visibility
     * as the layout defines it, so the hide-on-empty rule applies only to calls made after the
     * views exist.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        if (this.mTvTitle != null) {
            if (TextUtils.isEmpty(this.mTitle)) {
                this.mTvTitle.setVisibility(View.GONE);
            } else {
                this.mTvTitle.setVisibility(View.VISIBLE);
            }
            this.mTvTitle.setText(this.mTitle);
        }
    }

    /**
     * Overrides Dialog's int setter and routes it to the String version, so the text goes to the
     * layout's title view.
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setMessage(String message) {
        this.mMessage = message;
        if (this.mTvMessage != null) {
            if (TextUtils.isEmpty(this.mMessage)) {
                this.mTvMessage.setVisibility(View.GONE);
            } else {
                this.mTvMessage.setVisibility(View.VISIBLE);
            }
            this.mTvMessage.setText(this.mMessage);
        }
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * Returns null until onCreate has found the views.
     */
    public AppCompatTextView getTvTitle() {
        return this.mTvTitle;
    }

    public AppCompatTextView getTvMessage() {
        return this.mTvMessage;
    }
}
