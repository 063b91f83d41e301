/*
 * Robolectric tests of the app's start-up path and main screen. startAndWait resolves the
 * manifest's launcher intent, requires it to name StartActivity, and returns the intent that the
 * splash's timer starts for the expected screen. The first test follows that intent to the guide,
 * whose last pager page holds the enter button leading to MainActivity, then starts again and
 * expects MainActivity directly. The other tests check three things: the main pager's page and
 * toolbar title follow the bottom buttons and swipes, a splash destroyed early starts nothing, and
 * the guide's pager fills again after its fragment's view is rebuilt.
 */
package com.cytalia.cytalia;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cytalia.cytalia.activity.LogoActivity;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start job: launcher, splash timer, guide, and the main screen's three pages. */
public class StartJobTest extends AppTest {

    /** Launches the manifest's launcher activity as the host does and returns the screen its timer opens. */
    private Intent startAndWait(Class<?> expected) {
        // getLaunchIntentForPackage only returns an intent for an activity declared with the MAIN
        // action and LAUNCHER category, so the check below tests the manifest, not just the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cytalia.cytalia");
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        return waitForNext(open(StartActivity.class, launch), expected);
    }

    @Test
    public void firstRunShowsGuideWhoseEnterButtonOpensMainThenSecondStartSkipsIt() {
        LogoActivity logo = open(LogoActivity.class, startAndWait(LogoActivity.class));
        ViewPager guide = logo.findViewById(R.id.pager_guide);
        assertEquals(3, guide.getAdapter().getCount());
        // Index 2 is the last of the three pages. Setting it without smooth scrolling and then
        // idling the main looper lets the pager build that page's fragment before the loop below
        // searches for it.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = null;
        Fragment guideHost = logo.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : guideHost.getChildFragmentManager().getFragments()) {
            // The page is picked by its bundleHasEnterBtn argument, not by position. If no page
            // has it, enter stays null and the visibility check fails with a NullPointerException.
            if (page.getArguments() != null && page.getArguments().getBoolean("bundleHasEnterBtn")) {
                enter = page.getView().findViewById(R.id.btn_enter);
            }
        }
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Toolbar toolbar = open(MainActivity.class, next(logo, MainActivity.class)).findViewById(R.id.toolbar);
        assertEquals("示例金服", toolbar.getTitle().toString());
        System.out.println("Start: StartActivity -> LogoActivity (guide) -> MainActivity, page " + toolbar.getTitle());

        startAndWait(MainActivity.class);
    }

    @Test
    public void mainPagesFollowBottomButtonsAndSwipes() {
        MainActivity main = open(MainActivity.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ViewPager pager = main.findViewById(R.id.pager_main);
        assertEquals("示例金服", toolbar.getTitle().toString());

        main.findViewById(R.id.imgbtn_mall_pressed).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("项目", toolbar.getTitle().toString());
        main.findViewById(R.id.imgbtn_user_pressed).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("用户中心", toolbar.getTitle().toString());

        pager.beginFakeDrag();
        // A positive drag moves the content right, toward the previous page, so 80% of the width
        // takes the pager from page 2 back to page 1.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("项目", toolbar.getTitle().toString());
        main.findViewById(R.id.imgbtn_ranch_pressed).performClick();
        assertEquals("示例金服", toolbar.getTitle().toString());
    }

    @Test
    public void leavingTheSplashBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        c.pause().stop().destroy();
        Thread.sleep(3500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void guideShowsItsPagesAgainWhenItsViewIsRecreated() {
        FragmentManager fm = open(LogoActivity.class).getSupportFragmentManager();
        Fragment logo = fm.findFragmentById(R.id.fragment_container);
        // Detaching destroys the fragment's view and attaching builds a new one, and commitNow
        // applies each at once. With ViewPager's default offscreen limit of 1, page 0 and its
        // neighbour give the two expected children.
        fm.beginTransaction().detach(logo).commitNow();
        fm.beginTransaction().attach(logo).commitNow();
        assertEquals(2, ((ViewPager) logo.getView().findViewById(R.id.pager_guide)).getChildCount());
    }
}
