/*
 * Drives pairing end to end through Robolectric's Bluetooth shadows. The scan callback is fed two
 * devices, and the list is checked and tapped. The test then plays the GATT side: it offers a
 * notifying service, reports connect and disconnect, and sends one button frame while Face is
 * open. Finally it checks that unpairing clears the stored band.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pairing: Home's band dialog searches, lists the band "twz", and a tap connects it; its button
 * frames then reach the open screen.
 */
public class BandTest extends AppTestBase {

	@Test
	public void pairBandAndForwardItsButtons() throws Exception {
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.goband(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog starts the LE scan whose single callback is fetched next.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		BluetoothDevice band = device("twz");
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		scan.onLeScan(device("other"), -40, new byte[0]);
		// The same band seen twice must give one row that keeps the first strength, -62; other
		// names are not listed.
		scan.onLeScan(band, -62, new byte[0]);
		scan.onLeScan(band, -61, new byte[0]);
		ListView bands = (ListView) dialog.findViewById(R.id.listwifi);
		shadowOf(bands).populateItems();
		assertEquals(1, bands.getCount());
		// The row text is "Id-" plus the address, "-" and the strength, so -62 shows as "--62".
		assertEquals("{uuid=Id-" + BAND + "--62}", bands.getItemAtPosition(0).toString());

		shadowOf(bands).performItemClick(0);
		// A tap stores the band's address as uuid.
		assertEquals(BAND, settings.read("uuid"));
		BluetoothGatt gatt = MySingleton.getInstance().mBluetoothGatt;
		// Service fff0 with the notifying characteristic fff1 and its 0x2902 client configuration
		// descriptor, which the app must find and write.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		BluetoothGattDescriptor config = new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
		notify.addDescriptor(config);
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		waitFor("connected state", new Callable<Boolean>() {
			public Boolean call() {
				// textddl is the disconnected marker: invisible while connected.
				return home.findViewById(R.id.textddl).getVisibility() == View.INVISIBLE;
			}
		});
		// The band is asked to send its button frames.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

		// A lost link shows the band disconnected until it is back.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		waitFor("disconnected state", new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.textddl).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

		// The band's lower button, pressed while Face-to-face is open, reaches Face.
		home.goface(null);
		Robolectric.buildActivity(Face.class).setup();
		// A raw frame as the band sends it; the app must pass it to Face, which answers with the
		// qyuy toast.
		notify.setValue(new byte[] { 0, 0, (byte) 0xa1, 1, 1, (byte) 0xa3, (byte) 0xe5 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		waitFor("Face's answer to the button", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(app.getString(R.string.qyuy));
			}
		});

		// A band let go, to pair another, stays let go.
		BluetoothGatt link = MySingleton.getInstance().mBluetoothGatt;
		shadowOf(link).addDiscoverableService(service);
		// The stored link is connected again before goband runs, yet goband with a band stored
		// still clears uuid to "0".
		link.connect();
		home.goband(null);
		assertEquals("0", settings.read("uuid"));
	}

	private static BluetoothDevice device(String name) {
		// Only the name twz gets the BAND address; any other name shares one other address.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(name.equals("twz") ? BAND : "66:77:88:99:AA:BB");
		shadowOf(device).setName(name);
		return device;
	}
}
