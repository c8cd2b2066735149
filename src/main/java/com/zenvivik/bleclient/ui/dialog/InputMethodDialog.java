/*
 * Full-screen dialog with a text field and a send button that brings up the soft keyboard when
 * shown. onCreate inflates the layout and wires the button, show() raises the keyboard on the
 * field, and a caller-supplied InputListener receives each non-empty text on send plus every key
 * down and up. Any touch that reaches the dialog itself closes it when the finger lifts.
 */
package com.zenvivik.bleclient.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.bleclient.R;
import com.zenvivik.common.util.InputMethodUtil;
import com.ixnoria.autosize.AutoSizeCompat;

/**
 * 唤起输入法的对话框
 */
public class InputMethodDialog extends AlertDialog {
    public InputMethodDialog(@NonNull Context context) {
        this(context, R.style.blec_InputMethodDialog);
    }

    public InputMethodDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputMethodDialog(@NonNull Context context, boolean cancelable,
                             @Nullable DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.blec_InputMethodDialog);

        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private AppCompatEditText mEtInput;
    private InputListener mInputListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());

        setContentView(R.layout.blec_im_dialog);

        if (getWindow() != null) {
            // Stretching the window over the whole screen means taps on empty space land on this
            // dialog and reach onTouchEvent.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets this window interact with the soft keyboard so
            // the edit text can receive typed input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        mEtInput = findViewById(R.id.et_input);
        AppCompatTextView tvSend = findViewById(R.id.btn_send);
        if (tvSend != null) {
            tvSend.setOnClickListener((v) -> {
                // With no listener, or with empty text, a tap does nothing and the text stays.
                if (mInputListener == null) {
                    return;
                }

                if (mEtInput != null) {
                    Editable editable = mEtInput.getText();
                    if (TextUtils.isEmpty(editable)) {
                        return;
                    }

                    // The listener decides: true clears the field for the next entry, false leaves
                    // the text as it was.
                    if (mInputListener.onSend(editable.toString())) {
                        mEtInput.setText("");
                    }
                }
            });
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.mInputListener = inputListener;
    }

    @Override
    public void show() {
        super.show();
        // mEtInput is assigned in onCreate, which runs inside super.show() on the first show, so
        // the keyboard request has to follow it.
        if (mEtInput != null) {
            InputMethodUtil.show(mEtInput);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the listener first and is then handled as usual, so Back keeps
        // working; up events are forwarded the same way below.
        if (mInputListener != null) {
            mInputListener.onKeyEvent(event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mInputListener != null) {
            mInputListener.onKeyEvent(event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only touches not consumed by the field or button get here; acting on ACTION_UP dismisses
        // once per tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }

        return super.onTouchEvent(event);
    }

    public interface InputListener {
        boolean onSend(String data);
        void onKeyEvent(KeyEvent keyEvent);
    }
}
