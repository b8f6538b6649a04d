/*
 * Follows a banner click from the float ad to AdHeadActivity and back. The test checks that the
 * shared EngageWebView sits in the window with the engagement page loaded, that the banner and the
 * enter transition match the chosen animation, and that a touch outside closes the window, shows
 * the ad again and plays the exit transition.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    @Test
    public void bannerClickOpensTheWindowWithPageBannerAndTransitionAndOutsideTouchCloses() throws Exception {
        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        final FloatAdLayout ad = game.floatAd;
        // Slide-from-left is expected to enter with pull_left_greedy and exit with
        // pull_right_greedy.
        ad.setGreedyAnimation(FloatAdLayout.AnimationOptions.SLIDEFROMLEFT);
        // The host's web engine finishes each page it is given.
        EngageWebView web = EngageWebView.getInstanceWithContext(game);
        // Makes the Robolectric shadow fire onPageFinished for each load, so the page reaches
        // LOADED and the listener runs.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        ad.fetchHeadAd("float_unit");
        Harness.await(() -> ad.getChildCount() == 1);

        // The click hides the ad and starts AdHeadActivity with the unit id as an extra;
        // Robolectric records the intent instead of starting the activity.
        ad.getChildAt(0).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("float_unit", intent.getStringExtra("unit_id"));
        // setup() runs create, start and resume, so the view is built as it would be on screen.
        ActivityController<AdHeadActivity> controller = Robolectric.buildActivity(AdHeadActivity.class, intent).setup();
        AdHeadActivity head = controller.get();

        // assertSame proves the window reuses the singleton web view rather than making a new one.
        assertSame(web, ((ViewGroup) head.findViewById(R.id.gg_head_webview)).getChildAt(0));
        assertEquals(stub.apiPath() + "/engage/float_unit", shadowOf(web).getLastLoadedUrl());
        assertEquals(EngageWebView.STATE.LOADED, web.getState());
        // The loading panel is hidden because the page reached LOADED.
        assertEquals(View.GONE, head.findViewById(R.id.loadingPanel).getVisibility());
        assertTrue(((ViewGroup) head.findViewById(R.id.gg_head_bannerview)).getChildAt(0) instanceof GifImageView);
        assertEquals(R.anim.pull_left_greedy, shadowOf(head).getPendingTransitionEnterAnimationResourceId());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the outside view is enough to finish the activity.
        head.findViewById(R.id.gg_head_outside).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(head.isFinishing());
        controller.pause().stop().destroy();
        // The ad becomes visible again only after the window is destroyed.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(R.anim.pull_right_greedy, shadowOf(head).getPendingTransitionExitAnimationResourceId());
        stub.stop();
    }
}
