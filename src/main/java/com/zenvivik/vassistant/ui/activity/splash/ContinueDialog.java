package com.zenvivik.vassistant.ui.activity.splash;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenvivik.vassistant.R;

/**
 * Consent dialog shown after the welcome dialog was declined, with links to the user agreement
 * and the privacy policy.
 */
public class ContinueDialog extends BaseWelcomeDialog {

    public ContinueDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_splash_continue);
        initContent(R.string.splash_continue_content);
    }
}
