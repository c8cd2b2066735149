package com.zenvivik.vassistant.ui.activity.splash;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenvivik.vassistant.R;

/**
 * Consent dialog, with links to the user agreement and the privacy policy.
 */
public class WelcomeDialog extends BaseWelcomeDialog {

    public WelcomeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_splash_welcome);
        initContent(R.string.splash_welcome_content);
    }
}
