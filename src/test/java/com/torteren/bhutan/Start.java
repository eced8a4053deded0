/*
 * Starts the app's launcher activity the way a phone would and prints the URL its WebView loaded.
 * It reads the launcher component and the requested permissions from the package manager, so it
 * needs no activity name or permission list of its own. It prints null if the WebView loaded
 * nothing, and it fails if the launched activity has no webview09.
 */
package com.torteren.bhutan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/**
 * The start, not a test: Robolectric, the app's host here, opens the manifest's launcher activity
 * as a phone would, with the permissions the app asks for granted, and prints the URL its WebView
 * loaded. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone draws its ANDROID_ID, 64 random bits, on first boot; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // The launch intent names the activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Granting every permission the manifest requests lets the launched activity pass any
        // permission check.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup() takes the activity through create, start and resume, so its onCreate load has
        // already been made.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(shadowOf((WebView) activity.findViewById(R.id.webview09)).getLastLoadedUrl());
    }
}
