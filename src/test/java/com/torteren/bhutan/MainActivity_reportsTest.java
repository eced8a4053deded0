/*
 * Drives MainActivity_reports under Robolectric, reusing MainLoginTest's looper and WebView
 * helpers. Each test sets a "print" cookie on the reports URL and advances simulated time so the
 * screen's poll can react. A print value of OK opens Master_Menu. EXIT, a lost network, or the
 * back key each end the poll for good, which the tests show by later setting OK and seeing nothing
 * start.
 */
package com.torteren.bhutan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_reportsTest {

    /**
     * This is the page MainActivity_reports loads. Cookies set for it are what the screen's poll
     * reads.
     */
    static final String REPORTS = "http://localhost:8080/Reports/";

    static MainActivity_reports start() {
        MainActivity_reports activity = Robolectric.buildActivity(MainActivity_reports.class).setup().get();
        // poll(0) runs the main-looper tasks that are already due, so the first page load has
        // happened before a test asserts anything.
        MainLoginTest.poll(0);
        return activity;
    }

    @Test
    public void printOkOpensMasterMenuThenClosesThisScreen() {
        MainActivity_reports activity = start();
        assertEquals(REPORTS, MainLoginTest.lastLoaded(activity));

        CookieManager.getInstance().setCookie(REPORTS, "print=OK; path=/");
        // Five simulated seconds is long enough for at least one poll to see the cookie.
        MainLoginTest.poll(5000);
        assertEquals(Master_Menu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void printExitStopsThePoll() {
        MainActivity_reports activity = start();
        CookieManager.getInstance().setCookie(REPORTS, "print=EXIT; path=/");
        MainLoginTest.poll(5000);
        // Setting OK after EXIT and polling again shows that EXIT stopped the poll, rather than
        // only skipping one round.
        CookieManager.getInstance().setCookie(REPORTS, "print=OK; path=/");
        MainLoginTest.poll(5000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkLostWhilePollingFinishesAndStopsThePoll() {
        MainActivity_reports activity = start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network is saved here so it can be restored below, which shows the poll stays
        // stopped even once the device is back online.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainLoginTest.poll(5000);
        assertEquals("Internet Connection Is Required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        CookieManager.getInstance().setCookie(REPORTS, "print=OK; path=/");
        MainLoginTest.poll(5000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineToastsAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the screen starts, so its first connectivity check fails
        // and nothing loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity_reports activity = start();

        assertEquals("Internet Connection Is Required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(MainLoginTest.lastLoaded(activity));
    }

    @Test
    public void backStopsThePollAndFinishes() {
        MainActivity_reports activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        CookieManager.getInstance().setCookie(REPORTS, "print=OK; path=/");
        // Ten seconds covers several poll rounds, so any poll still running after back would have
        // started Master_Menu.
        MainLoginTest.poll(10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
