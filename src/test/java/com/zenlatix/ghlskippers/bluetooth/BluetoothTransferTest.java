package com.zenlatix.ghlskippers.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.ghlskippers.Waits;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.activities.TripActivity;
import com.zenlatix.ghlskippers.activities.TripListActivity;
import com.zenlatix.ghlskippers.businessobjects.Catch;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * One device sends its current trip over Bluetooth and another saves it. Robolectric's shadows
 * play the adapter, the devices and the sockets; a wire of two threads carries each side's output
 * to the other side's input.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransferTest {

    @Test
    public void aTripSentFromItsScreenIsSavedOnTheOtherDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

        // The skipper's trip with one set/haul and its catches, opened from the trip list.
        Trip trip = new Trip();
        trip.setSkipperUid("skipper-1");
        trip.setTripNumber(7);
        SetHaul setHaul = trip.makeNewSetHaul(new SetHaul());
        setHaul.getCatches().add(new Catch("87dc325d-a4a1-455f-8f29-0acf96939960", 120, 4, 0, 15, 1, 0, 0, 0, 0, 0, 0, 0));
        setHaul.getCatches().add(new Catch("28169a30-b4ed-4a70-8fc5-1afd7703789e", 40, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        trip.saveSynchronous(true);
        TripActivity tripScreen = Robolectric.buildActivity(TripActivity.class,
                new Intent(app, TripActivity.class).putExtra(TripActivity.PARAM_TRIP_UID, trip.getUid())).setup().get();
        waitUntil(() -> tripScreen.findViewById(R.id.content_scroll).getVisibility() == View.VISIBLE);

        // Send > Send by Bluetooth: without the Nearby devices permissions the screen asks for them.
        withText(tripScreen.getWindow().getDecorView(), "Send").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send by Bluetooth").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(tripScreen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, asked.requestedPermissions);
        // The system's permission screen opens, not the transfer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(tripScreen).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        tripScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(tripScreen).getNextStartedActivityForResult();
        assertEquals(BluetoothChat.class.getName(), started.intent.getComponent().getClassName());

        // Both devices share this test's one database: the sender's copy goes. Its screen changed
        // nothing on the trip, so no save of it is pending, and only the receiving side's save can
        // bring the trip back.
        trip.delete();
        waitUntil(() -> Trip.get(trip.getUid()) == null);
        assertNull(Trip.get(trip.getUid()));

        // The other device waits from its trip list.
        TripListActivity otherList = Robolectric.buildActivity(TripListActivity.class).setup().get();
        otherList.findViewById(R.id.btn_receive_trip).performClick();
        Activity receiver = Robolectric.buildActivity(BluetoothChat.class,
                shadowOf(otherList).getNextStartedActivityForResult().intent).setup().get();
        // The sending device lists the paired tablet; the skipper taps it.
        Activity sender = Robolectric.buildActivity(BluetoothChat.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sender.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        BluetoothSocket senderSocket = receivingDevice.createRfcommSocketToServiceRecord(BluetoothChat.TRIP_TRANSFER_UUID);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitUntil(() -> ReflectionHelpers.getField(receiver, "mServerSocket") != null);
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(receiver, "mServerSocket");
        BluetoothSocket receiverSocket = shadowOf(serverSocket).deviceConnected(sendingDevice);
        wire(shadowOf(senderSocket).getOutputStreamSink(), shadowOf(receiverSocket).getInputStreamFeeder());
        wire(shadowOf(receiverSocket).getOutputStreamSink(), shadowOf(senderSocket).getInputStreamFeeder());

        waitUntil(() -> sender.isFinishing() && receiver.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(receiver).getResultCode());
        assertEquals(trip.getUid(), shadowOf(receiver).getResultIntent().getStringExtra("TripUid"));
        // The trip screen closes on the sender's result.
        // (Called directly: the trip list's intent for the same screen would take this result.)
        ReflectionHelpers.callInstanceMethod(tripScreen, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, started.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(sender).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(sender).getResultIntent()));
        assertTrue(tripScreen.isFinishing());

        Trip saved = Trip.get(trip.getUid());
        assertNotNull(saved);
        assertEquals(1, saved.getSetHauls().size());
        assertEquals(2, saved.getSetHauls().get(0).getCatches().size());
        assertEquals(120, saved.getSetHauls().get(0).getCatches().get(0).getRetainedWeight());
        assertEquals(trip.serialize(), saved.serialize());
        // The receiving skipper's trip list reads the trip from its saved attributes.
        assertTrue(Trip.getAllBySkipper("skipper-1").stream().anyMatch(listed -> listed.getUid().equals(trip.getUid())));
    }

    private static void waitUntil(BooleanSupplier done) {
        Waits.until(15000, done);
    }

    /** The first view showing exactly this text. */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) return view;
        }
        throw new AssertionError(text);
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
