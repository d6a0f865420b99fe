package com.zenlatix.ghlskippers.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * One device sends its current trip over Bluetooth and another saves it. Robolectric's shadows
 * play the adapter, the devices and the sockets; a wire of two threads carries each side's output
 * to the other side's input.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransferTest {

    @Test
    public void aTripSentFromOneDeviceIsSavedOnTheOther() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice receivingDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(receivingDevice).setName("Deckhand tablet");
        shadowOf(receivingDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(receivingDevice));
        BluetoothDevice sendingDevice = adapter.getRemoteDevice("66:77:88:99:AA:BB");

        // Signed in as a skipper on both devices, as sign-in leaves it.
        UserData.setProfileType(UserData.ProfileType.Skipper);
        UserData.setProfileUid("skipper-1");

        // The skipper's trip with one set/haul and its catches, current as TripActivity leaves it.
        Trip trip = new Trip();
        trip.setSkipperUid("skipper-1");
        trip.setTripNumber(7);
        SetHaul setHaul = trip.makeNewSetHaul(new SetHaul());
        setHaul.getCatches().add(new Catch("87dc325d-a4a1-455f-8f29-0acf96939960", 120, 4, 0, 15, 1, 0, 0, 0, 0, 0, 0, 0));
        setHaul.getCatches().add(new Catch("28169a30-b4ed-4a70-8fc5-1afd7703789e", 40, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        MyApplication.setCurrentTrip(trip);

        // The receiving device waits, as started from its trip list.
        Activity receiver = Robolectric.buildActivity(BluetoothChat.class,
                new Intent(RuntimeEnvironment.getApplication(), BluetoothChat.class).putExtra("ACT_AS_SERVER", true)).setup().get();
        // The sending device, as TripActivity starts it, lists the paired tablet; the skipper taps it.
        Activity sender = Robolectric.buildActivity(BluetoothChat.class,
                new Intent(RuntimeEnvironment.getApplication(), BluetoothChat.class).putExtra("ACT_AS_SERVER", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sender.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        BluetoothSocket senderSocket = receivingDevice.createRfcommSocketToServiceRecord(BluetoothChat.TRIP_TRANSFER_UUID);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        BluetoothServerSocket serverSocket = null;
        for (int i = 0; i < 100 && serverSocket == null; i++) {
            Thread.sleep(20);
            serverSocket = ReflectionHelpers.getField(receiver, "mServerSocket");
        }
        BluetoothSocket receiverSocket = shadowOf(serverSocket).deviceConnected(sendingDevice);
        wire(shadowOf(senderSocket).getOutputStreamSink(), shadowOf(receiverSocket).getInputStreamFeeder());
        wire(shadowOf(receiverSocket).getOutputStreamSink(), shadowOf(senderSocket).getInputStreamFeeder());

        for (int i = 0; i < 200 && !(sender.isFinishing() && receiver.isFinishing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sender.isFinishing());
        assertEquals(BluetoothChat.RESULT_TRIP_SENT, shadowOf(sender).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(receiver).getResultCode());
        assertEquals(trip.getUid(), shadowOf(receiver).getResultIntent().getStringExtra("TripUid"));

        Trip saved = Trip.get(trip.getUid());
        assertNotNull(saved);
        assertEquals(1, saved.getSetHauls().size());
        assertEquals(2, saved.getSetHauls().get(0).getCatches().size());
        assertEquals(120, saved.getSetHauls().get(0).getCatches().get(0).getRetainedWeight());
        assertEquals(trip.serialize(), saved.serialize());
        // The receiving skipper's trip list reads the trip from its saved attributes.
        assertEquals(trip.getUid(), Trip.getAllBySkipper("skipper-1").get(0).getUid());
    }

    private static void wire(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            try {
                for (int n; (n = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
                // The writing side has ended.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
