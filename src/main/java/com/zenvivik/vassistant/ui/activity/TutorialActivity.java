/*
 * Three-page gesture tutorial shown in a ViewPager2 with a CircleIndicator3 and an underlined Skip
 * link that closes the screen. initView wires up the pager, and initData builds the pages: all
 * share one title and hint, and each has its own gesture drawable and HTML-formatted description,
 * in the order hover, scroll, click. The static start method launches it from any Context, as
 * HelpActivity does.
 */
package com.zenvivik.vassistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.TutorialItem;
import com.zenvivik.vassistant.ui.recyclerview.TutorialAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

public class TutorialActivity extends BaseActivity {

    private TutorialAdapter mAdapter;

    @Override
    protected int layoutRes() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        AppCompatTextView skip = findViewById(R.id.tv_skip);
        // setFlags replaces every paint flag with underline alone, dropping anti-aliasing, so the
        // next line turns it back on.
        skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skip.getPaint().setAntiAlias(true);
        skip.setOnClickListener(v -> finish());

        ViewPager2 viewPager = findViewById(R.id.viewpager);
        CircleIndicator3 indicator = findViewById(R.id.ci);
        mAdapter = new TutorialAdapter();
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager);
        // The indicator's observer is registered so the dots follow the item count once setList
        // supplies the pages.
        mAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        viewPager.setCurrentItem(0, false);
    }

    @Override
    protected void initData() {
        super.initData();

        String tutorialTitle = getString(R.string.tutorial_title);
        String tutorialHint = getString(R.string.tutorial_hint);
        Drawable gestureHover = ContextCompat.getDrawable(this, R.drawable.ic_guesture_hover);
        Drawable gestureScroll = ContextCompat.getDrawable(this, R.drawable.ic_guesture_scroll);
        Drawable gestureClick = ContextCompat.getDrawable(this, R.drawable.ic_guesture_click);
        // The string resources hold HTML markup, which FROM_HTML_MODE_COMPACT turns into styled
        // Spanned text rather than showing raw tags.
        Spanned gestureItemHoverText = HtmlCompat.fromHtml(getString(R.string.tutorial_gesture_hover),
                HtmlCompat.FROM_HTML_MODE_COMPACT);
        Spanned gestureItemScrollText = HtmlCompat.fromHtml(getString(R.string.tutorial_gesture_scroll),
                HtmlCompat.FROM_HTML_MODE_COMPACT);
        Spanned gestureItemClickText = HtmlCompat.fromHtml(getString(R.string.tutorial_gesture_click),
                HtmlCompat.FROM_HTML_MODE_COMPACT);

        TutorialItem gestureItemHover = new TutorialItem(tutorialTitle, tutorialHint,
                gestureHover, gestureItemHoverText);
        TutorialItem gestureItemScroll = new TutorialItem(tutorialTitle, tutorialHint,
                gestureScroll, gestureItemScrollText);
        TutorialItem gestureItemClick = new TutorialItem(tutorialTitle, tutorialHint,
                gestureClick, gestureItemClickText);
        // The capacity matches the three pages exactly, and the order of the adds sets the page
        // order.
        List<TutorialItem> items = new ArrayList<>(3);
        items.add(gestureItemHover);
        items.add(gestureItemScroll);
        items.add(gestureItemClick);
        // The adapter is created in initView; if it were missing, the built items would simply be
        // dropped.
        if (mAdapter != null) {
            mAdapter.setList(items);
        }
    }

    /**
     * HelpActivity passes the clicked view's context here, and no extras are sent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        context.startActivity(intent);
    }
}
