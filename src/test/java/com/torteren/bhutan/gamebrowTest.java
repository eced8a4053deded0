/*
 * Tests that Master_Menu's buttons open gamebrow with the right "gamename" extra, by checking the
 * URL the WebView loads. open() sets a fixed ANDROID_ID, clicks the button, checks the started
 * intent targets gamebrow and then builds gamebrow from that intent. The expected URLs keep the
 * double slash that comes from Server_path1.
 */
package com.torteren.bhutan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class gamebrowTest {

    /** Presses a menu button, then opens gamebrow with the intent that the button started. */
    static gamebrow open(int button) {
        // The ANDROID_ID is fixed so the IMEINO part of the expected URLs is known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Master_Menu menu = Robolectric.buildActivity(Master_Menu.class).setup().get();
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // This checks that the button really targets gamebrow before the intent is reused.
        assertEquals(gamebrow.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(gamebrow.class, intent).setup().get();
    }

    @Test
    public void gameButtonLoadsItsGamePage() {
        gamebrow game = open(R.id.btngamebrow02);
        // btngamebrow02 sends the game name 2DIGITS.
        assertEquals("http://localhost:8080//index.php?stat=2DIGITS&IMEINO=a1b2c3d4e5f60718", MainLoginTest.lastLoaded(game));
        game.onBackPressed();
        // Back leaves gamebrow by finishing it.
        assertTrue(game.isFinishing());
    }

    @Test
    public void salesReportButtonLoadsTheReportPage() {
        // The sales report button reuses gamebrow with stat=REPORT.
        assertEquals("http://localhost:8080//index.php?stat=REPORT&IMEINO=a1b2c3d4e5f60718", MainLoginTest.lastLoaded(open(R.id.btnsalesreport)));
    }
}
