/*
 * Shows a screen with a title bar whose start icon closes it. Two preference rows each open
 * WebActivity, passing the row's title and a fixed page address, one for terms and one for
 * privacy.
 */
package com.zenvivik.vassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenvivik.common.base.BaseActivity;
import com.zenvivik.common.widget.PreferenceItem;
import com.zenvivik.common.widget.TitleBar;
import com.ixnoria.app.R;

public class LegalActivity extends BaseActivity {

    public static final int FLAG_NONE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_legal;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title_bar);
        // Going back only finishes this activity; no other screen is started.
        title.setStartIconListener(v -> finish());

        PreferenceItem itemTS = findViewById(R.id.preference_terms);
        itemTS.setRightIconVisible(true);
        itemTS.setOnClickListener(v -> {
            Intent i = new Intent(LegalActivity.this, WebActivity.class);
            // The title is read from the row at click time, so the web page header always matches
            // the text the layout gives the row.
            i.putExtra(WebActivity.TITLE_KEY, itemTS.getMainTitle());
            i.putExtra(WebActivity.URL_KEY, "https://store.example/pages/user-agreement");
            startActivity(i);
        });

        PreferenceItem itemPP = findViewById(R.id.preference_privacy);
        itemPP.setRightIconVisible(true);
        itemPP.setOnClickListener(v -> {
            Intent i = new Intent(LegalActivity.this, WebActivity.class);
            // Same extras as the terms row; only the row and the page address differ.
            i.putExtra(WebActivity.TITLE_KEY, itemPP.getMainTitle());
            i.putExtra(WebActivity.URL_KEY, "https://store.example/pages/privacy-policy");
            startActivity(i);
        });
    }
}
