package com.torteren.bhutan;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Game page screen. Master_Menu starts it with the extra "gamename" (a game, REPORT or RESULT),
 * and it loads the server's page for that name, tagged with the device ANDROID_ID as MainLogin's
 * LOGOUT URL is. Back leaves it for the menu.
 */
public class gamebrow extends Activity {

    private WebView wv1;
    private String url1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamebrow);

        wv1 = findViewById(R.id.webview09);
        wv1.getSettings().setJavaScriptEnabled(true);

        // getExtras() returns null when the starting intent has no extras, so this screen depends
        // on being started with the "gamename" extra.
        String gamename = getIntent().getExtras().getString("gamename");
        String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        url1 = getResources().getString(R.string.Server_path1)+"/index.php?stat="+gamename+"&IMEINO="+android_id;

        wv1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        wv1.loadUrl(url1);
    }
}
