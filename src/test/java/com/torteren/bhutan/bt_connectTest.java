/*
 * Tests bt_connect as it is reached from Master_Menu's printer button, after MainLoginTest.start
 * has seeded gsetting. The test provides two paired devices through Robolectric's Bluetooth
 * shadows. It checks that tapping an entry saves it, and that a disabled adapter closes the screen
 * without changing the stored value, which stored() reads back.
 */
package com.torteren.bhutan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class bt_connectTest {

    /**
     * This is the BTPRINTER value MainLogin seeds on first run.
     */
    static final String SEEDED = "BlueTooth Printer\nDC:0D:30:73:3E:2D";

    static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** MainLogin seeds gsetting; the printer button in Master_Menu then opens bt_connect. */
    static bt_connect open(boolean bluetoothOn) {
        // This start is what creates and seeds gsetting, and bt_connect only reads and updates
        // that table.
        MainLoginTest.start();
        // A LinkedHashSet keeps insertion order, which ties list position 1 to "Back Printer" as
        // long as bt_connect lists the devices in the set's order.
        Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
        paired.add(device("Counter Printer", "00:11:22:33:44:55"));
        paired.add(device("Back Printer", "66:77:88:99:AA:BB"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        // When this is false, bt_connect leaves before listing any devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);

        Master_Menu menu = Robolectric.buildActivity(Master_Menu.class).setup().get();
        menu.findViewById(R.id.btnprtset).performClick();
        // The screen is built from the intent the printer button started, so it opens the way a
        // user would reach it.
        return Robolectric.buildActivity(bt_connect.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static String stored() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("bhutan.db", Context.MODE_PRIVATE, null);
        // This assumes the BTPRINTER row exists, because getString would fail on an empty cursor.
        Cursor c = db.rawQuery("select pvalues from gsetting where particulars = 'BTPRINTER'", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    @Test
    public void choosingAPairedDeviceStoresItAsThePrinter() {
        bt_connect activity = open(true);
        assertEquals(SEEDED, ((TextView) activity.findViewById(R.id.txtprinter)).getText().toString());

        ListView list = activity.findViewById(R.id.lstdevices);
        assertEquals(2, list.getCount());
        // Position 1 is the second paired device, so the stored value must match its name and
        // address.
        shadowOf(list).performItemClick(1);
        assertEquals("Back Printer\n66:77:88:99:AA:BB", stored());
        assertEquals("Printer Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffClosesWithoutTouchingThePrinter() {
        bt_connect activity = open(false);
        assertEquals("Bluetooth Is Required", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The value still being SEEDED shows the early exit never wrote to the database.
        assertEquals(SEEDED, stored());
    }
}
