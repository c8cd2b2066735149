/*
 * Shows a fragment-based confirmation dialog with a title, a message and two buttons, in a fixed
 * width that is not cancelable. Setters store their values in fields and also update the views if
 * they already exist. initView applies the stored values when the view is created, so setters work
 * both before and after show. After binding, ICallback.onReady receives the dialog, and the button
 * listeners only forward to onPositive and onNegative, so dismissing is left to the caller.
 */
package com.zenvivik.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenvivik.ui.R;
import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.widget.VButton;

public class CommonDialog extends DialogFragment {

    public interface ICallback {
        void onReady(CommonDialog dialog);

        void onPositive(CommonDialog dialog);

        void onNegative(CommonDialog dialog);
    }

    /**
     * Read at click time, so a callback set after show still receives the button presses.
     */
    private ICallback mCallback;

    private AppCompatTextView mTvTitle;
    private AppCompatTextView mTvMessage;
    private VButton mPositiveBtn;
    private VButton mNegativeBtn;

    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;

    /**
     * Both buttons are shown unless hidden through the setters before or after the view exists.
     */
    private boolean mPositiveVisible = true;
    private boolean mNegativeVisible = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 重设当前所有Density转换为全局统一值
        AutoSizeCompat.autoConvertDensityOfGlobal(dialog.getContext().getResources());
        // Neither an outside touch nor back dismisses the dialog, so a button callback must call
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, which runs before onCreateDialog builds the dialog with
        // that theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (mCallback != null) {
            // onReady runs after initView, so getTvTitle and getTvMessage return bound views at
            // this point.
            mCallback.onReady(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the window exists: the width is fixed to the
        // common_dialog_max_width dimension and the height wraps its content.
        initDialogWidthHeight();
    }

    private void initDialogWidthHeight() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = getResources().getDimensionPixelOffset(R.dimen.common_dialog_max_width);
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        // A null title leaves whatever text the layout defines.
        if (mTvTitle != null && mTitle != null) mTvTitle.setText(mTitle);

        mTvMessage = view.findViewById(R.id.tv_message);
        if (mTvMessage != null && mMessage != null) mTvMessage.setText(mMessage);

        mPositiveBtn = view.findViewById(R.id.btn_positive);
        mPositiveBtn.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onPositive(CommonDialog.this);
        });
        if (mPositiveText != null) mPositiveBtn.setText(mPositiveText);
        if (mPositiveBtn != null) mPositiveBtn.setVisibility(mPositiveVisible ? View.VISIBLE : View.GONE);

        mNegativeBtn = view.findViewById(R.id.btn_negative);
        mNegativeBtn.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onNegative(CommonDialog.this);
        });
        if (mNegativeText != null) mNegativeBtn.setText(mNegativeText);
        if (mNegativeBtn != null) mNegativeBtn.setVisibility(mNegativeVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isShowing() {
        // A dialog that is attached but whose window is not currently showing reports false.
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // An IllegalStateException from show is printed instead of propagated to the caller.
        try { super.show(manager, tag); } catch (IllegalStateException e) { e.printStackTrace(); }
    }


    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public void setPositiveText(String text) {
        mPositiveText = text;
        // A null text is stored but does not clear text that is already shown.
        if (mPositiveBtn != null && text != null) mPositiveBtn.setText(text);
    }

    public void setNegativeText(String text) {
        mNegativeText = text;
        if (mNegativeBtn != null && text != null) mNegativeBtn.setText(text);
    }

    public void setPositiveVisible(boolean visible) {
        mPositiveVisible = visible;
        // Visibility uses GONE, so a hidden button takes no space in the layout.
        if (mPositiveBtn != null) mPositiveBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNegativeVisible(boolean visible) {
        mNegativeVisible = visible;
        if (mNegativeBtn != null) mNegativeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTvTitle != null && title != null) mTvTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage = message;
        if (mTvMessage != null && message != null) mTvMessage.setText(message);
    }

    public AppCompatTextView getTvTitle() {
        return mTvTitle;
    }

    public AppCompatTextView getTvMessage() {
        return mTvMessage;
    }
}
