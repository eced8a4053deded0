/*
 * Runs the device login in a WebView. It first requires seven runtime permissions, then prepares a
 * local settings table, resets the login, print and files cookies, and loads the server's logout
 * URL tagged with the device id. While the screen is alive, a 3000 ms poll reads the login cookie:
 * a value containing OK stops the poll and opens Master_Menu on top of this screen, and EXIT only
 * stops it. Returning from the menu restarts the poll through onRestart.
 */
package com.torteren.bhutan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainLogin extends Activity {
    /** Permission Code */
    public static final int RequestPermissionCode=1;
    /**
     * Base server URL from resources, read once in onCreate and used to build url1.
     */
    private String Server_path;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE=0;

    private WebView wv1;
    private ProgressDialog pDialog;

    /**
     * Read only by the WebViewClient below, with the same meaning as in MainActivity_reports.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    Handler handler = new Handler();
    public SQLiteDatabase myDB= null;
    private String url1;
    /**
     * Last value taken from the login cookie; it is read only within the tick that set it.
     */
    private String printval;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        wv1 = findViewById(R.id.webview09);
        wv1.getSettings().setJavaScriptEnabled(true);

        Server_path=getResources().getString(R.string.Server_path1);
        // If any permission is missing, the request is shown, finish() is called and onCreate
        // returns, so this instance loads nothing and starts no poll.
        if (checkPermission())
        {
            // The handle is opened, used and closed inside this block, so myDB is no longer open
            // once onCreate goes on.
            String dbname = getResources().getString(R.string.database_name);
            myDB = this.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);

            // Checks sqlite_master for a gsetting table; a count of zero means the table has to be
            // created.
            Cursor c1 = myDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'gsetting'", null);
            if (c1 != null) {
                // create the settings table with its defaults on first run
                if (c1.getCount() > 0) {
                    c1.close();
                } else {
                    String strSQL = "CREATE TABLE IF NOT EXISTS `gsetting` (`slno`\tINTEGER PRIMARY KEY AUTOINCREMENT,`particulars`\tTEXT,`pvalues`\tTEXT)";
                    myDB.execSQL(strSQL);
                    // Adds two default rows keyed by particulars: a printer entry whose value
                    // holds a label and an address separated by a newline, and an empty LASTBILL.
                    strSQL = "INSERT INTO gsetting (`particulars`,`pvalues`) values ('BTPRINTER','BlueTooth Printer\n" + "DC:0D:30:73:3E:2D')";
                    myDB.execSQL(strSQL);
                    strSQL = "INSERT INTO gsetting (`particulars`,`pvalues`) values ('LASTBILL','')";
                    myDB.execSQL(strSQL);
                }
                c1.close();
            }
            myDB.close();
        }
        else
        {
            requestPermission();
            super .finish();
            return;
        }
        // ANDROID_ID identifies the device to the server and goes into the IMEINO query parameter.
        String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);

        // For example, a base B and a device id D give B/index.php?stat=LOGOUT&IMEINO=D, so every
        // load of this screen first requests stat=LOGOUT for this device.
        url1 = Server_path+"/index.php?stat=LOGOUT&IMEINO="+android_id;
        // Writing null into login, print and files before the load means a leftover OK from an
        // earlier session cannot satisfy the first poll tick.
        String cookieString="login=null;path=/";
        CookieManager.getInstance().setCookie(url1,cookieString);
        cookieString="print=null;path=/";
        CookieManager.getInstance().setCookie(url1,cookieString);
        cookieString="files=null;path=/";
        CookieManager.getInstance().setCookie(url1,cookieString);
        // setAcceptThirdPartyCookies exists only from API 21, which is why it is guarded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv1,true);
        }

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
                pDialog = new ProgressDialog(MainLogin.this);
                pDialog.setMessage("Loading Details. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(!redirect){
                    loadingFinished = true;
                }

                if(!loadingFinished || redirect){
                    redirect = false;
                }

            }
        });

        // The network check comes after the cookie reset, so a failed check still leaves the
        // cookies cleared.
        if (isNetworkAvailable()) {
            wv1.loadUrl(url1);
            handler .post(runnableCode);
        }
        else {
            Toast.makeText(getApplicationContext(),"Internet Connection Is Required",Toast.LENGTH_LONG).show();
            super .finish();
        }

    }

    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The tick is queued first so an exception below cannot stop the poll; each interval
            // is counted from the start of a tick.
            handler.postDelayed(runnableCode, 3000);
            // On a lost connection the tick just queued is removed and allclosed closes the
            // screen, but this run still goes through the cookie check once.
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "Internet Connection Is Required", Toast.LENGTH_LONG).show();
                handler .removeCallbacks(runnableCode);
                allclosed();
            }

            try {
                String cookieString="";

                String cookie;
                CookieManager cookieManager = CookieManager.getInstance();
                // Unlike the reports screen, cookies are read for the full url1. A null result
                // makes split throw into the catch.
                cookie=cookieManager.getCookie(url1);
                String[] cookieJar1;
                cookieJar1=cookie.split(";");
                for(String ar1:cookieJar1) {
                    Log.d("testing",ar1);
                    // Matches any entry whose text contains "login", in the name or the value.
                    // Example: "login=OK; print=null" gives "login=OK"; splitting on "=" yields
                    // "login" and "OK", so printval is "OK".
                    if(ar1.contains("login")) {
                        String[] printtemp;
                        printtemp = ar1.split("=");
                        printval = printtemp[1];
                        try {
                            URLDecoder.decode(printval, "UTF-8");

                        } catch (
                                UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        // This screen is not finished, so it stays under Master_Menu, and its
                        // onRestart later resumes the poll.
                        if (printval.contains("OK")) {
                            handler .removeCallbacks(runnableCode);
                            Intent intent = new Intent(getApplicationContext(), Master_Menu.class);
                            startActivity(intent);
                        }
                        else if (printval.contains("EXIT")) handler .removeCallbacks(runnableCode);

                    }
                }
                // Both cookies are reset on every tick that gets this far, so one OK written by
                // the page is seen by one tick only.
                cookieString="login=null;path=/";
                CookieManager.getInstance().setCookie(url1,cookieString );
                cookieString="print=null;path=/";
                CookieManager.getInstance().setCookie(url1,cookieString );
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(wv1,true);
                }

            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
        }
    };

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo !=null && activeNetworkInfo.isConnected()) return true;
        else {
            Toast.makeText(getApplicationContext(),"Internet Connection Is Required",Toast.LENGTH_LONG).show();
            return  false;
        }
    }

    @Override
    protected void onRestart() {
        // OK stops the poll as Master_Menu opens. Back from the menu starts it again.
        super.onRestart();
        // Removing before posting keeps a single chain of ticks, even if a tick was still pending.
        handler .removeCallbacks(runnableCode);
        handler .post(runnableCode);
    }

    @Override
    public void onBackPressed() {
        // With WebView history, back reloads the logout URL instead of going back a page; only an
        // empty history stops the poll and leaves the screen.
        if(wv1.canGoBack() ) {wv1.loadUrl(url1);}
        else   {handler .removeCallbacks(runnableCode);super.onBackPressed(); }
    }

    /**
     * Calls the superclass back handling directly, skipping the override above, so the screen
     * closes whatever the WebView history holds.
     */
    public void allclosed() {

        super.onBackPressed();
    }

    private void requestPermission() {

        // The order here fixes the grantResults indices read in onRequestPermissionsResult, from
        // index 0 for camera to index 6 for write storage.
        ActivityCompat.requestPermissions(MainLogin.this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An interrupted request returns an empty array; otherwise indices 0 to 6 follow
                // requestPermission's order. The result is only shown in a toast, because onCreate
                // already finished this instance and the next launch checks again with
                // checkPermission.
                if (grantResults.length> 0) {

                    boolean CameraPermission = grantResults[0]==PackageManager.PERMISSION_GRANTED;
                    boolean ReadContactsPermission = grantResults[1]==PackageManager.PERMISSION_GRANTED;
                    boolean ReadPhoneStatePermission=grantResults[2]==PackageManager.PERMISSION_GRANTED;
                    boolean FineLocationPermission=grantResults[3]==PackageManager.PERMISSION_GRANTED;
                    boolean AccessCoarseLocationPermission=grantResults[4]==PackageManager.PERMISSION_GRANTED;
                    boolean RESPermission=grantResults[5]==PackageManager.PERMISSION_GRANTED;
                    boolean WESPermission=grantResults[6]==PackageManager.PERMISSION_GRANTED;

                    if(CameraPermission && ReadContactsPermission && ReadPhoneStatePermission && FineLocationPermission && AccessCoarseLocationPermission && RESPermission && WESPermission)
                    {
                        Toast.makeText(this,"Permission Granted",Toast.LENGTH_LONG).show();}
                    else {
                        Toast.makeText(this,"Permission Denied",Toast.LENGTH_LONG).show();}
                }
                break;
        }
    }

    /**
     * Returns true only when all seven permissions are granted; a single denial sends onCreate to
     * the request path.
     */
    public boolean checkPermission()
    {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_CONTACTS);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_PHONE_STATE);
        int FourthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION);
        int FifthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
        int SixthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
        int SeventhPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FourthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FifthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SixthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SeventhPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

}
