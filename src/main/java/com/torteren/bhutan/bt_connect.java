/*
 * Picks the Bluetooth printer. onCreate first requires an enabled adapter, then reads the stored
 * BTPRINTER value into txtprinter and fills the list from the paired devices. The click listener
 * writes the tapped entry back to the same row. The myDB field is opened and closed once in
 * onCreate and again in the listener, so no connection stays open while the list is showing.
 */
package com.torteren.bhutan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Printer screen. It shows the printer stored in gsetting's BTPRINTER row and lists the paired
 * Bluetooth devices as name + "\n" + address, the two-line form MainLogin seeds. Tapping one
 * stores it in BTPRINTER and closes the screen.
 */
public class bt_connect extends Activity {

    /**
     * This handle is shared by onCreate and the click listener, and each of them reassigns it and
     * closes it after use.
     */
    public SQLiteDatabase myDB= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_connect);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. Both cases end the screen before the
        // database is opened, so the stored printer stays unchanged, as bt_connectTest checks.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(),"Bluetooth Is Required",Toast.LENGTH_LONG).show();
            super .finish();
            // finish() does not end onCreate, so without this return getBondedDevices would run on
            // a null or disabled adapter.
            return;
        }

        final String dbname = getResources().getString(R.string.database_name);
        myDB = this.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
        // If no BTPRINTER row exists, moveToFirst is false and txtprinter keeps the text from its
        // layout.
        Cursor c1 = myDB.rawQuery("select pvalues from gsetting where particulars = ?", new String[]{"BTPRINTER"});
        if (c1.moveToFirst()) {
            ((TextView) findViewById(R.id.txtprinter)).setText(c1.getString(0));
        }
        c1.close();
        myDB.close();

        ArrayList<String> devices = new ArrayList<String>();
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            // Each entry has the same form as the stored value, for example "Back
            // Printer\n66:77:88:99:AA:BB", so a tapped entry can be saved as it stands.
            devices.add(device.getName() + "\n" + device.getAddress());
        }
        ListView lstdevices = findViewById(R.id.lstdevices);
        lstdevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devices));
        lstdevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String printer = (String) parent.getItemAtPosition(position);
                myDB = openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
                // This only updates an existing row and never inserts one, so if the row is
                // missing nothing is saved, yet the toast still shows.
                myDB.execSQL("UPDATE gsetting SET pvalues = ? WHERE particulars = ?", new Object[]{printer, "BTPRINTER"});
                myDB.close();
                Toast.makeText(getApplicationContext(),"Printer Saved",Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
