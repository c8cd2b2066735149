/*
 * Builds the tutorial or onboarding activity with Robolectric, swipes its ViewPager2 with a fake
 * drag and checks each page in turn with page(), text() and assertSelectedDot(). The tutorial's
 * three pages have fixed texts. The onboarding for "P8" waits until its adapter holds three pages,
 * then checks an image page, a video page and an end page, whose Explore button returns RESULT_OK
 * and marks P8 onboarding complete. There is no tearDown: each test destroys its own controller at
 * the end, so a failed assert leaves that activity alive.
 */
package com.zenvivik.vassistant;

import static com.zenvivik.bleclient.Phone.idle;
import static com.zenvivik.bleclient.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.ui.activity.OBActivity;
import com.zenvivik.vassistant.ui.activity.TutorialActivity;
import com.zenvivik.vassistant.ui.recyclerview.onboarding.OBPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tutorial and the onboarding pages, swiped through and tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialShowsThreeGesturePagesAndSkipCloses() {
        // Built without an intent, so the tutorial gets a default one.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity tutorial = controller.get();
        idle(100);
        ViewPager2 pager = tutorial.findViewById(R.id.viewpager);
        String[] gestures = {"Move: slide one finger to move the pointer", "Scroll: slide two fingers to scroll",
                "Click: tap once to click"};
        for (int i = 0; i < gestures.length; i++) {
            View page = page(pager, i);
            assertEquals("Touch pad gestures", text(page, R.id.tv_title));
            assertEquals("Try it on the touch pad", text(page, R.id.tv_hint));
            assertEquals(gestures[i], text(page, R.id.tv_gesture));
            assertTrue(((ImageView) page.findViewById(R.id.iv_gesture)).getDrawable() != null);
            // The indicator tracks the page: dot i of three is selected while page i is shown.
            assertSelectedDot(tutorial.findViewById(R.id.ci), i, 3);
            if (i < gestures.length - 1) {
                swipeLeft(pager);
            }
        }
        // Skip works from any page and finishes the tutorial; here it is tapped on the last page.
        tutorial.findViewById(R.id.tv_skip).performClick();
        assertTrue(tutorial.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void onboardingShowsTheJsonPagesAndExploreCompletesP8() {
        // a fresh install's value (the app's singletons live on from test to test)
        AppConfig.instance().setP8OnBoardingComplete(false);
        ActivityController<OBActivity> controller = Robolectric.buildActivity(OBActivity.class,
                JumpUtil.getOnBoardingIntent(mApp, "P8")).setup();
        OBActivity onboarding = controller.get();
        ViewPager2 pager = onboarding.findViewById(R.id.viewpager);
        // The pages are not ready right after setup, so the adapter count is polled until all
        // three are there.
        waitFor("the pages", () -> pager.getAdapter().getItemCount() == 3);
        idle(100);
        ViewGroup indicator = onboarding.findViewById(R.id.ci);

        // image page
        View page = page(pager, 0);
        assertEquals("Gestures", text(page, R.id.tv_title));
        assertEquals("Slide, tap and scroll on the touch pad to move the pointer on your glasses.",
                text(page, R.id.tv_content));
        assertTrue(((ImageView) page.findViewById(R.id.iv_image)).getDrawable() != null);
        // The beta mark is hidden on the image page and shown on the video page below.
        assertEquals(View.GONE, page.findViewById(R.id.iv_beta).getVisibility());
        assertSelectedDot(indicator, 0, 3);

        // video page: its clip plays
        swipeLeft(pager);
        page = page(pager, 1);
        assertEquals("App control", text(page, R.id.tv_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_beta).getVisibility());
        Player player = ((OBPlayerView) page.findViewById(R.id.player_view)).getPlayer();
        assertEquals("asset:///onboarding/video_gestures.mp4",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Checks only that playback was requested (playWhenReady) for the asset clip, not that
        // frames were drawn.
        assertTrue(player.getPlayWhenReady());
        assertSelectedDot(indicator, 1, 3);

        // end page: Explore
        swipeLeft(pager);
        page = page(pager, 2);
        assertEquals("You are all set", text(page, R.id.tv_title));
        assertSelectedDot(indicator, 2, 3);
        page.findViewById(R.id.btn_explore).performClick();
        idle(50);
        assertTrue(onboarding.isFinishing());
        // The result sends the neckband back, and the P8 onboarding flag in AppConfig turns true.
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertEquals("P8", shadowOf(onboarding).getResultIntent().getStringExtra(JumpUtil.KEY_NECKBAND));
        assertTrue(AppConfig.instance().isP8OnBoardingComplete());
        controller.pause().stop().destroy();
    }

    /**
     * A finger drags the pager one page to the left and lets go.
     */
    private static void swipeLeft(ViewPager2 pager) {
        // Ten steps of width/15 drag two thirds of the page to the left; at a 320 px width that is
        // about 21.3 px a step, 213 px in all. A negative offset moves toward the next page.
        int from = pager.getCurrentItem();
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 15f);
            idle(10);
        }
        pager.endFakeDrag();
        // After endFakeDrag the pager settles on its own. Both the new position and an idle scroll
        // state are required, so a page caught mid-settle does not pass.
        waitFor("the next page", () -> pager.getCurrentItem() == from + 1 && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        idle(100);
    }

    private static View page(ViewPager2 pager, int position) {
        // The page must be the current one; a page kept off screen by the pager would otherwise be
        // found too.
        assertEquals(position, pager.getCurrentItem());
        // ViewPager2 holds its pages in an internal RecyclerView as its first child;
        // findViewByPosition gives null for a position not laid out.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
        assertTrue("page " + position + " not shown", page != null && page.isShown());
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    // the indicator has a dot a page, the selected one drawn from the selected drawable
    private static void assertSelectedDot(ViewGroup indicator, int selected, int count) {
        assertEquals(count, indicator.getChildCount());
        for (int i = 0; i < count; i++) {
            // The shadow drawable keeps the resource id it was inflated from, which tells the
            // selected dot from the unselected ones without comparing images.
            int res = shadowOf(indicator.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals("dot " + i, i == selected ? R.drawable.ic_ob_indicator : R.drawable.ic_ob_indicator_unselected, res);
        }
    }
}
