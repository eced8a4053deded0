/*
 * Shows the server's Reports page in a WebView and polls the WebView cookies every five seconds
 * while it is open. The page loads and the poll starts only when a connected network exists;
 * otherwise the screen closes at once. A print cookie containing OK stops the poll, opens
 * Master_Menu and closes this screen, while EXIT only stops the poll. Each tick also resets the
 * login cookie on the reports URL.
 */
package com.torteren.bhutan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainActivity_reports extends Activity {

    private ProgressDialog pDialog;

    /** Permission Code */
    public static final int RequestPermissionCode=1;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE=0;

    private WebView wv1;



    /**
     * loadingFinished and redirect are read only by the WebViewClient below, to tell whether a
     * navigation starts while another load is still running.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    Handler handler = new Handler();
    public SQLiteDatabase myDB= null;
    private String url1;
    private String printval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_reports);
        wv1 = findViewById(R.id.webview09);

        // Nothing is inserted between the base and "Reports/", so the Server_path1 string must
        // already end with a separator.
        url1 = getResources().getString(R.string.Server_path1)+"Reports/";
        wv1.setScrollbarFadingEnabled(true);
        wv1.getSettings().setAppCacheEnabled(true);
        wv1.setPadding(0, 0, 0, 0);
        wv1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        wv1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!loadingFinished) {
                    redirect = true;
                    Toast.makeText(getApplicationContext(),"Game Loading",Toast.LENGTH_LONG).show();
                }

                loadingFinished = false;
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url) {
                loadingFinished = false;
            }

            public void onProcessChanged(WebView view, String url) {
                pDialog = new ProgressDialog(MainActivity_reports.this);
                pDialog.setMessage("Loading Details. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes after a redirect leaves loadingFinished false and only
                // clears redirect, so the next finished page is the one that marks loading as
                // done.
                if(!redirect){
                    loadingFinished = true;
                }

                if(!loadingFinished || redirect){
                    redirect = false;
                }

            }
        });

        if (isNetworkAvailable()) {
            wv1.loadUrl(url1);
            // The first tick is posted at once and then requeues itself, so it may run before the
            // page has finished loading.
            handler .post(runnableCode);
        }
        else {
            Toast.makeText(getApplicationContext(),"Internet Connection Is Required",Toast.LENGTH_LONG).show();
            super .finish();
        }

    }

    /**
     * Runs on the main thread and first queues itself again 5000 ms later. OK, EXIT and back
     * remove that post, which stops the poll.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before anything can fail, so an exception caught below does
            // not end the poll.
            handler.postDelayed(runnableCode, 5000);
            // On a lost connection, onBackPressed removes the tick just queued and finishes, but
            // the rest of this run still executes once.
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "Internet Connection Is Required", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
            Log.d("Handlers", "Called on main thread");
            Log.d("Handlers",url1);
            try {
                String cookieString="";
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie;
                // Cookies are read for the Server_path1 base, not for url1. getCookie returns null
                // when none exist, so split throws and the catch below logs it.
                cookie = cookieManager.getCookie(getResources().getString(R.string.Server_path1));
                String[] cookieJar1;
                cookieJar1=cookie.split(";");
                for(String ar1:cookieJar1) {
                    // Entries keep their leading space after the split, and contains matches the
                    // text anywhere in the name or value. Example: "login=null; print=OK" gives "
                    // print=OK"; splitting on "=" yields " print" and "OK", so printval is "OK".
                    if(ar1.contains("print")) {
                        String[] printtemp;
                        printtemp = ar1.split("=");
                        // A value with nothing after "=" leaves a one-element array, so this index
                        // throws into the outer catch.
                        printval = printtemp[1];
                        try {
                            URLDecoder.decode(printval, "UTF-8");

                        } catch (
                                UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        // "OK" opens Master_Menu and then closes this screen. "EXIT" only clears
                        // pending posts.
                        if (printval.contains("OK")) {
                            handler .removeCallbacks(runnableCode);
                            Intent intent = new Intent(getApplicationContext(), Master_Menu.class);
                            startActivity(intent);
                            finish();
                        }
                        else if (printval.contains("EXIT")) handler .removeCallbacks(runnableCode);

                    }
                }
                // Runs on every tick that gets this far, whatever was read.
                cookieString="login=null;path=/";
                CookieManager.getInstance().setCookie(url1,cookieString );

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        }
    };


    /**
     * Returns true only with an active, connected network; the false path already shows the toast
     * itself.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo !=null && activeNetworkInfo.isConnected()) return true;
        else {
            Toast.makeText(getApplicationContext(),"Internet Connection Is Required",Toast.LENGTH_LONG).show();
            return  false;}
    }

    @Override
    public void onBackPressed() {
        // The pending tick is removed first so the poll does not run against a finished activity.
        handler .removeCallbacks(runnableCode);
        super.finish();


    }

}
