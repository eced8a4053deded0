/*
 * Tests MainLogin's start-up: seeding gsetting, requesting permissions, resetting session cookies,
 * loading the LOGOUT page and polling the "login" cookie. The static helpers start, lastLoaded and
 * poll are shared by the other test classes. Robolectric's paused main looper runs nothing until
 * poll advances the simulated clock, so each test sets a cookie or the network state and then
 * polls to let the activity's delayed checks run. The fixed ANDROID_ID set in device() makes every
 * expected URL predictable.
 */
package com.torteren.bhutan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainLoginTest {

    /**
     * The test compares this array with assertArrayEquals, so it must list the permissions in the
     * same order MainLogin requests them.
     */
    static final String[] SEVEN = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The double slash comes from Server_path1 ending in "/" followed by "/index.php", and the
     * IMEINO value is the ID that device() sets.
     */
    static final String LOGOUT = "http://localhost:8080//index.php?stat=LOGOUT&IMEINO=a1b2c3d4e5f60718";

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Without a stored ANDROID_ID the LOGOUT URL would not be fixed, so every test runs with
        // this value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    static MainLogin start() {
        // Granting all seven lets MainLogin get past its permission check and reach the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEVEN);
        MainLogin activity = Robolectric.buildActivity(MainLogin.class).setup().get();
        poll(0);
        return activity;
    }

    static String lastLoaded(android.app.Activity activity) {
        // All three screens use webview09, so this helper serves each of their tests. It returns
        // null when nothing was loaded, which the offline and denied-permission tests rely on.
        return shadowOf((WebView) activity.findViewById(R.id.webview09)).getLastLoadedUrl();
    }

    static void poll(long millis) {
        // idleFor moves the main looper's clock forward and runs every task due in that time,
        // including delayed poll tasks, so tests decide exactly when each poll happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstRunSeedsGsettingAndLaterRunsAddNothing() {
        start();
        // A second start must not seed again, so the table still holds exactly the two rows below.
        start();
        SQLiteDatabase db = context.openOrCreateDatabase("bhutan.db", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select particulars, pvalues from gsetting order by slno", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("BTPRINTER", c.getString(0));
        assertEquals("BlueTooth Printer\nDC:0D:30:73:3E:2D", c.getString(1));
        c.moveToNext();
        assertEquals("LASTBILL", c.getString(0));
        assertEquals("", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void missingPermissionRequestsTheSevenAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEVEN);
        // Denying only CAMERA is enough to make MainLogin request all seven permissions and
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainLogin activity = Robolectric.buildActivity(MainLogin.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(SEVEN, request.requestedPermissions);
        assertEquals(MainLogin.RequestPermissionCode, request.requestCode);
        assertTrue(activity.isFinishing());
        assertNull(lastLoaded(activity));

        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this result means every
        // permission was granted.
        int[] granted = new int[7];
        activity.onRequestPermissionsResult(MainLogin.RequestPermissionCode, SEVEN, granted);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // Denying only the last permission is enough to give the denied toast.
        granted[6] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(MainLogin.RequestPermissionCode, SEVEN, granted);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsLogoutAddressAfterResettingTheSessionCookies() {
        // These cookies stand in for an earlier session. MainLogin must reset them before loading
        // LOGOUT.
        CookieManager.getInstance().setCookie(LOGOUT, "login=OK; path=/");
        CookieManager.getInstance().setCookie(LOGOUT, "files=list; path=/");
        MainLogin activity = start();

        assertEquals(LOGOUT, lastLoaded(activity));
        // a login=OK left from an earlier session is not acted on by the first poll
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The reset writes the literal text "null" into the files cookie rather than removing it.
        assertTrue(CookieManager.getInstance().getCookie(LOGOUT).contains("files=null"));
    }

    @Test
    public void offlineToastsAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainLogin activity = start();

        assertEquals("Internet Connection Is Required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(lastLoaded(activity));
    }

    @Test
    public void loginOkOpensMasterMenuOnceAndPollsAgainWhenBackFromIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEVEN);
        ActivityController<MainLogin> controller = Robolectric.buildActivity(MainLogin.class).setup();
        MainLogin activity = controller.get();
        poll(0);
        CookieManager.getInstance().setCookie(LOGOUT, "login=OK; path=/");
        // At 1 second no poll has acted yet. By 3 seconds one has, so the first check comes after
        // 1 second and no later than 3 seconds.
        poll(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        poll(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Master_Menu.class.getName(), next.getComponent().getClassName());

        // While the activity is stopped, an OK cookie and 3 seconds start nothing, so the poll
        // halts on stop. It restarts at once on resume, since poll(0) is enough.
        controller.pause().stop();
        CookieManager.getInstance().setCookie(LOGOUT, "login=OK; path=/");
        poll(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.restart().start().resume();
        poll(0);
        assertEquals(Master_Menu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherLoginValueKeepsPollingAndExitStopsIt() {
        MainLogin activity = start();
        // WRONG keeps polling, EXIT ends it, and the final OK proves the poll has stopped.
        CookieManager.getInstance().setCookie(LOGOUT, "login=WRONG; path=/");
        poll(3000);
        CookieManager.getInstance().setCookie(LOGOUT, "login=EXIT; path=/");
        poll(3000);
        CookieManager.getInstance().setCookie(LOGOUT, "login=OK; path=/");
        poll(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkLostWhilePollingFinishesAndStopsThePoll() {
        MainLogin activity = start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Losing the network during polling makes the next poll toast and finish the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        poll(3000);
        assertEquals("Internet Connection Is Required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        CookieManager.getInstance().setCookie(LOGOUT, "login=OK; path=/");
        poll(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backReloadsLogoutWithHistoryAndLeavesWithout() {
        MainLogin activity = start();
        // With no WebView history, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start();
        WebView wv = activity.findViewById(R.id.webview09);
        wv.loadUrl("http://localhost:8080/game.php");
        // With history forced on, back reloads LOGOUT instead of stepping back, and the activity
        // stays open.
        shadowOf(wv).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(LOGOUT, lastLoaded(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitAsksAndYesLogsOutWhileNoStays() {
        // Master_Menu's exit button asks "Are you sure?". No only dismisses the dialog, while Yes
        // starts MainLogin and finishes the menu.
        Master_Menu menu = Robolectric.buildActivity(Master_Menu.class).setup().get();
        menu.findViewById(R.id.btnexit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // poll(0) lets the dialog's dismissal run before isShowing is checked.
        poll(0);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.btnexit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        poll(0);
        assertFalse(dialog.isShowing());
        assertEquals(MainLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
