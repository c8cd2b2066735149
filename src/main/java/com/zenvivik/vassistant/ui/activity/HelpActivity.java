/*
 * Help menu screen with three rows: two open in-app web pages through WebActivity with a localized
 * page title, and the third opens TutorialActivity. A "title" extra can replace the bar title, and
 * the start icon closes the screen.
 */
package com.zenvivik.vassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.web.WebActivity;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;

public class HelpActivity extends BaseActivity {

    private static final String TAG = "HelpActivity";

    private static final String URL_ACADEMY = "https://academy.vendor.example/";
    /**
     * The feedback address is the contact page of the same site, with a from query parameter
     * added.
     */
    private static final String URL_FEEDBACK = "https://academy.vendor.example/contact?from=AssistantAndroid";

    @Override
    protected int layoutRes() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        Intent intent = getIntent();
        if (intent != null) {
            String extra = intent.getStringExtra("title");
            if (extra != null) {
                // A missing intent or extra leaves the layout's own title.
                titleBar.setTitle(extra);
            }
        }
        titleBar.setStartIconListener(v -> finish());

        View academyItem = findViewById(R.id.menu_academy);
        // The page title is looked up from resources on each click, so it follows the current
        // locale.
        academyItem.setOnClickListener(v -> WebActivity.start(v.getContext(),
                getString(R.string.academy_web_title), URL_ACADEMY));

        View feedbackItem = findViewById(R.id.menu_feedback);
        feedbackItem.setOnClickListener(v -> WebActivity.start(v.getContext(),
                getString(R.string.feedback_web_title), URL_FEEDBACK));

        View tutorialItem = findViewById(R.id.menu_tutorial);
        // TutorialActivity.start only needs a Context, so the clicked view's context is enough.
        tutorialItem.setOnClickListener(v -> TutorialActivity.start(v.getContext()));
    }
}
