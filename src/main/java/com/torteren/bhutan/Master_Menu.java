/*
 * Full-screen main menu that starts the other screens. Most button handlers open gamebrow with a
 * "gamename" extra naming the chosen game or page, and one opens bt_connect. The exit image asks
 * for confirmation and, on YES, starts MainLogin and calls finishAffinity. MainLogin opens this
 * menu after a successful login poll and stays beneath it. The location callbacks are empty.
 */
package com.torteren.bhutan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

public class Master_Menu extends Activity  implements LocationListener {

    GridView gridView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_master_menu);
        ImageView btnexit = findViewById(R.id.btnexit);
        btnexit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new builder is made on each tap; only the YES button does anything beyond
                // dismissing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Master_Menu.this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity() needs API 16
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // logout starts MainLogin, whose onCreate resets the cookies and loads
                            // the logout URL. finishAffinity then closes this activity and those
                            // below it in the task that share its affinity. Below API 16, YES only
                            // dismisses the dialog.
                            logout();
                            finishAffinity();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * The public void (View) signature is what a layout onClick attribute requires. These handlers
     * start a new screen without finishing the menu, so back returns here.
     */
    public void btnprtset(View view) {
        Intent intent = new Intent(Master_Menu.this, bt_connect.class);
        startActivity(intent);
    }

    public void logout(){

        // No flags are set, so a new MainLogin is placed on top of the current task.
        Intent intent = new Intent(Master_Menu.this, MainLogin.class);
        startActivity(intent);

    }

    /**
     * gamebrow receives the page key under the extra "gamename"; REPORT and RESULT use the same
     * screen as the games.
     */
    public void btnsalesreport(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "REPORT");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btnresults(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "RESULT");
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * The game buttons differ only in the key string they pass, for example 1DIGIT here and
     * 2DIGITS in the next handler.
     */
    public void btngamebrow01(View view) {
         Intent intent = new Intent(Master_Menu.this, gamebrow.class);
         Bundle extras = new Bundle();
         extras.putString("gamename", "1DIGIT");
         intent.putExtras(extras);
         startActivity(intent);
    }

    public void btngamebrow02(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "2DIGITS");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btngamebrow03(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "3DIGIT");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btngamebrow04(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "4DIGIT");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btngamebrow123(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "TRIPLE");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btngamebrow12(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "12CARDS");
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void btngamebrow36(View view) {
        Intent intent = new Intent(Master_Menu.this, gamebrow.class);
        Bundle extras = new Bundle();
        extras.putString("gamename", "36NUM");
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * The listener methods are empty, so any location update delivered here changes nothing.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
